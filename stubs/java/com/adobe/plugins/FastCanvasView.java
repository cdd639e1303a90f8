// Stand-in for FastCanvas's com.adobe.plugins.FastCanvasView (a GL surface whose render thread drains the
// canvas's message queue each frame); it lets the code run, nothing is rebuilt. A plain View that drains
// the queue every 16 ms while attached and hands render and background messages to FastCanvasJNI.
package com.adobe.plugins;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanrino.ioioscript.GLViewIF;

import java.util.LinkedList;

public class FastCanvasView extends View {
	protected boolean isGLView;
	protected Activity m_activity;

	private final Runnable frame = new Runnable() {
		public void run() {
			LinkedList messages = new LinkedList();
			GLViewIF.drainMessages(messages);
			for (Object o : messages) {
				FastCanvasMessage m = (FastCanvasMessage) o;
				if (m.type == FastCanvasMessage.Type.RENDER)
					FastCanvasJNI.render(m.drawCommands);
				else if (m.type == FastCanvasMessage.Type.SET_BACKGROUND)
					FastCanvasJNI.setBackgroundColor(m.drawCommands);
			}
			postDelayed(this, 16);
		}
	};

	public FastCanvasView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}
}
