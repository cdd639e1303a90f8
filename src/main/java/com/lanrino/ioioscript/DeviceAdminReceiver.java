/*
 * Builds the ComponentName for this device-admin receiver class from the application context, not
 * the caller's context.
 */
package com.lanrino.ioioscript;

import android.content.ComponentName;
import android.content.Context;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver
{
	public static ComponentName getComponentName(Context context)
	{
		return new ComponentName(context.getApplicationContext(),
				com.lanrino.ioioscript.DeviceAdminReceiver.class);
	}
}
