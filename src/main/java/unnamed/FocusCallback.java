package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Reports the end of an auto focus to the script's focus event, with true or false.
 */
public final class FocusCallback implements Camera.AutoFocusCallback {
	private CamView camView;
	public FocusCallback(CamView camView) {
		this.camView = camView;
	}
	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		if (DebugFlags.enabled) Log.d(CamView.TAG, "onAutoFocus: " + success);
		if (camView.focusEvent != null)
			camView.eventHandler.OnEvent(null, camView.focusEvent, Boolean.toString(success));
	}
}
