/*
 * Builds a two-axis scroll area by nesting a vertical ScrollView inside this horizontal scroll
 * view, so the outer view scrolls on x and the inner one on y. Scroll positions are read and set
 * as fractions of the static IOIOScript.contentWidth and contentHeight. Each touch event is
 * handled by the outer view first and then passed to the inner view, shifted by the horizontal
 * scroll offset. Words in the lowercased options string turn scrollbar fading on and hide the
 * scrollbars.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScrollViewIF extends HorizontalScrollView implements IBase {
    // Fields
    private IOIOScript script;
    private String label, options, elementId;
    private ScrollView innerScrollView;

    public ScrollViewIF(Context context, String options) {
        super(context);
        script = (IOIOScript)context;
        // Lowercased once here, so every option check below matches regardless of how the script
        // capitalised the words.
        this.options = options.toLowerCase();
        innerScrollView = new ScrollView(context);
        IOIOScript.setLayoutSizeSimple(innerScrollView, this.options);
        addView(innerScrollView);

        innerScrollView.setFadingEdgeLength(4);
        setFadingEdgeLength(4);

        // Scroll bar appearance
        innerScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Substring test: any options string containing "scrollfade" enables fading on both views;
        // otherwise both keep their scrollbars visible.
        if (this.options.indexOf("scrollfade") >= 0) {
            setScrollbarFadingEnabled(true);
            innerScrollView.setScrollbarFadingEnabled(true);
        } else {
            setScrollbarFadingEnabled(false);
            innerScrollView.setScrollbarFadingEnabled(false);
        }
        if (this.options.indexOf("noscrollbar") >= 0) {
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            innerScrollView.setVerticalScrollBarEnabled(false);
            innerScrollView.setHorizontalScrollBarEnabled(false);
        }

        // Only the outer view acts as scroll container
        innerScrollView.setScrollContainer(false);
        setScrollContainer(true);

        // Basic setup
        IOIOScript.setLayoutSizeSimple(this, this.options);
    }

    // Properties
    @Override
    public void SetId(String id) { elementId = id; }
    /**
     * Fraction of the content width scrolled so far. For example, scrollX 240 with contentWidth
     * 480 gives 0.5.
     */
    public final float getHorizontalScrollRatio() { return (float)getScrollX() / IOIOScript.contentWidth; }
    public final float getVerticalScrollRatio() { return (float)innerScrollView.getScrollY() / IOIOScript.contentHeight; }

    // Methods
    public final void smoothScrollBy(float x, float y) {
        // x and y are fractions of the content size, e.g. x 0.25 with contentWidth 480 scrolls 120
        // px. Each axis goes to the view that scrolls along it.
        smoothScrollBy((int)(IOIOScript.contentWidth * x), 0);
        innerScrollView.smoothScrollBy(0, (int) (IOIOScript.contentHeight * y));
    }
    public final void smoothScrollTo(float x, float y) {
        smoothScrollTo((int)(IOIOScript.contentWidth * x), 0);
        innerScrollView.smoothScrollTo(0, (int)(IOIOScript.contentHeight * y));
    }
    public final void setLabel(String value) { label = value; }
    public final void addViewPair(LayoutInflaterCompatHC contentView, LayoutInflaterCompatHC barView, int barHeight) {
        IOIOScript.addChildView(innerScrollView, (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(elementId), contentView, -1);
    }
    public final void addInnerView(View view) {
        IOIOScript.removeViewFromGroup(innerScrollView, view, false);
    }
    public final void addFixedView(View view) {
        IOIOScript.removeViewFromGroup(innerScrollView, view, true);
    }

    /**
     * Event handling.
     *
     * @param ev Motion Event Ev.
     *
     * @return Always true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Calls this view's own onTouchEvent directly instead of the superclass dispatch, so both
        // views see every event and true is returned even when neither one consumed it.
        this.onTouchEvent(ev);

        // Shift the coordinates for the inner vertical view
        // Adding scrollX maps the touch into the inner view's coordinates, which sit offset inside
        // the scrolled outer view.
        ev.offsetLocation(getScrollX(), 0);
        innerScrollView.dispatchTouchEvent(ev);
        return true;
    }
}
