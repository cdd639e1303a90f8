package unnamed;

import android.webkit.WebView;

/** A queued javascript call and the web view to evaluate it in. */
public final class ScriptEvent {
    final String script;
    /**
     * Each event carries its own view, so queued events can target different views.
     */
    final WebView view;

    public ScriptEvent(String script, WebView view) {
        this.script = script;
        this.view = view;
    }
}
