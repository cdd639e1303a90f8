/*
 * Plays a looping icon animation on the watch. Each run picks the next frame drawable, paints it
 * over the matching area of the overlay bitmap, and hands the result to the host for display at a
 * fixed position. The runner then reposts itself on the host's handler every sensorIntervalMs
 * while not stopped, so a single post starts the whole loop.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanrino.androidscriptfree.R;

final class AnimationFrameRunner implements Runnable {
   	   private SmartWatchService host;
       		  private Bitmap overlay;
       	/**
       	 * Cycles through 1 to 4 after the first run. It starts at 0, which falls to the default
       	 * branch, logs an error and still shows the first frame.
       	 */
       	private int frameIndex;
   	private boolean stopped;

   	AnimationFrameRunner(SmartWatchService host, Bitmap overlay) {
   		this.host = host;
   		this.overlay = overlay;
   	}

   	// Helper function that decodes a resource, draws it over the overlay and sends it to the watch
    private void drawFrame(int resourceId) {
    	Bitmap bmp = BitmapFactory.decodeResource(host.context.getResources(), resourceId, host.bitmapOptions);

    	// Extra commands for SmartWatch 2
    	if (SmartWatchService.isSmartWatch2) {
            SmartWatchService.sendWatchCommand(95);
    		SmartWatchService.sendWatchSetting(70);
    	}
    	
        Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), SmartWatchService.BITMAP_CONFIG);
        result.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas c = new Canvas(result);

        int x = SmartWatchService.defaultWidth;
        int y = SmartWatchService.defaultHeight;
        Paint paint = new Paint();

        // The source is the overlay region at (x, y) with the frame's size, so the frame sits on
        // the part of the overlay it will cover. For example, a 40x40 frame at (10, 20) copies
        // overlay pixels 10..50 by 20..60 as its background.
        Rect src = new Rect(x, y, x + bmp.getWidth(), y + bmp.getHeight());
        Rect dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        c.drawBitmap(overlay, src, dst, paint);
        c.drawBitmap(bmp, 0, 0, paint);
        host.showBitmapAt(result, x, y);
    }
    
    @Override
	public final void run() {
	    int resid = R.drawable.generic_anim_1_icn;

        // Frames 1, 2, 3, 2 make a back-and-forth sequence rather than a jump from the last frame
        // back to the first.
        switch(frameIndex) {
            case 1:
            	resid = R.drawable.generic_anim_1_icn;
            	break;
            case 2:
            	resid = R.drawable.generic_anim_2_icn;
            	break;
            case 3:
            	resid = R.drawable.generic_anim_3_icn;
            	break;
            case 4:
            	resid = R.drawable.generic_anim_2_icn;
            	break;
            default:
                Log.e(SmartWatchService.TAG, "mIndex out of bounds: " + frameIndex);
                break;

        }
        frameIndex = frameIndex + 1;
        if (frameIndex > 4)
        	frameIndex = 1;
        if (!stopped)
        	drawFrame(resid);
        // Reposting this same runnable keeps the loop going. Nothing is posted once stopped is set
        // or when the host has no handler, which ends the animation.
        if (host.hostHandler != null && stopped==false) {
        	host.hostHandler.postDelayed(this, SmartWatchService.sensorIntervalMs);
        }
	}

}
