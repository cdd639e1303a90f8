/*
 * Holds the sensor type table content URI, built by appending sensor_type to the registration base
 * URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface SensorTypeUris {

    public static final Uri sensorTypeUri = Uri.withAppendedPath(Registration.BASE_URI, "sensor_type");

}
