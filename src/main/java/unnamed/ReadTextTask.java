package unnamed;

import android.util.Base64;
import android.util.Log;

/**
 * Background read for BinaryFile.readTextAsync. Failures are logged, and the callback is then not
 * called.
 */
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
                // A null result from readValue throws here and ends up in the log.
                String data = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                this.owner.event.OnEvent(this.callback + "(atob(\\\"" + data + "\\\"))");
            }
        } catch (Exception e) {
            Log.e(BinaryFile.TAG, "ReadTextAsync failed:", e);
        }
    }
}
