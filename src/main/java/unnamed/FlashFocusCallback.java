package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * The auto focus started to fire the flash on cameras without a torch mode; nothing waits for it.
 */
public final class FlashFocusCallback implements Camera.AutoFocusCallback {
	private CamView camView;
	public FlashFocusCallback(CamView camView) {
		this.camView = camView;
	}
	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		if (DebugFlags.enabled) Log.d(CamView.TAG, "Flash focus: " + success);
	}
}
