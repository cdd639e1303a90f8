package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.IBase;

/** The navigation helper object; the script registers it and keeps its id. */
public final class NavHelper implements IBase {

	private Context context;
	private ScriptBridge bridge;
	private String id;

	public NavHelper(Context context, ScriptBridge bridge) {
		this.context = context;
		this.bridge = bridge;
	}

	/**
	 * Stores the id the script assigns when it registers this object.
	 */
	@Override
	public final void SetId(String id) {
		this.id = id;
	}
}
