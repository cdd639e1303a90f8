/*
 * Holds the host application table content URI, built by appending host_application to the
 * registration base URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface HostApplicationUris {

    public static final Uri hostApplicationUri =
            Uri.withAppendedPath(Registration.BASE_URI, "host_application");
}
