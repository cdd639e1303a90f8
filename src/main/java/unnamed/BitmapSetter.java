/*
 * Swaps a new bitmap into an ImageViewIF, resets the view's matrix to baseMatrix, and then
 * refreshes the view's canvas and bitmap fields.
 */
package unnamed;

import android.graphics.Bitmap;

import com.lanrino.ioioscript.ImageViewIF;

public final class BitmapSetter implements Runnable {
	
	private ImageViewIF imageView;
	private Bitmap bitmap;
	
	public BitmapSetter(ImageViewIF imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		
		imageView.setImageBitmap(bitmap);
		imageView.setImageMatrix(imageView.baseMatrix);
		
		// This runs after the bitmap and matrix are set, so both fields are built from the view's
		// state with the new image in place.
		imageView.canvas = imageView.createCanvas();
		imageView.bitmap = imageView.getDrawableBitmap();
	}
}
