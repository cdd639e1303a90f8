/*
 * Starts a sub-app as a standalone activity: it copies the script path, options, forwarded intent
 * and alarm details from the intent extras into inherited fields, runs the base start-up, and then
 * passes the process id to the script.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

import unnamed.DebugFlags;

/**
 * The window a sub-app runs in, apart from the IDE. Takes its settings from intent extras, as
 * ChromeActivity does. The extra keys have several names (alarms, services, notifications and
 * launches) that share one value each.
 */
public class NewActivity extends IOIOScript
{
	public static final String EXTRA_APP_FILE = "app_file";
	public static final String EXTRA_APP_OPTIONS = "app_options";
	public static final String EXTRA_APP_INTENT = "app_intent";
	public static final String EXTRA_APP_ALARM = "app_alarm";
	public static final String EXTRA_APP_ALARM_ID = "app_alarm_id";
	public static final String EXTRA_APP_ALARM_OPTIONS = "app_alarm_options";
	public static final String EXTRA_APP_NAME = "app_name";
	public static final String EXTRA_DEVICE_TYPE = "app_device_type";
	public static final String EXTRA_TAG = "app_tag";

	public static final String EXTRA_FILE = EXTRA_APP_FILE, appFileKey = EXTRA_APP_FILE;
	public static final String EXTRA_OPTIONS = EXTRA_APP_OPTIONS, launchModeKey = EXTRA_APP_OPTIONS;
	public static final String EXTRA_DATA = EXTRA_APP_INTENT, EXTRA_LAUNCH_DATA = EXTRA_APP_INTENT;
	public static final String EXTRA_MESSAGE = EXTRA_APP_ALARM, EXTRA_ALARM_CALLBACK = EXTRA_APP_ALARM, alarmCallbackKey = EXTRA_APP_ALARM;
	public static final String EXTRA_ID = EXTRA_APP_ALARM_ID, EXTRA_ALARM_ID = EXTRA_APP_ALARM_ID, alarmIdKey = EXTRA_APP_ALARM_ID;
	public static final String EXTRA_MODE = EXTRA_APP_ALARM_OPTIONS;
	public static final String actionKey = "app_action";

	// Set by TransActivity (the transparent variant); not read.
	protected boolean transparent = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if(DebugFlags.enabled) Log.d(logTag, "Starting NewActivity");
		Bundle b = this.getIntent().getExtras();
		// Without extras the inherited fields keep their defaults; with extras, a missing alarm id
		// reads as 0 from getInt.
		if (b != null)
		{
			scriptPath = b.getString(EXTRA_APP_FILE);
			appOptions = b.getString(EXTRA_APP_OPTIONS);
			forwardedAppIntent = b.getString(EXTRA_APP_INTENT);
			alarmCallback = b.getString(EXTRA_APP_ALARM);
			alarmId = b.getInt(EXTRA_APP_ALARM_ID);
			if(DebugFlags.enabled) Log.d(logTag, "EXTRA_APP_FILE = " + scriptPath + ", EXTRA_APP_OPTIONS = " + appOptions);
		}
		// These fields are set before super.onCreate, so they already hold their values while the
		// base start-up runs.
		standAlone = true;
		super.onCreate(savedInstanceState);

		// Runs only after the base start-up, sending a string such as "PID,1234" to SetData.
		runJs("SetData","PID," + android.os.Process.myPid());
	}
}
