/*
 * Runs a live wallpaper backed by a script engine: the constructor loads Wallpaper.js and posts a
 * first frame. Each frame scales the bitmap of ImageViewIF.wallpaperInstance to the surface size
 * stored on the service and draws it. Frames are drawn only when the draw runnable is posted: at
 * construction, on becoming visible, or through scheduleDraw. Visibility changes set or clear the
 * service's static activeEngine. restartWallpaper and killWallpaperProcess shut the script engine
 * down, and restartWallpaper then reloads the script.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.DSWallpaperService;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.ScriptEng;

/**
 * The WallpaperService engine.
 */
public final class WallpaperEngine extends WallpaperService.Engine {
	
	private final Handler handler = new Handler();
	private final Runnable drawRunnable = new DrawRunnable(this);
	public boolean visible = true;
	private volatile ScriptEng scriptEngine;
	private DSWallpaperService service;
	private boolean touchEnabled;

	public WallpaperEngine(DSWallpaperService wallpaperService) {
		// Engine is an inner class of WallpaperService, so its superclass constructor is called
		// through the enclosing service instance.
		wallpaperService.super();
		scriptEngine = new ScriptEng(DSWallpaperService.appContext, "");
		service = wallpaperService;
		loadScript();
		touchEnabled = true;

		handler.post(drawRunnable);
	}

	private void loadScript() {
		final String appName = AppUtils.getAppName(DSWallpaperService.appContext);
		if (DebugFlags.enabled) {
			Log.d("Nxt", "App Name = " + appName);
		}

		// Built-in apps read the current app from the spremote preferences, so app name Foo and
		// _CurApp Bar give /sdcard/Foo/Bar/Wallpaper.js, and they store this process id under
		// _PID_Wall. Third-party apps load the script from assets.
		if (!ChromeClient.isThirdPartyApp) {
			String curApp = AppUtils.loadPreference(DSWallpaperService.appContext, "_CurApp", "", "spremote");

			if (DebugFlags.enabled) {
				Log.d("Nxt", "Current App = " + curApp);
			}

			scriptEngine.loadScript("/sdcard/" + appName + "/" + curApp + "/Wallpaper.js");
			AppUtils.setPreference(DSWallpaperService.appContext, "_PID_Wall", "" + android.os.Process.myPid(), "spremote");
		} else {
			scriptEngine.loadScript("/assets/user/Wallpaper.js");
		}
	}

	public void restartWallpaper() {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "Re-starting wallpaper");
		}

		scriptEngine.shutdown(false);
		loadScript();
	}

	public void killWallpaperProcess() {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "Killing wallpaper service process");
		}

		scriptEngine.shutdown(true);
	}
	
	public void scheduleDraw() {
		// Removing first collapses repeated calls into one pending draw, which is posted a
		// millisecond later and only while visible.
		handler.removeCallbacks(drawRunnable);
		if (visible)
			handler.postDelayed(drawRunnable, 1);
	}
	
	public void drawFrame() {
		Canvas canvas = null;
		SurfaceHolder holder = getSurfaceHolder();
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
			    if(ImageViewIF.wallpaperInstance != null)
			    {
			    	Bitmap tmpBitmap = ImageViewIF.wallpaperInstance.getDrawableBitmap();
			    	// The source bitmap is scaled to the size recorded in onSurfaceChanged, and
			    	// the scaled copy is recycled after drawing.
			    	tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap,service.surfaceWidth, service.surfaceHeight, true);
			    	canvas.drawBitmap(tmpBitmap, 0F, 0F, null);
			    	tmpBitmap.recycle();
			    }
				
			}
		} finally {
			// Unlocking in finally releases the canvas even if drawing throws.
			if (canvas != null)
				holder.unlockCanvasAndPost(canvas);
		}
		// Any draw queued meanwhile is dropped, so the next frame needs another scheduleDraw or a
		// visibility change.
		handler.removeCallbacks(drawRunnable);
	}
	
	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "MyWallpaperEngine: onSurfaceChanged");
		}

		// The size is stored on the service for drawFrame to scale to.
		service.surfaceWidth = width;
		service.surfaceHeight = height;

		super.onSurfaceChanged(holder, format, width, height);
	}
	
	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "MyWallpaperEngine: onSurfaceDestroyed");
		}
		
		super.onSurfaceDestroyed(holder);
		// Once invisible, scheduleDraw stops posting frames for the destroyed surface.
		visible = false;
		handler.removeCallbacks(drawRunnable);
	}
	
	@Override
	public void onTouchEvent(MotionEvent event) {
		if (touchEnabled)
			super.onTouchEvent(event);
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "MyWallpaperEngine: onVisibilityChanged:" + visible);
		}
		this.visible = visible;
		if (visible) {
			// While visible, this engine becomes the service's engine and activeEngine; hiding
			// clears only activeEngine.
			service.engine = this;
			DSWallpaperService.activeEngine = this;
			handler.post(drawRunnable);
		} else {
			DSWallpaperService.activeEngine = null;
			handler.removeCallbacks(drawRunnable);
		}
	}
}
