/*
 * Wraps a SeekBar whose raw progress always runs from 0 to 1000 and exposes it to scripts on a
 * 0..maxValue scale. The constructor themes the track and thumb from ChromeClient.defaultTheme and
 * then registers itself as its own change listener. Progress changes reach the script through
 * callJsFunction with the scaled value, throttled by minIntervalMs. setScaledProgress mutes this
 * while it moves the bar.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.lanrino.androidscriptfree.R;

import unnamed.ButtonStyle;
import unnamed.ColorFilterMatrix;

/**
 * Represents a seek bar element of IOIOScript.
 */
public class SeekBarIF extends SeekBar implements SeekBar.OnSeekBarChangeListener, IBase {
    // Fields
    private IOIOScript script;
    private String label;
    private String callbackName;
    private String elementId;
    /**
     * Top of the script-facing scale; the default of 1000 makes scaled and raw progress equal
     * until setMaxValue is called.
     */
    private float maxValue = 1000;
    private String options;
    private boolean notifyEnabled = true;
    /**
     * Minimum gap in milliseconds between two script callbacks; changes inside the gap are
     * dropped, not queued.
     */
    private float minIntervalMs = 100;
    /**
     * Starts at 0, so the first change always passes the interval check.
     */
    private long lastNotifyTime = 0;

    /**
     * Constructor
     *
     * @param context Application context.
     * @param options Options for the layout.
     */
    public SeekBarIF(Context context, String options) {
        super(context);

        // Anchor
        script = (IOIOScript)context;
        this.options = options.toLowerCase();

        // Progress range
        this.setMax(1000);

        // Set defaults
        if (!ChromeClient.defaultTheme.flatSeekBar && !ChromeClient.defaultTheme.flatThumb) {
            // The custom progress and thumb drawables are used only when neither flat option is
            // set in the theme.
            Drawable progressDraw = context.getResources().getDrawable(R.drawable.custom_seekbar);
            Drawable thumbDraw = context.getResources().getDrawable(R.drawable.btn_round);
            this.setProgressDrawable(progressDraw);
            this.setThumb(thumbDraw);
            if (ChromeClient.defaultTheme.customStyle != null && ChromeClient.defaultTheme.tintEnabled)
                this.applyColorFilter(ChromeClient.defaultTheme.customStyle.baseColor, "MULTIPLY", "notrack");
        }

        // Default color override
        if (ChromeClient.defaultTheme.highlightColor > -1)
            this.applyColorFilter((int)ChromeClient.defaultTheme.highlightColor, "SRC_IN",
                    (ChromeClient.defaultTheme.flatThumb) ? "" : "nothumb");
        if (ChromeClient.defaultTheme.buttonStyle != null) {
            ButtonStyle bs = ChromeClient.defaultTheme.buttonStyle;
            // Adds 20 to the theme contrast unless it is -80 or lower: 10 becomes 30, while -90
            // stays -90.
            int contrast = (bs.contrast > -80) ? bs.contrast + 20 : bs.contrast;
            applyColorMatrix(bs.hue, contrast, bs.saturation, bs.brightness);
        }

        // Basic setup
        this.setOnSeekBarChangeListener(this);
        IOIOScript.setLayoutSizeSimple(this, this.options);
    }

    // Properties
    @Override
    public void SetId(String id) { elementId = id; }
    /**
     * Maps raw progress onto 0..maxValue: progress 400 with maxValue 50 gives 50 * 400 / 1000 =
     * 20.
     */
    public final float getScaledProgress() { return maxValue * getProgress() / 1000f; }

    // Methods
    public final void setMaxValue(float value) { maxValue = value; }
    public final void applyColorMatrix(int hue, int contrast, int saturation, int brightness) {
        ColorMatrix cm = ColorFilterMatrix.createMatrix(saturation, brightness, contrast, hue);
        this.getProgressDrawable().setColorFilter(new ColorMatrixColorFilter(cm));
        this.getThumb().setColorFilter(new ColorMatrixColorFilter(cm));
    }
    public final void applyColorFilter(int color, String filterMode, String options) {
        // Both checks are case-insensitive substring tests. PorterDuff.Mode.valueOf throws
        // IllegalArgumentException for a mode name that is not an exact enum constant, such as
        // "multiply".
        if (!options.toLowerCase().contains("notrack"))
            this.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.valueOf(filterMode));
        if (!options.toLowerCase().contains("nothumb"))
            this.getThumb().setColorFilter(color, PorterDuff.Mode.valueOf(filterMode));
    }
    public final void setLabel(String value) { label = value; }
    public final void setScaledProgress(float value) {
        // Clearing the flag stops a listener call made during setProgress from being forwarded to
        // the script; it is set again right after.
        notifyEnabled = false;
        // Inverse of getScaledProgress: value 20 with maxValue 50 sets raw progress 1000 * 20 / 50
        // = 400. The cast truncates any fraction.
        this.setProgress((int)(1000 * value / maxValue));
        notifyEnabled = true;
    }
    public final void setCallbackName(String value) { callbackName = value; }
    public final void setMinInterval(float value) { minIntervalMs = value; }

    /**
     * Event handling.
     *
     * @param seekBar The seek bar.
     * @param progress Progress.
     * @param fromUser From user flag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Forwards only when not muted, when a callback is set, and when more than minIntervalMs
        // has passed. With the default of 100, a change 80 ms after the last forwarded one is
        // skipped.
        if (notifyEnabled && callbackName != null
                && (System.currentTimeMillis() - lastNotifyTime) > minIntervalMs) {
            // The scaled value is passed as the text of a float, e.g. progress 400 with maxValue
            // 50 sends "20.0".
            script.callJsFunction(elementId, callbackName, ""+(maxValue*progress)/1000);
            lastNotifyTime = System.currentTimeMillis();
            IOIOScript.applyParentLayout(this, elementId);
        }
    }


    /**
     * Event handling.
     *
     * @param seekBar The seek bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Event handling.
     *
     * @param seekBar The seek bar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
