/*
 * Receives reply messages on the client's replyMessenger. Only a "msg" command is delivered, and
 * only while a reply callback is set. The text is sent to the client's event listener as Base64
 * inside a JavaScript decode expression. Other commands are only logged when DebugFlags.enabled is
 * on.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

//Handles incoming replies from services.
final class ServiceReplyHandler extends Handler {
    private ServiceClient client;

    ServiceReplyHandler(ServiceClient client) {
        this.client = client;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (DebugFlags.enabled) {
            android.util.Log.d("Nxt", "handleMessage In");
        }

        Bundle b = msg.getData();
        String cmd = b.getString("cmd");

        if (DebugFlags.enabled) {
            android.util.Log.d("Nxt", "Service: Got command from service: " + cmd);
        }

        // Every reply must carry a "cmd" string, since equals is called on it directly.
        if (cmd.equals("msg") && client.replyCallback != null) {

            String text = b.getString("msg");
            // Base64 of the UTF-8 bytes keeps quotes and non-ASCII characters intact inside the
            // generated script text.
            text = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            client.eventListener.OnEvent(client.clientId, client.replyCallback, "decodeURIComponent(escape(atob(\\\"" + text + "\\\")))");

        }
        if (DebugFlags.enabled) {
            android.util.Log.d("Nxt", "handleMessage Out");
        }
    }
}
