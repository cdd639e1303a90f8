package unnamed;

import android.hardware.Camera;
import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Passed to takePicture when sound is on: a shutter callback is what makes the camera play its
 * shutter sound.
 */
public final class ShutterSoundCallback implements Camera.ShutterCallback {
	private CamView camView;
	public ShutterSoundCallback(CamView camView) {
		this.camView = camView;
	}
	@Override
	public final void onShutter() {
		// Only logs. Passing a non-null callback is what makes the camera play its sound.
		if (DebugFlags.enabled) Log.d(CamView.TAG, "onShutter");
	}
}
