/*
 * Static helpers that restyle dialogs and views. They color alert-dialog buttons and attach press
 * listeners, tint the title, divider and list selector through a color matrix, and set padding,
 * position, divider height and bitmap backgrounds. The background builders load one layered
 * drawable resource per state and pass each to applyButtonLayers, which treats layer 0 as shadow,
 * layer 1 as body and layer 2 as border. Colors passed as long use values below zero to mean no
 * color.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

/**
 * Styling helpers for dialogs, buttons and views.
 */
public final class DialogStyler {

	/**
	 * Colors the negative, positive and neutral buttons; a tmpBack or tmpFore below zero leaves
	 * that button's background or text color as it was.
	 */
	public static void setButtonColors(AlertDialog dlg, long tmpBack, long tmpFore) {
		applyButtonColors(dlg, tmpBack, tmpFore, true);
	}

	private static void applyButtonColors(AlertDialog dlg, long tmpBack, long tmpFore, boolean enableHighlight) {
		// The press color is derived even when tmpBack is -1, but the touch listeners only use it
		// when tmpBack is above -1.
		int highlightColor = AppUtils.adjustBrightness((int) tmpBack, 0.2F);

		Button btnAux = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (btnAux != null) {
			if (tmpBack > -1) {
				btnAux.setBackgroundColor((int) tmpBack);
			}
			if (tmpFore > -1)
				btnAux.setTextColor((int) tmpFore);
			// The listener switches to highlightColor on touch-down and back to tmpBack on lift.
			btnAux.setOnTouchListener(new ButtonTouchListener(tmpBack, highlightColor));
		}

		btnAux = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
		if (btnAux != null) {
			if (tmpBack > -1)
				btnAux.setBackgroundColor((int) tmpBack);
			if (tmpFore > -1)
				btnAux.setTextColor((int) tmpFore);
			btnAux.setOnTouchListener(new ButtonTouchListener(tmpBack, highlightColor));
		}

		btnAux = dlg.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (btnAux != null) {
			if (tmpBack > -1)
				btnAux.setBackgroundColor((int) tmpBack);
			if (tmpFore > -1)
				btnAux.setTextColor((int) tmpFore);
			// The neutral button gets its own listener class with the same press and restore
			// behaviour.
			btnAux.setOnTouchListener(new NeutralButtonTouchListener(tmpBack, highlightColor));
		}

		// The button row is taken from the neutral button's parent and cast to LinearLayout, and
		// so is the container above it.
		LinearLayout parent = (LinearLayout) btnAux.getParent();

		// Dividers are removed from both the button row and its container.
		parent.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		parent = (LinearLayout) parent.getParent();

		parent.setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
	}

	/**
	 * Builds one color matrix from saturation, brightness, contrast and hue, and applies it as a
	 * filter to the title text, a new title divider background and the list selector.
	 */
	public static void tintDialog(AlertDialog dlg, Context ctx, int tmpHue, int tmpSat, int tmpBrt, int tmpCon) {
		// Code to tint the dialog box to match the current theme
		ColorMatrix cm = ColorFilterMatrix.createMatrix(tmpSat, tmpBrt, tmpCon, tmpHue);

		// Change the title text to the theme color
		TextView titleText = (TextView) (dlg.findViewById(ctx.getResources().getIdentifier("android:id/alertTitle", null, null)));
		// Filtering the paint tints the drawn text without changing the view's text color.
		titleText.getPaint().setColorFilter(new ColorMatrixColorFilter(cm));

		// Tint the title divider
		View divider = dlg.findViewById(ctx.getResources().getIdentifier("android:id/titleDivider", null, null));
		// The divider gets a new two-stop gradient of one fixed color, which the filter then
		// recolors; this replaces any background the divider had.
		GradientDrawable dividerBG = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF33B5E5, 0xFF33B5E5 });
		dividerBG.setColorFilter(new ColorMatrixColorFilter(cm));
		divider.setBackgroundDrawable(dividerBG);

		// Change the selector item background to to theme
		ListView tmpView = dlg.getListView();
		// Dialogs without a list return null here, so only list dialogs get a tinted selector.
		if (tmpView != null) {
			Drawable selector = tmpView.getSelector();
			selector.setColorFilter(new ColorMatrixColorFilter(cm));
		}

	}

	/**
	 * Only non-null labels are set, so passing null keeps a button's existing text.
	 */
	public static void setButtonTexts(AlertDialog dlg, String negative, String positive, String neutral) {
		Button btnAux;

		if (negative != null) {
			btnAux = dlg.getButton(DialogInterface.BUTTON_NEGATIVE);
			btnAux.setText(negative);
		}

		if (positive != null) {
			btnAux = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
			btnAux.setText(positive);
		}
	}

	/**
	 * Sets the title divider's height to value converted by AppUtils.toPixels together with
	 * options; if the dialog has no such divider, nothing changes.
	 */
	public static void setTitleDividerHeight(Dialog dialog, Context ctx, float value, String options) {
		View divider = dialog.findViewById(ctx.getResources().getIdentifier("titleDivider", "id", "android"));

		if (divider != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
			params.height = (int) AppUtils.toPixels(ctx, value, options);
			divider.setLayoutParams(params);
		}
	}

	public static void setDialogBackground(Context ctx, Dialog dialog, String url, String options) throws Exception {
		BitmapDrawable bg;
		// The check ignores case and matches repeat anywhere in options, so "Repeat,x" also tiles
		// the bitmap in both directions.
		if (options.toLowerCase(Locale.ROOT).indexOf("repeat") >= 0) {
			bg = AppUtils.loadBitmapDrawable(ctx, url, IOIOScript.basePath);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			dialog.getWindow().setBackgroundDrawable(bg);
		} else {
			bg = AppUtils.loadBitmapDrawable(ctx, url, IOIOScript.basePath);
			dialog.getWindow().setBackgroundDrawable(bg);
		}
	}

	/**
	 * Restyles one layered button drawable in place, so the drawable resources must keep shadow,
	 * body and border in that order. With enableHighlights, the body colors are replaced by the
	 * values from AppUtils.adjustBrightness(..., 0.2f) and the shadow is hidden.
	 */
	private static void applyButtonLayers(Context ctx, LayerDrawable ld, int color, int grad, float radius, int stroke, int strokeSize, float alpha, long colorBorder, boolean enableHighlights) {
		// mutate gives this drawable its own state, so the changes below don't alter other
		// drawables loaded from the same resource.
		ld.mutate();
		int highlightColor = AppUtils.adjustBrightness(color, 0.2f);
		int highlightGrad = AppUtils.adjustBrightness(grad, 0.2f);
		if (enableHighlights) {
			color = highlightColor;
			grad = highlightGrad;
		}
		// A negative alpha leaves the shadow untouched; otherwise alpha is a fraction, for example
		// 0.4 gives 255 * 0.4 = 102. The shadow layer is only changed from Lollipop on.
		if (alpha > -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Drawable shadow = ld.getDrawable(0);
			if (enableHighlights) {
				shadow.setAlpha(0);
			}
			else {
				shadow.setAlpha((int) (255 * alpha));
			}
		}
		GradientDrawable body = (GradientDrawable) ld.getDrawable(1);
		// Two-stop gradients need setColors, which arrived in Jelly Bean; older versions fall back
		// to a solid body of color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			body.setColors(new int[] { color, grad });
		else
			body.setColor(color);

		//Apply corner radius in dp if set
		if (radius > -1f) {
			body.setCornerRadius(AppUtils.dipToPixels(radius, ctx));
		}
		// A negative strokeSize keeps the resource's stroke; otherwise a solid stroke of that many
		// dp is drawn in color stroke, with no dashes.
		if (strokeSize >= 0) {
			body.setStroke(AppUtils.dipToPixels(strokeSize, ctx), stroke, 0.f, 0.f);
		}
		// A colorBorder of -2 or lower leaves layer 2 alone. -1 derives the border from the chosen
		// body color, brightened again, and zero or more is used as given. The border stroke is 6
		// pixels wide.
		if (colorBorder > -2) {
			if (colorBorder < 0) {
				colorBorder = AppUtils.adjustBrightness(color, 0.2f);
			}
			GradientDrawable border = (GradientDrawable) ld.getDrawable(2);
			border.setStroke(6, (int) colorBorder);
		}
	}
	
	/**
	 * Builds a pressed/default state list from two layer drawables: the pressed one highlighted
	 * with its shadow hidden, the default one keeping its shadow at tmpOpacity. Both pass -2, so
	 * their border layer stays as in the resource.
	 */
	public static void setButtonBackground(Context ctx, View view, int tmpBack, int tmpBackGrad, float btnRadius, int tmpStroke, int tmpStrokeSize, float tmpOpacity) {
		int buttonCustStateNormal = R.drawable.btn_cust_up;
		
		//Use the shadowless drawables below API 21 if button opacity is <0.5
		if (tmpOpacity < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Example: opacity 0.3 on API 19 picks the shadowless drawable; on API 21 the shadowed
			// one is kept and its shadow alpha becomes 255 * 0.3 = 76.
			buttonCustStateNormal = R.drawable.btn_cust_up_noshadow;
		}
		
		//Setup up state
		LayerDrawable ld = (LayerDrawable) ctx.getResources().getDrawable(buttonCustStateNormal);
		applyButtonLayers(ctx, ld, tmpBack, tmpBackGrad, btnRadius, tmpStroke, tmpStrokeSize, tmpOpacity, -2, false);

		//Setup down state
		int buttonCustStatePress = R.drawable.btn_cust_up;
				
		//Use the shadowless drawables below API 21 if button opacity is <0.5
		if (tmpOpacity < 0.5 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			buttonCustStatePress = R.drawable.btn_cust_down_noshadow;
		}

		LayerDrawable ldPress = (LayerDrawable) ctx.getResources().getDrawable(buttonCustStatePress);
		applyButtonLayers(ctx, ldPress, tmpBack, tmpBackGrad, btnRadius, tmpStroke, tmpStrokeSize, tmpOpacity, -2, true);

		// Pressed is added first because a StateListDrawable uses the first matching entry, and
		// the empty default set matches every state.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed}, ldPress);
		states.addState(new int[] { /* default */}, ld);
		view.setBackgroundDrawable(states);
	}

	/**
	 * Like setButtonBackground, but with checked, pressed and default states, and vertical
	 * drawable variants when tmpVert is set. The checked layer takes its border from
	 * tmpBorderColor; the other two pass -1, which derives the border from the body color.
	 */
	public static void setToggleBackground(Context ctx, View view, int tmpBack, int tmpBackGrad, float btnRadius, int tmpStroke, int tmpStrokeSize, float tmpOpacity, int tmpBorderColor, boolean tmpVert) {
		//Get an LD for the 'checked' state
		int buttonCustStateCheck = R.drawable.btn_cust_toggle_checked;
		if (tmpVert) {
			buttonCustStateCheck = R.drawable.btn_cust_toggle_checked_vert;
		}
		LayerDrawable ld = (LayerDrawable) ctx.getResources().getDrawable(buttonCustStateCheck);
		applyButtonLayers(ctx, ld, tmpBack, tmpBackGrad, btnRadius, tmpStroke, tmpStrokeSize, tmpOpacity, AppUtils.colorToLong(tmpBorderColor), false);

		//Get an LD for the 'unchecked' state
		int buttonCustStateNormal = R.drawable.btn_cust_toggle_up;
		if (tmpVert) {
			buttonCustStateNormal = R.drawable.btn_cust_toggle_up_vert;
		}
		LayerDrawable ldUp = (LayerDrawable) ctx.getResources().getDrawable(buttonCustStateNormal);
		applyButtonLayers(ctx, ldUp, tmpBack, tmpBackGrad, btnRadius, tmpStroke, tmpStrokeSize, tmpOpacity, -1, false);

		//Restyle for current button attributes
		int buttonCustStatePress = R.drawable.btn_cust_toggle_down;
		if (tmpVert) {
			buttonCustStatePress = R.drawable.btn_cust_toggle_down_vert;
		}

		LayerDrawable ldPress = (LayerDrawable) ctx.getResources().getDrawable(buttonCustStatePress);
		applyButtonLayers(ctx, ldPress, tmpBack, tmpBackGrad, btnRadius, tmpStroke, tmpStrokeSize, tmpOpacity, -1, true);

		StateListDrawable states = new StateListDrawable();
		// Checked comes before pressed, so a checked toggle keeps its checked look while pressed.
		states.addState(new int[] { android.R.attr.state_checked }, ld);
		states.addState(new int[] { android.R.attr.state_pressed }, ldPress);
		states.addState(new int[] { /* default */}, ldUp);

		view.setBackgroundDrawable(states);

	}

	/**
	 * Places the dialog window: gravity, x and y offsets and elevation z, in dip.
	 */
	public static void applyDialogPosition(AlertDialog dlg, Context ctx, int gravity, int x, int y, int z) {
		// x and y are converted from dip and act as offsets from the edge that gravity selects.
		Window win = dlg.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = gravity;
		lp.x = AppUtils.dipToPixels(x, ctx);
		lp.y = AppUtils.dipToPixels(y, ctx);
		win.setAttributes(lp);
		// A z of 0 leaves the elevation as it was, and elevation is only set from Lollipop on.
		if (z != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			win.setElevation(AppUtils.dipToPixels(z, ctx));
	}

	/**
	 * Pads the title and the message of an alert dialog, horizontally and vertically, in dip.
	 */
	public static void applyDialogPadding(AlertDialog dlg, Context ctx, float horizontal, float vertical) {
		int h = AppUtils.dipToPixels(horizontal, ctx);
		int v = AppUtils.dipToPixels(vertical, ctx);
		// Title and message each get the same horizontal and vertical padding; a view that can't
		// be found is skipped.
		View title = dlg.findViewById(ctx.getResources().getIdentifier("title_template", "id", "android"));
		if (title != null)
			title.setPadding(h, v, h, v);
		View message = dlg.findViewById(android.R.id.message);
		if (message != null)
			message.setPadding(h, v, h, v);
	}

	public static void setViewBackground(Context ctx, View view, String path, String options) throws Exception {
		
		if (options.toLowerCase(Locale.ROOT).indexOf("repeat") >= 0) {
			BitmapDrawable bg = AppUtils.loadBitmapDrawable(ctx, path, IOIOScript.basePath);
			bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			view.setBackgroundDrawable(bg);
			
		} else {
			view.setBackgroundDrawable(AppUtils.loadBitmapDrawable(ctx, path, IOIOScript.basePath));			
		}
	}

	/**
	 * Sets the layout width of each ancestor of view to newWidth, leaving view itself unchanged,
	 * then asks the topmost view reached to lay out again.
	 */
	public static void setParentWidths(View view, int newWidth) {	
		propagateWidth(view, newWidth, false);
	}
	
	private static void propagateWidth(View view, int newWidth, boolean reallyDo) {		
		View tmpView = view;
		
		// Moves up one parent per pass and stops when the current view has no parent.
		do {
			
			ViewParent tmpParent = tmpView.getParent();
			if (tmpParent != null) {
				
				try {
					// At the root of a window's hierarchy the parent is not a View, so the cast
					// throws and the walk ends at the last View found.
					tmpView = (View) tmpParent;
				} catch (ClassCastException e) {
					//It wasn't a view, so this must be the top level. Bail out
					break;
					
				}		
				
				tmpView.getLayoutParams().width = newWidth;
			}			
		} while (tmpView.getParent() != null);
		// The request goes to the highest View reached, so layout restarts from the top of the
		// resized chain.
		tmpView.requestLayout();
	}
}
