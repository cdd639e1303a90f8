// Stand-in for the glesjs WebGL renderer's net.tmtg.glesjs.GlesJSUtils; it lets the code run, nothing is
// rebuilt. It keeps the activity and the base path it is given.
package net.tmtg.glesjs;

import android.app.Activity;

public class GlesJSUtils {
	public static Activity activity;
	public static String basePath;

	public static void init(Activity activity, String basePath) {
		GlesJSUtils.activity = activity;
		GlesJSUtils.basePath = basePath;
	}
}
