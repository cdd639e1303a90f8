package unnamed;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.Releasable;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.lanrino.ioioscript.ChromeClient;

// Shows a prompt through onJsPrompt and returns the stored result.
public final class PromptCallback implements JavaCallback {
	private ChromeClient chromeClient;

	public PromptCallback(ChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}
	
	private String runPrompt(V8Array parameters) {
		// With no arguments, no prompt is shown and the previous promptResult is returned
		// unchanged.
		if (parameters.length() > 0) {
			Object message = parameters.get(0);
			Object defaultValue = parameters.get(1);
			chromeClient.promptResult = null;  // Reset last response
			// A prompt without a default value reads it as empty, as the browser's does.
			chromeClient.onJsPrompt(null, "", (String) message, defaultValue instanceof String ? (String) defaultValue : "", null);
			if (message instanceof Releasable) {
				((Releasable) message).release();
			}
			if (defaultValue instanceof Releasable) {
				((Releasable) defaultValue).release();
			}
		}
		// Read right after onJsPrompt, so the answer must be stored before that call returns;
		// otherwise this is null.
		return chromeClient.promptResult;
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return runPrompt(parameters);
	}
}
