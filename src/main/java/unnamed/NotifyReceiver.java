/*
 * Receives notification-event broadcasts for one NotificationHelper. It reads the package, title,
 * message, big text and type extras. Once the helper has a callback name, it passes them to the
 * helper's listener under the helper's id, as five comma-separated arguments. Each argument is
 * encoded by escapeArg.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** These receive the notification responses */
final class NotifyReceiver extends BroadcastReceiver
{
    private NotificationHelper helper;

    NotifyReceiver(NotificationHelper helper)
    {
        super();
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //Get event info from intent.
        String pkg = intent.getExtras().getString("package");
        String title =  intent.getExtras().getString("title");
        String msg = intent.getExtras().getString("message");
        String msgBig =  intent.getExtras().getString("big");
        String action = intent.getExtras().getString("type");
        // Missing message and big text become empty strings. A missing package, title or type
        // becomes the literal text null through escapeArg.
        if (msg == null) msg = "";
        if (msgBig == null ) msgBig = "";
        if (DebugFlags.enabled) Log.d(NotificationHelper.logTag,  "_OnNotify:  package=" + pkg + " msg=" + msg);

        //Pass notify event back to script.
        if (helper.callbackName != null) {
            // Each argument is written as backslash, quote, encoded value, backslash, quote. For
            // example, package a.b becomes \"a.b\", followed by a comma before the next argument.
            helper.listener.OnEvent(helper.id, helper.callbackName,
                    '\\' + "\"" + escapeArg(pkg) + '\\' + "\"" + "," +
                           '\\' + "\"" + escapeArg(title) + '\\' + "\"" + "," +
                           '\\' + "\"" + escapeArg(msg) + '\\' + "\"" + "," +
                           '\\' + "\"" + escapeArg(msgBig) + '\\' + "\"" + "," +
                           '\\' + "\"" + escapeArg(action) + '\\' + "\"" );
        }
    }

    /** Encode a value for use inside the nested script string arguments. */
    private static String escapeArg(String s)
    {
        // A null value yields the four letters null, with no quotes of its own.
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == ':'
                    || c == '-' || c == '_' || c == '!' || c == '?')
                sb.append(c);
            else
                sb.append(String.format("\\\\u%04x", (int) c));
        }
        return sb.toString();
    }
}
