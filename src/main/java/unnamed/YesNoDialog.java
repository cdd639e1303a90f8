/*
 * Shows a non-cancelable two-button dialog for scripts and reports the chosen button to a script
 * function. The constructor builds a ScriptAlertDialog with default labels. show then applies
 * window flags from the lower-cased options string, and colors, backgrounds and button styling
 * from DialogSettings and the default theme. Styling that looks up dialog views must run after
 * dialog.show(), when those views exist. When a callback name is set, a click calls it through the
 * IOIOScript context and dismisses the dialog. The dialog's detach clears the touch block that
 * show sets.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IOIOScript;

import java.util.Locale;

public final class YesNoDialog implements DialogInterface.OnClickListener, IBase
{
	private AlertDialog dialog;
	private Context context;
	private DialogSettings settings;
	private String message,options;
	private String label,callbackName;
	private String controlId;
	private String positiveText="Yes",negativeText="No";

	
	public YesNoDialog(Context ctx, String msg, String options, DialogSettings ds)
	{
		context = ctx;
		message = msg;
		// Lower-casing here makes every option check in show case-insensitive, so NoDim matches
		// nodim.
		this.options = options.toLowerCase(Locale.ROOT);
		settings = ds;
			
		dialog = new ScriptAlertDialog(this,context, R.style.AlertDialog);
		dialog.setMessage(message);
		// The back key and outside touches do not cancel the dialog.
		dialog.setCancelable(false);			    
		// These initial labels are replaced at the end of show with whatever setButtonLabels
		// stored.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, this);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, this);			    
	}

	
	@Override
	public final void SetId(String id)
	{
		controlId = id;
	}
		
	public final void show() throws Exception
	{
    	if(this.options.contains("nofocus"))
		    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    	// Unless notouchmodal is given, the window becomes touch-modal and IOIOScript.blockTouch
    	// is set; ScriptAlertDialog clears it when its window detaches.
    	if(!options.contains("notouchmodal"))
    	{
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    		IOIOScript.blockTouch = true;
    	}
    	
    	//Dialog dim behind
	    boolean dimBehind = false;
    	if(settings.dimBehind)
    	{
    		dimBehind = true;
    	}
 		// Dimming stays only when settings ask for it and nodim is absent.
 		if(options.contains("nodim") || !dimBehind)
	    	dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
 	

	    // The dialog is shown before the styling below because the panels, message view and
	    // buttons are looked up by id and exist only once it is shown.
	    dialog.show();

	   	    

		// A background image replaces color styling for all three panels.
		if(settings.backgroundImage != null)
			setPanelBackground(settings.backgroundImage, settings.backgroundStyle);
		else
		{
			// This is the default fill when settings give no color. The radius stays 0 only when
			// no color is set and the old option is present.
			int color = -13619152;						    	
			float radius = 0;
	
		    // Any value above -1 counts as a set color.
		    if(settings.backgroundColor > -1)
		    {
		    	color = (int)settings.backgroundColor;
		    	radius = settings.cornerRadius;
		    }
		    else
		    {
				if(!options.contains("old"))
					radius = settings.cornerRadius;
		    }
	
		    // A radius of -1 or below makes applyStyle fall back to the theme's corner radius,
		    // while 0 gives square corners.
		    applyStyle(color, radius);
		}
		
		//set text color if required
		
		if(settings.messageColor > -1)
		{
	        int textViewId = android.R.id.message;	        
	        TextView tv = ((TextView)dialog.findViewById(textViewId));
	        tv.setTextColor((int)settings.messageColor);
		}
		
		if(settings.buttonBackgroundColor > -1 || settings.buttonTextColor > -1)
		{
			DialogStyler.setButtonColors(dialog, settings.buttonBackgroundColor, settings.buttonTextColor);
		}
	    
	    // When the default theme has a button style, it tints the whole dialog.
	    ButtonStyle style = ChromeClient.defaultTheme.buttonStyle;
	    if(style != null)
	    	setPadding(style.hue, style.contrast, style.saturation, style.brightness);
	    
	    // Reapplies the current labels, so labels set before show take effect.
	    DialogStyler.setButtonTexts(dialog, negativeText, positiveText, null);
	}
	
	
	/**
	 * Sizes the window. With a unit containing px the values are pixels; otherwise they are
	 * fractions of the script content area, so width 0.5 with contentWidth 1080 gives 540. A value
	 * of -1 or below keeps WRAP_CONTENT for that side.
	 */
	public final void setSize(float width, float height, String unit)
	{
    	float layoutWidth,layoutHeight;
    	layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    	layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    	if(unit.toLowerCase(Locale.ROOT).contains("px"))
    	{
    		if(width >-1) layoutWidth = (int)(width);
    		if(height >-1) layoutHeight = (int)(height);
    	}
    	else
    	{
    		if(width >-1) layoutWidth = (int)(IOIOScript.contentWidth * width);
    		if(height >-1) layoutHeight = (int)(IOIOScript.contentHeight * height);
    	}
    	
    	dialog.getWindow().setLayout((int)layoutWidth, (int)layoutHeight);
	}

	
	public final void applyStyle(int color, float radius)
	{
	    // The radius is in dip, and a value of -1 or below uses the theme radius. The resulting
	    // rounded drawable goes on the window.
	    float px = AppUtils.dipToPixels((radius > -1)? radius: ChromeClient.defaultTheme.cornerRadius, context);
	    dialog.getWindow().setBackgroundDrawable(AppUtils.createBackground(color, px));

		// The framework panel ids are resolved by name at runtime, and each panel is filled with
		// the same color as the window background.
		int id = context.getResources().getIdentifier("topPanel", "id", "android");
	    ((LinearLayout)dialog.findViewById(id)).setBackgroundDrawable(new ColorDrawable(color));

		id = context.getResources().getIdentifier("contentPanel", "id", "android");
	    ((LinearLayout)dialog.findViewById(id)).setBackgroundDrawable(new ColorDrawable(color));

		id = context.getResources().getIdentifier("buttonPanel", "id", "android");
	    ((LinearLayout)dialog.findViewById(id)).setBackgroundDrawable(new ColorDrawable(color));
	}
	
	
	public final void setPadding(int hue, int saturation, int brightness, int contrast)
	{
		DialogStyler.tintDialog(dialog, context, hue, saturation, brightness, contrast);
	}

	
	public final void setCallbackName(String callback)
	{
		callbackName = callback;
	}
	
	public final void setButtonLabels(String positiveButtonText, String negativeButtonText)
	{
		negativeText = negativeButtonText;
		positiveText = positiveButtonText;
		// The button exists only after the dialog has been shown; before that, the labels are just
		// stored for show to apply.
		if(dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
			DialogStyler.setButtonTexts(dialog, negativeText, positiveText, null);
	}


	public final void hide()
	{
		dialog.hide();
	}

	public final void setLabel(String s)
	{
		label = s;
	}
	
	/**
	 * Uses the same three framework panels as applyStyle, giving each the image with the given
	 * mode, and relies on the views created by show.
	 */
	public final void setPanelBackground(String value, String mode) throws Exception
	{
		int id = context.getResources().getIdentifier("topPanel", "id", "android");
	    LinearLayout ll = ((LinearLayout)dialog.findViewById(id));
	    DialogStyler.setViewBackground(context, ll, value, mode);
	    
		id = context.getResources().getIdentifier("contentPanel", "id", "android");
	    ll = ((LinearLayout)dialog.findViewById(id));
	    DialogStyler.setViewBackground(context, ll, value, mode);
	    
		id = context.getResources().getIdentifier("buttonPanel", "id", "android");
	    ll = ((LinearLayout)dialog.findViewById(id));
	    DialogStyler.setViewBackground(context, ll, value, mode);
	}
	
	
	public final void dismiss()
	{
		dialog.dismiss();
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Without a callback name, the click is neither reported nor dismissed here. With one, the
		// callback receives Yes for the positive button and No otherwise, whatever labels are
		// shown.
		if(callbackName != null)
		{
			((IOIOScript)context).callJsFunction(controlId, callbackName, "\\\"" + (which == DialogInterface.BUTTON_POSITIVE? "Yes": "No" ) + "\\\"");
			this.dialog.dismiss();
		}
	}
}
