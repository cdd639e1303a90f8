// Stands in for com.sonyericsson.extras.liveware.aef.registration.Registration (Sony SmartExtension API):
// the base URI of the watch host's registration provider, under its obfuscated name.
package com.sonyericsson.extras.liveware.aef.registration;

import android.net.Uri;

public class Registration
{
	public static final Uri a = Uri.parse("content://com.sonyericsson.extras.liveware.aef.registration");
}
