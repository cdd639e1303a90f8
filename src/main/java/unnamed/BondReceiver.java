/*
 * Turns Bluetooth bond-state broadcasts into script calls sent through BluetoothHandler.eventSink.
 * A change from bonding to bonded calls pairedCallback, and bonded to none calls unbondCallback,
 * each with the device name and address. Other transitions and actions are ignored, as are events
 * whose callback is null.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

final class BondReceiver extends BroadcastReceiver {

	/**
	 * Base64-encodes the UTF-8 name so quotes or non-ASCII characters can't break the call text;
	 * the script side decodes it with atob, escape and decodeURIComponent. A null name becomes the
	 * text "null" through String.valueOf.
	 */
	private static String nameExpression(String name) {
		String s = Base64.encodeToString(String.valueOf(name).getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
		return "decodeURIComponent(escape(atob(\\\"" + s + "\\\")))";
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final int state 		= intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            final int prevState	= intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

            // Only these two transitions fire, so for example BOND_NONE to BOND_BONDING is
            // skipped.
            if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Paired: " + BluetoothHandler.pairedCallback);
				if(BluetoothHandler.pairedCallback != null) {
					BluetoothHandler.eventSink.OnEvent(BluetoothHandler.pairedCallback + "(" + nameExpression(device.getName()) + ",\\\"" + device.getAddress() + "\\\")");
    			}
            } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Unpaired");
				if(BluetoothHandler.unbondCallback != null) {
					BluetoothHandler.eventSink.OnEvent(BluetoothHandler.unbondCallback + "(" + nameExpression(device.getName()) + ",\\\"" + device.getAddress() + "\\\")");
    			}
            }
        }
	}
}
