package unnamed;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 *  This class extends LinkMovementMethod to catch errors raised while following
 *  a link, for example when no application can perform the requested action.
 *  The error is logged and the touch is reported as handled.
 */

public final class SafeLinkMovementMethod extends LinkMovementMethod {
	/**
	 * Reports the touch as handled when the link action throws, so the touch is not passed on
	 * after a failure.
	 */
	public final boolean onTouchEvent(TextView widget,Spannable buffer,MotionEvent event) {
		boolean r=true;
		try {
			r=super.onTouchEvent(widget,buffer,event);
		} catch (Exception e) {
			Log.e("Nxt","Could not load link",e);
		}
		return r;
	}
}
