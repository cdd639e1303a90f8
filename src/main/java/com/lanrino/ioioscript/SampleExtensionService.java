package com.lanrino.ioioscript;

import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;

import unnamed.DebugFlags;
import unnamed.ExtensionRegistrationProvider;
import unnamed.RegistrationInfo;
import unnamed.ServiceMessageHandler;
import unnamed.SmartWatchService;
import unnamed.WatchControl;

/**
 * The watch extension: the watch host starts the SmartWatchService control through it, and the
 * phone-side client (WatchServiceClient) binds to it and messages that control.
 */
public class SampleExtensionService extends ExtensionService
{
	public static String extensionKey = "com.lanrino.ioioscript.key";

	// The control the phone-side messages go to.
	public SmartWatchService listener;
	private final Messenger messenger = new Messenger(new ServiceMessageHandler(this));

	@Override
	public void onCreate()
	{
		super.onCreate();
		extensionKey = getPackageName() + ".key";
		if (DebugFlags.enabled) Log.d("Nxt", "SmartWatch extension service created");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return messenger.getBinder();
	}

	@Override
	protected RegistrationInfo getRegistrationInformation()
	{
		return new ExtensionRegistrationProvider(this);
	}

	@Override
	public WatchControl createControlExtension(String hostAppPackageName)
	{
		listener = new SmartWatchService(hostAppPackageName, this, new android.os.Handler());
		return listener;
	}
}
