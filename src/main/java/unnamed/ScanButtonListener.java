/*
 * Starts a device scan for the activity, then hides the clicked button with GONE, so it takes no
 * layout space and can't be pressed again.
 */
package unnamed;

import android.view.View;

import com.lanrino.ioioscript.DeviceListActivity;

public final class ScanButtonListener implements View.OnClickListener {

	private DeviceListActivity activity;
	
	public ScanButtonListener(DeviceListActivity share) {
		activity = share;
	}

	@Override
	public final void onClick(View v) {
		DeviceListActivity.startScan(activity);
		v.setVisibility(View.GONE);		
	}
	
}
