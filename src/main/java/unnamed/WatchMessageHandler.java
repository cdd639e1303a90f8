/*
 * Handles the messages the bound service sends to the client's Messenger. It reads p1 text and the
 * p2 and p3 integers from the bundle. Each message id becomes a script call on the client's event
 * sink when the matching callback name is set. A show event first redraws the client's root
 * layout, and a touch is also replayed on that layout as a motion event.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class WatchMessageHandler extends Handler
{
	private WatchServiceClient client;
	
	WatchMessageHandler(WatchServiceClient smartWatchClient)
	{
		this.client = smartWatchClient;
	}

    @Override
    public final void handleMessage(Message msg) 
    {
    	Bundle b = msg.getData(); 
    	String text = b.getString("p1");
    	// Missing integers read as 0, and a missing p1 reads as null.
    	int x = b.getInt("p2");
    	int y = b.getInt("p3");
    	
		if(DebugFlags.enabled) Log.d(WatchServiceClient.logTag, "SmartWatch: Got Message p1=" + text);	
		
        switch (msg.what) 
		{
		case 24:
			if(this.client.onStartCallback != null)
				client.eventSink.OnEvent(this.client.onStartCallback + "()");
			break;
			
		case 25:
			if(this.client.onStopCallback != null)
				client.eventSink.OnEvent(this.client.onStopCallback + "()");
			break;
			
		case 21:
			if(client.rootLayout != null)
				client.ShowImage(client.rootLayout, 0, 0);
			if(this.client.onShowCallback != null)
				client.eventSink.OnEvent(this.client.onShowCallback + "()");
			break;
			
		case 22:
			if(this.client.onHideCallback != null)
				client.eventSink.OnEvent(this.client.onHideCallback + "()");
			break;
			
		case 23:
			if(client.onTouchCallback != null)
				client.eventSink.OnEvent(this.client.onTouchCallback + "('" + text + "'," + x + "," + y + ")");
			if(client.rootLayout != null)
				client.simulateTouch(client.rootLayout, text, x, y);
			break;
			
		case 20:
			if(client.onSwipeCallback != null)
				client.eventSink.OnEvent(this.client.onSwipeCallback + "(\\\"" + text + "\\\")");
			break;
			
		case 26:
			if(this.client.onBackCallback != null)
				client.eventSink.OnEvent(this.client.onBackCallback + "()");
			break;
			
		case 27:
			if(this.client.onMenuCallback != null)
				client.eventSink.OnEvent(this.client.onMenuCallback + "()");
			break;
			
		case 28:
			// pass through event
			client.eventSink.OnEvent(text);
			break;
			
        default:
        	// Ids without a case fall to the default Handler behaviour.
        	super.handleMessage(msg);
        	break;
        }
    }	
}
