package com.lanrino.droidscript;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.ScriptEng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import unnamed.ClientInfo;
import unnamed.DebugFlags;
import unnamed.AppUtils;
import unnamed.IncomingHandler;

/////////////////////////////////////////////////////////////////////////////////////////////
//
// Background service that runs an app's Service.js script and relays messages
// between the script and the clients bound to it.
//
/////////////////////////////////////////////////////////////////////////////////////////////

public class ScriptService extends Service 
{
    public static ScriptService instance;
    public String alarmCallback;
    public int alarmId;
   
    private String appName = "";
    private Messenger messenger = new Messenger( new IncomingHandler(this) );
    private ScriptEng scriptEngine;
    private Notification.Builder notificationBuilder;
    public  String extraText1 = "";
    public  String extraText2 = "";
    public  String extraText3 = "";
	public HashMap clients = new HashMap();
				
	// Create the notification channel
	
	private String createChannel(NotificationManager notificationManager)
	{
		// The app name serves as both channel id and display name, so it must be set before this
		// runs.
		String channelName = appName;
		NotificationChannel notChan = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		notChan.setImportance(NotificationManager.IMPORTANCE_DEFAULT);		
		notChan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(notChan);
		return channelName;
	}
	
    //////////////////////////////////////////////////////////////////////////////
    // Sending to Client
    //////////////////////////////////////////////////////////////////////////////
	
	private void broadcast( Bundle data ) 
	{
		// Iterate over a copy, dead clients are removed while sending.
		for( Iterator it = new ArrayList( clients.values() ).iterator(); it.hasNext(); ) {
			ClientInfo ci = (ClientInfo)it.next();
			sendToClient( ci.messenger, data );
		}
	}
	
	/** Send a message to the client */
	
	private void sendToClient( Messenger client, Bundle bun ) 
	{
		try {
			if(DebugFlags.enabled) Log.d( "Nxt", "Sending message to client" );
			Message msg = Message.obtain(null, 0, 0, 0);
			msg.setData(bun);
			client.send(msg);
		}
		catch(RemoteException e) {
			if(DebugFlags.enabled) Log.d( "Nxt", "Removing dead client" );
			// Clients are keyed by their messenger's hash code, so removal uses the same key.
			clients.remove( client.hashCode() );
		}
	}
	
	/** Send a message to all bound clients */
	
	public static void sendMessage( String msg )
	{
		// Messages are silently dropped until onCreate has set the instance.
		if( instance != null ) {
			Bundle bun = new Bundle();
	    	bun.putString( "cmd", "msg");
	        bun.putString( "msg", msg );
			instance.broadcast( bun );
		}
	}
	
	// Build intent for foreground notification.

	private PendingIntent buildContentIntent() 
	{
        Intent contentIntent = new Intent();
        if( ChromeClient.isThirdPartyApp) contentIntent.setClassName(getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree");
		else contentIntent.setClassName(getPackageName(), "com.lanrino.ioioscript.NewActivity");
        
		// Give each intent a unique action.
		
        String actionExtra = "dummy_action_" + System.currentTimeMillis();
        contentIntent.setAction(actionExtra);
        
        contentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		contentIntent.putExtra(NewActivity.actionKey, actionExtra);
        if( ChromeClient.isThirdPartyApp==false )
        {
        	String app =  AppUtils.loadPreference( this, "_CurApp", "", "spremote" );
            String appFile = "/sdcard/"+appName+"/"+app+"/"+app+".js";
            if(DebugFlags.enabled) Log.d( "Nxt", "m_appFile = "+appFile);
            contentIntent.putExtra(NewActivity.appFileKey, appFile );
            contentIntent.putExtra(NewActivity.launchModeKey, "remote" );
        }

        // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent with these.
        return PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/** Schedule an alarm that restarts the service in 3 seconds. */
	
	private void scheduleRestart() 
	{
	    if(DebugFlags.enabled) Log.d( "Nxt", "Service: Forcing restart...");
	    
	    // The same request code reuses one pending intent, so repeated calls replace a single
	    // alarm rather than stacking them.
	    PendingIntent pending = PendingIntent.getService(this, 0, new Intent(this, ScriptService.class), 0);
	    
	    AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	    
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());
	    calendar.add(Calendar.SECOND, 3);
	    
	    // RTC_WAKEUP fires even if the device is asleep.
	    alarmManager.set( AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
	}
	
	/** Run a command in the service script, loading the given script file first when none runs. */

	public final void executeScript( String script, String command, String callbackObject, String callbackFunction, String options )
	{
		if( !scriptEngine.running && script != null && script.length() > 0 ) scriptEngine.loadScript( script );
		scriptEngine.evaluate( command );
	}

	/** Run a script file in the service. */

	public static void runScriptFile( String fileName )
	{
		if( instance != null ) instance.scriptEngine.loadScript( fileName );
	}

	/** Extract the app's plugins for the service script. */

	public final void startPlugins()
	{
		scriptEngine.client.ioioManager.extractPlugins();
	}

	/** Take the service out of the foreground. */
	
    public final void stopForegroundMode()
    {
        stopForeground(true);
    }
	
    /** Forward a message to OnMessage().
     * 
     *  The text is base64 encoded and decoded in the WebView.
     */
    
	public final void forwardToScript( Message msg )
	{
		// Base64 keeps quotes and newlines in the text from breaking the evaluated JavaScript
		// string literal.
		String base64Encoded = Base64.encodeToString(msg.getData().getString("cmd").getBytes(), Base64.NO_WRAP);
		scriptEngine.evaluate("if(typeof OnMessage=='function') OnMessage(atob(\\\""+base64Encoded+"\\\"))");		
	}
	
    /**
     * Make service a foreground service.
     * 
     * @param title = Notification title. 
     * @param text = Notification text. 
     * @param iconLarge = (optional) full icon path. 
     * @param iconSmall = (optional) small icon path. 
     * @param priority = [high|low|min|none], anything else is the default
     * @throws Exception 
     */
    
    public final void startForegroundNotification( String title, String text, String iconLarge, String iconSmall, String priority ) throws Exception
    {
        if(DebugFlags.enabled) Log.d( "Nxt", "Service: Setting to foreground");
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		String channelName = "";
		// Notification channels exist only from Android O, and before that the builder takes no
		// channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) channelName = createChannel(notificationManager);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationBuilder = new Notification.Builder(this, channelName);
		} else {
			notificationBuilder = new Notification.Builder(this);
		}
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(text);

		if( iconLarge != null )
		{
			// A path that fails to load would make getBitmap throw out of this method.
			BitmapDrawable d = AppUtils.loadBitmapDrawable( this, iconLarge, IOIOScript.basePath );
			notificationBuilder.setLargeIcon( d.getBitmap() );
			
		}

		if( iconSmall != null )
		{
			BitmapDrawable d = AppUtils.loadBitmapDrawable( this, iconSmall, IOIOScript.basePath );
			// Bitmap small icons need API 23, and older versions keep the resource icon.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) notificationBuilder.setSmallIcon( Icon.createWithBitmap(d.getBitmap() ));
		}

        // A null priority throws here, so callers must always pass a string.
        priority = priority.toLowerCase(Locale.ROOT);
		if( priority.equals("high") ) notificationBuilder.setPriority( NotificationManager.IMPORTANCE_HIGH );
		else if( priority.equals("low") ) notificationBuilder.setPriority( NotificationManager.IMPORTANCE_LOW );
		else if( priority.equals("min") ) notificationBuilder.setPriority( NotificationManager.IMPORTANCE_MIN );
		else if( priority.equals("none") ) notificationBuilder.setPriority( NotificationManager.IMPORTANCE_NONE );
		else notificationBuilder.setPriority( NotificationManager.IMPORTANCE_DEFAULT );
		
        notificationBuilder.setContentIntent( buildContentIntent() );

        // getNotification is used here in place of build, and id 606 identifies this notification
        // to the system.
        startForeground(606, notificationBuilder.getNotification());
    }
	
    //////////////////////////////////////////////////////////////////////////////
    // Event Handlers
    //////////////////////////////////////////////////////////////////////////////
    /** Handle bind request.
     * @return the messenger so client can send us messages.
     */
    
	@Override public IBinder onBind(Intent intent) 
	{
        if(DebugFlags.enabled) Log.d( "Nxt", "Service: Binding");
		return messenger.getBinder();
	}
	
	/** Called when the device configuration changes. */
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		if(DebugFlags.enabled) Log.d( "Nxt", "Service: Configuration changed");
		super.onConfigurationChanged(newConfig);
		IOIOScript.measureScreen(this);
	}	  

	/** Called on service create */
	
	@Override public void onCreate() 
	{ 
		try {
		    if(DebugFlags.enabled) Log.d("Nxt", "Service: Creating" );
		    instance = this;
		    super.onCreate();

		    // Get screen size

	        IOIOScript.measureScreen(this);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			
			// Any package outside the main app family is treated as third-party, with logging
			// forced off before the asset flags are read.
			if( getPackageName().indexOf("com.lanrino.androidscript") == -1) {
				ChromeClient.isThirdPartyApp=true;
				DebugFlags.enabled=false;
			}
			
			// check for debug flag (read from asset file 'ops')
			
			String flags = AppUtils.readAsset( getAssets(), "ops" );
			// The "debug" asset flag can turn logging back on after the third-party default.
			if( flags!=null && flags.contains("debug")) DebugFlags.enabled=true;
			
			// create script engine and load script
			
	        scriptEngine = new ScriptEng( this, "" );	
			appName = AppUtils.getAppName(this);
			if(DebugFlags.enabled) Log.d( "Nxt", "App Name = "+appName );
			// In the editor build the script comes from the currently selected app, otherwise from
			// bundled assets.
			if (!ChromeClient.isThirdPartyApp){
				String curApp = AppUtils.loadPreference( this, "_CurApp", "", "spremote" );
				if(DebugFlags.enabled) Log.d( "Nxt", "Current App = "+curApp );
				scriptEngine.loadScript( "/sdcard/"+appName+"/"+curApp+"/Service.js" );
				// The service PID is stored so other components can find this process.
				AppUtils.setPreference( this, "_PID_Svc", "" + android.os.Process.myPid(), "spremote" );
			}
			else {
				scriptEngine.loadScript( "/assets/user/Service.js" );
			}
		}
		catch( Exception e ) { 
		    Log.e( "Nxt", "Failed to create service", e);
		}
	}
	
	/** Called on service destroy */
	
	@Override public void onDestroy() 
	{ 
		 if(DebugFlags.enabled) Log.d( "Nxt", "Service: Destroying" );

		 super.onDestroy();		 

		// If options includes 'persist', then raise an alarm to restart ourselves.
		 
	     String options = AppUtils.loadPreference( this, "_ServiceOps", "", "spremote" ).toLowerCase(Locale.ROOT);
		 // Restart is scheduled before shutdown, so it still happens if shutdown throws.
		 if( options.contains( "persist" )) scheduleRestart();

		 // Shut down the script
		 
		 scriptEngine.shutdown( true );
	}
	
	/** Called to start the service. */
	
	@Override public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if(DebugFlags.enabled) Log.d( "Nxt", "Starting service" );
        
		if( intent!=null ) {
			Bundle bun = intent.getExtras();
			
			// Handle any pending alarm
			if( bun != null) {
				
				alarmCallback = bun.getString(NewActivity.alarmCallbackKey);
				// getInt yields 0 when the extra is missing.
				alarmId = bun.getInt(NewActivity.alarmIdKey);
				// Only a dotted identifier is spliced into the executed command, so the extra
				// cannot inject other script code.
				if( alarmCallback != null && isCallbackName( alarmCallback ) ) {
					// Alarms that arrive before the script is running are dropped, not queued.
					if( scriptEngine.running ) {
					    if(DebugFlags.enabled) Log.d( "Nxt", "Service Alarm callback = "+alarmCallback+" id="+alarmId);
						// For example, callback "OnAlarm" with id 7 runs "OnAlarm(7)".
						String cmd = alarmCallback+"("+alarmId+")";
						scriptEngine.execute( cmd, true );
					}
				}
			}
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent.
		return START_STICKY;
	}
	
	/** Check that a callback is a plain (optionally dotted) function name. */
	
	private static boolean isCallbackName( String name )
	{
		if( name.length() == 0 ) return false;
		// The limit of -1 keeps trailing empty parts, so "a." and "a..b" are rejected rather than
		// accepted.
		for( String part : name.split( "\\.", -1 ) ) {
			if( part.length() == 0 || !Character.isJavaIdentifierStart( part.charAt(0) ) ) return false;
			for( int i = 0; i < part.length(); i++ ) {
				char c = part.charAt(i);
				// Ignorable characters pass isJavaIdentifierPart but are rejected here too.
				if( !Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c) ) return false;
			}
		}
		return true;
	}
	
	/** Handle task removed event. */
	
	@Override public void onTaskRemoved( Intent intent)
	{
		super.onTaskRemoved( intent );
		
		// If options includes 'persist', then raise an alarm to restart ourselves.

		String options = AppUtils.loadPreference( this, "_ServiceOps", "", "spremote" ).toLowerCase(Locale.ROOT);
		// A task swipe schedules a restart only with the persist option, matching onDestroy.
		if( options.contains( "persist" )) scheduleRestart();
	}
}
