/*
 * Turns a view about its vertical axis from a start angle to an end angle while moving it along
 * the camera's depth axis, then shifts the result so the turn happens around the given pivot.
 * initialize must run before applyTransformation, since it creates the Camera that the transform
 * uses.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
	
	private final float fromDegrees;
	private final float toDegrees;
	
	private final float pivotX;
	private final float pivotY;
	
	private Camera camera;
	private final float depth;
	
	private final boolean reverse;

	public FlipAnimation(final float fromDegrees, final float toDegrees, 
			final float pivotX, final float pivotY, final float depth, final boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.depth = 610.0F;
		this.reverse = reverse;
	}
	
	@Override
	protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
		
		final float fromDegrees = this.fromDegrees;
		// The angle is a linear blend, so going from 0 to 180 gives 90 at interpolatedTime 0.5.
		final float degrees = fromDegrees + (this.toDegrees - fromDegrees) * interpolatedTime;
		final float pivotX = this.pivotX;
		final float pivotY = this.pivotY;
		
		final Camera camera = this.camera;
		final Matrix matrix = t.getMatrix();
		camera.save();
	
		// In reverse the view moves away as time runs, from depth 0 to full depth; otherwise it
		// starts at full depth and comes forward to 0.
		if(this.reverse) {
			camera.translate(0,0, this.depth * interpolatedTime);
		} else {
			camera.translate(0,0, this.depth * (1.0f - interpolatedTime));
		}

		camera.rotateY(degrees);
		
		camera.getMatrix(matrix);
		camera.restore();
		
		// The pre- and post-translations move the pivot to the origin, apply the camera matrix
		// there, then move the pivot back.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
	
	@Override
	public final void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
