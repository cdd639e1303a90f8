/*
 * Holds the device table content URI, built by appending device to the registration base URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface DeviceUris {

    public static final Uri deviceUri = Uri.withAppendedPath(Registration.BASE_URI, "device");

}
