/*
 * Starts the script host with settings from intent extras: each extra is copied into an inherited
 * field, standAlone is set, the base onCreate runs, and the process ID is then handed to the
 * script through runJs.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

import unnamed.DebugFlags;

/**
 * App launch activity that takes its settings from intent extras.
 */
public class ChromeActivity extends IOIOScript
{
	private static String EXTRA_APP_FILE = "app_file";
	private static String EXTRA_APP_OPTIONS = "app_options";
	private static String EXTRA_APP_INTENT = "app_intent";
	private static String EXTRA_APP_ALARM = "app_alarm";
	private static String EXTRA_APP_ALARM_ID = "app_alarm_id";
	
	/**
	 * Reads the launch extras before starting the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if(DebugFlags.enabled){
			Log.d(logTag, "Starting ChromeActivity");
		}
		//
		// Get extras from intent.
		//
		Bundle b = this.getIntent().getExtras();
		// With no extras, the inherited fields keep their prior values and only standAlone is set.
		if (b != null)
		{
			scriptPath = b.getString(EXTRA_APP_FILE);
			if(DebugFlags.enabled){
				Log.d(logTag, "EXTRA_APP_FILE = " + scriptPath);
			}
			appOptions = b.getString(EXTRA_APP_OPTIONS);
			if(DebugFlags.enabled){
				Log.d(logTag, "EXTRA_APP_OPTIONS = " + appOptions);
			}
			forwardedAppIntent = b.getString(EXTRA_APP_INTENT);
			if(DebugFlags.enabled){
				Log.d(logTag, "EXTRA_APP_INTENT = " + forwardedAppIntent);
			}
			alarmCallback = b.getString(EXTRA_APP_ALARM);
			if(DebugFlags.enabled){
				Log.d(logTag, "EXTRA_APP_ALARM = " + alarmCallback);
			}
			// Bundle.getInt returns 0 when the alarm ID extra is absent.
			alarmId = b.getInt(EXTRA_APP_ALARM_ID);
			if(DebugFlags.enabled){
				Log.d(logTag, "EXTRA_APP_ALARM_ID = " + alarmId);
			}
		}
		standAlone = true;
		super.onCreate(savedInstanceState);
		
		// Called only after super.onCreate returns; the second argument is "PID," plus this
		// process's ID, for example "PID,4821".
		runJs("SetData","PID," + android.os.Process.myPid());
	}
}
