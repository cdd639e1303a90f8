package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.CamView;

/**
 * Keeps re-focusing (macro mode) every two seconds while the view's focusRunning flag is set.
 */
public final class FocusLoop implements Runnable {
	private CamView camView;
	public FocusLoop(CamView camView) {
		this.camView = camView;
	}
	@Override
	public final void run() {
		while (camView.focusRunning) {
			try {
				camView.autoFocus();
			} catch (Exception e) {
				Log.e(CamView.TAG, "Focus loop: " + e.toString());
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
