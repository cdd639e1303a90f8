package unnamed;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.lanrino.ioioscript.WebGLViewIF;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a WebGLView, on the GL thread: sets the viewport, draws frames at the view's frame
 * rate while it is running and takes the queued touches. The glesjs engine that would draw the
 * script's WebGL into the frame and take the touches is a stand-in here, so frames are cleared.
 */
public final class GlesRenderer implements GLSurfaceView.Renderer {
	private WebGLViewIF view;
	private ConcurrentLinkedQueue<MotionEvent> touchEvents = new ConcurrentLinkedQueue<MotionEvent>();
	private long lastFrameTime = 0;

	public GlesRenderer(WebGLViewIF view) {
		this.view = view;
	}

	// Touches arrive on the UI thread and are taken on the GL thread at the next frame.
	public final void queueTouchEvent(MotionEvent event) {
		touchEvents.add(event);
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (DebugFlags.enabled) Log.d(WebGLViewIF.logTag, "onSurfaceCreated");
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		if (DebugFlags.enabled) Log.d(WebGLViewIF.logTag, "onSurfaceChanged " + width + "x" + height);
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		MotionEvent event;
		while ((event = touchEvents.poll()) != null) {
			if (DebugFlags.enabled && view.running)
				Log.d(WebGLViewIF.logTag, "touch " + event.getActionMasked() + " (" + event.getX() + "," + event.getY() + ")");
			event.recycle();
		}
		if (!view.running)
			return;

		// Hold the frame rate: wait out the rest of this frame's time.
		long frameMs = 1000 / Math.max(1, view.frameRate);
		long wait = lastFrameTime + frameMs - System.currentTimeMillis();
		if (wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		lastFrameTime = System.currentTimeMillis();
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
