/*
 * Holds the registrations table content URI, built by appending registrations to the registration
 * base URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface RegistrationUris {

    public static final Uri registrationsUri =
            Uri.withAppendedPath(Registration.BASE_URI, "registrations");

}
