/*
 * Click handler that broadcasts a "Cancel" intent carrying the activity's notificationId, cancels
 * that notification through the system NotificationManager, then finishes the activity.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrino.ioioscript.NotifyClickAct;

public final class NotificationCancelClickListener implements View.OnClickListener
{
    private NotifyClickAct activity;

    public NotificationCancelClickListener(NotifyClickAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The action string matches the one CancelReceiver compares against, and the extra key
        // matches the one it reads.
        Intent i = new Intent("Cancel");
        i.putExtra("notification_id", activity.notificationId);
        activity.sendBroadcast(i);

        final NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel( activity.notificationId );

        activity.finish();
    }
}
