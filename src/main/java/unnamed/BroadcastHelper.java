package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

//Passes on activity results the activity does not handle itself, as an app broadcast of type "Result"
//with the message "requestCode,resultCode,dataUri" (heard by the script's broadcast callback).
public final class BroadcastHelper {
	private static String TAG = "Nxt";
	private Context context;
	private ScriptBridge bridge;

	public BroadcastHelper(Context context, ScriptBridge bridge) {
		this.context = context;
		this.bridge = bridge;
	}

	public final void handleResult(int requestCode, int resultCode, Intent data) {
		if (bridge == null) return;
		// Without an intent or data URI the last field is empty, as in "5,-1,".
		String uri = (data != null && data.getDataString() != null) ? data.getDataString() : "";
		if (DebugFlags.enabled) Log.d(TAG, "Activity result: " + requestCode + " " + resultCode + " " + uri);
		bridge.broadcast("Result", requestCode + "," + resultCode + "," + uri);
	}

	//Results that arrive after the objects are released are dropped.
	public final void release() {
		bridge = null;
	}
}
