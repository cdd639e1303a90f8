// Stands in for com.sonyericsson.extras.liveware.extension.util.ExtensionService (Sony SmartExtension
// utils): the service the watch host sends its intents to. Each intent runs as an ExtensionEventTask, which
// calls the members below; control intents reach the WatchControl the subclass creates for the
// host. The host keeps the registration values this side gives it.
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;

import unnamed.ExtensionEventTask;
import unnamed.RegistrationInfo;
import unnamed.WatchControl;
import unnamed.WatchTouchEvent;

public abstract class ExtensionService extends Service
{
	private static final String TAG = "ExtensionService";
	private Handler handler;
	private int lastStartId;
	private ContentValues registration;
	private final HashMap<String, WatchControl> controls = new HashMap<String, WatchControl>();

	protected abstract RegistrationInfo getRegistrationInformation();

	// The control for a host; null when the extension has none.
	public WatchControl createControlExtension(String hostAppPackageName)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null) handler.post(new ExtensionEventTask(this, intent, startId));
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		stopAllControls();
		super.onDestroy();
	}

	// What the host holds from the last registration; null before one.
	public ContentValues getRegistration()
	{
		return registration;
	}

	// The intent with this start id is being handled.
	public void setLastStartId(int startId)
	{
		lastStartId = startId;
	}

	// Stops the service when asked to check and no control is live.
	public void stopSelfCheck(boolean check)
	{
		if (check && controls.isEmpty()) stopSelf(lastStartId);
	}

	// Notification intents: the registration asks for no notification support, so there is nothing to do.
	public void handleNotificationIntent(Intent intent)
	{
		Log.d(TAG, "Notification intent ignored: " + intent.getAction());
	}

	// Widget intents: the registration asks for no widget, so there is nothing to do.
	public void handleWidgetIntent(Intent intent)
	{
		Log.d(TAG, "Widget intent ignored: " + intent.getAction());
	}

	// Control intents, handed to the host's control (created on START).
	public void handleControlIntent(Intent intent)
	{
		String action = intent.getAction();
		String host = intent.getStringExtra("aha_package_name");
		WatchControl control = controls.get(host);
		if (control == null && action.endsWith(".START"))
		{
			control = createControlExtension(host);
			if (control == null) return;
			controls.put(host, control);
		}
		if (control == null) return;

		if (action.endsWith(".START")) control.onStart();
		else if (action.endsWith(".RESUME")) control.onResume();
		else if (action.endsWith(".PAUSE")) control.onPause();
		else if (action.endsWith(".STOP"))
		{
			control.onStop();
			control.onDestroy();
			controls.remove(host);
		}
		else if (action.endsWith(".KEY_EVENT"))
			control.onKey(intent.getIntExtra("key_action", -1), intent.getIntExtra("key_code", -1));
		else if (action.endsWith(".TOUCH_EVENT"))
			control.onTouch(new WatchTouchEvent(intent.getIntExtra("touch_action", -1),
					intent.getIntExtra("x_pos", 0), intent.getIntExtra("y_pos", 0)));
		else if (action.endsWith(".SWIPE_EVENT"))
			control.onDpad(intent.getIntExtra("swipe_direction", -1));
		else if (action.endsWith(".MENU_ITEM_SELECTED"))
			control.onMenuItemSelected(intent.getIntExtra("menu_item_id", -1));
	}

	// Locale changed: the registration is given again (its texts may change).
	public void onLocaleChanged()
	{
		if (registration != null) onRegisterRequest();
	}

	// Registration request: the host takes the extension's registration values.
	public void onRegisterRequest()
	{
		// Only keeps the values here; the Sony utils also write them into the host's registration
		// provider.
		registration = getRegistrationInformation().getRegistrationValues();
	}

	// Every control is stopped (the accessory went away, the locale changed or the service ends).
	public void stopAllControls()
	{
		for (WatchControl control : controls.values())
		{
			control.onStop();
			control.onDestroy();
		}
		controls.clear();
	}
}
