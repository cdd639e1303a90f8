/*
 * Runs a blocking connect to the given address on a worker thread and sets the controller's
 * connecting flag while it runs. It then reports the outcome to the script callback, passing the
 * controller's id as the second argument.
 */
package unnamed;

import android.util.Log;

final class ConnectRunnable implements Runnable{
	
	private NxtController manager;
	private String address;
	
	ConnectRunnable (NxtController parent, String address){
		this.manager=parent;
		this.address=address;
	}
	
	@Override
	public final void run(){
		try
		{
			if (DebugFlags.enabled)
				Log.d(NxtController.TAG, "Connecting bluetooth...");
		    manager.connecting=true;
		    boolean connected = this.manager.connection.connect(address,0);
		    manager.connecting=false;
		    if(!connected){
		    	if (DebugFlags.enabled)Log.d(NxtController.TAG,"Connect failed");
		    }
		    if(manager.connectCallback!=null){
		    	// The event is script source text, so for callback cb and id "a" it reads
		    	// cb(true,_map[\"a\"]) with the quotes backslash-escaped.
		    	manager.eventListener.OnEvent(manager.connectCallback+"("+connected+",_map[\\\""+manager.id+"\\\"])");
			}
		}   	 
		catch (Exception ex) {
			// Errors go to OnError and still report false, so a set callback hears about failures
			// too.
			manager.eventListener.OnError("Connect failed: "+ex.toString());
			if(manager.connectCallback!=null){
		    	manager.eventListener.OnEvent(manager.connectCallback+"(false,_map[\\\""+manager.id+"\\\"])");
			}
		}
	}
}
