package unnamed;

import android.util.Base64;
import android.util.Log;

final class ReadTextTask implements Runnable {
    private String callback;
    private BinaryFile owner;
    private String path;

    ReadTextTask(BinaryFile owner, String encoding, String completionCallback) {
        this.owner = owner;
        this.path = encoding;
        this.callback = completionCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            String text = this.owner.readValue(this.path);
            if (this.callback != null) {
                String data = Base64.encodeToString(text.getBytes(), 2);
                this.owner.event.OnEvent(String.valueOf(this.callback) + "(atob(\\\"" + data + "\\\"))");
            }
        } catch (Exception e) {
            Log.e(BinaryFile.TAG, "ReadTextAsync failed:", e);
        }
    }
}
