/*
 * Sends text messages and passes their outcomes, along with incoming messages, to a script event
 * sink. sendSms attaches sent and delivery intents whose broadcasts reach SentStatusReceiver and
 * DeliveryStatusReceiver, which report under sentEventName. setReceivedEventName registers or
 * unregisters an IncomingSmsReceiver that reports under receivedEventName. The receivers read the
 * name fields and eventSink directly, so changes to them apply from the next broadcast.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.ArrayList;

public final class SmsSender implements IBase {

	//will fire on every SMS, so name event!
	public String receivedEventName;

	//will fire again when FAILED or OK
	public String sentEventName;

	private Context context;
	/**
	 * The receiver classes in this package read this field directly.
	 */
	IEvent eventSink;

	private String instanceId;

	public SmsSender(final Context context, final IEvent eventSink) {
		this.context = context;	
		this.eventSink = eventSink;
	}

	@Override
	public final void SetId(final String id) {
		instanceId = id;
	}


	/**
	 * A single receiver instance handles incoming messages so that it can later be unregistered,
	 * and registered records whether it currently is.
	 */
	private final BroadcastReceiver receiver = new IncomingSmsReceiver(this);
	private boolean registered = false;

	public final void setSentEventName(final String sentEventName) {
		this.sentEventName = sentEventName;
	}

	public final void sendSms(final String number, final String text, final String smsType) {
		final String SENT = "SMS_SENT";
		final String DELIVERED = "SMS_DELIVERED";
		final PendingIntent sentPI = PendingIntent.getBroadcast(this.context, 0, new Intent(SENT), 0);
		final PendingIntent deliveredPI = PendingIntent.getBroadcast(this.context, 0, new Intent(DELIVERED), 0);
		this.context.registerReceiver(new SentStatusReceiver(this), new IntentFilter(SENT));
		this.context.registerReceiver(new DeliveryStatusReceiver(this), new IntentFilter(DELIVERED));

		final SmsManager sm = SmsManager.getDefault();		

		// Text over 160 characters, or a type containing multipart in any letter case, is split by
		// divideMessage. Every part gets the same sent and delivered intents, so 200 characters
		// split into two parts can raise status events once per part.
		if(text.length()>160 || smsType.toLowerCase().contains("multipart")) {

			final ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
			final ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();
			final ArrayList<String> messageParts = sm.divideMessage(text);

			for (int i = 0; i < messageParts.size(); i++) {
				sentPendingIntents.add(i, sentPI);
				deliveredPendingIntents.add(i, deliveredPI);
			}

			sm.sendMultipartTextMessage(number, null, messageParts,
					sentPendingIntents,
					deliveredPendingIntents);


		} else {
			// sentPI will be be broadcast to this device
			sm.sendTextMessage(number, 
					null, text, sentPI, deliveredPI);
		}

	}

	public final void setReceivedEventName(final String receivedEventName) {
		this.receivedEventName = receivedEventName;
		// A null name, the text null or an empty string turns incoming reporting off.
		// Unregistering happens only when registered, because unregisterReceiver throws for a
		// receiver that is not registered.
		if(receivedEventName == null || receivedEventName.compareTo("null")==0 || receivedEventName.compareTo("")==0) {
			if (registered) this.context.unregisterReceiver(receiver);
			registered = false;
		} else {
			final IntentFilter filter = new IntentFilter();
			filter.addAction("android.provider.Telephony.SMS_RECEIVED");
			this.context.registerReceiver(receiver, filter);
			registered = true;
		}
	}
}
