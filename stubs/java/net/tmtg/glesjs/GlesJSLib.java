// Stand-in for the glesjs WebGL renderer's native interface, net.tmtg.glesjs.GlesJSLib; it lets the code
// run, nothing is rebuilt (no WebGL). It keeps the context it is given.
package net.tmtg.glesjs;

import android.content.Context;

public class GlesJSLib {
	public static Context context;

	public static void init(Context context) {
		GlesJSLib.context = context;
	}
}
