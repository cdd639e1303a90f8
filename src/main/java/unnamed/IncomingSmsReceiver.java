/*
 * Joins the PDUs of an incoming SMS broadcast into one message. When the owning SmsSender has a
 * received event name set, it raises one event that carries the sender address and the joined
 * body.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

final class IncomingSmsReceiver extends BroadcastReceiver {

	private SmsSender owner;

	IncomingSmsReceiver(final SmsSender owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
			
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Each entry under pdus is the raw byte array of one message part, and the parts
				// are decoded in order.
				final Object[] pdusObject = (Object[]) bundle.get("pdus");
				final SmsMessage[] msgs = new SmsMessage[pdusObject.length];
				String body = "";
				for (int i = 0; i < msgs.length; i++){
					msgs[i] = SmsMessage.createFromPdu((byte[])pdusObject[i]);
					final String msg_from = msgs[i].getOriginatingAddress();
					body+= msgs[i].getMessageBody().toString();
					// The parts of a long message make one body, sent once after the last part.
					if (owner.receivedEventName!=null && i == msgs.length - 1) {
						body = DelayEffect.escapeText(body);
						// After escapeText, each backslash is tripled before the body is placed
						// between the quoted delimiters of the event text.
						body = body.replace("\\", "\\\\\\");

						// A null sender is not escaped and reaches the event as the text null.
						String from = msg_from;
						if (from != null) {
							from = DelayEffect.escapeText(from);
							from = from.replace("\\", "\\\\\\");
						}

						owner.eventSink.OnEvent(
								owner.receivedEventName + "(\\\"" + from + "\\\",\\\"" + body + "\\\")");
					}
				}
			}
		
	}	
}
