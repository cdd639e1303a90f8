/*
 * Receives broadcasts for the host service and marks it as receiving with a fresh lastSentTime.
 * When routing is on and a callback exists, it forwards the broadcast's Type and Msg extras as
 * event 32, with both wrapped as script decode expressions.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

final class BroadcastListener extends BroadcastReceiver {
    private SmartWatchService host;

    BroadcastListener(SmartWatchService host) {
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        host.setReceiving(true);
        host.lastSentTime = System.currentTimeMillis();
        String action = intent.getAction();
        // A broadcast with no extras gives null for both.
        String type = intent.getStringExtra("Type");
        String message = intent.getStringExtra("Msg");

        if (DebugFlags.enabled) {
            Log.d(SmartWatchService.TAG, "BroadcastReceiver: " + " Action=" + action + " Type=" + type + " Msg=" + message);
        }

        if (host.routeToCallback && host.serviceCallback != null) {
            host.serviceCallback.dispatchEvent(32, "(" + encodeArg(type) + "," + encodeArg(message) + ")", 0, 0);
        }
    }

    /**
     * Turns a value into a JavaScript expression that rebuilds it. The UTF-8 bytes are
     * Base64-encoded, and atob, escape and decodeURIComponent restore the Unicode text on the
     * script side. A null value becomes the text "null" through String.valueOf, and the emitted
     * quotes are backslash-escaped.
     */
    private static String encodeArg(String s) {
        String f = Base64.encodeToString(String.valueOf(s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return "decodeURIComponent(escape(atob(\\\"" + f + "\\\")))";
    }
}
