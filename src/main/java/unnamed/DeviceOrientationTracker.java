package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.lanrino.ioioscript.IOIOScript;

public final class DeviceOrientationTracker extends OrientationEventListener {
	
	private IOIOScript script;
	
	public DeviceOrientationTracker(IOIOScript script, Context context, int rate) {
		super(context, 3);
		this.script = script;
	}
	
	@Override
	public void onOrientationChanged(int rotation) {
		
		if (script.getWindowManager().getDefaultDisplay().getOrientation() == 2) {
			
			if (rotation >= 315 || rotation < 45) {
				if (script.rotationIndex != 3)
					script.rotationIndex = 3;
			}
			
			else if (rotation < 315 && rotation >= 225) {
				if (script.rotationIndex != 2)
					script.rotationIndex = 2;
			}
			
			else if (rotation < 225 && rotation >= 135) {
				if (script.rotationIndex != 4) 
					script.rotationIndex = 4;
			}
			
			else if (rotation < 135 && rotation > 45) {
				if (script.rotationIndex != 1)
					script.rotationIndex = 1;
			}
			
		}
		
		else {
			
			if (rotation >= 315 || rotation < 45) {
				if (script.rotationIndex != 1)
					script.rotationIndex = 1;	
			}
			
			else if (rotation < 315 && rotation >= 225) {
				if (script.rotationIndex != 3)
					script.rotationIndex = 3;
			}
			
			else if (rotation < 225 && rotation >= 135) {
				if (script.rotationIndex != 2)
					script.rotationIndex = 2;
			}
			
			else if (rotation < 135 && rotation > 45) {
				if (script.rotationIndex != 4)
					script.rotationIndex = 4;
			}
			
		}
		
	}
}
