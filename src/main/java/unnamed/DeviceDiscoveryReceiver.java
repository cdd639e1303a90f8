package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.DeviceListActivity;

/**
 * Fills the device list as discovery finds devices and restores the title once discovery ends.
 */
public final class DeviceDiscoveryReceiver extends BroadcastReceiver {

	private DeviceListActivity activity;
	
	public DeviceDiscoveryReceiver(DeviceListActivity share) {
		super();
		activity = share;
	}
	
	@Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // getName() can be null for devices that don't announce a name; the log and the list
            // row then show "null".
            if (DebugFlags.enabled) {
				Log.d("Nxt", "Found - " + device.getName());
			}
            // Skip paired devices and addresses already listed
            if (device.getBondState() != BluetoothDevice.BOND_BONDED && !activity.addresses.contains(device.getAddress())) {
                // Only accept addresses matching the filter prefix, if one is set
                if (activity.filterPrefix.length() == 0 || device.getAddress().startsWith(activity.filterPrefix)) {
                    // Add the name and address to an array adapter to show in a ListView
                    activity.newDevices.add(device.getName() + "\n" + device.getAddress());
                    // Each address is added with a trailing comma, e.g. "AA:..,BB:..,".
                    activity.addresses = activity.addresses + device.getAddress() + ",";
                }
            }
            // When discovery is finished, change the Activity title
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (DebugFlags.enabled) {
				Log.d("Nxt", "Finished");
			}
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(R.string.select_device);
            // The "none found" placeholder is added only if the list is empty, so real results are
            // never mixed with it.
            if (activity.newDevices.getCount() == 0) {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                activity.newDevices.add(noDevices);
            }
        }
    }
}
