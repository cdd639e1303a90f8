// Stands in for the Sony SmartExtension utils' device info helper: which watch is behind a host app. The
// host app's package names the device: SmartWatch 2's host is com.sonymobile.smartconnect.smartwatch2.
package unnamed;

import android.content.Context;

public final class WatchDeviceInfo
{
	public static boolean isSmartWatch2(Context context, String hostPackageName)
	{
		return hostPackageName != null && hostPackageName.toLowerCase().contains("smartwatch2");
	}

	// Display size in pixels: 220x176 on SmartWatch 2, 128x128 on SmartWatch.
	static int displayWidth(boolean smartWatch2)
	{
		return smartWatch2 ? 220 : 128;
	}

	static int displayHeight(boolean smartWatch2)
	{
		return smartWatch2 ? 176 : 128;
	}
}
