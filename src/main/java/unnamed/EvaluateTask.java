/*
 * Runs on the main thread to evaluate one queued event's script in its WebView. The LatchReleaser
 * callback counts down the shared latch once evaluation reports a result, which releases the
 * waiting event-processing thread.
 */
package unnamed;

import android.webkit.ValueCallback;

import java.util.concurrent.CountDownLatch;

final class EvaluateTask implements Runnable {
    private EventProcessor processor;
    ScriptEvent evt;
    final CountDownLatch latch;

    EvaluateTask(EventProcessor processor, ScriptEvent evt, CountDownLatch latch) {
        this.processor = processor;
        this.evt = evt;
        this.latch = latch;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ValueCallback<String> callback = new LatchReleaser(this);
        this.evt.view.evaluateJavascript(this.evt.script, callback);
    }
}
