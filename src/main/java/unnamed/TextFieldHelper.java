package unnamed;

import android.content.Context;

import com.lanrino.ioioscript.IBase;

/** A helper for the text field with the given id; the script registers it and keeps its id. */
public final class TextFieldHelper implements IBase {

	private Context context;
	private ScriptBridge bridge;
	private String fieldId;
	private String id;

	/**
	 * fieldId names the text field. id is the script's handle for this helper.
	 */
	public TextFieldHelper(Context context, ScriptBridge bridge, String fieldId) {
		this.context = context;
		this.bridge = bridge;
		this.fieldId = fieldId;
	}

	@Override
	public final void SetId(String id) {
		this.id = id;
	}
}
