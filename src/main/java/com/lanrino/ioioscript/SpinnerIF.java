/*
 * Drop-down list whose items come from one delimited string, split into a SpinnerAdapter built
 * with this spinner. The public textColor, textSize and textSizeUnit fields are changed through
 * setters that call notifyDataSetChanged so the list redraws. User selections go to the script's
 * selectCallback as the quoted item text plus its index. suppressSelect swallows the next
 * onItemSelected after the list is filled, or after selectItem sets a selection on a spinner that
 * has been laid out.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.ButtonStyle;
import unnamed.ColorFilterMatrix;
import unnamed.DebugFlags;
import unnamed.SpinnerAdapter;

import java.util.regex.Pattern;

public class SpinnerIF extends Spinner implements AdapterView.OnItemSelectedListener, IBase {
    // Fields
    private IOIOScript script;
    private static String logTag = "Nxt";
    private SpinnerAdapter adapter;
    public Context context;
    private int selectedIndex = 0;
    /**
     * suppressSelect marks the next selection event as coming from code rather than the user;
     * onItemSelected clears it after one event.
     */
    private boolean suppressSelect = false, soundEnabled = true;
    private String selectCallback, secondaryId, elementId, options;
    public ColorMatrix colorMatrix = null;
    public long textColor = -1;
    public float textSize = -1;
    public String textSizeUnit = "";

    /**
     * Constructor
     *
     * @param context Application context.
     * @param items Items for the spinner.
     * @param options Options for the layout.
     */
    public SpinnerIF(Context context, String items, String options) {
        super(context);

        // Anchor
        script = (IOIOScript)(context);
        this.context = context;
        this.options = options.toLowerCase();

        // Add items
        populateItems(items, ",", true);

        // Listeners
        this.setOnItemSelectedListener(this);

        // Default color override
        if (ChromeClient.defaultTheme.buttonStyle != null) {
            ButtonStyle bs = ChromeClient.defaultTheme.buttonStyle;
            applyColorMatrix(bs.hue, bs.contrast, bs.saturation, bs.brightness);
        }
        IOIOScript.setLayoutSizeSimple(this, this.options);
        // Option words are matched as substrings, so "nosound" anywhere in the options mutes the
        // click sound.
        if (this.options.indexOf("nosound") >= 0)
            this.setSoundEffectsEnabled(false);
    }

    // Properties
    // A size given without a unit is applied with the default unit.
    public static void prepareTextSize(SpinnerIF n) { if (n.textSizeUnit == null) n.textSizeUnit = ""; }
    @Override
    public void SetId(String id) { elementId = id; }
    /**
     * Returns null when the spinner has no selected view, for example while the adapter holds no
     * items.
     */
    public final String getSelectedText() {
        TextView tv = (TextView)this.getSelectedView();
        return (tv == null) ? null : tv.getText().toString();
    }

    /**
     * Both setters redraw the list through the adapter, which reads these values.
     */
    public final void setFloatAndString(float size, String unit) {
        textSize = size;
        textSizeUnit = unit;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    // Methods
    public final void applyColorMatrix(int hue, int contrast, int saturation, int brightness) {
        // Kept in a public field as well as applied to the background, so other code can reuse the
        // same matrix.
        colorMatrix = ColorFilterMatrix.createMatrix(saturation, brightness, contrast, hue);
        this.getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }
    public final void setLongValue(long value) {
        textColor = value;
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    public final void setSelectCallback(String value) { selectCallback = value; }
    /**
     * An empty delimiter falls back to ","; for example items "red|blue" with delimiter "|" gives
     * two entries.
     */
    public final void populateItems(String items, String delim) {
        // The delimiter is "," when the script gives none.
        this.populateItems(items, delim.length() > 0 ? delim : ",", true);
    }
    public final void setSecondaryId(String value) { secondaryId =  value; }
    public final void selectValue(String value) { selectItem(value); }


    /**
     * Calculate appropriate text size.
     *
     * @param text Text to measure.
     *
     * @return Text size value.
     */
    public final float getFloatForText(String text) {
        return script.getTextSizeIn((TextView)this.getSelectedView(), text);
    }

    private void populateItems(String items, String delim, boolean selectOnPopulate) {
        // Pattern.quote makes the delimiter literal, so "|" or "." split as plain characters.
        // String.split drops trailing empty entries, so "a,b," yields two items.
        String[] parsedItems = items.split(Pattern.quote(delim));
        adapter = new SpinnerAdapter(this, context, android.R.layout.simple_spinner_item, parsedItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(adapter);
        this.getWidth();
        // Setting a new adapter makes the spinner report a selection for the first item; the flag
        // keeps that event from reaching the script.
        suppressSelect = true;
    }
    private int findItemIndex(String value) {
        int items = adapter.getCount();
        for (int i = 0; i < items; i++) {
            String compareValue = (String)adapter.getItem(i);
            // Exact, case-sensitive comparison. With duplicate items the first index wins, and -1
            // means no match.
            if (compareValue.compareTo(value) == 0)
                return i;
        }
        return -1;
    }
    private void selectItem(String value) {
        // Already selected
        String curVal = this.getSelectedText();
        // Returning early means choosing the value already shown fires no selection event and
        // leaves suppressSelect untouched.
        if (curVal != null && curVal.equals(value))
            return;

        // Get item index
        if (DebugFlags.enabled) Log.d(logTag, "width: "+this.getWidth());
        int index = findItemIndex(value);
        if (index >= 0) {
            int width = this.getWidth();
            // suppressSelect is set only once the spinner has a width, so a programmatic selection
            // on a laid-out spinner is not reported as a user choice.
            if (width > 0)
                suppressSelect = true;
            this.setSelection(index);
        }
    }


    /**
     * Event handling.
     *
     * @param adapter Adapter.
     * @param view View.
     * @param index Index.
     * @param id Id.
     */
    @Override
    public void onItemSelected(AdapterView adapter, View view, int index, long id) {
        if (DebugFlags.enabled) Log.d(logTag, "onItemSelected: "+id);
        // Every event clears suppressSelect afterwards, so one suppression covers exactly one
        // selection event.
        if (!suppressSelect) {
            if (selectCallback != null) {
                // The argument text is the item wrapped in backslash-escaped quotes and then the
                // index. Item Red at index 2 sends \"Red\",2.
                script.callJsFunction(elementId, selectCallback,
                        "\\\"" + ((TextView) view).getText() + "\\\"," + index);
            }
            IOIOScript.applyParentLayout(this, elementId);
        }
        suppressSelect = false;
    }


    /**
     * Event handling.
     *
     * @param adapter Adapter.
     */
    @Override
    public void onNothingSelected(AdapterView adapter) {
    }
}
