// Stands in for the ad network helper that AdViewIF loads by name from the app's private ad jar:
// Init keeps the view and publisher id, Load shows a fixed test banner text (no network).
package org.droidscript.app;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdMobHelper {
	private TextView view;
	private String pubId;

	public void Init(Context ctx, Object owner, View adView, String pubId, String keywords) {
		this.view = (TextView) adView;
		this.pubId = pubId;
	}

	public void Load(String request) {
		view.setText("Test ad " + pubId);
	}
}
