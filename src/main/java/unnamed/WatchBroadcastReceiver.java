/*
 * Reacts to broadcasts from the handheld side: on a Hello type it rebinds the client to its
 * service. It then resends the root layout as an image or, if there is none, answers with Hi.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

final class WatchBroadcastReceiver extends BroadcastReceiver
{
	private WatchServiceClient client;
	
	WatchBroadcastReceiver(WatchServiceClient smartWatchClient)
	{
		this.client = smartWatchClient;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Expects extras holding a Type string.
		Bundle b = intent.getExtras();
		String type = b.getString("Type");
		
		if(DebugFlags.enabled) Log.d(WatchServiceClient.logTag, "SmartWatch: Type=" + type);			
			
		// Handheld is alive
		if(type.compareTo("Hello") == 0)
		{
			client.connect();
			
			// Resend the last Image to the new connected handheld
			if(client.rootLayout != null)
				client.ShowImage(client.rootLayout, 0, 0);
			else client.sendBroadcastType("Hi");
		}
	}	
}
