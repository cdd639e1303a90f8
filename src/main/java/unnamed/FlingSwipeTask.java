/*
 * Replays a fling posted by SwipeGestureListener as a simulated swipe on the web view, ignoring
 * any exception.
 */
package unnamed;

final class FlingSwipeTask implements Runnable {
	private SwipeGestureListener listener;
	private float x;
	private float width;
	private float y;
	private float height;
	private float deltaY;
	FlingSwipeTask(SwipeGestureListener gestureListener, float x, float width, float y, float height, float deltaY) {
		this.listener = gestureListener;
		this.x = x;
		this.width = width;
		this.y = y;
		this.height = height;
		this.deltaY = deltaY;
	}

	@Override
	public final void run() {
		try {
			// The start point is passed as a fraction of the view size (x 270 of width 1080 gives
			// 0.25). A downward fling (positive deltaY) picks the positive step.
			AppUtils.simulateSwipe(this.listener.webView, this.x / this.width, this.y / this.height, 0.0f, this.deltaY > 0.0f ? 0.15f : -0.15f, 35, true);
		} catch (Exception ignore) {}
	}
}
