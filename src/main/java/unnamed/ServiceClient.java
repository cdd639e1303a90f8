package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ImageView;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Script-side client that starts, binds and messages a service through Messengers.
 */
public final class ServiceClient implements IBase {

	public String clientId;		// Id of object in JS
	IEvent eventListener;		// Receiver of JS events
	String eventName;			// Name of JS client callback function
	String replyCallback;		// Client callback for messages
	Context context;			// Parent context
	private Intent serviceIntent;		// Intent holder
	private String serviceKey;			// Service key (lower case)

	Messenger serviceMessenger;
	boolean bound = false;		// Is service connected?
	Messenger replyMessenger = new Messenger(new ServiceReplyHandler(this));  // Handler for messages from Server

	//Starts and binds to a service using the specified package and class.
	public ServiceClient(Context context, IEvent eventListener, String pkg, String classname, String serviceKey, String callback) {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "Creating Service client object");
		}
		this.context = context;
		this.eventListener = eventListener;
		this.eventName = callback;
		// Key stored lower-cased here, but the preference is saved with the original case.
		this.serviceKey = serviceKey.toLowerCase(Locale.ROOT);

		// Store service key in preferences
		AppUtils.setPreference(this.context, "_ServiceOps", serviceKey, "spremote");

		connect(pkg, classname);
	}

	private ServiceConnection connection = new ServiceConnectionListener(this);

	private void connect(String pkg, String classname) {
		// "this" stands for this app's package and for the ScriptService class.
		if (pkg.equals("this")) {
			pkg = context.getPackageName();
		}
		if (classname.equals("this")) {
			classname = "com.lanrino.droidscript.ScriptService";
		}
		if (DebugFlags.enabled) {
			Log.d("Nxt", "Connecting to service: " + pkg + " : " + classname);
		}
		// Any earlier binding is released before rebinding with the same connection.
		if (bound)
			context.unbindService(connection);
		serviceIntent = new Intent();
		serviceIntent.setClassName(pkg, classname);
		context.startService(serviceIntent);
		// Connect Service
		if (DebugFlags.enabled) {
			Log.d("Nxt", "Binding to service...");
		}
		bound = false;
		// Flag 0 binds without auto-create; the service is started just above so binding can
		// connect.
		if (!context.bindService(serviceIntent, connection, 0)) {
			String msg = "Failed to bind with Service " + pkg + " : " + classname;
			if (DebugFlags.enabled) {
				Log.d("Nxt", msg);
			}
			if (eventName != null) {
				// Failure is reported through the connect callback with the message as a quoted
				// string.
				eventListener.OnEvent(clientId, eventName, "\\\"" + msg + "\\\"");
			}
		}
	}

	private void disconnect() {
		if (bound) {
			if (DebugFlags.enabled) {
				Log.d("Nxt", "Unbinding from service");
			}
			// Disconnect the service
			context.unbindService(connection);
			bound = false;
		}
	}

	//Sets unique identifier.
	@Override
	public final void SetId(String id) {
		this.clientId = id;
	}

	//Stop the service.
	public final void stop() {
		// Release grip on this service
		AppUtils.setPreference(this.context, "_ServiceOps", "", "spremote");
		disconnect();
		// Unbinding first, then stopping, since a bound service would otherwise keep running.
		context.stopService(serviceIntent);
	}

	//Set a function handler to receive messages from service.
	public final void setReplyCallback(String callback) {
		this.replyCallback = callback;
	}

	//Sends an image to the service.
	public final void sendImage(String cmd, ImageView img) {
		// All send methods silently do nothing until the service is connected.
		if (serviceMessenger != null) {
			if (img != null) {
				// Get image and convert to bytes
				BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
				Bitmap bmp = drawable.getBitmap();
				if (DebugFlags.enabled) {
					Log.d("Nxt", "  BmpWidth=" + bmp.getWidth() + " BmpHeight=" + bmp.getHeight());
				}

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so quality 100 is ignored.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();

				// Send to service
				Message msg = Message.obtain(null, 0, 0, 0);
				msg.replyTo = replyMessenger;
				Bundle b = new Bundle();
				b.putString("cmd", cmd);
				b.putByteArray("img", byteArray);
				msg.setData(b);
				try {
					serviceMessenger.send(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//Sends a command to the service (running as foreground app).
	public final void startForeground(String title, String text, String largeIcon, String smallIcon, String importance) {
		if (serviceMessenger != null) {
			// Pass command to service
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.replyTo = replyMessenger;
			Bundle b = new Bundle();
			b.putString("cmd", "_foreground");
			b.putString("title", title);
			b.putString("text", text);
			b.putString("largeIcon", largeIcon);
			b.putString("smallIcon", smallIcon);
			b.putString("importance", importance);
			msg.setData(b);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	//Sends a list of parameters to the service.
	public final void sendParams(String[] params) {
		if (DebugFlags.enabled) {
			Log.d("Nxt", "SendParams In");
		}
		if (serviceMessenger != null) {
			// Pass command to inject to service
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.replyTo = replyMessenger;
			Bundle b = new Bundle();
			// params[0] is skipped; params[1] is the command, then type/value pairs follow.
			b.putString("cmd", params[1]);
			if (DebugFlags.enabled) {
				Log.d("Nxt", "Params length = " + params.length);
			}
			for (int i = 2; i < params.length; i = i + 2) {
				if (DebugFlags.enabled) {
					Log.d("Nxt", "Params " + i + " = " + params[i]);
				}
				if (params[i].equals("string"))
					b.putString("p" + ((i) / 2), params[i + 1]);
				else if (params[i].equals("number")) {
					b.putFloat("p" + ((i) / 2), AppUtils.parseFloat(params[i + 1]));
				}
			}
			msg.setData(b);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (DebugFlags.enabled) {
				Log.d("Nxt", "SendParams Out");
			}
		}
	}

	//Sends a command to the service.
	public final void sendCommand(String cmd) {
		if (serviceMessenger != null) {
			// Pass command to inject to service
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.replyTo = replyMessenger;
			Bundle b = new Bundle();
			b.putString("cmd", cmd);
			msg.setData(b);
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
