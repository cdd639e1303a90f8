package com.lanrino.ioioscript;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout wrapper control that represents a linear layout element.
 */
public class SwLinearLayout extends LinearLayout {

    /**
     * Constructor
     *
     * @param context Application context.
     * @param options Options for the layout.
     */
    public SwLinearLayout(Context context, String options) {
        super(context);
        // Options are matched case-insensitively by substring, so "left" also matches any option
        // containing it.
        options = options.toLowerCase();

        // Setup
        IOIOScript.setLayoutSize(this, options,
                "Wrap");
        // Horizontal gravity defaults to center and vertical to top when no option names them.
        if (options.indexOf("left") >= 0)
            this.setHorizontalGravity(Gravity.LEFT);
        else if (options.indexOf("right") >= 0)
            this.setHorizontalGravity(Gravity.RIGHT);
        else
            this.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        if (options.indexOf("bottom") >= 0)
            this.setVerticalGravity(Gravity.BOTTOM);
        else if (options.indexOf("vcenter") >= 0)
            this.setVerticalGravity(Gravity.CENTER_VERTICAL);
        else
            this.setVerticalGravity(Gravity.TOP);
        // Vertical is the default; setOrientationFromString can change it later.
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Adds a new {@link View} to the layout.
     *
     * @param view View to add.
     * @param options Options for the view.
     */
    public final void addChild(View view, String options) {
        // addChild ignores options and always appends at the end.
        IOIOScript.addViewAt(this, view, -1);
    }

    /**
     * Removes a {@link View} from the layout.
     *
     * @param view View to remove.
     */
    public final void removeChild(View view) {
        this.removeView(view);
    }

    /**
     * Sets the layout orientation.
     *
     * @param value Orientation value.
     */
    public final void setOrientationFromString(String value) {
        // Any value not containing "vertical" gives horizontal, including an empty one.
        if (value.toLowerCase().indexOf("vertical") >= 0)
            this.setOrientation(LinearLayout.VERTICAL);
        else
            this.setOrientation(LinearLayout.HORIZONTAL);
    }
}
