// Stands in for the Sony SmartExtension utils' control touch event: action 0 press, 1 long press, 2 release,
// at a point of the watch display.
package unnamed;

public final class WatchTouchEvent
{
	private final int action, x, y;

	public WatchTouchEvent(int action, int x, int y)
	{
		this.action = action;
		this.x = x;
		this.y = y;
	}

	public int getAction()
	{
		return action;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}
}
