package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ButtonStyle;
import unnamed.ColorFilterMatrix;

/**
 * Interface class for CheckBox.
 */
public class CheckBoxIF extends CheckBox implements CompoundButton.OnCheckedChangeListener, IBase
{
	// Members
	private IOIOScript script;
	private String sourceId;
	private String checkedCallback;
	private String options;
	/**
	 * True means callbacks fire. setCheckedSilently clears it only around setChecked.
	 */
	private boolean eventsEnabled = true;
	private String extraValue;
	private Context context;

	// Constructor
	public CheckBoxIF(Context context, String options)
	{
		super(context);

		this.script = (IOIOScript) context;
		// Options are lowercased, and theme options are appended, also lowercased and with no
		// separator. This lets the substring checks below ignore case.
		this.options = options.toLowerCase();
		this.context = context;
		setOnCheckedChangeListener(this);
		// applyTheme
		if (ChromeClient.defaultTheme.options != null)
			this.options += ChromeClient.defaultTheme.options.toLowerCase(Locale.ROOT);
		if (ChromeClient.defaultTheme.textColor > -1) setTextColor((int) ChromeClient.defaultTheme.textColor);
		// Set default color
		if(ChromeClient.defaultTheme.highlightColor > -1){
			// A theme check color replaces the default drawable, because setColorFilterMode loads
			// its own drawable.
			setColorFilterMode((int) ChromeClient.defaultTheme.highlightColor, "SRC_IN");
		}
		else{
			setButtonDrawable(getCheckDrawable());
		}
		if (ChromeClient.defaultTheme.buttonStyle != null) {
			ButtonStyle o = ChromeClient.defaultTheme.buttonStyle;
			setColorMatrixFilter(o.hue, o.contrast, o.saturation, o.brightness);
		}
		IOIOScript.setLayoutSizeSimple(this, this.options);
		if(this.options.indexOf("nosound") >= 0){
			setSoundEffectsEnabled(false);
		}
		if (!ChromeClient.defaultTheme.holoTheme)
			setPadding(12, 0, 4, 0);
	}

	// load drawable or update current drawable
	private Drawable getCheckDrawable(){
		// Holo themes use Android's holo drawables, where "dark" selects the holo_light one.
		// Otherwise "fill" picks the material drawable, else the app's own drawable is used.
		int id = R.drawable.btn_check;
		if(ChromeClient.defaultTheme.holoTheme || ChromeClient.defaultTheme.holoControls){
			if (options.indexOf("dark") >=0){
				id = AppUtils.getResourceId(context,"drawable/btn_check_holo_light","android");
			}
			else {
				id = AppUtils.getResourceId(context,"drawable/btn_check_holo_dark","android");
			}
		}
		else if(options.contains("fill")){
			// Point to resource Id in android package
			id = AppUtils.getResourceId(context,"drawable/btn_check_material_anim","android");

		}
		return getResources().getDrawable(id);
	}

	//Override save ID
	@Override
	public void SetId(String id)
	{
		sourceId = id;
	}

	// Set font size for text
	public final void setFontSize(float size, String unit)
	{
		IOIOScript.setTextSizeUnit(this, size, unit);
	}

	public final void setColorMatrixFilter(int hue, int contrast, int saturation, int brightness)
	{
		Drawable drawable = getCheckDrawable();
		ColorMatrix cMatrix = ColorFilterMatrix.createMatrix(saturation,brightness,contrast,hue);
		drawable.setColorFilter(new ColorMatrixColorFilter(cMatrix));
		setButtonDrawable(drawable);
	}

	//Set a color filter for the button
	public final void setColorFilterMode(int color, String mode)
	{
		Drawable drawable = getCheckDrawable();
		// valueOf needs an exact PorterDuff.Mode name such as "SRC_IN". Other text throws
		// IllegalArgumentException.
		drawable.setColorFilter(color,PorterDuff.Mode.valueOf(mode));
		setButtonDrawable(drawable);
	}
	
	//Set a callback function for checked (Clicked or check silently.
	public final void setCheckedCallback(String funcName)
	{
		checkedCallback = funcName;
	}

	// Update checked state without invoking checked changes callback.
	public final void setCheckedSilently(boolean flag)
	{
		// The flag is false while setChecked runs, so onCheckedChanged skips the callback. It is
		// restored afterwards.
		eventsEnabled = false;
		setChecked(flag);
		eventsEnabled = true;
	}
	
	// Check if button is checked.
	public final boolean isCheckedState()
	{
		return isChecked();
	}

	//Get the text value.
	public final String getTextValue()
	{
		return (String) getText();
	}

	// Set extra data.
	public final void setExtraValue(String value)
	{
		extraValue = value;
	}
	
	//Set text value and apply text options
	public final void applyOptions(String options)
	{
		IOIOScript.setTextValue(this, options);
	}
	
	// Get a size value from the script host.
	public final float getNumericValue(String val)
	{
		return script.getTextSizeIn(this, val);
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked)
	{
		if (eventsEnabled)
		{
			// pendingTitle is set before the callback runs. The checked state is passed as the
			// text "true" or "false".
			script.pendingTitle = sourceId;
			if (checkedCallback != null) script.callJsFunction(sourceId, checkedCallback, "" + isChecked);
			IOIOScript.applyParentLayout(this, sourceId);
		}
	}
}
