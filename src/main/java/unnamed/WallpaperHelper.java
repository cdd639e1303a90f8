/*
 * Live wallpaper helper for scripts. Its static methods open the system live wallpaper picker
 * preset to a given service, and report whether the DSWallpaperService engine is running.
 * Instances only keep the context, event handler, lowercased options and id.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanrino.ioioscript.DSWallpaperService;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public final class WallpaperHelper implements IBase {
	private Context context;
	private IEvent eventHandler;
	private String options;
	private String id;
	public WallpaperHelper(Context context, IEvent eventHandler, String options) {
		this.context = context;
		this.eventHandler = eventHandler;
		this.options = options.toLowerCase();
	}
	public static void openLiveWallpaperPicker(Context context, String packageName, String className) {
		// "this" stands for this app's package and for its own DSWallpaperService class, so
		// ("this", "this") preselects the app's own wallpaper.
		if (packageName.equals("this")) {
			packageName = context.getPackageName();
		}
		if (className.equals("this")) {
			className = "com.lanrino.ioioscript.DSWallpaperService";
		}
		Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, className));
		context.startActivity(intent);
	}
	public static boolean isLiveWallpaperRunning() {
		return DSWallpaperService.isEngineRunning();
	}
	@Override
	public final void SetId(String id) {
		this.id = id;
	}
}
