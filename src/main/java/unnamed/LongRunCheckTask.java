package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

/** Debug check: warns when script events stay queued from one check to the next (a long running event). */
public final class LongRunCheckTask implements Runnable {
    private IOIOScript script;
    private int lastCount = 0;

    public LongRunCheckTask(IOIOScript script) {
        this.script = script;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int count = IOIOScript.getEventQueue(this.script).size();
        if (count > 0 && this.lastCount > 0) {
            Log.w(IOIOScript.logTag, "Long running event! " + count + " events waiting");
            this.script.chromeClient.logWarning("Long running event! " + count + " events waiting");
        }
        this.lastCount = count;
        this.script.mainHandler.postDelayed(this, this.script.callbackDelayMs);
    }
}
