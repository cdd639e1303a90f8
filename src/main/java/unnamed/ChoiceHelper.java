package unnamed;

import com.lanrino.ioioscript.IBase;

/** A selection helper for the view with the given id; the script registers it and keeps its id. */
public final class ChoiceHelper implements IBase {

	private ScriptBridge bridge;
	private int viewId;
	private String type;
	private String id;

	public ChoiceHelper(ScriptBridge bridge, int viewId, String type) {
		this.bridge = bridge;
		this.viewId = viewId;
		this.type = type;
	}

	@Override
	public final void SetId(String id) {
		this.id = id;
	}
}
