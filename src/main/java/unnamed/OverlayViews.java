/*
 * Shows script-supplied view groups as floating windows over other apps through the window
 * manager. Construction may send the user to the overlay-permission screen. The add method
 * attaches a view anchored top-left and stores its layout params as the view's tag, which move
 * later reads, edits and reapplies. Positions are either pixels or fractions of the script's
 * content size.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

/**
 * Floating overlay window functions
 */

public final class OverlayViews implements IBase {
	
		private Context context;
		private WindowManager windowManager;
		private String options,elementId;
		
		/**
		 * Constructor
		 */
		public OverlayViews(Context context,String options){
			this.context=context;
			this.options=options.toLowerCase(Locale.ROOT);
			windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
			// Unless the options contain "noperms", on Android 6 and later the user is sent to the
			// system screen to allow drawing over other apps. The constructor does not wait for
			// the answer.
			if(!this.options.contains("noperms")){
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!Settings.canDrawOverlays(this.context)) {
						this.context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.context.getPackageName())));
					}
				}	
			}
		}
		
		/**
		 * Set the elements name
		 */
		@Override
		public final void SetId(String elementName){
			this.elementId=elementName;
		}
		
		/**
		 * Remove an overlay
		 */
		public final void remove(ViewGroup overlay){
			windowManager.removeView(overlay);
		}
		
		/**
		 * Add an overlay at the given position
		 */
		public final void add(ViewGroup overlay,float x,float y, String units){
			WindowManager.LayoutParams params=new WindowManager.LayoutParams();
			// Android 8 and later require the application overlay window type for app-owned
			// overlays, and older releases use the system error type.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				 params.type=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			}else{
				params.type=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			}
			// The window never takes focus and lets touches outside it reach the windows behind,
			// so the app underneath stays usable.
			params.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.format=PixelFormat.TRANSPARENT;
			params.gravity = Gravity.TOP | Gravity.LEFT;           
			// Any units string containing "px" means raw pixels. Otherwise x and y are fractions,
			// so x 0.5 on a content width of 1080 gives 540.
			if(units.contains("px")){
				params.x=(int)x;
				params.y=(int)y;
			}else{
				params.x=(int)(IOIOScript.contentWidth*x);
				params.y=(int)(IOIOScript.contentHeight*y);	
			}
			// Keeping the params on the view lets move update them, so move needs add to have run
			// first on that view.
			overlay.setTag(params);
			windowManager.addView(overlay, params);
		}
		
		/**
		 * Move an overlay to the given position
		 */
		public final void move(ViewGroup overlay,float x,float y,String units){
			WindowManager.LayoutParams params=(WindowManager.LayoutParams)overlay.getTag();
			if(units.contains("px")){
				params.x=(int)x;
				params.y=(int)y;
			}else{
				params.x=(int)(IOIOScript.contentWidth*x);
				params.y=(int)(IOIOScript.contentHeight*y);	
			}
			windowManager.updateViewLayout(overlay, params);
		}

	}
