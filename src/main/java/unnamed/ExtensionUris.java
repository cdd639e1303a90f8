/*
 * Holds the extensions table content URI, built by appending extensions to the registration base
 * URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface ExtensionUris {

    public static final Uri extensionsUri = Uri.withAppendedPath(Registration.BASE_URI, "extensions");

}
