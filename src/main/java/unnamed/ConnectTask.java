/*
 * Runnable that opens the handler's Bluetooth connection to the given address and channel, tells
 * the script the result through connectCallback with the handler's id, then clears buffers and
 * starts auto-receive. An exception instead reports an error and calls connectCallback with false.
 */
package unnamed;

import android.util.Log;

final class ConnectTask implements Runnable {
	private String address;
	private int channel;
	private BluetoothHandler owner;

	ConnectTask(BluetoothHandler owner, String address, int channel) {
		this.owner = owner;
		this.address = address;
		this.channel = channel;
	}
	
    @Override
    public final void run()
    {
    	try {
    		if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Connecting bluetooth...");
    		boolean success = owner.connection.connect(address, channel);
      	  	if (!success) {
      	  		if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Connect failed");
      	  	}
      	  	if(owner.connectCallback != null) {
      	  		owner.eventHandler.OnEvent(owner.connectCallback + "(" + success + ",_map[\\\"" + owner.id + "\\\"])");
      	  	}
      	  	if (DebugFlags.enabled) Log.d(BluetoothHandler.TAG, "Starting auto-receive thread");
      	  	// Buffers are cleared and auto-receive started even when connect returned false.
      	  	owner.clearBuffers();
      	  	owner.startAutoReceive();
    	} catch (Exception e) {
    		owner.eventHandler.OnError("Connect failed: " + e.toString());
      	  	if(owner.connectCallback != null) {
      	  		owner.eventHandler.OnEvent(owner.connectCallback + "(false,_map[\\\"" + owner.id + "\\\"])");
      	  	}
    	}
    }        
}
