package com.lanrino.ioioscript;

import android.app.admin.DeviceAdminReceiver;

/**
 * DeviceAdminReceiver subclass; the framework creates it by reflection.
 */
public class IOIOScript$AdminReceiver extends DeviceAdminReceiver {
	// require public constructor without initialization
	public IOIOScript$AdminReceiver() {
	}
}
