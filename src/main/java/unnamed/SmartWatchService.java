/*
 * Bridges a watch control, through the WatchControl base class, to either an in-process
 * serviceCallback or remote Messenger clients. routeToCallback picks the route for each outgoing
 * event and switches to clients when one registers with handleMessage code 1. Touch, d-pad, key
 * and lifecycle events go out as numeric codes with a text and two ints. startSensor registers the
 * accelerometer and magnetometer listeners, which read and write the package-private fields here.
 * setCalibrating saves the compass bounds that startSensor reloads. onStart must run before
 * onStop, because the broadcast receiver is registered in one and unregistered in the other.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.NewActivity;
import com.lanrino.ioioscript.ScriptEng;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class SmartWatchService extends WatchControl
{	
	//Variables
	static String TAG = "Nxt";
	/**
	 * True sends events to serviceCallback. onStart sets it to true and a client registration
	 * (code 1) sets it to false.
	 */
	boolean routeToCallback = true;
	
    private boolean active = false;
    private boolean resumed = false;
    private boolean receiving = false;
    
    private Handler handler = new Handler();
    
    Context context;
  
    ScriptEng scriptEngine;

    private AnimationFrameRunner pendingRequest = null;
    private PowerManager.WakeLock wakeLock;

    static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

    // Default control dimensions
    static int defaultWidth = 46;
    static int defaultHeight = 46;

    public int controlWidth;
    public int controlHeight;
    
    Handler hostHandler;
    TrimmedMeanFilter compassFilter;

    /**
     * Holds the most recently constructed service, set in the constructor; the static send helpers
     * do nothing while it is null.
     */
    public static SmartWatchService instance;

    private String hostPackageName;

    public static boolean isSmartWatch2 = false;
	private static String appName = "";
	/**
	 * Volatile because CheckAppTask reads it and clientName on a Timer thread while handleMessage
	 * writes them.
	 */
	volatile boolean clientConnected = false;
	volatile String clientName = "";
	long lastSentTime = 0;
	private long lastLaunchTime = 0;
	private String pendingText = "";
	private Sensor accelSensor = null;
	private Sensor magnetSensor = null;
	private Sensor orientationSensor = null;
	/**
	 * Replaced by a fresh array on every accelerometer event, and null until the first one
	 * arrives.
	 */
	float[] accelValues;
	
	//Callbacks
	public SonySmartWatchClient serviceCallback;
	
	//script object
	public String callbackName;
	/**
	 * Preferences name under which the six calibration bounds are saved and loaded.
	 */
	private String compassPrefs = "spr_sw_compass";
	/**
	 * Minimum gap in milliseconds between sensor sends; at 0, any later millisecond passes the
	 * check.
	 */
	public float minSendInterval = 0;
	
	static int sensorIntervalMs = 500;
	/**
	 * Set to "ori" or "acc" by startSensor; AccelerometerListener reads it to choose clamping and
	 * output shape.
	 */
	String sensorType;
	
	//##Menus##
	private Bundle[] menuItems = new Bundle[3];

	//##LISTENERS##
    private final SensorListener lightListener = new LightListener(this);

    private final SensorListener accelListener = new AccelerometerListener(this);
 
    /**
     * While true, MagnetometerListener widens the bounds with each filtered reading.
     */
    boolean calibrating = false;
    /**
     * Shared by both sensor listeners, so they throttle against one clock.
     */
    long lastAccelSendTime = 0;
    float magnetMaxX = 0;
    float magnetMinX = 0;
    float magnetMaxY = 0;
    float magnetMinY = 0;
    float magnetMaxZ = 0;
    float magnetMinZ = 0;
    /**
     * Normalised magnetometer vector that MagnetometerListener writes and passes to
     * getRotationMatrix.
     */
    float[] offsets = new float[3];
    private TrimmedMeanFilter compassFilterAlt;
    
    private final SensorListener magnetListener = new MagnetometerListener(this);
    
    //Messager/Receiver
    private ArrayList clients = new ArrayList();
	/**
	 * Registered in onStart for action appName + "_SWA" and unregistered in onStop.
	 */
	private final BroadcastReceiver actionReceiver = new BroadcastListener(this);

    /**
     * Sets the static instance and isSmartWatch2 before sizing the control. The order matters
     * because the size getters read that static flag to pick their dimension resources.
     */
    public SmartWatchService(String hostPackageName, Context context, Handler hostHandler) {
        super(context, hostPackageName);

        // Save a reference to ourselves for other SWS classes
        instance = this;
        
        // Save the hostHandler from the UI thread
        this.hostHandler = hostHandler;

        // Save ourselves
        this.context = context;
        this.hostPackageName = hostPackageName;

        if (DebugFlags.enabled) Log.d(TAG, "Creating SmartWatch service");

        // Work out if we're running on SmartWatch or SmartWatch2
        isSmartWatch2 = WatchDeviceInfo.isSmartWatch2(context, hostPackageName);

        if (isSmartWatch2)
        {
            if (DebugFlags.enabled) Log.d(TAG, "SmartWatch 2 detected!");
        }

        // Work out the right size for our control
        this.controlWidth = getControlWidth(context);
        this.controlHeight = getControlHeight(context);

        // Record the name of the app we're running in for future use
        if (DebugFlags.enabled) Log.d(TAG, "hostAppPackageName = " + hostPackageName);
        // Kept static; it forms the broadcast action names and the wake lock tag.
        appName = AppUtils.getAppName(context);
        if (DebugFlags.enabled) Log.d(TAG, "App name = " + appName);

    }

    /**
     * Reads the width in pixels from one of two dimension resources chosen by isSmartWatch2;
     * getControlHeight does the same for height.
     */
    static public int getControlWidth(Context context)
    {
        if (isSmartWatch2)
        {
            return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
        }
        else
        {
            return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
        }
    }

    static public int getControlHeight(Context context)
    {
        if (isSmartWatch2)
        {
            return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
        }
        else
        {
            return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
        }
    }

    static public void launchActivity(Context context, String hostAppName)
    {
        if (DebugFlags.enabled) Log.d(TAG, "Starting SmartWatch activity...");
        Intent i = new Intent(context, NewActivity.class);
        i.setAction(Intent.ACTION_VIEW);
        // Android requires this flag when an activity is started from a context that is not itself
        // an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(NewActivity.EXTRA_APP_NAME, hostAppName);
        i.putExtra(NewActivity.EXTRA_DEVICE_TYPE, (isSmartWatch2 ? "SmartWatch2" : "SmartWatch"));
        context.startActivity(i);
    }

    /**
     * Broadcasts action appName + "_SWS" with the type and first parameter; Param2 and Param3 are
     * always written as 0.
     */
    private void broadcastMessage(String msgType, String p1, int p2, int p3)
    {
        if (DebugFlags.enabled) Log.d(TAG, "Broadcasting msg: " + msgType);
        Intent intent = new Intent(appName + "_SWS");
        intent.putExtra("Type", msgType);
        intent.putExtra("Param1", p1);
        intent.putExtra("Param2", 0);
        intent.putExtra("Param3", 0);
        context.sendBroadcast(intent);
    }

    /**
     * Probes for a phone-side client by broadcasting Hello and letting CheckAppTask act 300 ms
     * later if nobody answered.
     */
    private void checkApp(String checkName, boolean launch, String msg)
    {
        // If it's been recently sent then hold back
        if ((System.currentTimeMillis() - lastSentTime < 3000) || (System.currentTimeMillis() - lastLaunchTime < 3000))
            return;

        // Check 300ms later whether the Hello was answered
        lastLaunchTime = System.currentTimeMillis();
        // Because of the 3000 ms hold-back, a call at 4000 ms after a launch at 2000 ms returns
        // early, while one at 5100 ms goes ahead.
        if (DebugFlags.enabled) Log.d(TAG, "Checking for app: " + checkName);
        TimerTask task = new CheckAppTask(this, true, checkName, msg);
        // Cleared before Hello goes out, so only a registration arriving within the 300 ms sets it
        // true again and stops the task.
        clientConnected = false;
        broadcastMessage("Hello", "", 0, 0);
        // Each probe creates its own Timer, and the task runs on that Timer's thread.
        Timer timer = new Timer();
        timer.schedule(task, 300);
    }

    private boolean hasClients()
    {
        // Check if there are any clients
        if (DebugFlags.enabled) Log.d(TAG, "Client count = " + clients.size());
        return clients.size() > 0;
    }

    private void registerAccelerometer()
    {
        try
        {
            if (DebugFlags.enabled) Log.d("Nxt", "Registering accelerometer listener");
            // A SensorException is only logged, so the sensor then stays unregistered with no
            // further signal.
            accelSensor.register(accelListener, 1);
        }
        catch (SensorException e)
        {
            if (DebugFlags.enabled) Log.d("Nxt", "Error: Failed to register sensor listeners");
        }
    }

    private void registerMagnetometer()
    {
        try
        {
            if (DebugFlags.enabled) Log.d("Nxt", "Registering magnetometer listener");
            magnetSensor.register(magnetListener, 1);
        }
        catch (SensorException e)
        {
            if (DebugFlags.enabled) Log.d("Nxt", "Error: Failed to register sensor listeners");
        }
    }

    /**
     * Unregisters any held sensors and drops all three references, so a later startSensor looks
     * them up again.
     */
    private void releaseSensors()
    {
    	if (accelSensor != null)
    		accelSensor.unregister();
    	if (magnetSensor != null)
    		magnetSensor.unregister();
    	
    	accelSensor = null;
    	magnetSensor = null;
    	orientationSensor = null;
    }

    private void resetActive()
    {
        active = false;
    }

    /**
     * Posts to the Handler created with this object. The task is built with 0 in place of p2 and
     * p3.
     */
    private void sendDelayed(int what, String p1, int p2, int p3, long delayMS)
    {
        Runnable delayedTask = new DelayedSend(this, what, p1, 0, 0);
        handler.postDelayed(delayedTask, delayMS);
    }
    
    public final void sendServiceMessage(int what, String p1, int p2, int p3)
    {
        // Walking backwards lets remove(i) drop a dead client without shifting the entries still
        // to visit.
        for (int i = (clients.size() - 1); i >= 0; i--)
        {
            try
            {
                if (DebugFlags.enabled) Log.d(TAG, "Sending service message: " + what);
                // arg1 and arg2 stay 0; the text and both ints travel in the Bundle under p1, p2
                // and p3.
                Message msg = Message.obtain(null, what, 0, 0);
                Bundle data = new Bundle();
                data.putString("p1", p1);
                data.putInt("p2", p2);
                data.putInt("p3", p3);
                msg.setData(data);
                ((Messenger)clients.get(i)).send(msg);
                
            }
            catch (RemoteException e)
            {
                if (DebugFlags.enabled) Log.d(TAG, "Removing dead client");
                clients.remove(i);
            }
        }
    }

    /*
     * Implement the SmartWatch message handler
     */
    public final void handleMessage(Message msg)
    {
        // Dispatches client commands by code; codes not listed are ignored.
        Bundle data = msg.getData();
        switch (msg.what)
        {
            case 1:
                if (DebugFlags.enabled) Log.d(TAG, "Registering client");
                // replyTo is the Messenger that later receives sendServiceMessage output; code 2
                // removes it again by equality.
                clients.add(msg.replyTo);
                clientName = data.getString("name").toLowerCase();
                if (DebugFlags.enabled) Log.d(TAG, "  Client name = " + clientName);
                clientConnected = true;
                // A new registration is followed by code 24 after 100 ms and code 21 after 200 ms,
                // in that order.
                sendDelayed(24, "", 0, 0, 100);
                sendDelayed(21, "", 0, 0, 200);
                // From here on, events go to clients rather than serviceCallback until onStart
                // sets the flag back.
                routeToCallback = false;
                break;

            case 2:
                if (DebugFlags.enabled) Log.d(TAG, "Un-registering client");
                clients.remove(msg.replyTo);
                break;

            case 3:
                sendDisplayData(data.getByteArray("Img"));
                break;

            case 4:
                vibrate(data.getInt("onDuration"), data.getInt("offDuration"), data.getInt("repeats"));
                break;

            case 5:
                setScreenState(data.getString("state").toLowerCase());
                break;

            case 6:
                showMessage(data.getString("Msg"));
                break;

            case 7:
                restart();
                break;
            
            // The callback name set here is the function name both sensor listeners wrap their
            // output in.
            case 30:
                if (DebugFlags.enabled) Log.d(TAG, "Got 'startsensor' message");
                String type = data.getString("type");
                callbackName = data.getString("callback");
                startSensor(type);
                break;
            // Stops both sensors whatever type is given.
            case 31:
                if (DebugFlags.enabled) Log.d(TAG, "Got 'stopsensor' message");
                type = data.getString("type");
                stopSensors();
                break;	
        }
    }
    
	/**
	 * Does nothing while no callback is set.
	 */
	final void dispatchToCallback(int what, String p1, int p2, int p3)
	{
		if (serviceCallback != null)
			serviceCallback.dispatchEvent(what, p1, p2, p3);
	}

	public final void setServiceCallback(SonySmartWatchClient callback)
	{
		this.serviceCallback = callback;
	}

	// Set when the phone app broadcasts to the watch (BroadcastListener).
	final void setReceiving(boolean receiving)
	{
		this.receiving = receiving;
	}

	// Raw control command and setting codes for the SmartWatch 2 host (AnimationFrameRunner).
	static void sendWatchCommand(int command)
	{
		// Both helpers send their intent through sendToHostApp on the current instance.
		if (instance != null) instance.sendToHostApp(new Intent("com.sonyericsson.extras.aef.control.COMMAND").putExtra("command", command));
	}

	static void sendWatchSetting(int setting)
	{
		if (instance != null) instance.sendToHostApp(new Intent("com.sonyericsson.extras.aef.control.SETTING").putExtra("setting", setting));
	}

    @Override
    public final void onTouch(WatchTouchEvent event)
    {
        // Action 0 is sent as "Down" and action 2 as "Up", with the touch coordinates; other
        // actions are ignored.
        if (event.getAction() == 0)
        {
            if (routeToCallback) dispatchToCallback(23, "Down", event.getX(), event.getY());
            else sendServiceMessage(23, "Down", event.getX(), event.getY());
        }

        // Detect onTouchUp
        else if (event.getAction() == 2)
        {
        	if (routeToCallback) dispatchToCallback(23, "Up", event.getX(), event.getY());
        	else sendServiceMessage(23, "Up", event.getX(), event.getY());
            // On a release in client mode with no clients left, checkApp probes again for the last
            // client name.
            if (!routeToCallback && !hasClients()) checkApp(clientName, true, null);
        }
    }

    @Override
    public final void onMenuItemSelected(int menuItem)
    {
        if (DebugFlags.enabled) Log.d(TAG, "onMenuItemSelected() - menu item " + menuItem);
    }

    @Override
    public final void onDpad(int button)
    {
    	// Buttons 1, 0, 3 and 2 map to Down, Up, Right and Left; any other value sends an empty
    	// name.
    	String btnName = "";
    	if (button == 1) btnName = "Down";
    	else if (button == 0) btnName = "Up";
    	else if (button == 3) btnName = "Right";
    	else if (button == 2) btnName = "Left";
    	
    	if (routeToCallback) dispatchToCallback(20, btnName, 0, 0);
        else sendServiceMessage(20, btnName, 0, 0);
    }
    
    /**
     * Only action 1 is handled: key code 8 sends code 27, key code 7 sends code 26, and other keys
     * are ignored.
     */
    @Override
    public final void onKey(int action, int keyCode)
    {
        if (DebugFlags.enabled) Log.d(TAG, "onKey()");

        // Listen for menu button press
        if (action == 1 && keyCode == 8)
        {
            if (DebugFlags.enabled) Log.d(TAG, "Showing menu");
            if (routeToCallback) dispatchToCallback(27, "", 0, 0);
            else sendServiceMessage(27, "", 0, 0);
        }

        // Listen for back button press
        else if (action == 1 && keyCode == 7)
        {
            if (DebugFlags.enabled) Log.d(TAG, "onKey() - back button intercepted.");
            if (routeToCallback) dispatchToCallback(26, "", 0,0);
            else sendServiceMessage(26, "", 0, 0);
        }
    }
    
    public final void startSensor(String type)
    {
        // Call the appropriate sensor manager setup
    	String lcType = type.toLowerCase();
    	// A new manager is built on every call.
    	WatchSensorManager sensorManager = new WatchSensorManager(context, hostPackageName);

        // Matching is by substring after lowercasing, and orientation is tested first, so
        // "Orientation+Accelerometer" selects orientation. A type matching neither leaves
        // sensorType and the sensors unchanged.
        if (lcType.indexOf("orientation") >= 0)
        {
            // Load the sensors that are needed
            sensorType = "ori";
        	if (DebugFlags.enabled) Log.d("Nxt", "Loading compass calibration");
    		// Each bound loads with its current field value as the default, so a missing saved key
    		// keeps the value already in memory.
    		magnetMaxX = AppUtils.loadFloat(context, "MagnetMaxX", magnetMaxX, compassPrefs);
    		magnetMinX = AppUtils.loadFloat(context, "MagnetMinX", magnetMinX, compassPrefs);
    		magnetMaxY = AppUtils.loadFloat(context, "MagnetMaxY", magnetMaxY, compassPrefs);
    		magnetMinY = AppUtils.loadFloat(context, "MagnetMinY", magnetMinY, compassPrefs);
    		magnetMaxZ = AppUtils.loadFloat(context, "MagnetMaxZ", magnetMaxZ, compassPrefs);
    		magnetMinZ = AppUtils.loadFloat(context, "MagnetMinZ", magnetMinZ, compassPrefs);

    		// Both filters are replaced with new objects on each orientation start.
    		compassFilter = new TrimmedMeanFilter(this, 5);
    		compassFilterAlt = new TrimmedMeanFilter(this, 5);
            accelSensor = sensorManager.getSensor("Accelerometer");
            magnetSensor = sensorManager.getSensor("MagneticField");
            // The listeners are registered only on SmartWatch 2; on the older model the sensors are
            // looked up but never registered.
            if (isSmartWatch2) registerAccelerometer();
            if (isSmartWatch2) registerMagnetometer();
        }
        else if (lcType.indexOf("accelerometer") >= 0)
        {
            sensorType = "acc";
        	accelSensor = sensorManager.getSensor("Accelerometer");
        	if (isSmartWatch2) registerAccelerometer();
        }
    }

    public final void stopSensors()
    {
    	if (accelSensor != null)
    		accelSensor.unregister();
    	if (magnetSensor != null)
    		magnetSensor.unregister();
    	
    	accelSensor = null;
    	magnetSensor = null;
    	orientationSensor = null;
    }
    
    /**
     * Wraps raw image bytes in a display-data intent for the host app; handleMessage code 3 uses
     * it.
     */
    private void sendDisplayData(byte[] img)
    {
        // Create an intent with the bitmap data for the host app
        Intent intent = new Intent("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
        intent.putExtra("data", img);
        sendToHostApp(intent);
    }

    public final void setMenus(String menus)
    {
    	if (DebugFlags.enabled) Log.d(TAG, "Setting menus " + menus);
    	// Items are comma-separated, and each label is the trimmed text before its first colon.
    	// "Open:1, Close" gives Open with id 0 and Close with id 1; an empty string gives one item
    	// with an empty label.
    	String newMenus[] = menus.split(",");
    	menuItems = new Bundle[newMenus.length];
    	for (int i = 0; i < newMenus.length; i++)
    	{
    		String label = newMenus[i].split(":")[0].trim();
    		menuItems[i] = new Bundle();
    		menuItems[i].putInt("menuItemId", i);
    		menuItems[i].putString("menuItemText", label);
    	}
    }
    
	public final void vibrate(int onDuration, int offDuration, int repeats)
	{
        startVibrator(onDuration, offDuration, repeats);
	}
    
    /**
     * Renders msg into a control-sized bitmap through an inflated layout, then shows it on the
     * watch.
     */
    public final void showMessage(String msg)
    {
        // Create control bitmap
    	Bitmap btm = Bitmap.createBitmap(controlWidth, controlHeight, BITMAP_CONFIG);
        btm.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        // Create a linear layout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(controlWidth, controlHeight));

        // Inflate the layout from XML into the linear layout
        LinearLayout ll = (LinearLayout) LinearLayout.inflate(context, (isSmartWatch2) ? R.layout.smartwatch2_message : R.layout.smartwatch_message, linearLayout);

        // Get a reference to the TextView control and set its text
        TextView logging = (TextView) ll.findViewById(R.id.sample_control_text);
        logging.setText(msg);

        // Get a reference to the root linear layout and force into view
        ll.measure(View.MeasureSpec.makeMeasureSpec(controlWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(controlHeight, View.MeasureSpec.EXACTLY));
        // The layout is never attached to a window, so it is measured and laid out by hand at
        // exactly the control size; without this it would draw at zero size.
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());

        // Then lock a canvas up and draw on to it
        Canvas cv = new Canvas(btm);
        ll.draw(cv);

        // Display it on the watch
        showBitmap(btm);
    }
    
    public final void sendBitmap(Bitmap btm, int x, int y)
    {
        showBitmapAt(btm, x, y);
    }
    
    public final void setScreenState(String state)
    {
        // Any string other than on, off or dim falls through to 3.
        int screenState = 3;
        String newState = state.toLowerCase();
        if (newState.equals("on")) screenState = 2;
        else if (newState.equals("off")) screenState = 0;
        else if (newState.equals("dim")) screenState = 1;
        setScreenState(screenState);
    }
    
    /**
     * Passing true zeroes the bounds, so MagnetometerListener rebuilds them from fresh readings.
     * Passing false saves all six bounds under compassPrefs.
     */
    public final void setCalibrating(boolean state)
    {
    	calibrating = state;
    	if (calibrating == false)
    	{
    		if (DebugFlags.enabled) Log.d("Nxt", "Saving compass calibration");
    		AppUtils.saveFloat(context, "MagnetMaxX", magnetMaxX, compassPrefs);
    		AppUtils.saveFloat(context, "MagnetMinX", magnetMinX, compassPrefs);
    		AppUtils.saveFloat(context, "MagnetMaxY", magnetMaxY, compassPrefs);
    		AppUtils.saveFloat(context, "MagnetMinY", magnetMinY, compassPrefs);
    		AppUtils.saveFloat(context, "MagnetMaxZ", magnetMaxZ, compassPrefs);
    		AppUtils.saveFloat(context, "MagnetMinZ", magnetMinZ, compassPrefs);
    	}
    	else
    	{
    		if (DebugFlags.enabled) Log.d("Nxt", "Calibrating...");
    		magnetMaxX = 0;
        	magnetMinX = 0;
        	magnetMaxY = 0;
        	magnetMinY = 0;
        	magnetMaxZ = 0;
        	magnetMinZ = 0;
    	}
    }
    
    public final boolean hasCompassCalibration()
    {
    	// Only MagnetMaxX is checked: nonzero counts as calibrated. With nothing saved, the
    	// current field value decides.
    	float value = AppUtils.loadFloat(context, "MagnetMaxX", magnetMaxX, compassPrefs);
    	if (value != 0)
    		return true;
    	else
    		return false;
    }

    public final void requestRestart()
    {
        restart();
    }

    /**
     * Starts a session: sets the callback route, registers the receiver, signals code 24, creates
     * a fresh ScriptEng and loads a script chosen by host app name.
     */
    @Override
    public final void onStart()
    {
        if (DebugFlags.enabled) Log.d(TAG, "SmartWatch service onStart");
        routeToCallback = true;

        // Register a Broadcast Receiver
        IntentFilter filter = new IntentFilter(appName + "_SWA");
        context.registerReceiver(actionReceiver, filter);

        if (routeToCallback) dispatchToCallback(24, "", 0, 0);
        else sendServiceMessage(24, "", 0, 0);
        
        scriptEngine = new ScriptEng(context, "");
        
        // Get App name
        String hostAppName = AppUtils.getAppName(context);
        if (DebugFlags.enabled) Log.d(TAG, "App name = " + hostAppName);

        // One host name loads the bundled watch script. The other only probes for a phone client
        // and shows the given text if none answers.
        if (hostAppName.equals("DroidScript"))
        {
        	scriptEngine.loadScript("/assets/sw.js");
        }
        else if (hostAppName.equals("Inspector"))
        {
            checkApp("", true, "Please start Inspector on your phone");
        }
        else 
        {
        	// Other hosts load a per-app script with spaces turned into underscores: "My App"
        	// gives /assets/user/SWS-My_App.js.
        	scriptEngine.loadScript("/assets/user/SWS-" + hostAppName.replace(" ", "_") + ".js");
        }
    }
    
    /*
     * Unregisters the receiver and releases the sensors
     */
    @Override
    public final void onStop()
    {
        if (DebugFlags.enabled) Log.d(TAG, "SmartWatch service onStop");

        if (routeToCallback)
            dispatchToCallback(25, "", 0,0);
        else sendServiceMessage(25, "", 0, 0);
        
        // Android's unregisterReceiver throws if the receiver is not registered, so this relies on
        // onStart having run first.
        context.unregisterReceiver(actionReceiver);
        releaseSensors();
    }
    
    @Override
    public final void onResume()
    {
        if (DebugFlags.enabled) Log.d(TAG, "SmartWatch service onResume");

        // Record that we know about it
        resumed = true;

        // Acquire a wake lock unless running on SmartWatch 2
        if (!isSmartWatch2)
        {
            // When isSmartWatch2 is false, a new wake lock is created on each resume, and onPause
            // releases the one from the latest resume.
            wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, appName + "WakeLock");
            if (wakeLock != null) wakeLock.acquire();
            else if (DebugFlags.enabled) Log.d(TAG, "Failed to get SmartWatch Wake Lock!");
        }

        // Ask any script to 'awaken' if there is a callback bound
        if (routeToCallback) dispatchToCallback(21, "", 0, 0);
        else sendServiceMessage(21, "", 0, 0);
        // In client mode with no clients registered, resuming probes for the last known client, as
        // a touch release does.
        if (!routeToCallback && !hasClients()) checkApp(clientName, true, null);
    }
    
    @Override
    public final void onPause()
    {
        if (DebugFlags.enabled) Log.d(TAG, "SmartWatch onPause");

        // Record that we know about it
        resumed = false;

        // Ask any script to 'stand down' if they have a callback bound
        if (routeToCallback) dispatchToCallback(22, "", 0, 0);
        else sendServiceMessage(22, "", 0, 0);
        
        // Release the wake lock
        if (!isSmartWatch2 && wakeLock != null) wakeLock.release();
    }

    /**
     * Releases the sensors, clears active and drops the host Handler; the receiver is left for
     * onStop to unregister.
     */
    @Override
    public final void onDestroy()
    {
        if (DebugFlags.enabled) Log.d(TAG, "SmartWatch service onDestroy");

        // Ensure we have released the sensors on destroy.
        releaseSensors();

        // Ensure the switch is turned to false
        resetActive();

        hostHandler = null;
    }
}
