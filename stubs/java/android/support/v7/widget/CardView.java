// Stands in for the support library's android.support.v7.widget.CardView: a FrameLayout on a rounded
// background of the card colour, raised by its elevation (white, 2dp corners and 2dp elevation at first).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
	private final GradientDrawable mBackground = new GradientDrawable();

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mBackground.setColor(0xFFFFFFFF);
		mBackground.setCornerRadius(2 * density);
		setBackground(mBackground);
		setClipToOutline(true);
		setElevation(2 * density);
	}

	public void setRadius(float radius) {
		mBackground.setCornerRadius(radius);
		invalidateOutline();
	}

	public void setCardBackgroundColor(int color) {
		mBackground.setColor(color);
	}

	public void setCardElevation(float elevation) {
		setElevation(elevation);
	}
}
