/*
 * Broadcast receiver tied to one NetTransport. On the "Cancel" action it removes the notification
 * whose id comes in the "notification_id" extra. It then unregisters the transport's
 * cancelReceiver from the transport's context, sets cancelFlag to 1 and disconnects.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class CancelReceiver extends BroadcastReceiver
{
    private NetTransport client;

    CancelReceiver(NetTransport client){
        super();
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (DebugFlags.enabled)
            Log.d(NetTransport.logTag,  "BroadcastReceiver:  NetClientIF Action = > " + action);

        if (action.compareTo("Cancel")==0)
        {
            // A broadcast without the extra yields id 0.
            int id = intent.getIntExtra("notification_id", 0);
            if (DebugFlags.enabled)
                Log.d(NetTransport.logTag,   "BroadcastReceiver:   id = " + id  );

            client.notificationManager.cancel(id);
            client. context.unregisterReceiver(client.cancelReceiver);

            // With cancelFlag at 1, NotifiedDownloadTask reports -1 instead of 0 to the file
            // callback when the download then fails.
            client.cancelFlag = 1;

            client.disconnect();
        }

    }


}; //CancelReceiver
