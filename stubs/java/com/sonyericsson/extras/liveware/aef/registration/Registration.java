// Stands in for com.sonyericsson.extras.liveware.aef.registration.Registration (Sony SmartExtension API):
// the base URI of the watch host's registration provider.
package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

public class Registration
{
	public static final Uri BASE_URI = Uri.parse("content://com.sonyericsson.extras.liveware.aef.registration");
}
