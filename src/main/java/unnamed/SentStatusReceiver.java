/*
 * Reports the outcome of an SMS send broadcast to the owning SmsSender's event sink under its sent
 * event name. It maps OK and four SmsManager error codes to fixed status texts; any other code, or
 * a null sent event name, raises nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SentStatusReceiver extends BroadcastReceiver {
	private SmsSender owner;

	SentStatusReceiver(final SmsSender owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		switch (getResultCode())
		{
		case Activity.RESULT_OK:
			// The event text is the name followed by the status in escaped quotes, so a name of
			// onSent gives onSent(\"Message sent\").
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName  + 
					"(\\\"Message sent\\\")");
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName + "(\\\"Generic failure\\\")");
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName+ "(\\\"No service\\\")");
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName+ "(\\\"Null PDU\\\")");
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			if (this.owner.sentEventName!=null) this.owner.eventSink.OnEvent(
					this.owner.sentEventName+ "(\\\"Radio off\\\")");
			break;
		}
	}
}
