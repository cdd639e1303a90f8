/*
 * Runnable that downloads one file through the owner transport while a notification with a known
 * id is shown. It reports the outcome through the client transport's eventSink as fileCallback(n).
 * On success n is the byte count and the owner is disconnected. On any exception the notification
 * is cancelled and the owner disconnected. n is then -1 if the client's cancelFlag is 1, otherwise
 * 0.
 */
package unnamed;

import android.app.Notification;
import android.util.Log;

/**
 * Perform file download in background thread
 */
final class NotifiedDownloadTask implements Runnable {
    private NetTransport client;
    private NetTransport owner;
    private String fileName;
    private Notification notification;
    private int notificationId;

    NotifiedDownloadTask(NetTransport client, NetTransport owner,
                      String file, Notification notification, int notificationId){
        this.client = client;
        this.owner = owner;
        fileName = file;
        this.notification = notification;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {

        try {

            // Do download.
            int bytesReceived = owner.downloadFile(fileName, notification);
            // A zero-byte result is treated as a failure, so the catch block reports it as 0, or
            // -1 after a cancel.
            if (bytesReceived == 0) throw new RuntimeException("Zero bytes read");

            // If specified, send finished event.
            if (client.fileCallback != null)
                client.eventSink.OnEvent(client.fileCallback + "(" + bytesReceived + ")");

            // Disconnect from server.
            owner.disconnect();
        } catch (Exception ex) {
                Log.e(NetTransport.logTag, "File download failed: ", ex);

                // Remove the "waiting" notification.
                client.notificationManager.cancel(notificationId);

                // The owner is disconnected on both the success and failure paths.
                owner.disconnect();

                if (client.fileCallback != null)
                    if (client.cancelFlag == 1)
                        client.eventSink.OnEvent(client.fileCallback + "(-1)");
                    else
                        client.eventSink.OnEvent(client.fileCallback + "(0)");
        }
    }
}
