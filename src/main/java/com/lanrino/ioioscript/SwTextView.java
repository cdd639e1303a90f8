/*
 * Text block whose look is set from words in a lowercased options string: alignment, monospace or
 * an icon font, a textured background, and whether text is parsed as HTML through an
 * HtmlImageGetter and HtmlTagHandler. When "fontawesome" is present, icon codes are expanded with
 * AppUtils.expandIconCodes before display, both in the constructor and in the later text setters.
 * Fonts are loaded through AppUtils relative to IOIOScript.basePath and applied only when loading
 * returns a typeface.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import unnamed.AppUtils;
import unnamed.HtmlImageGetter;
import unnamed.HtmlTagHandler;

/**
 * Represents a text block element.
 */
public class SwTextView extends TextView {
    // Fields
    private Context context;
    private String elementId, options;
    private HtmlTagHandler htmlTagHandler = new HtmlTagHandler();
    private Typeface typeface;
    private HtmlImageGetter imageGetter;

    /**
     * Constructor
     *
     * @param context Application context.
     * @param text Text string.
     * @param options Options for the layout.
     */
    public SwTextView(Context context, String text, String options) {
        // Anchor to context
        super(context);
        this.context = context;
        this.options = options.toLowerCase();

        // Apply options to text element
        this.setText(text);
        IOIOScript.setLayoutSizeSimple(this, this.options);
        if (this.options.indexOf("left") >= 0)
            this.setGravity(Gravity.LEFT);
        else if (this.options.indexOf("right") >= 0)
            this.setGravity(Gravity.RIGHT);
        else
            this.setGravity(Gravity.CENTER_HORIZONTAL);
        if (this.options.indexOf("monospace") >= 0)
            this.setTypeface(Typeface.MONOSPACE);
        if (this.options.indexOf("lego") >= 0) {
            // Uses the older setBackgroundDrawable API, which still works on newer platforms.
            this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.lego_textbox));
            this.setTextColor(0xFF444444);
        }

        // Load font
        if (this.options.indexOf("fontawesome") >= 0) {
            typeface = AppUtils.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.basePath);
            if (typeface != null)
                this.setTypeface(typeface);
            text = AppUtils.expandIconCodes(context, text);
        }
        // Set for every element after the option checks, so it replaces any colour set above.
        this.setTextColor(0xFFFFFFFF);
        // Without a unit, setTextSize uses scaled pixels (sp), so the size follows the user's font
        // scale.
        this.setTextSize(8);
        // Created once and reused by setHtmlText, so images in HTML resolve against the same base
        // path.
        imageGetter = new HtmlImageGetter(context, this.getPaint(), IOIOScript.basePath);
        if (this.options.indexOf("html") >= 0)
            this.setText(Html.fromHtml(text,
                    imageGetter, htmlTagHandler));
        else
            this.setText(text);
    }

    // Properties
    public final void SetId(String id) { elementId = id; }
    public final int getLines() { return this.getLineCount(); }
    public final int getVisibleLineCount() {
        // Integer division truncates: a height of 100 with a line height of 30 gives 3 visible
        // lines.
        return this.getHeight() / this.getLineHeight();
    }
    public final String getTextString() { return this.getText().toString(); }

    // Methods
    public final void setFontFromAsset(String filePath) {
        typeface = AppUtils.loadTypeface(context, filePath, IOIOScript.basePath);
        if (typeface != null)
            this.setTypeface(typeface);
    }
    public final void setTextWithIcons(String text) {
        if (options.indexOf("fontawesome") >= 0)
            text = AppUtils.expandIconCodes(context, text);
        this.setText(text);
    }
    public final void setHtmlText(String html) {
        if (options.indexOf("fontawesome") >= 0)
            html = AppUtils.expandIconCodes(context, html);
        this.setText(Html.fromHtml(html,
                imageGetter, htmlTagHandler));
    }
    public final void setFontSizeScaled(float value) {
        // The value is doubled and applied in raw pixels: 7 gives 14 px, with no density scaling.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * value);
    }
    public final float getLineTopPosition(int index) {
        // Returns 0 before the view has a layout, for example when called before the first
        // measure.
        return (this.getLayout() != null) ? this.getLayout().getLineTop(index) : 0;
    }
    public final int getLineStartOffset(int index) {
        return this.getLayout().getLineStart(index);
    }
}
