/*
 * Holds the notification provider's base content URI, from which SourceUris derives its source
 * URI.
 */
package unnamed;

import android.net.Uri;

public final class NotificationUris {
    protected static final Uri baseUri =
            Uri.parse("content://com.sonyericsson.extras.liveware.aef.notification");
}
