// Stands in for the ad network's banner view that AdViewIF loads by name from the app's private
// ad jar (the ad network is not rebuilt): a plain text view that shows what the helper loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
	}
}
