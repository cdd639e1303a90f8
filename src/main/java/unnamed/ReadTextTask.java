/*
 * Reads a value of the given type from a BinaryFile on whatever thread runs this task. If a
 * callback name was given, the text goes to that JavaScript callback through the owner's event.
 * Any exception is logged instead of thrown.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

final class ReadTextTask implements Runnable {
    private String callback;
    private BinaryFile owner;
    private String type;

    ReadTextTask(BinaryFile owner, String type, String completionCallback) {
        this.owner = owner;
        this.type = type;
        this.callback = completionCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            String text = this.owner.readValue(this.type);
            if (this.callback != null) {
                // Base64 of the UTF-8 bytes lets the text carry quotes and non-ASCII characters.
                // The JavaScript side undoes it with atob, escape and decodeURIComponent.
                String data = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                this.owner.event.OnEvent(this.callback + "(decodeURIComponent(escape(atob(\\\"" + data + "\\\"))))");
            }
        } catch (Exception e) {
            Log.e(BinaryFile.TAG, "ReadTextAsync failed:", e);
        }
    }
}
