/*
 * Answers every device query with LICENSED, whatever device name is passed.
 */
package unnamed;

import com.lanrino.ioioscript.DeviceLimiter;

public final class LicenseLimiter implements DeviceLimiter
{

    @Override
    public LicenseState isDeviceAllowed(String deviceName)
    {
        return LicenseState.LICENSED;
    }


}
