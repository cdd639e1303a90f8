/*
 * A ViewGroup whose onInterceptTouchEvent returns true for every event, so touches never reach its
 * children and go to its own onTouchEvent instead. Each intercepted event is logged at verbose
 * level.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lanrino.ioioscript.IOIOScript;

/**
 * Layout that intercepts all touches, used to catch touches to the status bar.
 */
public final class StatusBarInterceptLayout extends ViewGroup {
	
	private IOIOScript script;
	
	public StatusBarInterceptLayout(IOIOScript script, Context context) {
		super(context);
		this.script = script;
	}
	
	/**
	 * The method is empty, so child views are never positioned.
	 */
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {	
	}
	
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.v(IOIOScript.logTag, "Status bar intercepted");
		return true;
	}
}
