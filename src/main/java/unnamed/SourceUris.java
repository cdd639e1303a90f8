/*
 * Holds the source table content URI, appended to the notification provider's base URI.
 */
package unnamed;

import android.net.Uri;

public interface SourceUris {

    public static final Uri sourceUri = Uri.withAppendedPath(NotificationUris.baseUri, "source");
}
