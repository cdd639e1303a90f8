/*
 * Supplies images for Html-rendered text. Each image is loaded relative to basePath and sized from
 * the measured bounds of a lowercase x in the given paint, multiplied by sizeScale. A failure
 * returns null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;

/**
 * ImageGetter for displaying HTML images.
 */
public final class HtmlImageGetter implements Html.ImageGetter {
	
	private static String logTag = "Nxt";
	
	private Context context;
	private String basePath;
	/**
	 * Stays 1 unless the four-argument constructor sets it. It multiplies the image's computed
	 * width and its bottom edge.
	 */
	private int sizeScale = 1;
	private Paint paint;
	
	public HtmlImageGetter(Context context, Paint paint, String basePath) {
		this.context = context;
		this.paint = paint;
		this.basePath = basePath;
	}
	
	public HtmlImageGetter(Context context, Paint paint, String basePath, int scale) {
		this.context = context;
		this.paint = paint;
		this.basePath = basePath;
		this.sizeScale = scale;
	}
	
	@Override
	public final Drawable getDrawable(String path) {
		
		BitmapDrawable image = null;
		
        try {
        	
        	image = AppUtils.loadBitmapDrawable(context, path, basePath);
        	
        	// find text size by measuring X
    		TextPaint tp = new TextPaint(paint);
    		Rect bounds = new Rect();
    		// bounds.top is negative because it lies above the baseline. top/2, using integer
    		// division, places the image's top edge half that distance above the baseline.
    		tp.getTextBounds("x",0,1,bounds);
    		if (DebugFlags.enabled) Log.d(logTag, "getTextSize-> " + bounds.left + "," + bounds.top + "," + bounds.right + "," + bounds.bottom);
    		
    		// scale image
            float ratio =  image.getIntrinsicWidth() / (float) image.getIntrinsicHeight();
            // Example: a 200x100 image has ratio 2. With x bounds of top -10 and height 10 and a
            // sizeScale of 1, w = 2 * (5 + 20) * 1 = 50, and the bounds become (0, -5, 50, 20).
            int w = (int) (ratio *(Math.abs(bounds.top/2) + bounds.height()*2) * sizeScale);
            image.setBounds(0, bounds.top/2, w, bounds.height() * 2 * sizeScale);
        	
        } catch (Exception e) {
        	Log.e(logTag, "Failed to load html image", e);
        	image = null;
        }
        
        return image;
    }
};
