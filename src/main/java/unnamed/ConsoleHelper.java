package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.IBase;

/** A console helper for the given language; the script registers it and keeps its id. */
public final class ConsoleHelper implements IBase {

	private Context context;
	private ScriptBridge bridge;
	private String lang, options;
	private String id;

	public ConsoleHelper(Context context, ScriptBridge bridge, String lang, String options) {
		this.context = context;
		this.bridge = bridge;
		this.lang = lang;
		this.options = options;
	}

	@Override
	public final void SetId(String id) {
		this.id = id;
	}
}
