/*
 * Adapts a string array for a script-created spinner and restyles each row the base ArrayAdapter
 * returns, using the spinner's and the default theme's colours and text size. Both methods let the
 * superclass inflate or reuse the row and then change only its background, text colour and size.
 * The settings are read from the SpinnerIF each time, so later changes show on the next redraw.
 * Colours are held as longs, where -1 or less means unset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.SpinnerIF;

public final class SpinnerAdapter extends ArrayAdapter {
	
	private SpinnerIF spinner;

	 

    public SpinnerAdapter(
            SpinnerIF spinner,
            Context context,
            int textViewResourceId,
            String[] objects) {
        // Rows use the platform simple spinner item layout, whose text view has the id text1 that
        // both methods look up.
        super(context, android.R.layout.simple_spinner_item, objects);

        this.spinner = spinner;
    }
    
    @Override
    public final View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        
        View v = super.getDropDownView(position, convertView, parent);
        
        // Update highlight behavior
        if (spinner.colorMatrix != null)
        {
        	// Tints the platform's dark holo list selector, looked up by name in the android
        	// package, with the spinner's colour matrix.
        	int id = AppUtils.getResourceId(spinner.context, "drawable/list_selector_holo_dark", "android");
            Drawable orig = spinner.context.getResources().getDrawable(id);
            orig.setColorFilter(new ColorMatrixColorFilter(spinner.colorMatrix));
            v.setBackgroundDrawable(orig);
        }
        
        TextView tv = (TextView) v.findViewById(android.R.id.text1);
        
        // Update fill color
        long backColor = ChromeClient.defaultTheme.backgroundColor;
        // A set back colour replaces the tinted selector above, because this later
        // setBackgroundDrawable call wins; a stored colour such as 0xFF202020 is positive as a
        // long and becomes the usual ARGB int when cast.
        if (backColor > -1)
        {
            // The pressed state uses the back colour shifted by 0.1 through adjustBrightness, and any
            // other state uses the plain colour.
            int pressedColor = AppUtils.adjustBrightness((int)backColor, 0.1f);
            
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
            // The empty state set matches every state, so it is added after the pressed state;
            // otherwise StateListDrawable would never reach the pressed entry.
            states.addState(new int[] { }, new ColorDrawable((int)backColor));
            v.setBackgroundDrawable(states);
        }
        
        // Update foreground colors
        if (spinner.textColor > -1)
            tv.setTextColor((int)spinner.textColor);
        else
        {
            // Text colour falls back from the spinner's own, to the theme's, to white.
            if (ChromeClient.defaultTheme.textColor > -1)
            	tv.setTextColor((int)ChromeClient.defaultTheme.textColor);
            else
            	tv.setTextColor(Color.WHITE);
        }
        
        // Update font size
        if (spinner.textSize > -1)
        {
            // prepareTextSize runs before the size is applied, each time a row is drawn.
            SpinnerIF.prepareTextSize(spinner);
            IOIOScript.setTextSizeUnit(tv, spinner.textSize, spinner.textSizeUnit);
        }
        
        return v;
    }
    
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
    	// The closed spinner's view follows the same text colour and size rules but keeps its
    	// default background.
    	View v = super.getView(position, convertView, parent);
    	TextView tv = (TextView) v.findViewById(android.R.id.text1);
    	
    	// Update foreground colors
        if (spinner.textColor > -1)
            tv.setTextColor((int)spinner.textColor);
        else
        {
            if (ChromeClient.defaultTheme.textColor > -1)
            	tv.setTextColor((int)ChromeClient.defaultTheme.textColor);
            else
            	tv.setTextColor(Color.WHITE);
        }
        
        // Update font size
        if (spinner.textSize > -1)
        {
            SpinnerIF.prepareTextSize(spinner);
            IOIOScript.setTextSizeUnit(tv, spinner.textSize, spinner.textSizeUnit);
        }
    	
    	return v;
    }
}
