/*
 * Turns flings and scrolls on the web view into simulated vertical swipes, but only when
 * ChromeClient.isChromeOsDevice is set; otherwise both report unhandled.
 */
package unnamed;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.WebViewIF;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	final WebViewIF webView;
	public SwipeGestureListener(WebViewIF webView) {
		this.webView = webView;
	}
	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (DebugFlags.enabled) {
			Log.d(WebViewIF.logTag, "onFling: velocityY:" + velocityY + " y1:" + e1.getY() + " y2:" + e2.getY());
		}
		if (ChromeClient.isChromeOsDevice) {
			// The fling is deferred onto the view's queue, carrying the vertical travel e2 minus
			// e1, which is positive for a downward fling.
			this.webView.post(new FlingSwipeTask(this, e1.getX(), this.webView.getWidth(), e1.getY(), this.webView.getHeight(), e2.getY() - e1.getY()));
			return true;
		}
		return false;
	}
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (ChromeClient.isChromeOsDevice) {
			try {
				float x = e1.getX() / this.webView.getWidth();
				float y = e1.getY() / this.webView.getHeight();
				// distanceY is the previous position minus the current one, so a downward move is
				// negative and, like a downward fling, picks the positive step; errors are
				// ignored.
				AppUtils.simulateSwipe(this.webView, x, y, 0.0f, distanceY < 0.0f ? 0.15f : -0.15f, 1, false);
			} catch (Exception ignore) {}
			return true;
		}
		return false;
	}
}
