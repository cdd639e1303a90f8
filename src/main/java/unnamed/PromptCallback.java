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
		if (parameters.length() > 0) {
			Object arg1 = parameters.get(0);
			Object arg2 = parameters.get(1);
			chromeClient.promptResult = null;  // Reset last response
			// A prompt without a default value reads it as empty, as the browser's does.
			chromeClient.onJsPrompt(null, "", (String) arg1, arg2 instanceof String ? (String) arg2 : "", null);
			if (arg1 instanceof Releasable) {
				((Releasable) arg1).release();
			}
			if (arg2 instanceof Releasable) {
				((Releasable) arg2).release();
			}
		}
		return chromeClient.promptResult;
	}

	@Override
	public final Object invoke(V8Object receiver, V8Array parameters) {
		return runPrompt(parameters);
	}
}
