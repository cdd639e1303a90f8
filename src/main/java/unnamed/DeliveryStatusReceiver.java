/*
 * Reports an SMS delivery result to the owning SmsSender's event sink; only RESULT_OK and
 * RESULT_CANCELED raise an event, and nothing fires while no sent event name is set.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeliveryStatusReceiver extends BroadcastReceiver {

	private SmsSender owner;

	DeliveryStatusReceiver(final SmsSender owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		switch (getResultCode())
		{
		case Activity.RESULT_OK:
			// Delivery outcomes go out under the sent event name too.
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName  + 
					"(\\\"SMS delivered\\\")");
			break;
		case Activity.RESULT_CANCELED:
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName  + 
					"(\\\"SMS not delivered\\\")");
			break;
		}
	}	
}
