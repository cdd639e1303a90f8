/*
 * Callback for evaluateJavascript that ignores the returned value and counts down the owning
 * task's latch, letting the event processor move on to the next event.
 */
package unnamed;

import android.webkit.ValueCallback;

final class LatchReleaser implements ValueCallback {
    private EvaluateTask task;

    LatchReleaser(EvaluateTask task) {
        this.task = task;
    }

    private void releaseLatch() {
        this.task.latch.countDown();
    }

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(Object value) {
        releaseLatch();
    }
}
