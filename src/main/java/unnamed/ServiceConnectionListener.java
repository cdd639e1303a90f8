/*
 * Tracks the binding of a ServiceClient. On connect it stores a Messenger for the binder and marks
 * the client bound. It then sends a what=1 "_register" message with the app name, script path and
 * options, and fires the client's connect callback with an empty argument. On disconnect it clears
 * the messenger and the bound flag, so the client's send methods, which check for a null
 * messenger, do nothing.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

// Callback for service binding
final class ServiceConnectionListener implements ServiceConnection {
    private ServiceClient client;

    ServiceConnectionListener(ServiceClient client) {
        this.client = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        if (DebugFlags.enabled) {
            Log.d("Nxt", "Service connected");
        }
        // Wrap the binder in a messenger and register with the service
        client.serviceMessenger = new Messenger(binder);
        client.bound = true;
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = client.replyMessenger;
            // Pass command
            Bundle b = new Bundle();
            b.putString("cmd", "_register");
            b.putString("name", IOIOScript.appName);
            // Casts the client's context to IOIOScript, so the client must have been created with
            // that activity as its context, or this throws ClassCastException.
            b.putString("file", ((IOIOScript) client.context).scriptPath);
            b.putString("options", ((IOIOScript) client.context).appOptions);
            msg.setData(b);
            client.serviceMessenger.send(msg);
            // Runs only after a successful send, because a RemoteException jumps past the
            // callback.
            if (client.eventName != null) client.eventListener.OnEvent(client.clientId, client.eventName, "");
        } catch (RemoteException ignored) {  }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (DebugFlags.enabled) {
            android.util.Log.d("Nxt", "Service disconneted");
        }
        client.serviceMessenger = null;
        client.bound = false;
    }
}
