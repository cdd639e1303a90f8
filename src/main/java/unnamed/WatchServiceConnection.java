package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

final class WatchServiceConnection implements ServiceConnection
{
	private WatchServiceClient client;
	
	WatchServiceConnection(WatchServiceClient smartWatchClient)
	{
		this.client = smartWatchClient;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) 
	{
		if(DebugFlags.enabled) Log.d(WatchServiceClient.logTag, "SmartWatch service connected");

		// The messenger and bound flag are static, so every client shares them.
		WatchServiceClient.serviceMessenger = new Messenger(service);
		WatchServiceClient.bound = true;
		
		// We want to monitor the service for as long as we are
        // connected to it.
		try 
		{
			// Message 1 carries the reply messenger and the script path, so the service can answer
			// this client.
			Message msg = Message.obtain(null, 1);
    		msg.replyTo = client.clientMessenger;
    		    		
	        Bundle data = new Bundle();
	        // The context must be an IOIOScript; only RemoteException is caught, so a failed cast
	        // propagates.
	        data.putString("name", ((IOIOScript)client.context).scriptPath);
	        msg.setData(data);
	        WatchServiceClient.serviceMessenger.send(msg);
		}
		catch (RemoteException e)
		{
			// In this case the service has crashed before we could even do anything with it
		}
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) 
	{
		if(DebugFlags.enabled) Log.d(WatchServiceClient.logTag, "SmartWatch service disconneted");

		// Both are cleared so later checks see that the link is gone.
		WatchServiceClient.serviceMessenger = null;
		WatchServiceClient.bound = false;
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
	}
}
