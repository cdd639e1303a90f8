// Stands in for the Sony SmartExtension utils' control extension (base of SmartWatchService) together with the
// watch it drives: the watch display is a Bitmap kept here (getDisplay() reads back what was drawn), and the
// vibrator and screen state are recorded. The host delivers lifecycle, key, touch and swipe events by calling
// the on... methods (ExtensionService does so for the host's control intents).
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class WatchControl
{
	protected final Context mContext;
	protected final String mHostAppPackageName;
	protected BitmapFactory.Options bitmapOptions;

	private final Bitmap display;
	private boolean started = false;
	private int screenState = 2;
	private int[] vibration;

	public WatchControl(Context context, String hostAppPackageName)
	{
		mContext = context;
		mHostAppPackageName = hostAppPackageName;
		bitmapOptions = new BitmapFactory.Options();
		// Watch bitmaps are drawn pixel for pixel.
		bitmapOptions.inDensity = DisplayMetrics.DENSITY_DEFAULT;
		bitmapOptions.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
		boolean sw2 = WatchDeviceInfo.isSmartWatch2(context, hostAppPackageName);
		display = Bitmap.createBitmap(WatchDeviceInfo.displayWidth(sw2), WatchDeviceInfo.displayHeight(sw2), Bitmap.Config.ARGB_8888);
		display.eraseColor(Color.BLACK);
	}

	// What the watch shows.
	public Bitmap getDisplay()
	{
		return display;
	}

	// Screen state: 0 off, 1 dim, 2 on, 3 auto.
	public int getScreenState()
	{
		return screenState;
	}

	// The last vibration asked for: on ms, off ms, repeats; null if none.
	public int[] getVibration()
	{
		return vibration;
	}

	protected void startVibrator(int onDuration, int offDuration, int repeats)
	{
		vibration = new int[] { onDuration, offDuration, repeats };
		Intent intent = new Intent("com.sonyericsson.extras.aef.control.VIBRATE");
		intent.putExtra("on_duration", onDuration);
		intent.putExtra("off_duration", offDuration);
		intent.putExtra("repeats", repeats);
		sendToHostApp(intent);
	}

	protected void setScreenState(int state)
	{
		screenState = state;
		Intent intent = new Intent("com.sonyericsson.extras.aef.control.SET_SCREEN_STATE");
		intent.putExtra("screen_state", state);
		sendToHostApp(intent);
	}

	protected void showBitmap(Bitmap bitmap)
	{
		showBitmapAt(bitmap, 0, 0);
	}

	/**
	 * Draws only into the local display bitmap and sends nothing, unlike the Sony utils, whose
	 * showBitmap sends the image to the host app.
	 */
	protected void showBitmapAt(Bitmap bitmap, int x, int y)
	{
		synchronized (display)
		{
			new Canvas(display).drawBitmap(bitmap, x, y, null);
		}
	}

	// Sends an intent to the host app; display data (a PNG in "data") is drawn on the watch as the host does.
	protected void sendToHostApp(Intent intent)
	{
		intent.putExtra("aea_package_name", mContext.getPackageName());
		if (mHostAppPackageName != null) intent.setPackage(mHostAppPackageName);
		byte[] data = "com.sonyericsson.extras.aef.control.DISPLAY_DATA".equals(intent.getAction()) ? intent.getByteArrayExtra("data") : null;
		if (data != null)
		{
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
			if (bitmap != null) showBitmapAt(bitmap, intent.getIntExtra("x_offset", 0), intent.getIntExtra("y_offset", 0));
		}
		mContext.sendBroadcast(intent);
	}

	// The host stops the control and starts it again.
	protected void restart()
	{
		if (started)
		{
			onPause();
			onStop();
		}
		onStart();
		onResume();
	}

	public void onStart()
	{
		started = true;
	}

	public void onResume() {}

	public void onPause() {}

	public void onStop()
	{
		started = false;
	}

	public void onDestroy() {}

	public void onTouch(WatchTouchEvent event) {}

	public void onMenuItemSelected(int menuItem) {}

	// Swipe: 0 up, 1 down, 2 left, 3 right.
	public void onDpad(int direction) {}

	// Key: action 0 press, 1 release, 2 repeat.
	public void onKey(int action, int keyCode) {}
}
