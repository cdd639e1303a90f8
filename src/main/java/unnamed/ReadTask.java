/*
 * Receive loop: reads one byte at a time from the handler's connection and passes it to
 * processByte until connected turns false.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

final class ReadTask implements Runnable {
	private BluetoothHandler owner;
	
	ReadTask(BluetoothHandler owner) {
		this.owner = owner;
	}
	
    @Override
    public final void run()
    {
    	try {
    		while (owner.connected) {
    			byte nextByte = (byte) owner.connection.read();
    			owner.processByte(nextByte);
    		}
    		if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "BTS: Exiting read thread");
    	} catch (Exception e) {
    		// Only an IOException, such as a closed socket, notifies the script through
    		// disconnectCallback with the connection's address and channel; other failures are
    		// just logged.
    		if (e instanceof IOException) {
    			Log.e(BluetoothHandler.TAG, "Socket closed!", e);
          	  	if(owner.disconnectCallback != null) {
          	  		owner.eventHandler.OnEvent(null, owner.disconnectCallback, "\\\"" + owner.connection.address + "\\\",\\\"" + owner.connection.channel + "\\\"");
          	  	}
            } else {
            	Log.e(BluetoothHandler.TAG, "AutoReceive failed!", e);
            }
    	}
    }        
}
