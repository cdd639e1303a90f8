package unnamed;

final class FlingZoomTask implements Runnable {
	private ZoomGestureListener listener;
	private float x;
	private float width;
	private float y;
	private float height;
	private float deltaY;
	FlingZoomTask(ZoomGestureListener gestureListener, float f1, float f2, float f3, float f4, float f5) {
		this.listener = gestureListener;
		this.x = f1;
		this.width = f2;
		this.y = f3;
		this.height = f4;
		this.deltaY = f5;
	}

	@Override
	public final void run() {
		try {
			AppUtils.simulateSwipe(this.listener.webView, this.x / this.width, this.y / this.height, 0.0f, this.deltaY > 0.0f ? 0.15f : -0.15f, 35, true);
		} catch (Exception ignore) {}
	}
}
