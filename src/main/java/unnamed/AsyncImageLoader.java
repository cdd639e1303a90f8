/*
 * Loads an image into an ImageViewIF off the calling thread, throttled by the script's shared
 * loadState counter, and then fires an optional JavaScript load callback. The constructor only
 * stores the render arguments, and run passes them to renderImage as they are.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ImageViewIF;

/**
 * Task to set an image asynchronously.
 */
public final class AsyncImageLoader implements Runnable {
	
	private ImageViewIF imageView;
	private String imagePath;
	private float scaleX, scaleY;
	private int offsetX, offsetY;
	private String callbackName;
	
	public AsyncImageLoader(ImageViewIF imageView, String imagePath, float scaleX, float scaleY, 
					int offsetX, int offsetY, String callbackName) {
		
		this.imageView = imageView;
		this.imagePath = imagePath;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.callbackName = callbackName;
	}
	
	@Override
	public void run() { 
		
		try {
			
			// wait until no more than three loads are running, checking every 10 milliseconds
			while (imageView.getScript().loadState > 3)
				Thread.sleep(10);
			
			// Counts this load as running. The finally below undoes the count even if renderImage
			// throws, so loaders that are waiting are not held up by a failed one.
			imageView.getScript().loadState++;
			try {
				imageView.renderImage(imagePath, null, null, scaleX, scaleY, offsetX, offsetY, callbackName, true);				
			} finally {
				imageView.getScript().loadState--;
			}
			
			// The Java literal produces backslash-escaped quotes, so the call text reads
			// loadScript(_map[\"id\"]) with the element's id.
			if (imageView.loadScript != null)
				imageView.getScript().fireEventDirect(imageView.loadScript + "(_map[\\\"" + imageView.elementId + "\\\"])");
			
		}
		catch (Exception e){
			Log.e(ImageViewIF.logTag, "Failed to set image async", e);
		}
		
		// This sits after the catch, so loadProgress drops once per run whether the image loaded
		// or failed.
		imageView.getScript().loadProgress--;
	}
};
