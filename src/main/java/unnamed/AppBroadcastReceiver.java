/*
 * Routes broadcast intents to the script host using their "Type" and "Msg" extras. Unless
 * ChromeClient marks a third-party app, "Exec" evaluates Msg as script, and an "Action" of "Back"
 * calls releaseAll on the chrome client and finishes the activity. Afterwards, whenever a pick
 * callback name is set, that callback is fired in the main WebView with Type and Msg as string
 * arguments.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;

public final class AppBroadcastReceiver extends BroadcastReceiver {
    private IOIOScript script;

    public AppBroadcastReceiver(IOIOScript script) {
        this.script = script;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String type = intent.getExtras().getString("Type");
        String msg = intent.getExtras().getString("Msg");
        if (DebugFlags.enabled) {
            Log.d(IOIOScript.logTag, "AppBroadcastReceiver:  Action=" + action + " Type=" + type + " Msg=" + msg);
        }
        if (!ChromeClient.isThirdPartyApp) {
            if (type.equals("Exec")) {
                this.script.evaluateScript(msg);
            } else if (type.equals("Action") && msg.compareTo("Back") == 0) {
                this.script.chromeClient.releaseAll();
                this.script.finish();
            }
        }
        if (this.script.pickCallback != null) {
            // Each value is escaped twice because it sits inside escaped quotes, a string literal
            // nested within another script string.
            this.script.fireEvent(String.valueOf(this.script.pickCallback) + "(\\\"" + DelayEffect.escapeText(DelayEffect.escapeText(type)) + "\\\", \\\"" + DelayEffect.escapeText(DelayEffect.escapeText(msg)) + "\\\")", this.script.webView);
        }
    }
}
