/*
 * Worker loop that takes script events from the host's queue one at a time. It posts each to the
 * main handler for evaluation and waits on a one-count latch until the WebView reports the result,
 * so events run strictly in order and never overlap.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.util.concurrent.CountDownLatch;

public final class EventProcessor implements Runnable {
    private IOIOScript script;

    public EventProcessor(IOIOScript script) {
        this.script = script;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Keeps processing queued events even after a failure.
        while (true) {
            try {
                final ScriptEvent evt = (ScriptEvent) IOIOScript.getEventQueue(this.script).take();
                final CountDownLatch latch = new CountDownLatch(1);
                this.script.mainHandler.post(new EvaluateTask(this, evt, latch));
                // Blocks only this worker thread; LatchReleaser counts the latch down on the main
                // thread.
                latch.await();
            } catch (Exception ex) {
                Log.e(IOIOScript.logTag, "ProcessEvents failed!", ex);
            }
        }
    }
}
