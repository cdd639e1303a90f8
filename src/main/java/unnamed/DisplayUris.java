/*
 * Holds the display table content URI, built by appending display to the registration base URI.
 */
package unnamed;

import android.net.Uri;

import com.sonyericsson.extras.liveware.aef.registration.Registration;

public interface DisplayUris {

    public static final Uri displayUri = Uri.withAppendedPath(Registration.BASE_URI, "display");
}
