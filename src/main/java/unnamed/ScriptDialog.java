/*
 * Script-facing wrapper around an Android Dialog, shaped by a lowercase options string and a
 * DialogSettings object. The constructor turns option keywords into window flags, inflates a
 * layout whose FrameLayout root holds script-added views, and sets background and listeners. show
 * displays it and then styles the title from settings and the default theme. Position and size are
 * given in pixels or as fractions of IOIOScript content size, and the modal and kiosk options set
 * the shared IOIOScript.blockTouch flag that hide and dismiss clear.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class ScriptDialog implements IBase {

	static String TAG = "Nxt";
	private Context context;
	Dialog dialog;
	private FrameLayout rootLayout;
	private String options;
	/**
	 * Title height in pixels from setTitleHeight; 0 means unset, and getTitleHeight then falls
	 * back to settings.
	 */
	private int titleHeight = 0;
	/**
	 * Set once show has run; from then on setSize re-lays out the children itself.
	 */
	private boolean shown = false;
	/**
	 * Set by setPosition or setSize; show then sizes the root's children to MATCH_PARENT instead
	 * of WRAP_CONTENT.
	 */
	private boolean hasCustomSize = false;
	private DialogSettings settings;
	public boolean enabled = true;
	IEvent eventHandler;
	public String dialogId;
	String callbackOnShow;
	String callbackOnHide;
	private String callbackOnDismiss;
	private String callbackOnCancel;
	private IOIOScript activity;
	/**
	 * True for "nocancel"; the dialog then cannot be cancelled by Back or outside touches.
	 */
	boolean noCancel = false;

	public ScriptDialog(Context context, IEvent event, String windowTitle, String options, DialogSettings settings) throws Exception {
		this.eventHandler = event;

		this.context = context;
		// The context must be the IOIOScript activity, or this cast throws ClassCastException.
		this.activity = (IOIOScript) context;

		// Lowercased once so every keyword test below ignores case; keywords are found by
		// substring, so they can be joined with any separator, e.g. "notitle,nodim".
		this.options = options.toLowerCase();
		this.settings = settings;

		dialog = new Dialog(this.context, R.style.Dialog);

		if (this.options.indexOf("nocancel") >= 0) {
			dialog.setCancelable(false);
			noCancel = true;
		}

		// The no-title feature must be requested before setContentView below; an empty or null
		// title also drops the title bar.
		if (this.options.contains("notitle") || windowTitle == null || windowTitle.length() == 0) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		if (this.options.contains("autocancel")) {
			dialog.setCanceledOnTouchOutside(true);
		}

		// Clearing FLAG_NOT_TOUCH_MODAL keeps touches outside the dialog in this window instead of
		// passing them to windows behind it.
		if (this.options.contains("touchmodal")) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		if (this.options.contains("notouch")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}

		if (this.options.contains("nofocus")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		if (this.options.contains("touchoutside")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		}

		if (this.options.contains("system")) {
			// From Android 8 an app's window above other apps is an application overlay.
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}

		if (this.options.contains("secure")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		if (this.options.contains("showlocked")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		if (this.options.contains("wakescreen")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		if (this.options.contains("screenon")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (this.options.contains("fullscreen")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (this.options.contains("overkeys")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}

		if (this.options.contains("nokeys")) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// blockTouch is one static flag shared by all dialogs; it stays set until hide or dismiss
		// clears it.
		if (this.options.contains("modal")) {
			IOIOScript.blockTouch = true;
		}

		if (this.options.contains("kiosk")) {
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			IOIOScript.blockTouch = true;
		}

		// The layout must contain a FrameLayout with id dialog; it becomes rootLayout, the parent
		// of views added by script.
		dialog.setContentView(R.layout.dialog);
		this.rootLayout = (FrameLayout) dialog.findViewById(R.id.dialog);
		dialog.setTitle(windowTitle);

		// A system overlay gets a TouchBlocker, so every touch on the root layout is consumed
		// there.
		if (this.options.contains("system")) {
			if (DebugFlags.enabled)
				Log.d(TAG, "Setting system ontouch listner");
			rootLayout.setOnTouchListener(new TouchBlocker(this));
		}

		boolean dimBehind = settings.dimBehind;

		// The dim behind the window is removed by "nodim" or when settings turn dimBehind off.
		if (this.options.contains("nodim") || dimBehind == false)
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// apply background style and theme
		if (settings.backgroundImage != null) {
			applyStyle(settings.backgroundImage, settings.backgroundStyle);
		} else {
			// Fixed fallback color and square corners for when settings give no color, which a
			// value of -1 or less marks.
			int backgroundColor = -13619152;
			float radius = 0.0F;
			// A settings color always brings the settings corner radius; with no color, only the
			// "old" option keeps radius 0.
			if (settings.backgroundColor > -1) {
				backgroundColor = (int) settings.backgroundColor;
				radius = settings.cornerRadius;
			} else {
				if (!this.options.contains("old"))
					radius = settings.cornerRadius;
			}
			setBackgroundColor(backgroundColor, radius);
		}

		// Set Cancel listener
		dialog.setOnCancelListener(new DialogCancelListener(this));
		dialog.setOnKeyListener(new DialogBackKeyListener(this));

	}

	/**
	 * Finds the platform title view by its android id; "left" is tested before "right", so "Left"
	 * left-aligns, "right" right-aligns and anything else centres. Without a title view nothing
	 * changes.
	 */
	private void setTitleGravity(String gravity) {
		final int titleId = context.getResources().getIdentifier("title", "id", "android");
		final TextView title = (TextView) dialog.findViewById(titleId);
		if (title != null) {
			gravity = gravity.toLowerCase();
			if (gravity.indexOf("left") >= 0) {
				title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else if (gravity.indexOf("right") >= 0) {
				title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			} else {
				title.setGravity(Gravity.CENTER);
			}
		}
	}

	public final void SetId(String id) {
		this.dialogId = id;
	}

	public final void show() {

		if (DebugFlags.enabled)
			Log.d(TAG, " checking for navbar option 1");

		// With "nonavbar" the window is non-focusable only for the show call and becomes focusable
		// again straight after it.
		if (options.contains("nonavbar")) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		if (DebugFlags.enabled)
			Log.d(TAG, " showing dialog");

		dialog.show();

		if (DebugFlags.enabled)
			Log.d(TAG, " checking for navbar option 2");

		if (options.contains("nonavbar")) {
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}

		if (DebugFlags.enabled)
			Log.d(TAG, " forcing layout");

		// force layout all children
		if (hasCustomSize)
			DialogStyler.setParentWidths(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT);
		else
			DialogStyler.setParentWidths(rootLayout, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (DebugFlags.enabled)
			Log.d(TAG, " setting theme");

		// When the default theme has a button style, its hue, contrast, saturation and brightness
		// tint the title text and divider.
		final ButtonStyle buttonStyle = ChromeClient.defaultTheme.buttonStyle;
		if (buttonStyle != null)
			setTitleDividerFilter(buttonStyle.hue, buttonStyle.contrast, buttonStyle.saturation, buttonStyle.brightness);

		// Title styling is skipped for "notitle"; "old" keeps the platform title height, font size
		// and divider height but still applies title and divider colors, where -1 or less means
		// unset.
		if (!options.contains("notitle")) {

			if (!options.contains("old")) {
				setTitleHeight(settings.titleHeight, settings.titleHeightUnits);
				setTitleFontSize(settings.titleFontSize, settings.titleFontSizeUnits);
			}
			if (settings.titleColor > -1)
				setTitleColor((int) settings.titleColor);
			if (settings.dividerColor > -1)
				setTitleDividerColor((int) settings.dividerColor);
			if (!options.contains("old"))
				DialogStyler.setTitleDividerHeight(dialog, context, settings.dividerHeight, settings.dividerHeightUnits);
		}

		shown = true;
	}

	/**
	 * Units containing lowercase "px" mean pixels; otherwise values are fractions of IOIOScript
	 * content size, e.g. x 0.25 with 1080 px content width gives wmlp.x 270. A value of -1 or less
	 * leaves that attribute unchanged.
	 */
	public final void setPosition(float x, float y, float width, float height, String units) {
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

		if (units.contains("px")) {
			if (x > -1)
				wmlp.x = (int) (x);
			if (y > -1)
				wmlp.y = (int) (y);
			if (width > -1)
				wmlp.width = (int) (width);
			if (height > -1)
				wmlp.height = (int) (height);
		} else {
			if (x > -1)
				wmlp.x = (int) (x * IOIOScript.contentWidth);
			if (y > -1)
				wmlp.y = (int) (y * IOIOScript.contentHeight);
			if (width > -1)
				wmlp.width = (int) (width * IOIOScript.contentWidth);
			if (height > -1)
				wmlp.height = (int) (height * IOIOScript.contentHeight);
		}

		dialog.getWindow().setAttributes(wmlp);
		// we need to add some gravity
		dialog.getWindow().setGravity(((x > -1) ? Gravity.LEFT : 0) | ((y > -1) ? Gravity.TOP : 0));
		hasCustomSize = true;
	}

	/**
	 * Units work as in setPosition but in any case; a value of -1 or less passes through
	 * unchanged, e.g. height -2 reaches setLayout as WRAP_CONTENT.
	 */
	public final void setSize(float width, float height, String units) {

		units = units.toLowerCase(Locale.ROOT);
		if (units.contains("px")) {
			if (width > -1)
				width = (int) (width);
			if (height > -1)
				height = (int) (height);
		} else {
			if (width > -1)
				width = (int) (width * IOIOScript.contentWidth);
			if (height > -1)
				height = (int) (height * IOIOScript.contentHeight);
		}
		dialog.getWindow().setLayout((int) width, (int) height);
		// Before the first show this is left to show, which reads hasCustomSize.
		if (shown) {

			// force layout all children
			DialogStyler.setParentWidths(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		hasCustomSize = true;
	}

	/**
	 * Converts the height to pixels with AppUtils.toPixels and adds 10 dip side margins; the
	 * title's layout params must be LinearLayout params or the cast throws. The pixel value is
	 * kept for getTitleHeight.
	 */
	public final void setTitleHeight(float height, String units) {
		final int titleId = context.getResources().getIdentifier("title", "id", "android");
		final TextView title = (TextView) dialog.findViewById(titleId);
		if (title != null) {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
			params.setMargins((int) AppUtils.toPixels(context, 10, "dip"), 0, (int) AppUtils.toPixels(context, 10, "dip"), 0);

			params.height = (int) AppUtils.toPixels(context, height, units);
			title.setLayoutParams(params);
			titleHeight = params.height;
		}
	}

	public final void setTitleColor(int color) {
		final int titleId = this.context.getResources().getIdentifier("title", "id", "android");
		final TextView title = (TextView) dialog.findViewById(titleId);
		if (title != null) {
			title.setTextColor(color);
		}
	}

	/**
	 * A radius of -1 or less takes the default theme radius; the radius is read as dip and
	 * converted to pixels before the background drawable is built.
	 */
	public final void setBackgroundColor(int color, float cornerRadius) {

		float cornerRadiusPixels = cornerRadius > -1 ? cornerRadius : ChromeClient.defaultTheme.cornerRadius;
		cornerRadiusPixels = AppUtils.dipToPixels(cornerRadiusPixels, context);
		dialog.getWindow().setBackgroundDrawable(AppUtils.createBackground(color, cornerRadiusPixels));
	}

	/**
	 * Builds one color matrix from the four adjustments and applies it as a color filter to the
	 * title text paint and to a fixed two-stop gradient set as the divider background. Unless
	 * options contain "revert", the divider is also thinned to 1 pixel.
	 */
	public final void setTitleDividerFilter(int hue, int contrast, int saturation, int
	 brightness) {
		ColorMatrix colorMatrix = ColorFilterMatrix.createMatrix(saturation, brightness, contrast, hue);

		// title
		final int titleId = this.context.getResources().getIdentifier("title", "id", "android");
		final TextView title = (TextView) dialog.findViewById(titleId);
		if (title != null) {
			final Paint paint = title.getPaint();
			final ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			paint.setColorFilter(filter);
		}

		// title divider
		final int titleDividerId = this.context.getResources().getIdentifier("titleDivider", "id", "android");
		final View titleDivider = dialog.findViewById(titleDividerId);

		if (titleDivider != null) {
			GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { -13388315,
			    -13388315 });
			ColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			shape.setColorFilter(filter);
			titleDivider.setBackgroundDrawable(shape);

			if (!options.contains("revert")) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleDivider.getLayoutParams();
				params.height = 1;
				titleDivider.setLayoutParams(params);
			}
		}

	}

	public final void addView(ViewGroup view) {
		rootLayout.addView(view);
	}

	public final void setCancelCallback(String callback) {
		this.callbackOnCancel = callback;
	}

	public final void setTitleAndGravity(String windowTitle, String titleGravity) {
		dialog.setTitle(windowTitle);
		setTitleGravity(titleGravity);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Hide keeps the dialog for a later show; hide and dismiss both clear the shared touch block,
	 * whichever dialog set it.
	 */
	public final void hide() {
		dialog.hide();
		IOIOScript.blockTouch = false;
	}

	public final void setTitleFontSize(float fontSize, String fontSizeUnit) {
		final int titleId = context.getResources().getIdentifier("title", "id", "android");
		TextView title = (TextView) dialog.findViewById(titleId);
		if (title != null) {
			IOIOScript.setTextSizeUnit(title, fontSize, fontSizeUnit);
		}
	}

	public final void setTitleDividerColor(int color) {
		final int titleDividerId = this.context.getResources().getIdentifier("titleDivider", "id", "android");
		final View titleDivider = dialog.findViewById(titleDividerId);
		if (titleDivider != null) {
			titleDivider.setBackgroundColor(color);
		}
	}

	public final void addViewToRoot(ViewGroup myView) {
		IOIOScript.removeViewFromGroup(rootLayout, myView, true);
	}

	public final void setShowCallback(String callback) {
		this.callbackOnShow = callback;
	}

	public final void applyStyle(String styleSetName, String styleName) throws Exception {
		DialogStyler.setDialogBackground(context, dialog, styleSetName, styleName);
	}

	public final void dismiss() {
		dialog.dismiss();
		IOIOScript.blockTouch = false;
	}

	/**
	 * The border width is applied as the title divider height, in the given units.
	 */
	public final void setBorder(float width, String units) {
		DialogStyler.setTitleDividerHeight(dialog, context, width, units);
	}

	public final void setHideCallback(String callback) {
		this.callbackOnHide = callback;
	}

	public final boolean isShowing() {
		return dialog.isShowing();
	}

	public final void setDismissCallback(String callback) {
		this.callbackOnDismiss = callback;
	}

	/**
	 * Returns the title height as a fraction of IOIOScript content height; before setTitleHeight
	 * runs it falls back to the settings value, used as pixels. E.g. 96 px with 1920 px content
	 * gives 0.05.
	 */
	public final float getTitleHeight() {
		if (titleHeight == 0)
			titleHeight = (int) settings.titleHeight;
		float height = titleHeight;
		height /= IOIOScript.contentHeight;
		return height;
	}

}
