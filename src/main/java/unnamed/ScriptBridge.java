/*
 * Bridges calls from script code, whether from a web view or a headless service engine, to
 * Android: public methods build view wrappers and helper objects, launch intents and pickers,
 * manage locks, dialogs, drawers, permissions, speech and files. Results return to script as
 * events: fireEventOn wraps a statement in _Run("...") and either hands it to the activity, posts
 * it through the handler, queues it on the headless engine or loads it as a javascript: URL. Most
 * methods read or write state on the IOIOScript activity (layouts, drawers, dialogs, result
 * callbacks keyed by request codes), so they need a non-null activity. The constructor stores
 * itself in the static instance so static helpers can reach it. Speech is two-stage: speak saves
 * its arguments and creates an engine, and onInit later speaks the saved text.
 */
package unnamed;

import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrino.droidscript.ScriptService;
import com.lanrino.ioioscript.AbsoluteLayoutIF;
import com.lanrino.ioioscript.AdViewIF;
import com.lanrino.ioioscript.ButtonIF;
import com.lanrino.ioioscript.CamView;
import com.lanrino.ioioscript.CardLayoutIF;
import com.lanrino.ioioscript.CheckBoxIF;
import com.lanrino.ioioscript.ChromeActivity;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.CodeEditIF;
import com.lanrino.ioioscript.EditTextIF;
import com.lanrino.ioioscript.FrameLayoutIF;
import com.lanrino.ioioscript.GLViewIF;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ImageGridIF;
import com.lanrino.ioioscript.ImageViewIF;
import com.lanrino.ioioscript.LinearLayoutIF;
import com.lanrino.ioioscript.ListIF;
import com.lanrino.ioioscript.LocalSockServ;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.PluginIF;
import com.lanrino.ioioscript.ScrollViewIF;
import com.lanrino.ioioscript.SeekBarIF;
import com.lanrino.ioioscript.SpinnerIF;
import com.lanrino.ioioscript.SwitchIF;
import com.lanrino.ioioscript.TabHostIF;
import com.lanrino.ioioscript.TextViewIF;
import com.lanrino.ioioscript.ToggleButtonIF;
import com.lanrino.ioioscript.TransActivity;
import com.lanrino.ioioscript.UserActivity;
import com.lanrino.ioioscript.VideoViewIF;
import com.lanrino.ioioscript.WebGLViewIF;
import com.lanrino.ioioscript.WebViewIF;
import com.turbomanage.httpclient.ParameterMap;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both speech listeners and IEvent so one object receives engine start-up, utterance
 * completion and event callbacks from created components, all of which end in the same
 * event-firing path.
 */
public final class ScriptBridge implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, IEvent {

	//Global vars
	public static String  LOG_TAG   = "Nxt";
	/**
	 * Either the activity or the service that owns this bridge; used for system services, assets
	 * and starting intents, so those calls also work when activity is null.
	 */
	public	Context		  context  	  = null;
	/**
	 * Built with no Looper argument, so it posts to the thread that constructed the bridge; the
	 * delayed wake lock release and queued main-view events run there.
	 */
	public	Handler		  handler 	  = new Handler();
	/**
	 * Only one wake lock is kept: acquireWakeLock and changeScreenTimeout release the current one
	 * before replacing or clearing it.
	 */
	public PowerManager.WakeLock		  wakeLock;
	public WifiManager.WifiLock       wifiLock;
	/**
	 * Time in milliseconds of the last toast actually shown, used by showToast to drop bursts
	 * arriving within 10 ms.
	 */
	private long			  lastToastTime = 0;
	/**
	 * With debugEnabled, log lines are also broadcast through the web client; debugLogging alone
	 * only feeds the script debug callback and the overlay.
	 */
	public 		boolean   debugEnabled = false;
	public  	boolean debugLogging = false;
	/**
	 * Set by createIdeServer, so it holds the most recently created server only.
	 */
	public  	JettyServerManager ideServer;
	private TextToSpeech tts; //Text To-Speach system

	/**
	 * Null when the bridge runs inside a service; fireEventOn, scheduleAlarm, showToast,
	 * requestPermissions and exitApp test for that case.
	 */
	public  	IOIOScript  activity = null;
	public      ChromeClient webClient = null;		
	private  	Service     service = null;
	private Toast toast;

	/**
	 * Last constructed bridge; the static fireEvent goes through it, so a newer bridge takes over
	 * all static event firing.
	 */
	public static ScriptBridge   instance    = null;
	
	/**
	 * Prefix and suffix wrap an event for loadUrl, e.g. "OnStart()" becomes
	 * javascript:_Run("OnStart()"); the headless engine gets the same text without the javascript:
	 * scheme via runPrefix.
	 */
	public  	String 	   jsCallPrefix = "javascript:_Run(\"";
	private		String 	   runPrefix = "_Run(\"";
	public  	String 	   jsCallSuffix = "\")";
   /**
    * Arguments saved by speak when a new engine must be created, read later by onInit once the
    * engine reports ready.
    */
   private     String     pendingText = "";
	/**
	 * Function name called with "()" when an utterance finishes; null or empty means no callback.
	 */
	private		String		utteranceCallback = null;
	private		String 	   ttsStream = "";
	/**
	 * Language and voice the current engine was made for; speak reuses the engine only when both
	 * match the new request.
	 */
	private		String 	   ttsLanguage = "";
	private		String		ttsVoice = "";
	private		Ringtone 	ringtone = null;

	/**
	 * Stores the hosts and publishes this object as the static instance; activity may be null for
	 * service use.
	 */
	public ScriptBridge(Context context, IOIOScript activity, Service service, ChromeClient webClient) 
	{
		this.context = context;
		this.activity = activity;
		this.service = service;
		this.webClient = webClient;
		instance = this; //Allows static methods.
	}
	
	//True when an app permission is not granted yet (getPermissionGroups lists those groups).
    private boolean lacksPermission(String perm)
	{
		// Compares against PERMISSION_GRANTED, so any other result, including a denied state,
		// counts as lacking.
		return AppUtils.checkPermission(activity, perm) != PackageManager.PERMISSION_GRANTED;
	}
	// Set the min swipe size of a drawer.
	private void setDrawerEdgeSize(float size, boolean left) {
		// Reaches the private drag helpers of DrawerLayout by reflection; the field names must
		// exist in the support library in use, otherwise the exception is only logged and the edge
		// size stays as it was.
		try {
			Field dragger = activity.drawerLayout.getClass().getDeclaredField(
					left ? "mLeftDragger" : "mRightDragger");
			dragger.setAccessible(true);
			ViewDragHelper dragHelper = (ViewDragHelper) dragger.get(activity.drawerLayout);

			Field edgeSize = dragHelper.getClass().getDeclaredField("mEdgeSize");
			edgeSize.setAccessible(true);
			int edge = edgeSize.getInt(dragHelper);
			// The new size is the pixel width from the screen edge in which a swipe starts
			// dragging the drawer; the float is truncated, e.g. 108.9 becomes 108.
			edgeSize.setInt(dragHelper, (int) size);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Failed to set drawer drag width!", e);
		}
	}
	//Execute a web service script.
	public	static  void  executeScript( String script, String command, String CBObj, String CBFunc, String options  ) throws Exception 
	{
		// Needs ScriptService.instance to be set; the script runs in the service and reports back
		// through the given callback object and function names.
		ScriptService.instance.executeScript( script, command, CBObj, CBFunc, options );
	}

	public static void fireEvent(String ev, boolean showLoad) {
		// Targets the main web view of the static ChromeClient instance and passes false for the
		// loading flag.
		instance.fireEventOn(ev, false, ChromeClient.instance.mainWebView);
	}

	private void fireEventOn(String ev, boolean showLoad, WebView initView) {

		//If main Activity running then fire event
		if (activity != null)
			activity.fireBoolEventOnView(ev, showLoad, initView);
		else { //Otherwise, run it in the main web view if the page is loaded.
			try {
				if (DebugFlags.enabled) Log.d(LOG_TAG, "Firing service event: " + ev);

				// The loading case is posted as a task on the handler instead of running inline,
				// so it runs on the handler thread after the current work.
				if (showLoad) {
					//Post the event to the handler.
					MainViewEventTask fireTask = new MainViewEventTask(this, ev);
					handler.post(fireTask);
				} else if (webClient.mainWebView == null) { //Headless engine (service script).
					// Without a main web view the event goes to the headless engine's message
					// queue with zero delay; before the script has loaded the event is dropped.
					if (webClient.scriptLoaded) webClient.scheduleMessage(runPrefix + ev + jsCallSuffix, 0);
				} else {
					// Also drops events until the script reports loaded, since _Run would not
					// exist in the page yet.
					if (webClient.scriptLoaded)
						webClient.mainWebView.loadUrl(jsCallPrefix + ev + jsCallSuffix);
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "FireEvent failed!", e);
			}
		}
	}

	private void fireEventById(String event, boolean showLoad, String objectId) {
		// The object id must be registered in ChromeClient.objectRegistry and wrap a WebViewIF;
		// the cast fails otherwise.
		LayoutInflaterCompatHC lif = (LayoutInflaterCompatHC)ChromeClient.objectRegistry.get(objectId);
		WebViewIF wi = (WebViewIF)lif.object;
		fireEventOn(event, showLoad, wi);
	}

	
	/**
	 * Builds the intent used by startActivityIntent and sendBroadcastIntent; each argument left
	 * null is simply not applied.
	 */
	private static Intent buildIntent(String packageName, String className, 
			String action, String category, String data, String type, String extras) throws JSONException {
	
		//If className & packageName are provided assume target activity, else use package.
		Intent intent = new Intent();
		// Both names give an explicit component; a package alone only restricts resolution to that
		// package.
		if( packageName != null && className != null )
			intent.setComponent( new ComponentName( packageName, className ) );
		else if( packageName != null )
			intent.setPackage( packageName );
	
		//Set data or type (if either supplied).
		if( data != null ) intent.setData( Uri.parse(data) );
		// setDataAndType is used with the current data because Intent.setType on its own clears
		// any data set above.
		if( type != null ) intent.setDataAndType( intent.getData(), type );
		
	
		//Add other intent properties.
		if( action != null ) intent.setAction( action );
		if( category != null ) intent.addCategory( category );
	
		//Parse extra paramaters (JSON array of name,type,value objects)
		if( extras != null )
		{
			// Extras arrive as JSON, e.g. [{"name":"count","type":"Int","value":"5"}] adds an int
			// extra count=5; a missing name, type or value key throws JSONException to the caller.
			JSONArray params = new JSONArray( extras  );
			for( int i=0; i<params.length(); i++ )
			{
				JSONObject  p = params.getJSONObject(i);
				String name =  p.getString("name");
				String extraType = p.getString("type");
				String value = p.getString("value"); 
			
				// Type names are matched in lower case, so "Int" and "INT" both pick the int
				// branch; an unknown type adds nothing.
				extraType = extraType.toLowerCase(Locale.ROOT);
	
				if (DebugFlags.enabled) Log.d(LOG_TAG, "Adding extra: " + name + " " + extraType + " " + value); 
	
				if( extraType.equals("string") ) {
					intent.putExtra( name, value);		
				} else if( extraType.equals("float") ) {
					intent.putExtra( name, AppUtils.parseFloat(value));
				} else if( extraType.equals("int") ) {
					intent.putExtra( name, AppUtils.parseInt(value));
				} else if( extraType.equals("long") ) {
					intent.putExtra( name, AppUtils.parseLongValue(value));
				} else if( extraType.equals("bool") ) {
					intent.putExtra( name, AppUtils.parseBoolValue(value));
				} else if( extraType.equals("list") ) {
					// A list value is split on commas into a String array, e.g. "a,b,c" gives
					// three entries with no trimming.
					intent.putExtra( name, value.split(","));
				} else if( extraType.equals("file") ) {
					intent.putExtra( name, Uri.parse("file://" + value));
				} else if( extraType.equals("keydown") ) {
					// Key events carry the parsed key code; keydown and keyup differ only in the
					// action.
					intent.putExtra( name, new KeyEvent(KeyEvent.ACTION_DOWN, AppUtils.parseInt(value)));
				} else if( extraType.equals("keyup") ) {
					intent.putExtra( name, new KeyEvent(KeyEvent.ACTION_UP, AppUtils.parseInt(value)));
				}
			}
		}
		
		return intent;
	}
	
	
	//Sleep for the given number of seconds.
	public static void sleepSeconds( float secs ) 
	{
		try
		{
		    // Seconds become whole milliseconds, e.g. 0.1 gives 100 ms and 0.0004 gives 0; an
		    // interrupt is logged, not rethrown.
		    Thread.sleep((int) (secs*1000) );
		}
		catch(Exception e) { Log.e(LOG_TAG,"Wait failed!",e); }
	}
	
	//Post the wake lock release after 7 seconds (the delay argument is not used).
	private void	scheduleWakeLockRelease( int delay ) {
		WakeLockReleaser releaseTask = new WakeLockReleaser(this);
		handler.postDelayed(releaseTask, 7000);
	}
	
	//Return true if blue tooth is enabled. 
	public static boolean isBluetoothEnabled() 
	{ 
		// getDefaultAdapter returns null on devices without Bluetooth, in which case this call
		// throws.
		return BluetoothAdapter.getDefaultAdapter().isEnabled(); 
	}

	//Send a message from the service script to its clients.
	public static void sendMessage( String msg ) { ScriptService.sendMessage( msg ); }

	public 	static	 void	 runScriptFile( String fileName  ) {
		ScriptService.runScriptFile(fileName);
	}
	
	//Get an environment variable.
	public static	String  getEnvironmentValue( String name ) 
	{
		return java.lang.System.getenv(name);
	}

	//Get a permission group from a permission string.
    public static String permissionToGroup( String p )
    {
    	// Maps one permission string to the group name that getPermissionGroups reports; any
    	// permission not listed gives null.
    	return( p.equals("android.permission.WRITE_EXTERNAL_STORAGE") ? "Storage" :
    			p.equals("android.permission.CAMERA") ? "Camera" : 
    			p.equals("android.permission.SEND_SMS") ? "SMS" : 
    			p.equals("android.permission.RECEIVE_SMS") ? "SMS" : 
				p.equals("android.permission.ACCESS_FINE_LOCATION") ? "Location" :
				p.equals("android.permission.READ_CONTACTS") ? "Contacts" :
				p.equals("android.permission.RECORD_AUDIO") ? "Record" :
				p.equals("android.permission.BODY_SENSORS") ? "Body" :
				p.equals("android.permission.CALL_PHONE") ? "Phone" :
				p.equals("android.permission.READ_PHONE_STATE") ? "Phone" :
				p.equals("android.permission.MODIFY_PHONE_STATE") ? "Phone" :
				p.equals("android.permission.ACCESS_COARSE_LOCATION") ? "Phone" :
				p.equals("android.permission.GET_ACCOUNTS") ? "Accounts" :
				p.equals("android.permission.READ_CALENDAR") ? "Calendar" : 
				p.equals("android.permission.WRITE_CALENDAR") ? "Calendar" : null );
    }
     
   //Start plugins through the script service.
	public static  void startPlugins()
	{
		ScriptService.instance.startPlugins();
	}

	//Build a name from the file name (without path) and a clock value.
	public static  String makeUniqueName( String fileName )
	{
		// Drops any folder part, e.g. "/sdcard/App/data.txt" becomes "data.txt".
		fileName = fileName.substring(fileName.lastIndexOf("/")+1);
		// The clock seed is the bare name's length times twelve, 96 for "data.txt"; the result is
		// appended in hex and then in decimal, so an r of 255 would give "data.txtff255".
		// saveEncrypted and replaceAndSave use this as their key.
		int r = IOIOScript.GetClock( fileName.length()*12 ); 
		String r2 = Integer.toString(r,16); 
		return fileName + r2 + r;
	}


	public final Object createDrawerLayout() {
		return new MediaQuery(context, this);
	}

	public final void setDrawerLocked(String name) {
		//Mode 0: unlocked.
		if (name.toLowerCase(Locale.ROOT).contains("right"))
			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, activity.rightDrawer);
		else
			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, activity.leftDrawer);
	}

	public final Object createServiceBinder() {
		return new PlayStoreBilling(context, this);
	}

	public final String getDrawerState(String name) {
		String ret;
		// Open means fully open; Sliding means partly visible while dragging or animating;
		// otherwise Closed.
		if (name.toLowerCase(Locale.ROOT).contains("right"))
		{
			if (activity.drawerLayout.isDrawerOpen(activity.rightDrawer))
				ret = "Open";
			else if (activity.drawerLayout.isDrawerVisible(activity.rightDrawer))
				ret = "Sliding";
			else
				ret = "Closed";
		}
		else
		{
			if (activity.drawerLayout.isDrawerOpen(activity.leftDrawer))
				ret = "Open";
			else if (activity.drawerLayout.isDrawerVisible(activity.leftDrawer))
				ret = "Sliding";
			else
				ret = "Closed";
		}
		return ret;
	}

	public final Object createSmsSender() {
		return new SmsSender(context, this);
	}

	public final Object createContentHelper(String packageName) {
		return new ElementHandler(context, packageName);
	}

	public final Object createSynthClient(String options) {
		return new SynthClient(context, this, options);
	}

	public final Object createLegacyHelper(String options) {
		if( options == null ) options = "";
		// Build.VERSION.SDK is the API level as a string; below API 5 no helper is created and
		// null is returned.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) return new OverlayViews(context, options);
		else return null;
	}

	public final Object createNetTransport(String app) {
		return new NetTransport(context, this, app);
	}

	public final Object createBluetoothHandler(String options) {
		return new BluetoothHandler(context, this, options);
	}

	public final void discoverBtDevices(String filter, String onFound, String onComplete) { BluetoothHandler.startDiscovery(context, this, filter, onFound, onComplete); }
	public final void pairBtDevice(String address, String callback) { BluetoothHandler.pairDevice(context, this, address, callback); }
	public final void unpairBtDevice(String address, String callback) { BluetoothHandler.unpairDevice(context, this, address, callback); }

	//Show the device picker; the choice comes back to deviceCallback (IOIOScript.onActivityResult, request 1).
	public final void selectBtDevice(String filter, String callback) {
		// The callback is stored on the activity before launch, since the result arrives later on
		// the activity, not here.
		activity.deviceCallback = callback;
		activity.startActivityForResult(new Intent(context, com.lanrino.ioioscript.DeviceListActivity.class).putExtra(com.lanrino.ioioscript.DeviceListActivity.EXTRA_ADDRESS_FILTER, filter), 1);
	}
	
	public final Object createExtraHelper(String options) {
		return new ZipTool( this );
	}

	public final Object createNotificationHelper(String options) {
		return new NotificationHelper(context, this, activity, options);
	}

	public final Object createDownloadManager(String appDir) {
		return new DownloadManager(context, this, appDir);
	}

	public final Object createSonyHelper(String type) {
		// The type is compared case-insensitively with one literal; every other value creates the
		// watch service client using the activity's device mode.
		if( type.compareToIgnoreCase("sony")==0 ) return new SonySmartWatchClient( context, this );
		else return new WatchServiceClient( context, activity, activity.deviceMode );
	}

	public final Object createCryptoHelper( String secret ) {
		return new CryptoHelper( this, secret );
	}

	public final Object createBinaryFile( String fileName, String mode ) throws Exception { return new BinaryFile( context, this, fileName, mode ); }
	public final Object createWallpaperHelper( String options ) { return new WallpaperHelper( context, this, options ); }
	public final Object createTelephonyEvents( String events, String options ) { return new TelephonyEvents( context, this, events, options ); }
	public final Object createJsonStore( String key ) { return new JsonStore( context, this, key ); }
	public final Object createWifiHelper() { return new WifiHelper(); }
	//The WiFi IDE server (port 8088): ChromeClient sends the app log to it.
	public final Object createIdeServer( int port ) { return ideServer = new JettyServerManager( context, port ); }

	public final Object createSpeechInput(String options) {
		return new SpeechInput(context, this, options);
	}

	public final Object createConsoleHelper(String lang) {
		return new ConsoleHelper(context, this, lang, "");
	}

	public final Object createTextFieldHelper(String txtId) {
		return new TextFieldHelper( context, this, txtId );
	}

	@Override
	public final void OnDebug(String msg) {
		// Goes through the normal path, so the text is formatted as a call and only logged when
		// debugging or logging is on.
		logDebug(new String[]{msg}, false);
	}

	@Override
	public final void OnError(String msg) {
		// Marked internal and always logged, so warnings reach the debug outputs even with
		// debugging off.
		logDebugInternal(new String[]{"WARNING: " + msg}, true, true, 0, true);
	}

	@Override
	public final void OnEvent(String callback) {
		fireEventByName(callback);
	}

	@Override
	public final void OnEvent(String callback, String param1, String param2) {
		// Routed through callScriptFunction, which builds a _Call statement from the two
		// parameters.
		callScriptFunction(callback, param1, param2);
	}

	@Override
	public final void OnEvent(String callback, boolean showLoad) {
		fireEventOnDefault(callback, showLoad);
	}

	@Override
	public final void OnEvent(String event, boolean showLoad, String objectId) {
		fireEventById(event, showLoad, objectId);
	}

	@Override
	public final void OnEventFast(String ev) {
	}


	public final float getSensorValue(int index, String opts) {
		float ret=0;
		// The index is a position in inputDevices, not a device key; keyAt converts it. An index
		// past the end yields 0.
		if (index < activity.inputDevices.size())
		{
			int key = activity.inputDevices.keyAt(index);
			GamepadInputState sens = (GamepadInputState)activity.inputDevices.get(key);
			ret=sens.getInputValue(opts);
		}
		return ret;
	}

	public final Object createCodeEdit(float width, float height, String options) {
		CodeEditIF cei = new CodeEditIF(context, options);
		activity.applySize(cei, width, height, "");
		return cei;
	}


	public final Object createWebView(float width, float height, String options, int initialScale) {
		WebViewIF webView = new WebViewIF(context, options, initialScale);
		// Sizes are screen fractions; -1 in either keeps default layout params, e.g. width 0.5 on
		// a 1080-pixel screen gives 540 px.
		if (width > -1 && height > -1)
		{
			webView.setLayoutParams(new LinearLayout.LayoutParams((int) (IOIOScript.screenWidth * width), (int) (IOIOScript.screenHeight * height)));
		}
		return webView;
	}


	public final Object createUsbHelper(int vid, int pid, int baud, int dataBits, int parity) throws IOException
	{

		UsbHelper usbh;

		usbh = new UsbHelper(context, this, vid, pid, baud, dataBits, parity );
		return usbh;

	}
	
	
	public final Object createImageGrid(String list, float width, float height, int cols, int rows, int color, String options) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

			// Without "px" the sizes are screen fractions scaled to pixels first; -1 then becomes
			// -1080 on a 1080 screen, which still fails the > -1 test, so
			// MATCH_PARENT/WRAP_CONTENT remain.
			if( options.indexOf("px") == -1 ) { width *= IOIOScript.screenWidth; height *= IOIOScript.screenHeight; }

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (width > -1) lp.width = (int) width;
			if (height > -1) lp.height = (int) height;

			ImageGridIF ig = new ImageGridIF(context, list, width, height, cols, rows, color, options);
			ig.setLayoutParams(lp);
			return ig;
	}
	

	
	public final Object createTextView(String text, float width, float height, String options) {

		TextViewIF tv = new TextViewIF(context, text, options);
		activity.applySize(tv, width, height, "");
		return tv;
	}

	public final Object createImageView( String file, float width, float height, String options, int fixedWidth, int fixedHeight ) throws Exception {
		return new ImageViewIF( context, activity, file, width, height, options, fixedWidth, fixedHeight );
	}

	public final Object createList(String list, float width, float height, String options, String delim) {
		ListIF listIF = new ListIF(context, list, options, delim);

		// Same scaling as the image grid: fractions unless "px" is in options, and negative sizes
		// keep the match-parent width and wrap-content height.
		if( options.indexOf("px") == -1 ) { width *= IOIOScript.screenWidth; height *= IOIOScript.screenHeight; }

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (width > -1) lp.width = (int) width;
		if (height > -1) lp.height = (int) height;
		listIF.setLayoutParams(lp);
		return listIF;
	}

	public final Object createAdView( String pubID, String type, float ad_width, float ad_height, String size ) throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		AdViewIF av = new AdViewIF( context, pubID, type, ad_width, ad_height, size );
		return av;
	}


	public final Object createAppDialog(String title, String list, String options, DialogSettings ds) throws Exception {
		ListDialog appDialog = new ListDialog(context, title, list, ds, options);
		// The "shownow" option shows the dialog at once; otherwise the caller shows it later.
		if (options.toLowerCase(Locale.ROOT).contains("shownow")) appDialog.showNow();
		return appDialog;
	}

	//List folder.
	public final  String  listFiles( String folder, String extn, int maxItems, String options  ) {
		// Options are substring flags, so "files" and "folders" can both be set; listFolder's
		// output is joined with commas and wrapped in brackets.
		options = options.toLowerCase(Locale.ROOT);
		boolean alphaSort = options.indexOf("alphasort") >= 0;
		boolean fullPath = options.indexOf("fullpath") >= 0;
		boolean regex = options.indexOf("regex") >= 0;
		boolean filesOnly = options.indexOf("files") >= 0;
		boolean foldersOnly = options.indexOf("folders") >= 0;

	    return "[" + AppUtils.listFolder(context.getAssets(), folder, extn, ",", Boolean.TRUE, maxItems, IOIOScript.basePath, alphaSort, fullPath, regex, filesOnly, foldersOnly) + "]";
	}


	//Extract plugins app resource to the private Plugins folder.
	public final  void extractPlugins()
	{
		// The blocking dialog is shown before the synchronous extraction and dismissed right after
		// it, so touch is blocked while files are copied.
		showDialog("","",ChromeClient.defaultTheme);
		String pluginDir = context.getDir("Plugins", android.content.Context.MODE_PRIVATE).getAbsolutePath();
		AppUtils.extractAssetFolder( context.getAssets(), "plugins", pluginDir, true, false, "", ChromeClient.useDoEvents? "doevents" : "");

		dismissDialogs();
	}

	//Set value of screen brightness (usually 0.0-1.0).
	public final  void setScreenBrightness( float level )
	{
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

		// The value overrides only this window; a negative value, which the platform uses for "no
		// override", returns to the system setting.
		lp.screenBrightness = level;
		activity.getWindow().setAttributes(lp);
	}

	//Kill a process.
	public final void killProcess(int pid) {
		try {
			// A pid of 0 skips the kill and only runs the wait loop once.
			if (pid != 0) {
				if (DebugFlags.enabled) Log.d(LOG_TAG, "Killing process: " + pid);
				android.os.Process.killProcess(pid);
			}

			ActivityManager aMgr = ((ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE));
			//Loop with delay until killed.
			boolean exists = true;
			// Polls every millisecond until the pid no longer appears among running processes; a
			// null process list leaves exists true, so polling continues.
			while (exists) {
				Thread.sleep(1);
				List<ActivityManager.RunningAppProcessInfo> procInfos = aMgr.getRunningAppProcesses();
				if (procInfos != null) {
					exists = false;
					for (int i = 0; i < procInfos.size(); i++) {
						if (procInfos.get(i).pid == pid) {
							exists = true;
						}
					}
				}
			}

		} catch (Exception e) {
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Failed to kill process");
		}

	}

	//Add a view to the main layout.
	public final void addToMainLayout(ViewGroup vg) {
		IOIOScript.addViewAt(activity.mainLayout, vg, -1);
	}

	public final void addToMainLayoutNamed(ViewGroup vg, String name) {
		// The name argument is not used; the view is appended like addToMainLayout.
		IOIOScript.addViewAt(activity.mainLayout, vg, -1);
	}

	//Add view to drawer
	public final void addToDrawer(ViewGroup vg, String position, String side, float width, float swipeGutter) {

		// The width fraction is stored on the activity before the drawer is sized.
		activity.drawerWidthRatio = width;

		//Add layout to correct drawer.
		if (side.toLowerCase(Locale.ROOT).contains("right")) {
			IOIOScript.addViewAt(activity.rightDrawer, vg, -1);

			// Adding content unlocks that drawer so it can be swiped open; removeDrawerChild locks
			// it again.
			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, activity.rightDrawer);
			if (width > -1)
				activity.applySize(activity.rightDrawer, width, 1.0f, "");
			// The gutter is a fraction of screen width, e.g. 0.1 on a 1080-pixel screen sets a
			// 108-pixel swipe edge; 0 or less leaves the default edge.
			if (swipeGutter > 0)
				setDrawerEdgeSize((int)(swipeGutter * IOIOScript.screenWidth), false);
		}
		else {
			IOIOScript.addViewAt(activity.leftDrawer, vg, -1);

			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, activity.leftDrawer);
			if (width > -1)
				activity.applySize(activity.leftDrawer, width, 1.0f, "");
			if (swipeGutter > 0)
				setDrawerEdgeSize((int)(swipeGutter * IOIOScript.screenWidth), true);
		}
	}





	//Fire an event on the default web view.
	public final void fireEventByName( String event ) {
		fireEventOnDefault(event, false);
	}

	public final void speak( String txt, float pitch, float rate, String callback, String streamType, String language, String voice )
	{	
		if (language == null) language = "";
		if (voice == null) voice = "";

		//If TTS engine exists, and language & voice are the same as last time, use old engine.
		if (tts != null && this.ttsLanguage.equals(language) && this.ttsVoice.equals(voice)) {
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Doing Text-To-Speech...");
			this.utteranceCallback = callback;
			tts.setPitch(pitch);
			tts.setSpeechRate(rate);
			tts.setOnUtteranceCompletedListener(this);
			HashMap<String, String> params = new HashMap<String, String>();
			// The stream name is parsed to an audio stream constant, defaulting to the system
			// stream; the fixed utterance id "done" makes the completion listener fire for this
			// text.
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AppUtils.parseStreamType(streamType, AudioManager.STREAM_SYSTEM)));
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
			// QUEUE_FLUSH drops any text still being spoken.
			tts.speak(txt, TextToSpeech.QUEUE_FLUSH, params);
		} else {
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Checking for Text-To-Speech engine...");
			new Intent().setAction("android.speech.tts.engine.CHECK_TTS_DATA");
	
			//Save args.
            this.pendingText = txt;
			this.utteranceCallback = callback;
			this.ttsStream = streamType;
			this.ttsLanguage = language;
			this.ttsVoice = voice;
	
			//Create the text to speech engine (speaks in onInit).
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Creating Text-To-Speech engine");
			// An empty voice uses the default engine; otherwise the voice string is passed as the
			// engine package name.
			if (voice.length()==0) tts = new TextToSpeech(this.context, this);
			else tts = new TextToSpeech(this.context, this, voice);
			tts.setPitch(pitch);
			tts.setSpeechRate(rate);
			tts.setOnUtteranceCompletedListener(this);
		}
	}
	
	public final void showProgressDialog( String msg, float progress, String options ) {

		//Get default theme if required.
		if (ChromeClient.defaultTheme.theme != null) options += ","+ChromeClient.defaultTheme.theme;
		
		boolean trad = options.toLowerCase(Locale.ROOT).contains("light");
		
		//Show progress dialog.
		if( activity.progressDialog != null ) activity.progressDialog.dismiss();
		// Any previous progress dialog was dismissed first, so only one stays on screen.
		if( trad ) activity.progressDialog = new ProgressDialog( activity, ProgressDialog.THEME_HOLO_LIGHT );
		else activity.progressDialog = new ProgressDialog( activity );
		
		// Starts indeterminate; setProgressValue switches it to a determinate 0-100 bar, so the
		// setProgress call here has no visible effect until then.
		activity.progressDialog.setIndeterminate( true );
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setMessage(msg);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.setOwnerActivity(activity);			
		activity.progressDialog.show();
		activity.progressDialog.setProgress((int)progress);
	}
	
	public final void scheduleAlarm( String op, int id, String msg, long delay, long interval, String options ) {
		// Op words are tested in order set, repeat, cancel; the first found wins.
		String lowerOp = op.toLowerCase(Locale.ROOT);
		options = options.toLowerCase(Locale.ROOT);
		Calendar cal = Calendar.getInstance();
		if (DebugFlags.enabled) Log.d(LOG_TAG, "cal.getTimeInMillis => " + cal.getTimeInMillis());
		Intent intent = new Intent();
		// The receiver is named explicitly, so the broadcast stays inside this package.
		intent.setClassName( context.getPackageName(), "com.lanrino.ioioscript.AlarmReceiver" );
		intent.putExtra( NewActivity.EXTRA_MESSAGE, msg );
		intent.putExtra( NewActivity.EXTRA_ID, id );
		intent.putExtra( NewActivity.EXTRA_MODE, "app" );
		// From an activity, standalone apps also pass their script path and options so the
		// receiver can relaunch that script.
		if (this.activity!=null) {
			if (this.activity.standAlone) {
				intent.putExtra( NewActivity.EXTRA_FILE, this.activity.scriptPath );
				intent.putExtra( NewActivity.EXTRA_OPTIONS, this.activity.appOptions );
			}
		} else {
			// Without an activity, "app" chooses app mode with the current file from preferences,
			// or a null file for a third-party app; anything else switches the mode to service.
			if (options.contains("app")) {
				//from ScriptService
				if (!ChromeClient.isThirdPartyApp) {
					String curFile = AppUtils.loadPreference(context, "_CurFile", "", "spremote");
					intent.putExtra( NewActivity.EXTRA_FILE, curFile );
				} else {
					intent.putExtra( NewActivity.EXTRA_FILE, (String) null);
				}
			} else {
				intent.putExtra(NewActivity.EXTRA_MODE, "service");
			}
		}
		if (DebugFlags.enabled) Log.d(LOG_TAG, "Setting alarm for " + delay + " ms UTC");
		// The id is the request code and FLAG_UPDATE_CURRENT is set, so setting the same id again
		// replaces the earlier alarm's extras and cancel with that id matches it.
		PendingIntent pintent = PendingIntent.getBroadcast( context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if( lowerOp.indexOf("set")>=0 ) {
			// delay is an absolute wall-clock time in ms for RTC_WAKEUP, not an offset;
			// "exactidle" is checked before "exact" because it contains that word.
			if (options.contains("exactidle"))
				alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
						delay,
						pintent);
			else if (options.contains("exact"))
				alarm.setExact(AlarmManager.RTC_WAKEUP,
							delay,
							pintent);
			else alarm.set( AlarmManager.RTC_WAKEUP, delay, pintent );
		} else if( lowerOp.indexOf("repeat")>=0 ) alarm.setRepeating( AlarmManager.RTC_WAKEUP, delay, interval, pintent );
		else if( lowerOp.indexOf("cancel")>=0 ) alarm.cancel( pintent );
	}
	
	public final void pickAccount( String callback, WebView webView  ) {	
    	activity.loginCallback = callback;
		activity.callbackWebView = webView;		
		String[] accountTypes = new String[] {"com.google", "com.google.android.legacyimap"};
	    // Shows the system account chooser limited to the two listed account types; the result
	    // comes back to the activity under request code 71 with the stored callback and view.
	    Intent intent = AccountManager.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
		activity.startActivityForResult(intent, 71);			
	}

	public final void extractAssets(String srcDir, String destDir) {
		try {
			extractAssetsTo( srcDir, destDir, true, "");
		} catch(Exception e) { Log.e( LOG_TAG, "Could not extract assests "+e.getMessage() ); }
	}

	/**
	 * Pick an image from the gallery.
	 */
	public final void pickImage( String imageDir, String callback, WebView webView ) {
		// An empty or null folder selects internal storage; any value containing "internal" does
		// too, every other value picks external media.
		if( imageDir == null || imageDir.length()==0 ) imageDir = "internal";
		imageDir = imageDir.toLowerCase(Locale.ROOT);
				
    	//Pick a photo from the gallery.
    	activity.fileBrowseCallback = callback;
		activity.callbackWebView = webView;
 
		Intent intent;
		if( imageDir.contains("internal") ) intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		else intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 78 is shared with pickFile, so both report through fileBrowseCallback.
		activity.startActivityForResult(intent, 78);
	}

	public final void callScriptFunction(String func, String arg1, String arg2) 
	{
		// Arguments are inserted as raw script text, e.g. func "OnTouch", arg1 "obj", arg2 "1,2"
		// gives _Call('OnTouch',obj,[1,2]), which is then wrapped in _Run.
		String cmd = "_Call('"+func+"',"+arg1+",["+arg2+"])";
		fireEventByName(cmd);
	}
	
	//Pass an action on to the activity.
	public final void postActionToActivity( String action, String extras, String messages, int progressTime )
	{
		activity.postJsAction(action, extras, messages, progressTime);
	}

	//Save a picture to the android gallery.
	public final void saveImage( String fileName, String picture, String title, String desc ) throws Exception
	{
		String path = IOIOScript.basePath;
	    // The picture path is resolved against basePath by the bitmap loader before it is written
	    // to the gallery.
	    Bitmap bmp = AppUtils.loadBitmapDrawable(context, picture, path ).getBitmap();
	    AppUtils.saveToGallery(context, fileName, bmp, title, desc);
	}

	public final void pickFile( String title, String type, String callback, String startDir, WebView webView )
	{
		// An empty type accepts any MIME type.
		if( type==null || type.length()==0 ) type = "*/*";
    	//Pick a file from any folder.
    	activity.fileBrowseCallback = callback;
		activity.callbackWebView = webView;
			
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // With a start location the URI is set together with the type, since setType alone would
        // clear data.
        if( startDir == null ) intent.setType(type);
        else intent.setDataAndType( Uri.parse(startDir), type );
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
  	    activity.startActivityForResult( Intent.createChooser(intent, title), 78);
	}

	//Send a broadcast intent.
	public final void sendBroadcastIntent(String action, String category, String data, String type, String extras, String options) throws JSONException {
		Intent intent = buildIntent( null, null, action, category, data, type, extras);
		
		  //Send broadcast intent
          if( options != null ) options = options.toLowerCase(Locale.ROOT);
          // Null options or options without "ordered" send a normal broadcast; "ordered" delivers
          // to receivers one at a time.
          if( options==null || options.contains("ordered")==false ) context.sendBroadcast(intent);
          else context.sendOrderedBroadcast(intent, null);
	}

	public final void httpRequest(String requestType, String address, String url, String data, String headers, String cbFunc, String options)
	throws Exception {

		AndroidHttpClient httpClient = new AndroidHttpClient( address );
		ParameterMap params = null;
		// For "json" requests no parameter map is built and data is sent as the raw body.
		if( requestType.equals("json")==false ) {
			params = httpClient.newParams();

			//Parse data string e.g key1=value1|key2=value2 (or key~value pairs).
			if (data != null && data.length() > 0) {
                // Data is pipe-separated pairs, e.g. "a=1|b~2" adds a=1 and b=2; each pair uses
                // "~" if it contains one, else "="; a pair with neither separator throws
                // ArrayIndexOutOfBoundsException.
                String[] attribs = data.split("\\|");

                //Loop for each key/value pair.
                for (int n = 0; n < attribs.length; n++) {
                    String[] kv = attribs[n].split(attribs[n].contains("~") ? "~" : "=");
                    params.add(kv[0], kv[1]);
                }
            }
		}

		//Parse headers string e.g key1=value1|key2=value2
		if( headers != null && headers.length()>0 ) {
			// Headers use the same pair format as the data string.
			String[] attribs = headers.split("\\|");
			
			//Loop for each key/value pair.
			for( int n=0; n<attribs.length; n++ ) {
				String[] kv = attribs[n].split(attribs[n].contains("~")?"~":"=");			
				httpClient.addHeader(kv[0], kv[1]);
			}
		}
		
		//Create callback to be called when HTTP request finishes.
		httpClient.setMaxRetries(5);
		// The callback receives the response and calls the script function cbFunc; options are
		// passed to it unchanged.
		JsCallback callback = new JsCallback(this,cbFunc,options);

		//Start HTTP request.
		String type = requestType.toLowerCase(Locale.ROOT);
		// Type match is case-insensitive; put sends the form-encoded parameters as the body, json
		// sends data's bytes in the platform default charset.
		if( type.equals("get") ) httpClient.get( url, params, callback );
		else if( type.equals("post") ) httpClient.post( url, params, callback );
		else if( type.equals("json") ) httpClient.post( url, "application/json;charset=UTF-8", data.getBytes(), callback);
		else if( type.equals("put") ) httpClient.put( url, "application/x-www-form-urlencoded;charset=UTF-8", params.urlEncodedBytes(), callback );
        else if( type.equals("delete") ) httpClient.delete( url, params, callback );
        else if( type.equals("head") ) httpClient.head( url, params, callback );
        else throw new Exception("Unknown HTTP request type");
	}
	
	public final void startActivityIntent(String packageName, String className, 
			String action, String category, String data, String type, String extras, String options, String cbFunc) throws JSONException {		
		// Extras and data are built first; a JSONException from malformed extras stops the launch.
		Intent intent = buildIntent( packageName, className, action, category, data, type, extras);
	
       	if( options != null ) options = options.toLowerCase(Locale.ROOT);
	    else options = "";
	    // A start from service context needs FLAG_ACTIVITY_NEW_TASK because there is no activity
	    // task to join.
	    if( options.indexOf("newtask") >= 0 || ChromeClient.inService ) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // With "result" the activity starts it under request code 66 and keeps cbFunc to report
	    // the outcome.
	    if( options.indexOf("result") >= 0 ) {
	    	activity.resultCallback = cbFunc;
	    	activity.startActivityForResult(intent, 66);
	    } else context.startActivity(intent);
	}

	public final void showDialog( String message, String opts, DialogSettings settings ) {
		// "undefined" is the text a missing script argument arrives as, so it is shown as an empty
		// message.
		if (message.equals("undefined")) message = "";
		if(settings == null) settings = ChromeClient.defaultTheme;

		activity.dialogMessage = message;
		if( activity.loadingDialog != null ) activity.loadingDialog.dismiss();

		// Unless "nonmodal" is given, touch input is blocked until dismissDialogs clears the flag.
		if (opts.toLowerCase(Locale.ROOT).contains("nonmodal")==false) IOIOScript.blockTouch = true;

		activity.loadingDialog = LoadingDialog.create( activity, "", message, false, null, opts, settings );
	}
	
	public final void extractAssetsTo(String srcDir, String destDir, boolean overwrite, String options) throws IOException {

        options = options.toLowerCase(Locale.ROOT);
        // Third-party app builds read from a "user/" asset folder; standalone apps with a relative
        // path copy from the project folder on external storage; others read assets with "/Sys/"
        // removed.
        boolean isStub = ChromeClient.isThirdPartyApp;
        if( isStub ) {
            srcDir = "user/" + srcDir;
            AppUtils.extractAssetFolder( context.getAssets(), srcDir, destDir, overwrite,false, "", options);
        }
        else if (activity.standAlone && srcDir.startsWith("/") == false) {
            // For example, appName "App" and current app "Demo" read from /sdcard/App/Demo/ plus
            // srcDir.
            String prjFolder = "/sdcard/" + IOIOScript.appName + "/" + webClient.currentAppName + "/";
            AppUtils.copyFolder(prjFolder + srcDir, destDir, overwrite, null, "");
        }
        else {
            srcDir = srcDir.replace("/Sys/", "");
            AppUtils.extractAssetFolder(context.getAssets(), srcDir, destDir, overwrite,false, "", options);
        }
		
	}

	public final void setLogOverlayVisible(boolean vis) {
		// The overlay is created on first use so later calls only toggle its visibility.
		if (activity.logOverlay == null) activity.showDebugOverlay();
		String show = "hide";
		if( vis ) show = "show";
		IOIOScript.setVisibilityMode( activity.logOverlay, show );
	}
	
	public final void logDebug(String[] msg, boolean onlyMsg) {
		logDebugInternal(msg, onlyMsg, false, 0, false);
	}

	public final void logDebugPlain(String[] msg, boolean onlyMsg, boolean alwaysLog) {
		// Always formats as a call and marks it internal, which omits the closing " )".
		logDebugInternal(msg, false, true, 0, false);
	}

	public final void logDebugInternal( String[] msg, boolean onlyMsg, boolean internal, int st, boolean alwaysLog )
	{
		// Nothing is formatted unless logging, debugging or alwaysLog is on.
		if (debugLogging || debugEnabled || alwaysLog) {
	
			//Get call as js statement.
			String jsMsg = "";
			if( onlyMsg == false )
			{
				// Starting at index st, the first part gets a space after "(" and is cut to 96
				// chars; others are cut to 32 chars and "undefined" is removed. For
				// {"app.Show(Hi","undefined","x"} the result is "app.Show( Hi, x )": the comma
				// only starts from the third part.
				for( int i=st; i<msg.length; i++ )
				{
					if( i>st+1 ) jsMsg += ", ";
					String part = msg[i].replace("undefined","");
					if( i==st ) {
						part = part.replace("(", "( ");
						jsMsg += part.length()>96 ? part.substring(0,96) + "..." : part;
					} else jsMsg += part.length()>32 ? part.substring(0,32) + "..." : part;
				}
	
				if( internal==false ) jsMsg += " )";
			}
			else jsMsg = msg[0];
			
			//Encode statements.
			if( webClient.debugCallback != null ) {
				// The text is sent as base64 so quotes or newlines cannot break the _Run string;
				// atob, escape and decodeURIComponent rebuild the UTF-8 text in script.
				String b64 = Base64.encodeToString( jsMsg.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
				fireEventByName(webClient.debugCallback + "(decodeURIComponent(escape(atob(\\\""+b64+"\\\"))))");
			}

			// Only debugEnabled or alwaysLog broadcast; debugLogging alone stops at the callback
			// and overlay.
			if (debugEnabled || alwaysLog) {
				webClient.broadcastMessageLogged("Debug", jsMsg, false);
			}
		
			//If the Java overlay log window is showing, show the message there too.
			if( activity != null && activity.logOverlay != null ) {
				// The overlay is updated through a task on the activity's main handler, so this
				// method can be called from other threads.
				LogOverlayTask showTask = new LogOverlayTask( this, jsMsg, onlyMsg );
                activity.mainHandler.post( showTask );
			}
		}
	}
	
	/**Show virtual keyboard. */
	public final boolean showSoftKeyboard(View v) {		
	    // Always reports true, whether or not the keyboard appeared.
	    InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);   
		im.showSoftInput(v, 0);
    	return true;
	}

	/**
	 * Create a slider view.
	 */	
	public final  Object createSeekBar(float width, float height, String options) {
		SeekBarIF sb = new SeekBarIF( context, options);
		activity.applySize( sb, width, height, "" );
		return sb;
	}
	
	/**
	 * Create a web server (port, options).
	 */	
	public final  Object createChoiceHelper( int port, String options ) {
		return new JettyServer( this, port, options );
	}
	
	
	/**
	 * Create an EditText object.
	 */
	public final  Object createEditText(String value, float width, float height, String options) {

		EditTextIF text = new EditTextIF( context, options );
		// The starting text is set after construction and before sizing.
		text.setInitialText( value );
		activity.applySize( text, width, height, "" );
		return text;
	}
	
	/**
	 * Create a plugin dialog.
	 */
	public final Object createPluginDialog(String message, String options, DialogSettings settings) throws Exception {	
		
		YesNoDialog pd = new YesNoDialog( context, message, options, settings );
		// Same "shownow" convention as the other dialogs.
		if (options.toLowerCase(Locale.ROOT).contains("shownow")) pd.show();
		return pd;
	}

	public final String getSensorString(int index) {
		String ret="";
		// Like getSensorValue, the index is a position in inputDevices; out of range returns "".
		if (index < activity.inputDevices.size()) {
			int key = activity.inputDevices.keyAt(index);
			GamepadInputState sens = (GamepadInputState)activity.inputDevices.get(key);
			ret = sens.getDeviceName();
		}
		return ret;
	}

	public final void extractDex() {
		//Extract dex files from assets folder.
		String dexDir = context.getDir( "dex", android.content.Context.MODE_PRIVATE ).getAbsolutePath();
		// Extracted into a private "dex" folder, overwriting existing files; the doevents option
		// follows ChromeClient.useDoEvents.
		AppUtils.extractAssetFolder( context.getAssets(), "dex", dexDir, true, false, "", ChromeClient.useDoEvents?"doevents" : "");
	}

	public final void removeFromMainLayout(ViewGroup vg) {
		IOIOScript.removeViewFromGroup(activity.mainLayout, vg, false);
	}

	//Execute a JS statement.
	public  final void  runStatement(String statement) {
		if (DebugFlags.enabled) Log.d(LOG_TAG, "Executing statement...");

		//Use the web view that sent the code if there is one.
		if (webClient.callerView != null)
			webClient.runJs(statement, 0);
		else
			activity.mainHandler.post(new RunJavascriptTask(this,statement));
	}
	

	/**
	 * Store a named value.
	 */
	public final void  putData(String varName, String value) {
		// Values live in the activity's map, so getData and shutdown see the same entries; a
		// repeated name replaces the earlier value.
		activity.valueMap.put(varName, value);
	}

	/**
	 * Pick a contact from the contact list.
	 */
	public final void pickContact( String type, String callback, WebView webView  ) {
		// "phone" or empty selects phone numbers, "email" selects addresses; any other value is
		// used directly as the MIME type.
		if( type==null || type.length()==0 ) type = "vnd.android.cursor.dir/phone_v2";	
		type = type.toLowerCase(Locale.ROOT);
		if( type.equals("phone") ) type = "vnd.android.cursor.dir/phone_v2";
		else if( type.equals("email") ) type = "vnd.android.cursor.dir/email_v2";
		
	    activity.contactCallback = callback;
		activity.callbackWebView = webView;
	    Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
	    intent.setType(type);
	    // The chosen contact returns under request code 79 to contactCallback.
	    activity.startActivityForResult(intent, 79);
	}


	/**
	 * Start a script in a new activity.
	 * @param fileName
	 * @param options0
	 * @param data
	 */
	public  final  void	openActivity( String fileName, String options0, String data )
	throws Exception {
		// Relative names are resolved under basePath; a null file name is handled below.
		if( fileName!=null && fileName.startsWith("/")==false ) fileName = IOIOScript.basePath + fileName;
		options0 = options0.toLowerCase(Locale.ROOT);

		//Check if transparent apps are enabled.
		if (options0.contains("transparent") && ChromeClient.isThirdPartyApp==false && ChromeClient.isPremium==false) {
			// Transparent activities are refused unless the app is third-party or premium.
			throw new Exception("Transparent Apps are a Premium feature!");
		}

		Intent intent;
		// A null file in a third-party app opens the main activity by class name; otherwise it
		// relaunches the current app's script file.
		if( fileName==null ) {
			 //Open stub.
			if (ChromeClient.isThirdPartyApp) {
				//Open IDE if no script file.
				intent = new Intent( Intent.ACTION_MAIN );
				intent.setClassName(context.getPackageName(), "com.lanrino.androidscriptfree.AndroidScriptFree" );
			}
			else {
				//Forward to NewActivity even if not a stub.
				fileName = IOIOScript.basePath + webClient.currentAppName + ".js";
				if( options0.contains("transparent")) intent = new Intent( context, TransActivity.class );
				else intent = new Intent( context, NewActivity.class );
			}
		} else if (IOIOScript.browserMode) { //Browser mode.
			intent = new Intent(activity, ChromeActivity.class);
		} else if( !ChromeClient.isThirdPartyApp && (activity == null || !activity.standAlone) ) { //New normal context.
			if( options0.contains("transparent")) intent = new Intent( context, TransActivity.class );
			else intent = new Intent( context, NewActivity.class );
		} else { //New user context.
			if( options0.contains("transparent")) intent = new Intent( context, TransActivity.class );
			else intent = new Intent( context, UserActivity.class );
		}			
		// NEW_TASK is set because context may be a service.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ); 
		intent.putExtra( NewActivity.EXTRA_FILE, fileName );
		intent.putExtra( NewActivity.EXTRA_OPTIONS, options0 );
		intent.putExtra( NewActivity.EXTRA_DATA, data );
		context.startActivity( intent );
	}

	
	/**
	 * Upload a file to a site.
	 * @param url
	 * @param file
	 * @param param
	 * @param cbFunc
	 */
	public final  void  uploadFile( String url, String file, String param, String cbFunc ) {
		
		//Expand full path if required.
		file = AppUtils.resolvePath( file, IOIOScript.basePath );
		
		//Upload file & execute callback when done.
		Thread t = new Thread(new FileUploadTask( this, url, param, file, cbFunc ) );
		t.start();
	}


	public final    void  sendMail(String addresses, String subject, String body, String attachment, String mimeType, String options) {
		options = options.toLowerCase(Locale.ROOT);
		
		// Without an attachment, or with "sendto", the mailto: SENDTO form is used; with an
		// attachment the SEND form carries it as a file stream.
		boolean multi_attach = ( attachment==null || options.contains("sendto")==true );

		Intent emailIntent = new Intent( multi_attach ? Intent.ACTION_SENDTO : Intent.ACTION_SEND );
		if( mimeType != null ) emailIntent.setType(mimeType);
		else emailIntent.setType("message/rfc822");
		if( multi_attach ) emailIntent.setData(Uri.parse("mailto:"));

		// All addresses go in one array element, so a comma-separated list is passed as a single
		// string.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{addresses});		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);		
	    emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		if( attachment != null )
		{
			Uri uri = Uri.parse("file://" + attachment);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		try {
			activity.startActivity( Intent.createChooser(emailIntent, "Send mail...") );
		} catch(ActivityNotFoundException ex) {            
			// With no app able to handle the chooser, a short toast is shown instead of failing.
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();           
		}

	}

	public final void fireEventOnDefault(String ev, boolean showLoad) {
		// Targets the web client's default web view.
		fireEventOn(ev, showLoad, webClient.defaultWebView);
	}

	public final boolean scheduleOrientation(boolean overwrite) {
		// Shows the blocking dialog, then extracts assets on a background thread, so this returns
		// true before extraction ends.
		showDialog("","",ChromeClient.defaultTheme);
		new Thread(new ExtractAssetsTask(this, overwrite)).start();
		return true;
	}

	/**
	 * Create a ScrollView object.
	 */
	public final Object createScrollView(float width, float height, String options) {
		ScrollViewIF sv; //ScrollViewIF
		sv = new ScrollViewIF( context, options );
		// Sizes are screen fractions; the view is sized only when both are non-negative.
		if( width > -1 && height> -1 ) sv.setLayoutParams( new LinearLayout.LayoutParams( (int)(IOIOScript.screenWidth * width), (int)(IOIOScript.screenHeight * height)) );
		return sv;
	}

	/**
	 * Create a Button object.
	 */
	public final Object createButton( String text, float width, float height, String options ) {
		ButtonIF button = new ButtonIF( context, text, width, height, options );
		return button;
	}

	/**
	 * Create a Dialog.
	 */
	public final Object createDialog( String title, String okText, DialogSettings settings ) throws Exception {
		ScriptDialog nd = new ScriptDialog( context, this, title, okText, settings );
		return nd;
	}

	/**
	 * Get a stored variable.
	 */
	public final String getData( String varName ) {
		// Returns null when the name was never stored.
		String val = (String)this.activity.valueMap.get(varName);
		if (DebugFlags.enabled) Log.d(LOG_TAG, "GetData: " + varName + "->" + val);
		return val;                
	}

	/**
	 * Hide the software keyboard.
	 */
	public final void hideKeyboard() {
		if (DebugFlags.enabled) Log.d(LOG_TAG, "Hiding keyboard");
		InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Service.INPUT_METHOD_SERVICE);
		// Uses the activity's view window token; without it the input method would not know which
		// window to close.
		imm.hideSoftInputFromWindow(this.activity.getViewWindowToken(), 0);
	}
	
	public final void setProgressValue( float percentComplete ) {
		if( activity.progressDialog != null ) {
			// Switches to a 0-100 bar, e.g. 42.7 shows as 42; does nothing when no progress dialog
			// exists.
			activity.progressDialog.setIndeterminate( false );
			activity.progressDialog.setMax(100);
			activity.progressDialog.setProgress((int)percentComplete);
		}
	}
	public final void  clearMainLayout(ViewGroup vg ) {
		IOIOScript.removeViewFromGroup(activity.mainLayout, vg, true);
	}

	public final void  setOrientation( String mode, String cbFunc ) {

		// With rotation locked the requested orientation is not changed, but the callback still
		// fires.
		if( ChromeClient.rotationLocked==false ) {

			//Get current device rotation.
			int r = activity.getRotation();

			//Convert orient to an android (portrait->vertical etc) screen orientation constant.
			int o,re=0;
			// re marks that the device already faces the requested way, used only in the log, e.g.
			// portrait when rotation is 0. Unknown names give UNSPECIFIED, letting the sensor
			// decide.
			if( mode.compareToIgnoreCase("landscape")==0 ) { o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; re = (r==270?1:0); }
			else if( mode.compareToIgnoreCase("portrait")==0 ) { o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; re = (r==0?1:0); }
	    	else if( mode.compareToIgnoreCase("reverselandscape")==0 ) { o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; re = (r==90?1:0); }
	    	else if( mode.compareToIgnoreCase("reverseportrait")==0 ) { o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; re = (r==180?1:0); }
	    	else o = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	
			if (DebugFlags.enabled) Log.d(LOG_TAG, "rotation:"+r + "  orient:"+o + " nochange:"+ (re==1));

			activity.setRequestedOrientation(o);
		}
		// The callback fires 100 ms later so the rotation can start first.
		if( cbFunc!=null && cbFunc.length()>0 ) activity.fireDelayedEvent( cbFunc+"()", 100 );
	}

	public final void  requestPermissions( String permGroups, String cbFunc, WebView webView ) {

		String permGroups2 = permGroups.toLowerCase(Locale.ROOT);
		// "extsdcard" opens the document tree picker (request 33); "overlay" sends the user to the
		// overlay settings screen if not yet allowed.
		if (permGroups2.equals("extsdcard")) {
			activity.accessCallback = cbFunc;
			activity.callbackWebView = webView;
			Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			activity.startActivityForResult(i, 33);
		}
		//If overlay permission not granted then ask permission
		else if (permGroups2.equals("overlay")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(context)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
					if (activity != null) {
						activity.startActivityForResult(intent, 13);
					} else {
						context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			}
		}
		// Text after the first four characters is parsed as the USB device number, with -1 when
		// unparseable.
		if (permGroups2.contains("usb:")) {
			int usbDevice = AppUtils.parseInt(permGroups2.substring(4), -1);
			UsbHelper.requestPermission(context, usbDevice);
		}
		// Runtime permissions are asked through an activity; a service has none.
		else if(activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> perms = new ArrayList<>();

			// Group names are comma-separated and lower-cased; unknown names add nothing, and one
			// group may add several permissions.
			String[] groups = permGroups2.split(",");

			for (int i = 0; i < groups.length; i++) {
				if (groups[i].equals("storage")) {
					perms.add("android.permission.WRITE_EXTERNAL_STORAGE");
				} else if (groups[i].equals("camera")) {
					perms.add("android.permission.CAMERA");
				} else if (groups[i].equals("sms")) {
					perms.add("android.permission.SEND_SMS");
					perms.add("android.permission.RECEIVE_SMS");
				} else if (groups[i].equals("location")) {
					perms.add("android.permission.ACCESS_FINE_LOCATION");
				} else if (groups[i].equals("contacts")) {
					perms.add("android.permission.READ_CONTACTS");
				} else if (groups[i].equals("record")) {
					perms.add("android.permission.RECORD_AUDIO");
				} else if (groups[i].equals("body")) {
					perms.add("android.permission.BODY_SENSORS");
				} else if (groups[i].equals("phone")) {
					perms.add("android.permission.CALL_PHONE");
					perms.add("android.permission.READ_PHONE_STATE");
					perms.add("android.permission.ACCESS_COARSE_LOCATION");
				} else if (groups[i].equals("accounts")) {
					perms.add("android.permission.GET_ACCOUNTS");
				} else if (groups[i].equals("calendar")) {
					perms.add("android.permission.READ_CALENDAR");
					perms.add("android.permission.WRITE_CALENDAR");
				}
			}


			//Request permissions.
			activity.accessCallback = cbFunc;
			activity.callbackWebView = webView;

			String[] permsArray = perms.toArray(new String[0]);
			// Results come back to the activity under request code 83 with accessCallback.
			AppUtils.requestPermissions(activity, permsArray, 83);
		}
	}

	public final  void  openFile( String fileName, String app, String options ) {

		if (DebugFlags.enabled) Log.d(LOG_TAG, "OpenFile: " + fileName);

		//Expand full path if required.
		fileName = AppUtils.resolvePath( fileName, IOIOScript.basePath );

		//Remove any 'file://' prefix.
		if( fileName.contains("file://") ) fileName = fileName.replace("file://","");

		AppUtils.openFile(context, new File(fileName), app, options);

	}

	//Share a file.
	public final void shareFile( String fileName, String subject,  String text, String chooserTitle ) {   
        Intent share = new Intent(Intent.ACTION_SEND);  
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+fileName));  
		share.putExtra(Intent.EXTRA_SUBJECT, subject );
		share.putExtra(Intent.EXTRA_TEXT, text );
        share.setType("multipart/*");  
        if( chooserTitle != null ) context.startActivity(Intent.createChooser(share, chooserTitle));
        else context.startActivity(share);
   	}

	public final void exitApp( boolean killProcess ) {
		//Kill the activity.
		if( this.activity != null ) activity.finish();

		//Otherwise kill service.
		else {
			webClient.releaseAll();
			service.stopSelf();
		}

		//If requested then kill process.
        if( killProcess ) {
	        if (DebugFlags.enabled) Log.d(LOG_TAG, "Killing process");
	        java.lang.System.runFinalization();
	        android.os.Process.killProcess(android.os.Process.myPid());        
        }	        
	}

	/**
	 * Create a CameraView to show pictures & movies in.
	 */
	public final Object createCamView(float width, float height, String options) {
		// Options are lower-cased once and passed on; without "px" sizes are screen fractions.
		String origOpts = options.toLowerCase(Locale.ROOT);
		CamView cam = new CamView( context, activity, activity, origOpts );
        if( width > -1 && height > -1 ) {
			//Convert to pixels if required.
			if( origOpts.indexOf("px") == -1 ) { width *= IOIOScript.screenWidth; height *= IOIOScript.screenHeight; }
			cam.setLayoutParams( new LinearLayout.LayoutParams((int)width, (int)height) );
		}
        return cam;
	}

	
	/**
	 * Create a spinner list object.
	 */
	public final  Object createSpinner(String items, float width, float height, String options) {
		SpinnerIF list = new SpinnerIF( context, items, options );
		activity.applySize(list, width, height, "");
		return list;
	}

	/**
	 * Get the clip board text.
	 */
	public final  String getClipboardText()
	{   	
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence txt = cm.getText();
		// An empty clipboard returns "" instead of null.
		return txt == null ? "" : txt.toString();
	}

	/**
	 * Put some text on the clipboard.
	 */
	public final void setClipboardText( String txt ) {   	
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(txt);
	}
	
	/**
	 * Each comma-separated entry is "label:callback", e.g. "Open:onOpen,Save" gives labels Open
	 * and Save with callbacks onOpen and ""; the two lists stay aligned by index.
	 */
	public final void setMenuItems( String menu, String doneTxt ) {
		activity.menuResource = menu;
		activity.menuMessage = doneTxt;
        activity.menuItems.clear();
        activity.menuCallbacks.clear();
        String[] parts = menu.split(",");
        for( int i=0; i<parts.length; i++ ) {
        	String[] item = parts[i].split(":");
        	activity.menuItems.add(item[0].trim());
        	if( item.length>1 ) activity.menuCallbacks.add(item[1].trim());
        	else activity.menuCallbacks.add("");
        }
	}

	//View a uri.
	public final  void  viewUri( String uri, String type, String title ) {
		Uri u = Uri.parse( uri );
		Intent intent = new Intent( Intent.ACTION_VIEW, u );
		// A type sets data and type together.
		if( type != null ) intent.setDataAndType( u, type );
		if( title != null ) context.startActivity(Intent.createChooser(intent, title));
        else context.startActivity(intent);

	}

	public final void saveEncrypted(String fileName, String data, String options, String folder) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		//Check options.
		if( options==null || options.equals("undefined") ) options = "";

		//Encrypt the data if requested.
		if (options.contains("encrypt")) {
			CryptoHelper ch = new CryptoHelper(null, "");

			String key = makeUniqueName(fileName);
			data = CryptoHelper.encrypt(data, key);
		}
		// The marker is removed from options before they reach saveFile.
		options = options.replace("encrypt","");

		//Save the file (to given folder or normal place if null).
		AppUtils.saveFile(context, fileName, data, options, folder, IOIOScript.basePath);

	}
	/**
	 * Stop child processes and services.
	 */
	public final void shutdown(boolean killProcess) {

		// A Back action is sent to the current script instance first, with a 100 ms pause before
		// children are stopped.
		IOIOScript.currentInstance.runJs("Action","Back");
        sleepSeconds(0.1f);		
		String pid;

		//Kill any child process.
		pid = (String)this.activity.valueMap.get("PID");
		if( pid!=null ) {
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Killing child process " + pid);
			android.os.Process.killProcess(AppUtils.parseInt(pid));
		}

		//Stop child service if any.
		pid = AppUtils.loadPreference(context, "_PID_Svc", "", "spremote");
		if( pid!=null ) {			
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Stopping child service " + pid);
			Intent svcIntent = new Intent(); 
			svcIntent.setClassName("com.lanrino.androidscriptfree", "com.lanrino.droidscript.ScriptService");
			context.stopService( svcIntent );			
		}

		//Stop wallpaper service if any.
		if( killProcess==false ) {
			pid = AppUtils.loadPreference(context, "_PID_Wall", "", "spremote");
			if (pid != null) {
				if (DebugFlags.enabled) Log.d(LOG_TAG, "Stopping wallpaper service " + pid);
				LocalSockServ.sendMessage("kill");
			}
		}
	}

	/**
	 * Create a VideoView to show pictures & movies in.
	 */
	public final Object createVideoView(float width, float height, String options) {
		String origOpts = options.toLowerCase(Locale.ROOT);
		VideoViewIF vif = new VideoViewIF( context, activity, origOpts );
        if( width > -1 && height > -1 ) {
			//Convert to pixels if required.
			if( origOpts.indexOf("px") == -1 ) { width *= IOIOScript.screenWidth; height *= IOIOScript.screenHeight; }
			vif.setLayoutParams( new LinearLayout.LayoutParams((int)width, (int)height) );
		}
		return vif;
	}

	
	/**
	 * Create a CheckBox object.
	 */
	public final  Object createCheckBox(String text, float width, float height, String options) {
		CheckBoxIF cb = new CheckBoxIF( context, options );
		cb.setText(text);
		activity.applySize(cb, width, height, "");
		return cb;
	}

	//Dial a phone number.
	public final  void  dialPhone(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + number));
		// ACTION_CALL places the call directly and needs the call permission.
		activity.startActivity(intent);
	}
	
	public final  void	startServiceByName( String packageName, String className ) {
		// The intent is kept on the activity so stopChildService can stop the same service.
		activity.childServiceIntent = new Intent();
		activity.childServiceIntent.setClassName(packageName, className );
		activity.startService( activity.childServiceIntent );
	}
	
	//Share some text.
	public final  void  shareText(String txt, String title, String msg) {
		Intent share = new Intent(Intent.ACTION_SEND);  
        share.putExtra(Intent.EXTRA_TEXT, txt);  
        share.putExtra(Intent.EXTRA_SUBJECT, title);  
        share.setType("text/plain");  
        if( msg != null ) context.startActivity(Intent.createChooser(share, msg));
        else context.startActivity(share);
   	}
	
	//Replace a string throughout the contents of a file.
	public final  void  replaceAndSave( String fileName, String from, String to, String options0 ) 
	throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		//Open existing file.
		String content = readFile(fileName, options0.replace("decrypt", ""));

		//If 'decrypt' option then decrypt file before saving.
		if (options0.contains("decrypt") && (ChromeClient.isThirdPartyApp || ChromeClient.isPremium)) {
			CryptoHelper ch = new CryptoHelper(null, "");
			String key = makeUniqueName(fileName);

			content = CryptoHelper.decrypt(content, key);

			//Replace the given string.
			content = content.replace(from, to);

			//Save back to file.
			saveEncrypted(fileName, content, "encrypt", null);
		} else {
			//Replace the given string.
			content = content.replace(from, to);

			//Save back to file.
			saveEncrypted(fileName, content, options0, null);
		}

	}
	
	//Pin the app, enter lock task mode or block the status and nav bars.
	public final void applyLockOrOverlay( String action, boolean block, String options ) {
		activity.applyLockOrOverlay( action, block, options );
	}

	//Set back-to-exit mode. 
	public final void	setBackToExit( boolean exit ) {
		// True makes the activity treat Back as exit.
		activity.handleBack = exit;
	}

	//Set the callback for key presses and the keys the app consumes.
	public final void setOnKey( String callback ) { activity.keyCallback = callback; }
	public final void setConsumedKeys( String keyList ) { activity.setConsumedKeys( keyList ); }
	
	//Get the full screen width (in pixels).
	public final int getScreenWidth() {
		return IOIOScript.screenWidth;
	}
	
	//Get screen x resolution (in pixels).
	public final  int getScreenWidthFor( String options ) {
		// "real" returns the full real width; otherwise the usable screen width.
		return( options.toLowerCase(Locale.ROOT).contains("real") ? IOIOScript.realScreenWidth : IOIOScript.screenWidth );
	}

	/**
	 * Create a GLView object.
	 */
	public final Object createGLView(float width, float height, String options) {
		String origOpts = options.toLowerCase(Locale.ROOT);
		GLViewIF gl = new GLViewIF( context, activity, origOpts );
		if( width > -1 && height > -1 ) {
			//Convert to pixels if required.
			if( origOpts.indexOf("px") == -1 ) { width *= IOIOScript.screenWidth; height *= IOIOScript.screenHeight; }
			gl.setLayoutParams( new LinearLayout.LayoutParams((int)width, (int)height) );
		}
		return gl;
	}


	public final  Object createToggle(String text,float width, float height, String options) {
		ToggleButtonIF tb = new ToggleButtonIF( context, text, options );
		activity.applySize(tb, width, height, "");
		return tb;
	}

	public final  Object createProgressHelper(String title, String msg, String options) {
		ProgressHelper ph = new ProgressHelper( context, title, msg, options );
		// "shownow" shows the helper at once.
		if (options.toLowerCase(Locale.ROOT).contains("shownow")) ph.showNow();
		return ph;
	}

	public final  Object createShellProcess(String cmd, String env, String workingDir, String options) throws IOException {
		ShellProcess shell = new ShellProcess( context, this, cmd, env, workingDir, options );
		return shell;
	}

	public final  void  broadcast(String group, String message) {
		webClient.broadcastMessage(group,message);
	}	
	
	public final  int getScreenHeight() {
		return IOIOScript.screenHeight;
	}
	
	//Get screen y resolution (in pixels).
	public final  int getScreenHeightFor( String options ) {
		return( options.toLowerCase(Locale.ROOT).contains("real") ? IOIOScript.realScreenHeight : IOIOScript.screenHeight );
	}

	/**
	 * Create a WebGLView object.
	 */
	public final  Object createWebGLView(float width, float height, String options) {
		String origOpts = options.toLowerCase(Locale.ROOT);
		// Unlike the other GL view, this one is built with the activity as its context.
		WebGLViewIF gl = new WebGLViewIF( activity, activity, origOpts );
		if( width > -1 && height > -1 ) {
			//Convert to pixels if required.
			if( origOpts.indexOf("px") == -1 ) { width *= IOIOScript.screenWidth; height *= IOIOScript.screenHeight; }
			gl.setLayoutParams( new LinearLayout.LayoutParams((int)width, (int)height) );
		}
		return gl;
	}


	public final Object createSwitch(String text,float width, float height, String options) {
		SwitchIF sw = new SwitchIF( context, text, options );
		activity.applySize(sw, width, height, "");
		return sw;
	}

	public final Object createServiceClient(String packageName, String className, String serviceKey, String callback) {

		return new ServiceClient(context, this, packageName, className, serviceKey, callback);

	}

	//Share a picture from Javascript.
	public final  void  sharePicture(String path, String title) {
		Intent share = new Intent(Intent.ACTION_SEND);  
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+path));  
        share.setType("image/jpeg");  
        if( title != null ) context.startActivity(Intent.createChooser(share, title));
        else context.startActivity(share);
   	}
	
	public final  String  getAppDir(String appName, String  options) {
		File folder;
		options = options.toLowerCase(Locale.ROOT);
		// "external" picks the app's external files folder for the name; otherwise a private app
		// folder is used.
		if( options.contains("external") ) folder = context.getExternalFilesDir(appName);
		else folder = context.getDir(appName, android.content.Context.MODE_PRIVATE);
		return folder.getAbsolutePath(); 
	}

	public final void acquireWakeLock(String lockType)
	{
		// Any current lock is released first, so each call leaves at most one lock.
		lockType = lockType.toLowerCase(Locale.ROOT);
		
		//Release existing lock.
		if( wakeLock != null ) wakeLock.release();
		wakeLock = null;
		
	    //Get power manager.
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		
		//Create appropriate type of lock.
		if( lockType.indexOf("full")>=0 || lockType.indexOf("true")>=0 )
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NoScrnLock");
		else if( lockType.indexOf("partial")>=0 )
			wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "NoScrnLock");
		else if( lockType.indexOf("none")>=0 || lockType.indexOf("false")>=0 ) return;
		else wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NoScrnLock"); 
					
		///Aquire lock. 
		wakeLock.acquire();
		if (DebugFlags.enabled) Log.d(LOG_TAG, "Aquired wakelock");
		
		// "unlock" also disables the keyguard so the screen wakes past the lock screen.
		if( lockType.contains("unlock") ) {
			KeyguardManager.KeyguardLock lock;
			KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			lock = keyguardManager.newKeyguardLock( "KeyGuard" );
			lock.disableKeyguard();			
		}
	
	}
	
	public final  boolean  hasLargeScreen( ) {
		// True when the real width exceeds the usable width.
		return IOIOScript.realScreenWidth > IOIOScript.screenWidth;
	}

	public final float getContentTop()
	{		
		int c = activity.getWindow().findViewById(android.R.id.content).getTop();
        // Content top as a fraction of screen height, e.g. 75 px on a 1500-pixel screen gives
        // 0.05.
        return (float)c / (float)IOIOScript.screenHeight; 
     }
			
    //Read content of a text file or static asset.
    public final  String  readFile(String fileName, String options ) 
    throws IOException {
		return AppUtils.readAssetText( context.getAssets(), fileName, options, IOIOScript.basePath);
    }
    
	//Play a ring tone.
	public final  void  playRingtone(String type) 
	{
		int rtType = RingtoneManager.TYPE_NOTIFICATION;
		type = type.toLowerCase(Locale.ROOT);
		// Notification, ringtone and alarm select the default sound of that type; any other type
		// stops the current sound and plays nothing.
		if( type.equals("notification") ) rtType = RingtoneManager.TYPE_NOTIFICATION;
		else if( type.equals("ringtone") ) rtType = RingtoneManager.TYPE_RINGTONE;
		else if( type.equals("alarm") ) rtType = RingtoneManager.TYPE_ALARM;
		else {
			if( ringtone != null ) { ringtone.stop(); ringtone = null; }
			return;
		}
			
		Uri notification = RingtoneManager.getDefaultUri(rtType);
		ringtone = RingtoneManager.getRingtone(context, notification);
		ringtone.play();
	}
	
	
	public final String getOrientationName()
	{
		String o = "Portrait";
		// Rotation 1 or 3 (90 or 270 degrees) counts as landscape.
		if( activity.getWindowManager().getDefaultDisplay().getOrientation() % 2 == 1 ) o = "Landscape";
		return o;
	}
	
	//Export a file from within the app's private storage.
	public final  void  exportFile( String srcFile, String destFile ) {
		AppUtils.exportFile(context, srcFile, destFile, IOIOScript.basePath );		
	}
	
	
	public final String getConfigOrientationName()
	{
		String o = "Portrait";
		// Unlike getOrientationName, this reads the resource configuration, not the display
		// rotation.
		if( activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		o = "Landscape";
		return o;
	}

	public final void showMessageLater( String msg ) {
		// The message is shown by a task on the activity's main handler, so it can be called from
		// other threads.
		ShowMessageTask showTask = new ShowMessageTask( this, msg );
        activity.mainHandler.post( showTask );
	}

	public final void showToast( String txt, String options ) {
		options = options.toLowerCase(Locale.ROOT);

		//Ignore toasts that come less than 10ms apart.
		if( System.currentTimeMillis() - lastToastTime > 10 )
		{
			lastToastTime = System.currentTimeMillis();
	
			if( toast!=null ) toast.cancel();
	        int duration = Toast.LENGTH_SHORT;
	        // Long unless "short" is given.
	        if( options.indexOf("short")<0 ) duration = Toast.LENGTH_LONG;
	        toast = Toast.makeText( context, txt, duration );
	        
	        if( activity != null ) {
				//Show near the top unless 'bottom' is given.
				if( options.indexOf("bottom")==-1 ) toast.setGravity( Gravity.TOP, 0, IOIOScript.screenHeight/4 );
	        }
	        toast.show();
		}
	}
	
	//Create a (static) viewGroup.
	public final  Object createLayout(String type, String options) {
		ViewGroup vg = null;
		options = options.toLowerCase(Locale.ROOT);
		
		//Create layou of correct type.
		if( type.compareToIgnoreCase("absolute")==0 ) vg = new AbsoluteLayoutIF( context, options );
		else if( type.compareToIgnoreCase("frame")==0 ) vg = new FrameLayoutIF( context, options );
		else if( type.compareToIgnoreCase("card")==0 ) vg = new CardLayoutIF( context, options );
        else if( type.compareToIgnoreCase("linear")==0 ) { 
        	vg = new LinearLayoutIF( context, options );
        	if( options.indexOf("horizontal") >= 0 ) ((LinearLayout)vg).setOrientation(LinearLayout.HORIZONTAL);
        	else ((LinearLayout)vg).setOrientation(LinearLayout.VERTICAL);
        } 
    	// "smartwatch" records the layout on the activity.
    	if( options.indexOf("smartwatch") >= 0 ) activity.smartWatchLayout = vg;
        return vg;
	}

	//Keep screen on with wakelock.
	public final  void keepScreenOnUnlocked() {
		// Takes a full wake lock to turn the screen on, then releases it about 7 seconds later.
		acquireWakeLock("full");
		scheduleWakeLockRelease(7000);
	}
	
	//Call a native vibrate function.
	public final  void  vibrate(String pattern) {
        // A pattern like "0,100,50,200" waits 0 ms, vibrates 100, pauses 50, vibrates 200; entries
        // must be plain integers with no spaces or parseLong throws.
        String[] p = pattern.split(",");
        long[] pat = new long[p.length];
        for( int i=0; i<p.length; i++ ) pat[i] = Long.parseLong(p[i]);

        // Get instance of vibrator
		Vibrator v;
        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        
		//Start the vibration (no repeat).
        v.vibrate(pat, -1);
	}
	
	/**
	 * Create a TabHost object.
	 */	
	public final  Object createTabHost(String tabs, String options) {
		TabHostIF tab = new TabHostIF( context, options );
		String[] t = tabs.split(",");
		// Tabs are added in list order from the comma-separated names.
		for( int i=0; i<t.length; i++ ) tab.addTab( t[i] );
		return tab;
	}

	//Keep screen on with wakelock.
	public final  void keepScreenOnWithUnlock() {
		// Same as keepScreenOnUnlocked but also disables the keyguard.
		acquireWakeLock("full,unlock");
		scheduleWakeLockRelease(7000);
	}

	/**
	 * Create a plugin object.
	 */	
	public final  Object createPluginIF( String className, String listener ) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		PluginIF plugin = new PluginIF( context, this, webClient, className, ChromeClient.isThirdPartyApp, listener );
		return plugin;
	}

	//Acquire a WiFi lock.
	public final  void acquireWifiLock(){
    	    	
		// Only one WiFi lock is kept; the old one is released before a new full-mode lock is
		// taken.
		if( wifiLock != null ) wifiLock.release();
		wifiLock = null;

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock( WifiManager.WIFI_MODE_FULL, "WifiLock");
		wifiLock.acquire();
		if (DebugFlags.enabled) Log.d(LOG_TAG, "Aquired wifi lock");
	
	}
	public final Object createMailClient(String username, String password) {
		return new MailClient(context, this, username, password );
	}

	/**
	 * Check the specified permission groups.
	 * @return a comma separated list of the groups not granted yet, named as GetPermission takes them.
	 */
	public final  String  getPermissionGroups(String permGroups) {

		String permGroups2 = permGroups.toLowerCase(Locale.ROOT);
		String granted;
		List<String> groupList = new ArrayList<>();
		// "extsdcard" and "overlay" return their own answers; overlay is "yes" or "no", always
		// "yes" below Android 6.
		if (permGroups2.equals("extsdcard")) {
			granted = AppUtils.getExtSdCardPermission(context);
		}
        else if (permGroups2.equals("overlay")) {
			granted = "yes";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(context)) {
					granted = "no";
				}
			}
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			//Process all permission groups supplied.
			String[] groups = permGroups2.split(",");
			for (int i = 0; i < groups.length; i++) {

				// Each listed group with a missing permission adds its name once; one missing
				// permission is enough for multi-permission groups.
				if (groups[i].equals("storage") && lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
					groupList.add("Storage");
				else if (groups[i].equals("camera") && lacksPermission("android.permission.CAMERA"))
					groupList.add("Camera");
				else if (groups[i].equals("sms")) {
					if (lacksPermission("android.permission.SEND_SMS"))
						groupList.add("SMS");
					else if (lacksPermission("android.permission.RECEIVE_SMS"))
						groupList.add("SMS");
				} else if (groups[i].equals("location")) {
					if (lacksPermission("android.permission.ACCESS_FINE_LOCATION"))
						groupList.add("Location");
					else if (lacksPermission("android.permission.ACCESS_COARSE_LOCATION"))
						groupList.add("Location");
				} else if (groups[i].equals("contacts") && lacksPermission("android.permission.READ_CONTACTS"))
					groupList.add("Contacts");
				else if (groups[i].equals("record") && lacksPermission("android.permission.RECORD_AUDIO"))
					groupList.add("Record");
				else if (groups[i].equals("body") && lacksPermission("android.permission.BODY_SENSORS"))
					groupList.add("Body");
				else if (groups[i].equals("phone")) {
					if (lacksPermission("android.permission.CALL_PHONE"))
						groupList.add("Phone");
					else if (lacksPermission("android.permission.READ_PHONE_STATE"))
						groupList.add("Phone");
					else if (lacksPermission("android.permission.ACCESS_COARSE_LOCATION"))
						groupList.add("Phone");
				}
				else if (groups[i].equals("accounts") && lacksPermission("android.permission.GET_ACCOUNTS"))
					groupList.add("Accounts");
				else if (groups[i].equals("calendar")) {
					if (lacksPermission("android.permission.READ_CALENDAR"))
						groupList.add("Calendar");
					else if (lacksPermission("android.permission.WRITE_CALENDAR"))
						groupList.add("Calendar");
				}

			}

			//Convert list to string.
			granted = TextUtils.join(",", groupList);
		}
		else {
			// Below Android 6 all permissions are granted at install, so nothing is reported
			// missing.
			granted = "";
		}

		return granted;
	}
    
    public final boolean     isScreenOn2()
    {
    	PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }   
    
	//Text-to-speach utterance completed.
	@Override
	public final void onUtteranceCompleted(String utterance)
	{   		
		//Call the script's completion callback if one was set.
		if( DebugFlags.enabled ) Log.d(LOG_TAG, "TTS: " + utterance);
		// The same callback serves every utterance, since all use the id "done".
		if( this.utteranceCallback != null && this.utteranceCallback.length() > 0 ) fireEventByName( this.utteranceCallback + "()" );
	}

	//Set the TTS language (asking for data if missing) and speak the pending text.
	@Override
	public final void onInit(int status)
	{  
        // On success the language is chosen and the pending text spoken; on failure nothing is
        // spoken.
        if (status == TextToSpeech.SUCCESS) {
            
        	Locale locale = Locale.getDefault();

			// A language of five or more chars is split as language and country, e.g. "en-GB"
			// gives en and GB; anything shorter keeps the device locale.
			if( this.ttsLanguage.length()>=5)
			{
				if (DebugFlags.enabled) Log.d(LOG_TAG, this.ttsLanguage.substring(0, 2) + " " + this.ttsLanguage.substring(3));
				if( this.ttsLanguage.length()>0 ) locale = new Locale(this.ttsLanguage.substring(0, 2), this.ttsLanguage.substring(3) );
			} 
        	
        	int result = tts.isLanguageAvailable(locale);
            switch (result) 
            {
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                	if( DebugFlags.enabled ) Log.d(LOG_TAG, "SUPPORTED");
                    tts.setLanguage(locale);
                    break;
 
                // With missing data the install screen is opened, but speech still starts below.
                case TextToSpeech.LANG_MISSING_DATA:
                	if( DebugFlags.enabled ) Log.d(LOG_TAG, "MISSING TTS DATA");
                	if( DebugFlags.enabled ) Log.d(LOG_TAG, "Asking user for TTS data.");
                	Intent dataIntent = new Intent();
             	   	dataIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
             	   	context.startActivity(dataIntent);
                	break;
 
                case TextToSpeech.LANG_NOT_SUPPORTED:
                	if( DebugFlags.enabled ) Log.d(LOG_TAG, "TTS LANGUAGE NOT SUPPORTED");
                    break;

                default:
                    break;
            }

			// Get stream type parameter.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AppUtils.parseStreamType(this.ttsStream, AudioManager.STREAM_SYSTEM)));
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
			if (DebugFlags.enabled) Log.d(LOG_TAG, "Doing Text-To-Speech...");
			// The pending text is spoken with the stored stream type, even if the language could
			// not be set.
			tts.speak(this.pendingText, TextToSpeech.QUEUE_FLUSH, params);

        } else {
        	if( DebugFlags.enabled ) Log.d(LOG_TAG, "Error initializing Text-To-Speech engine");
        }
        
	}

	//Create a sensor reader to get sensor data as it happens.
	public final Object createSensorReader(String sensorType, String rate) 
	{
		return new SensorReader( context, this, sensorType, rate );
	}

	public final void changeScreenTimeout() {
		//Release existing lock.
		if( wakeLock != null ) wakeLock.release();
		wakeLock = null;

		if (DebugFlags.enabled) Log.d(LOG_TAG, "Changing screen timeout");
		// The current timeout is read, defaulting to 60 seconds if unset, so it can be restored.
		int to = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60*1000);

		// A one-second timeout makes the screen turn off quickly; the old value is restored three
		// seconds later.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1000);

		//Schedule setting timeout back to previous value after 3 secs.
		new Timer().schedule( new TimeoutRestorer(this,to), 3000 );
	}

	public final void reloadPage( String fileName ) {
		AppUtils.reloadPage( context, fileName, IOIOScript.basePath );
	}

    //Get lat/lon on update.
    public final Object createLocationReporter( String providerFilter, String extraFilter)
    {
    	return new LocationReporter(context, this, providerFilter, extraFilter);
    }

    //Device rotation in degrees (DeviceOrientationTracker).
    public final int getRotation() { return activity.getRotation(); }


    public final void finishPickerActivity() {
		// Finishes the activity started under request code 42.
		activity.finishActivity( 42 );		
	}
    
    /**
     * Delete a local sqlite .db file (and it's journal).
     */
	public final void deleteDatabase(String dbName) {
		//Check for full path.
		if( dbName.indexOf("/") >= 0 )
		{
			AppUtils.deleteFile(dbName, IOIOScript.basePath);
			AppUtils.deleteFile(dbName+"-journal", IOIOScript.basePath);
		}
    	
		else 
		{
			//Get database dirs.
			File fDb = activity.appContext.getDatabasePath(dbName);
	    	
			//Delete file.
			AppUtils.deleteFile( fDb.getAbsolutePath(), IOIOScript.basePath );
			AppUtils.deleteFile( fDb.getAbsolutePath()+"-journal", IOIOScript.basePath );			
		}
	}


	//Stop a child service.
	public final void stopChildService() {
		activity.stopService( activity.childServiceIntent );
	}

	//Check if a file exists in the app's assets.
	public final boolean isAssetFile( String fileName ) {
		// Files must exist and be files; folders must exist and not be files.
		return AppUtils.fileExists( context.getAssets(), fileName, IOIOScript.basePath)
				&& AppUtils.isFile(fileName, IOIOScript.basePath );
	}
	
	//Check if dir exists in the app's assets.
	public final boolean isAssetDir( String fileName ) {
		return AppUtils.fileExists( context.getAssets(), fileName, IOIOScript.basePath)
				&& !AppUtils.isFile(fileName, IOIOScript.basePath );
	}
	

	public final String getTtsEnginesJson() {
		String ret = "[]";
		// With no engine yet, the exception is caught and "[]" is returned.
		try {
			//Build JSON string.
			JSONArray jsArray = new JSONArray();
	        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
	        int size = engines.size();

	        for( int i = 0; i < size; i++ ) {
	        	// Each engine becomes {"label","name"}; one that fails is skipped.
	        	TextToSpeech.EngineInfo info = engines.get( i );
	        	try {
	        		JSONObject e = new JSONObject();
	        		e.put( "label", info.label );
	        		e.put( "name", info.name );
	        		jsArray.put( e );
	        	} catch( Exception e ) { continue; }
	        }
			ret = jsArray.toString();
		} catch (Exception e) {
		}
		return ret;
	}

	//Read content of a text file or static asset to string.
	public final  String  readAssetText( String fileName ) {
		String s = null;
		// Failures are logged and return null.
		try {
			s = AppUtils.readAssetText( context.getAssets(), fileName, null, IOIOScript.basePath);
        }
		catch(Exception e) {
			Log.e( LOG_TAG, "Could not read file " + e.getMessage() );
		}
        return s;
	}


	public final String getDatabaseDirectory() {

		//Get the native path to saved databases folder.
    	return context.getDatabasePath("x").getAbsolutePath().replace("/x", "");

	}

	public final void dismissDialogs()
	{
		if(activity.loadingDialog != null)
			activity.loadingDialog.dismiss();
	    // Clears the touch block set by showDialog even with no dialog open.
	    IOIOScript.blockTouch = false;
	}


	public final void deleteFile( String fileName ) {
		AppUtils.deleteFile(context, fileName, IOIOScript.basePath );
	}

	public final boolean makeFolder( String folder ) { return AppUtils.makeFolder( folder, IOIOScript.basePath ); }
	public final boolean renameFile( String oldName, String newName ) { return AppUtils.renameFile( oldName, newName, IOIOScript.basePath ); }
	public final boolean fileExists( String fileName ) { return AppUtils.fileExists( context.getAssets(), fileName, IOIOScript.basePath ); }
	
	public final void dismissProgress() {
		if( activity.progressDialog != null ) activity.progressDialog.dismiss();
	}


	public final void removeDrawerChild( String name ) {
		// Removes the drawer's first child, then locks the drawer closed.
		if (name.toLowerCase(Locale.ROOT).contains("right")) IOIOScript.removeViewFromGroup(activity.rightDrawer, activity.rightDrawer.getChildAt(0), false);
		else IOIOScript.removeViewFromGroup(activity.leftDrawer, activity.leftDrawer.getChildAt(0), false);

		lockDrawer(name);
	}


	public final Object createMenuHelper() {
		return new MenuHelper(context, this);
	}

	public final void openDrawer(String name) {
		if (name.toLowerCase(Locale.ROOT).contains("right")) activity.drawerLayout.openDrawer(activity.rightDrawer);
		else activity.drawerLayout.openDrawer(activity.leftDrawer);
	}


	public final Object createNavHelper() {
		return new NavHelper(context, this);
	}

	public final void closeDrawer(String name) {
		if (name.toLowerCase(Locale.ROOT).contains("right")) activity.drawerLayout.closeDrawer(activity.rightDrawer);
		else activity.drawerLayout.closeDrawer(activity.leftDrawer);
	}


	public final Object createNxtController() {
		// Same API 5 check as createLegacyHelper; older devices get null.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
			return new NxtController(context, this);
		else
			return null;
	}

	public final void lockDrawer(String name) {
		//Mode 1: locked closed.
		if (name.toLowerCase(Locale.ROOT).contains("right"))
			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.rightDrawer);
		else
			activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.leftDrawer);
	}

}
