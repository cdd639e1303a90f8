/*
 * Turns an alarm broadcast into a launch: it copies the alarm name and id into a new intent, adds
 * the app file and options when an app file is given, then starts a service or an activity with
 * that intent. A broadcast without extras does nothing.
 */
package com.lanrino.ioioscript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import unnamed.DebugFlags;

public class AlarmReceiver extends BroadcastReceiver 
{
    private static String LOG_TAG = "Nxt";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	    if( DebugFlags.enabled ) Log.d( LOG_TAG, "Got Alarm broadcast" );

	    //Get app info.
	    Intent i = new Intent();
	    Bundle b = intent.getExtras();
	    if( b!=null )
	    {
	    	String appFile = b.getString(NewActivity.EXTRA_APP_FILE);
	    	if( DebugFlags.enabled ) Log.d( LOG_TAG, "EXTRA_APP_FILE = " + appFile );
	    	String options = b.getString(NewActivity.EXTRA_APP_OPTIONS);
	    	if( DebugFlags.enabled ) Log.d( LOG_TAG, "EXTRA_APP_OPTIONS = " + options );
	    	String alarm = b.getString(NewActivity.EXTRA_APP_ALARM);
	    	if( DebugFlags.enabled ) Log.d( LOG_TAG, "EXTRA_APP_ALARM = " + alarm );
	    	// Bundle.getInt returns 0 when no alarm id extra is present, so a missing id is passed
	    	// on as 0.
	    	int alarmId = b.getInt(NewActivity.EXTRA_APP_ALARM_ID);
	    	if( DebugFlags.enabled ) Log.d( LOG_TAG, "EXTRA_APP_ALARM_ID = " + alarmId );
	    	String aOptions = b.getString(NewActivity.EXTRA_APP_ALARM_OPTIONS);
	    	if( DebugFlags.enabled ) Log.d( LOG_TAG, "EXTRA_APP_ALARM_OPTIONS = " + aOptions );
	    	i.putExtra(NewActivity.EXTRA_APP_ALARM, alarm );
	    	i.putExtra(NewActivity.EXTRA_APP_ALARM_ID, alarmId );
	
	    	// Without an app file, only the alarm name and id are passed on, and the activity
	    	// branch below targets the main app activity instead of NewActivity.
	    	if( appFile!=null )
	    	{    
	    		i.putExtra(NewActivity.EXTRA_APP_FILE, appFile );
	    		i.putExtra(NewActivity.EXTRA_APP_OPTIONS, options );
	    	}
	    	
	    	// The "service" substring in the alarm options decides between a service start and an
	    	// activity launch.
	    	if( aOptions.contains("service") )
	    	{
	    		//Start or restart service.
	    		i.setClassName( context.getPackageName(), 
	    				"com.lanrino.droidscript.ScriptService" );
	    		context.startService( i );
	    	}
	    	else
	    	{
	    		//Set intent as a launch and pass as result.
	    		if( appFile!=null )
	    			i.setClassName( context.getPackageName(), 
	    						"com.lanrino.ioioscript.NewActivity" );
	    		else
	    			i.setClassName( context.getPackageName(), 
	    					"com.lanrino.androidscriptfree.AndroidScriptFree" );
	    		i.setAction("android.intent.action.MAIN");
	    		// A broadcast receiver context has no activity task, so Android needs
	    		// FLAG_ACTIVITY_NEW_TASK to start an activity from here.
	    		i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	    		i.addCategory( Intent.CATEGORY_LAUNCHER );
	    		context.startActivity( i );    			
	    	}
	    }
	}
}
