/*
 * Receives broadcast intents carrying Tag, Type and Msg extras and routes them into the shared
 * IOIOScript. SetData writes a key/value pair into its valueMap. Debug and ScriptError both append
 * Tag plus Msg to its log view when one exists, and Debug also goes to the JavaScript debug
 * callback. Any other Type is forwarded, with its message, to the pick callback. Callbacks are
 * delivered by building JavaScript call text and passing it, together with the script's web view,
 * to fireEvent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.nio.charset.StandardCharsets;

public final class IpcBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared script state that every branch of onReceive reads or writes; the constructor sets it.
     */
    private IOIOScript script;

    public IpcBroadcastReceiver(IOIOScript script) {
        this.script = script;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String tag = intent.getExtras().getString("Tag");
        String type = intent.getExtras().getString("Type");
        String msg = intent.getExtras().getString("Msg");
        if (type.compareTo("SetData") == 0) {
            // The limit of -1 keeps trailing empty strings, so "volume," stores volume mapped to
            // an empty value. "a,b,c" stores a mapped to b and ignores c, and a message without a
            // comma is dropped.
            String[] parts = msg.split(",", -1);
            if (parts.length < 2) return;
            if (DebugFlags.enabled) {
                Log.d(IOIOScript.logTag, "IPC SetData: " + parts[0] + "->" + parts[1]);
            }
            this.script.valueMap.put(parts[0], parts[1]);
        } else if (type.compareTo("Debug") == 0) {
            // A missing Tag becomes an empty prefix, so the logged line is just the message.
            String header = tag == null ? "" : tag;
            if (this.script.logText != null) {
                this.script.logText.appendLog(String.valueOf(header) + msg, "");
            }
            if (this.script.chromeClient.debugCallback != null) {
                // The UTF-8 bytes are Base64-encoded and decoded in JavaScript by atob, escape and
                // decodeURIComponent. This restores non-ASCII characters and keeps quotes or
                // newlines in the message out of the generated call text.
                String data = Base64.encodeToString((String.valueOf(header) + msg).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                String callText = String.valueOf(this.script.chromeClient.debugCallback) + "(decodeURIComponent(escape(atob(\\\"" + data + "\\\"))))";
                this.script.fireEvent(callText, this.script.webView);
            }
        } else if (type.compareTo("ScriptError") == 0) {
            String header = tag == null ? "" : tag;
            if (this.script.logText != null) {
                this.script.logText.appendLog(String.valueOf(header) + msg, "");
            }
        } else {
            if (DebugFlags.enabled) {
                Log.d(IOIOScript.logTag, "DsBroadcastReceiver:  Action=" + action + " Type=" + type + " Msg=" + msg);
            }
            if (this.script.pickCallback != null) {
                // Type and message each pass through escapeText twice before being quoted in as
                // the two string arguments.
                this.script.fireEvent(String.valueOf(this.script.pickCallback) + "(\\\"" + DelayEffect.escapeText(DelayEffect.escapeText(type)) + "\\\", \\\"" + DelayEffect.escapeText(DelayEffect.escapeText(msg)) + "\\\")", this.script.webView);
            }
        }
    }
}
