/*
 * Turns Bluetooth discovery broadcasts into script calls through BluetoothHandler.eventSink. Each
 * found device whose address passes the filter calls foundCallback with its name, address and a
 * bonded flag, and the end of discovery calls finishedCallback with no arguments. Null callbacks
 * suppress the call.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

final class FoundReceiver extends BroadcastReceiver {

	/**
	 * The UTF-8 name is Base64-encoded so quotes or non-ASCII characters can't break the call
	 * text; the script decodes it.
	 */
	private static String nameExpression(String name) {
		String s = Base64.encodeToString(String.valueOf(name).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
		return "decodeURIComponent(escape(atob(\\\"" + s + "\\\")))";
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
    	if (BluetoothDevice.ACTION_FOUND.equals(action)) {        // A Bluetooth device was found
    		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
    		if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Found: " + device.getName());
    		// A null filter lets every device through; otherwise the address must contain the
    		// filter text, e.g. filter "00:11" matches "00:11:22:33:44:55".
    		if (BluetoothHandler.discoveryAddressFilter == null || device.getAddress().contains(BluetoothHandler.discoveryAddressFilter)) {
				if(BluetoothHandler.foundCallback != null) {
					boolean paired = device.getBondState() == BluetoothDevice.BOND_BONDED;
					BluetoothHandler.eventSink.OnEvent(BluetoothHandler.foundCallback + "(" + nameExpression(device.getName()) + ",\\\"" + device.getAddress() + "\\\"," + paired + ")");
    			}
    		}
    	} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
    		if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Finished discovery");
			if(BluetoothHandler.finishedCallback != null) {
				BluetoothHandler.eventSink.OnEvent(BluetoothHandler.finishedCallback + "()");
			}
   	  	}
	}
}
