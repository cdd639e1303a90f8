/*
 * Maps the raw sensor rotation, in degrees, to an orientation code from 1 to 4 and stores it in
 * the script's orientationState. The mapping depends on whether the display itself is turned a
 * quarter turn, so the same sensor angle gives different codes in each case.
 */
package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.lanrino.ioioscript.IOIOScript;

public final class DeviceOrientationTracker extends OrientationEventListener {
	
	private IOIOScript script;
	
	public DeviceOrientationTracker(IOIOScript script, Context context, int rate) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.script = script;
	}
	
	@Override
	public void onOrientationChanged(int rotation) {
		
		// An odd display rotation (90 or 270 degrees) selects the sideways table. For example, a
		// reading of 300 degrees gives 2 here but 3 in the else branch, and 0 degrees gives 3 here
		// but 1 there.
		if (script.getWindowManager().getDefaultDisplay().getOrientation() % 2 == 1) {
			
			if (rotation >= 315 || rotation < 45) {
				// The inequality checks only skip writing a value that is already stored, so each
				// branch acts as a plain assignment.
				if (script.orientationState != 3)
					script.orientationState = 3;
			}
			
			else if (rotation < 315 && rotation >= 225) {
				if (script.orientationState != 2)
					script.orientationState = 2;
			}
			
			else if (rotation < 225 && rotation >= 135) {
				if (script.orientationState != 4) 
					script.orientationState = 4;
			}
			
			else if (rotation < 135 && rotation > 45) {
				if (script.orientationState != 1)
					script.orientationState = 1;
			}
			
		}
		
		else {
			
			if (rotation >= 315 || rotation < 45) {
				if (script.orientationState != 1)
					script.orientationState = 1;	
			}
			
			else if (rotation < 315 && rotation >= 225) {
				if (script.orientationState != 3)
					script.orientationState = 3;
			}
			
			else if (rotation < 225 && rotation >= 135) {
				if (script.orientationState != 2)
					script.orientationState = 2;
			}
			
			else if (rotation < 135 && rotation > 45) {
				if (script.orientationState != 4)
					script.orientationState = 4;
			}
			
		}
		
	}
}
