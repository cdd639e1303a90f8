/*
 * Listens for posted notifications, may start the app's script service, and rebroadcasts each
 * notification's package, title, text, big text and type in an intent named after the app package
 * plus "_OnNotify". Removals are only logged. Each callback catches any exception and logs it only
 * when debug flags are on, so no exception leaves the callback.
 */
package com.lanrino.ioioscript;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import unnamed.AppUtils;
import unnamed.DebugFlags;

/**
 * Notification interception service.
 */

public class DSNotifyService extends NotificationListenerService
{
	/**
	 * Targets ScriptService by explicit class name inside this app's package; the version check
	 * picks the start call.
	 */
	private void startScriptService(){
		// start service
		Intent i = new Intent();
		i.setClassName(getPackageName(),"com.lanrino.droidscript.ScriptService");
		// API 26+ requires starting it as a foreground service
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			startForegroundService(i);
		}
		else{
			startService(i);
		}
	}
	//Intercept notifications.
	@Override
	public void onNotificationPosted (StatusBarNotification sbn)
	{
		try{
			String packageName = sbn.getPackageName();
			Bundle noteBundle = sbn.getNotification().extras;
			// Bundle.getString gives null for a missing key, so title, text and bigText can be
			// null and are broadcast as null.
			String title = noteBundle.getString(Notification.EXTRA_TITLE);
			String text = noteBundle.getString(Notification.EXTRA_TEXT);
			String bigText = noteBundle.getString(Notification.EXTRA_BIG_TEXT);
			// Group summary notifications are reported as "Header", all others as "Normal".
			String type = ((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0)?"Header":"Normal";
			if(DebugFlags.enabled){
				Log.d("Nxt", "NotificationPosted:" + sbn.getId() + "\t " + packageName);
			}
			// Check for start service.
			if(AppUtils.loadPreference(this, "_OnNotify_StartSvc","false","spremote")
					.toLowerCase().equals("true")){
				// Runs only when the stored "_OnNotify_StartSvc" preference equals "true" in any
				// letter case; it defaults to "false".
				startScriptService();
			}
			
			// Broadcast the notification to listening scripts
			String pkg = AppUtils.getAppPackageName(this);
			// The action is the app package plus "_OnNotify": package "a.b" gives "a.b_OnNotify".
			Intent event_intent = new Intent(pkg+"_OnNotify");
			// #extra values
			event_intent.putExtra("package", packageName);
			event_intent.putExtra("title", title);
			event_intent.putExtra("message", text);
			event_intent.putExtra("big", bigText);
			event_intent.putExtra("type", type);
			sendBroadcast(event_intent);
		}
		catch(Exception ex)
		{
			if(DebugFlags.enabled){
				Log.e("Nxt", "onNotificationPosted failed: ", ex);
			}
		}
	}

	//Notification removed
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn)
	{
		try{
			if(DebugFlags.enabled){
				Log.d("Nxt", "NotificationRemoved: " + sbn.getId());
			}
		}
		catch(Exception ex)
		{
			if(DebugFlags.enabled){
				Log.e("Nxt", "onNotificationRemoved failed: ", ex);
			}
		}
	}
}
