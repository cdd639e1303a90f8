/*
 * Starts a standalone script run from launch extras. The script path, options, a forwarded intent
 * string, and an alarm callback and id are copied into inherited fields. Then the parent's
 * onCreate runs, and the process id is sent to the script through SetData.
 */
package com.lanrino.ioioscript;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import unnamed.DebugFlags;

public class UserActivity extends IOIOScript{
   private static String appFileExtra="app_file";
   private static String appOptionsExtra="app_options";
   private static String appIntentExtra="app_intent";
   private static String appAlarmExtra="app_alarm";
   private static String appAlarmIdExtra="app_alarm_id";

   @Override
   public void onCreate(Bundle savedInstanceState) {
      if (DebugFlags.enabled) Log.d(logTag, "Starting UserActivity");
      Intent in=getIntent();
      Bundle extras = in.getExtras();
      // Missing keys leave the strings null and alarmId at 0.
      if(extras != null) {
           scriptPath = extras.getString (appFileExtra);
           if (DebugFlags.enabled) Log.d(logTag, "EXTRA_APP_FILE = " + scriptPath);
           appOptions = extras.getString (appOptionsExtra);
           if (DebugFlags.enabled) Log.d(logTag, "EXTRA_APP_OPTIONS = " + appOptions);
           forwardedAppIntent = extras.getString (appIntentExtra);
           if (DebugFlags.enabled) Log.d(logTag, "EXTRA_APP_INTENT = " + forwardedAppIntent);
           alarmCallback=extras.getString(appAlarmExtra);
           if (DebugFlags.enabled) Log.d(logTag, "EXTRA_APP_ALARM = " + alarmCallback);
           alarmId=extras.getInt(appAlarmIdExtra);
           if (DebugFlags.enabled) Log.d(logTag, "EXTRA_APP_ALARM_ID = " + alarmId);
           }
      // Both flags, like the extras, are set before the inherited onCreate is called.
      standAlone=true;
      keepScriptPath=true;
      super.onCreate(savedInstanceState);
      runJs("SetData", "PID," + android.os.Process.myPid());
      }
}
