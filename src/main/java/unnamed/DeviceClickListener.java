package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.DeviceListActivity;

public final class DeviceClickListener implements AdapterView.OnItemClickListener {

	private DeviceListActivity activity;
	
	public DeviceClickListener(DeviceListActivity share) {
		activity = share;
	}
	
	/** Handles a click on a device entry */
    @Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get the device MAC address, which is the last 17 chars in the View
        String info = ((TextView) view).getText().toString();
        // The "none paired" and "none found" placeholder rows are not devices, so clicks on them are ignored.
        if (!info.equals(activity.getResources().getText(R.string.none_paired).toString())
        		&& !info.equals(activity.getResources().getText(R.string.none_found).toString()))
        {
        	// Cancel discovery
        	activity.adapter.cancelDiscovery();
        	// Rows read "name\naddress", and a MAC address such as "00:11:22:33:44:55" is 17
        	// characters, so the tail is the address. A row shorter than 17 characters throws.
        	String address = info.substring(info.length() - 17);
        	String name = activity.adapter.getRemoteDevice(address).getName();
            // Create the result Intent and include the MAC address
        	Intent intent = new Intent();
        	// The caller receives both the address and the name the adapter reports for it.
        	intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
        	intent.putExtra(DeviceListActivity.EXTRA_DEVICE_NAME, name);
            // Set result and finish this Activity
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

}
