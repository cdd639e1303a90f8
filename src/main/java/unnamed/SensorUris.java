/*
 * Holds the sensor table content URI, built by appending sensor to the registration base URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface SensorUris {

    public static final Uri sensorUri = Uri.withAppendedPath(Registration.BASE_URI, "sensor");
}
