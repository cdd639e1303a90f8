/*
 * Declares one check that returns a license state for a named feature.
 */
package com.lanrino.ioioscript;

import unnamed.LicenseState;

public interface DeviceLimiter
{
	LicenseState isDeviceAllowed(String feature);
}
