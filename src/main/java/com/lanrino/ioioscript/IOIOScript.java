package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.app.admin.SystemUpdatePolicy;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.lanrino.androidscriptfree.R;

import unnamed.AppBroadcastReceiver;
import unnamed.AppUtils;
import unnamed.StatusBarInterceptLayout;
import unnamed.BuyClickListener;
import unnamed.ColorFilterMatrix;
import unnamed.CrashLogger;
import unnamed.DebugFlags;
import unnamed.DelayEffect;
import unnamed.FireEventTask;
import unnamed.DialogSettings;
import unnamed.DisplayChangeListener;
import unnamed.DrawerStateListener;
import unnamed.IpcBroadcastReceiver;
import unnamed.ErrorDialogTask;
import unnamed.ScreenSizeCheckTask;
import unnamed.GamepadInputState;
import unnamed.StyledDialogTask;
import unnamed.ScreenSizeWatcher;
import unnamed.DrawerSetupTask;
import unnamed.LoadingDialog;
import unnamed.LongRunCheckTask;
import unnamed.ScaleFromBottomTask;
import unnamed.ScriptExitListener;
import unnamed.DeviceOrientationTracker;
import unnamed.PageLoadTask;
import unnamed.ScriptBridge;
import unnamed.ScriptEvent;
import unnamed.IOIOWebViewClient;
import unnamed.LoadUrlTask;
import unnamed.FileDownloadListener;
import unnamed.EventProcessor;

//Main activity for running javascript apps.
public class IOIOScript extends Activity implements IEvent
{
    //**** Public variables ****

    //Base path for app files.
    public static String basePath;
    /**
     * Copied from statusBarHeight at the end of measureScreen; applyLockOrOverlay uses it as the
     * height of the status bar blocker window.
     */
    private static int screenTopOffset;
    //First created instance.
    public static IOIOScript instance;
    //Most recently started instance.
    public static IOIOScript currentInstance;
    //Screen details.
    public static int screenWidth, screenHeight, realScreenWidth, realScreenHeight;
    /**
     * Usable width in pixels, set by computeScreenSize. Ratio-based sizes in applySize,
     * setPaddingUnit, setAbsolutePosition and setMargins2 multiply by it, so 0.5 on a 1080-wide
     * content area gives 540 px.
     */
    public static int contentWidth;
    /**
     * Usable height: the real height minus the status bar and, when the nav bar is not at the
     * side, minus the nav bar height. Vertical ratios multiply by this value.
     */
    public static int contentHeight;
    public static int sizeMode;
    public static int layoutMode;
    //Default system font size.
    public static int defaultFontSize;
    //Name of currently executing app.
    public static String appName;
    public static String logTag = "Nxt";                      //Tag to use for adb (logcat) messages
    //Height of status bar in pixels.
    public static int statusBarHeight = 0;
    /**
     * Set from the display metrics in measureScreen and overwritten by setDensity; scaleForDensity
     * and unscaleForDensity pick their factor from it.
     */
    public static int densityDpi = 0;
    /**
     * Nonzero only after setDensity. handleConfigChange re-applies it, because measureScreen
     * resets densityDpi to the display value.
     */
    private static int savedDensity = 0;
    //Set to true to use our own screen size measurements.
    public static boolean useFixedScreenSize = false;
    /**
     * Read from the platform dimen resource only when hasSoftNavBar is true; otherwise it keeps
     * its previous value, which starts at 0.
     */
    private static int navBarHeight = 0;
    /**
     * Set by measureScreen when the diagonal exceeds 6.5 inches. It switches scaleForDensity to a
     * fixed 1.5 factor and makes the popup menu narrower and shorter.
     */
    public static boolean isTablet = false;
    /**
     * Set in measureScreen from a model-name test; its 1.2 factor takes precedence over the tablet
     * factor in scaleForDensity and unscaleForDensity.
     */
    private static boolean isNexus7 = false;
    /**
     * True when the real display is larger than the reported one in either dimension, which
     * measureScreen treats as a soft navigation bar being present.
     */
    public static boolean hasSoftNavBar = false;
    /**
     * True when the real width exceeds the reported width, which places the nav bar at the side;
     * computeScreenSize then takes navBarHeight off the width instead of the height.
     */
    private static boolean realWiderThanScreen = false;
    public static volatile int loadState = 0, loadProgress = 0;
    public static Rect displayRect = null;
    /**
     * While true, dispatchTouchEvent returns before the base class runs, so no view receives
     * touches.
     */
    public static boolean blockTouch = false;
    /**
     * Set in startApp when a matching .html asset exists. The WebView is then sized to the full
     * content area at start and again on each config change.
     */
    private static boolean isHtmlApp = false;
    /**
     * Computed in startApp from brand and manufacturer. When true, back and destroy do not kill
     * the process, and onDestroy does not call releaseAll.
     */
    public static boolean isChromium = false;
    /**
     * Set in startApp to the main file name, e.g. "Demo.js". It is volatile, so a read on any
     * thread sees the latest write.
     */
    public static volatile String prefsFile = "Script";
    //Set to open apps in the browser activity.
    public static boolean browserMode = false;

    /**
     * Path of the main script. startApp uses it when set and otherwise defaults to
     * /assets/<appName>.js; a third-party app without keepScriptPath is forced to
     * /assets/user/<appName>.js.
     */
    public String scriptPath;
    /**
     * Application context captured at the top of onCreate. Unit conversions, preference calls and
     * several system service lookups use it.
     */
    public Context appContext;
    //Layout for drawer menu
    public DrawerLayout drawerLayout;
    //Layout of left menu.
    public FrameLayout leftDrawer;
    //Layout of right menu.
    public FrameLayout rightDrawer;
    //Layout of script panel app.
    public FrameLayout mainLayout;
    //Width ratio of the side drawers.
    public float drawerWidthRatio;
    //WebView for executing asynchronous script.
    public WebView webView;
    //Title bar
    public TextView statusText;
    //Custom chrome client object for hooking dialog interactions.
    public ChromeClient chromeClient;
    //Callback for file chooser.
    public ValueCallback fileCallback;
    //Javascript object attached so javascript can call java.
    public JsObject jsBridge;
    public String pendingUrl;
    public String postData;
    public String pendingSource;
    public String pendingBaseUrl;
    public LoadingDialog loadingDialog;
    public String dialogMessage;
    /**
     * JS function called with the device name and address when request code 1 returns RESULT_OK.
     */
    public String deviceCallback;
    /**
     * Called by request 66 as resultCallback(resultCode, data), with the intent data inserted
     * without surrounding quotes.
     */
    public String resultCallback;
    /**
     * Set by setPendingCallback.
     */
    public String pickCallback;
    /**
     * Called by request 55 with sku, order id, token, payload and package name after a successful
     * purchase result.
     */
    public String purchaseCallback;
    /**
     * When non-null, dispatchKeyEvent reports every key down and key up to this function before
     * the consumed-key check.
     */
    public String keyCallback;
    public String extraCallback;
    /**
     * Called by request 78 with the resolved path of the chosen file.
     */
    public String fileBrowseCallback;
    /**
     * Called by request 79 with the picked contact's name and number.
     */
    public String contactCallback;
    /**
     * Called by request 71 with the chosen account name.
     */
    public String loginCallback;
    /**
     * Target WebView for the access, login, file-browse, contact and permission callbacks; most
     * other events go to webView instead.
     */
    public WebView callbackWebView;
    /**
     * Called by request 33 with the chosen tree URI (or null), and by permission request 83 with a
     * comma list of denied permission groups.
     */
    public String accessCallback;
    /**
     * Read from the extras of each new intent. onNewIntent calls alarmCallback(alarmId) 250 ms
     * later, but only once the script has started.
     */
    public String alarmCallback;
    public int alarmId;
    public String launchExtra;
    //Progress dialog.
    public ProgressDialog progressDialog;
    public String pendingTitle;
    public String pendingTag;
    //Menu resource
    public String menuResource;
    public ViewGroup rootGroup;
    /**
     * Non-null only while the popup menu exists. createMenuOverlay sets it and hideMenu clears it;
     * showMenu and onKeyDown test it to decide whether to build or hide the menu.
     */
    public LinearLayoutIF menuOverlay;                    //Overlay for menu list.
    /**
     * Set by createMenuOverlay as fractions of the content width and height.
     */
    public float menuWidthRatio, menuHeightRatio, menuLeftRatio;            // Menu screen positions.
    /**
     * Created by showDebugOverlay when the overlay option is set; logText is the text view placed
     * inside it.
     */
    public LinearLayoutIF logOverlay;
    public TextViewIF logText;
    public Intent lastIntent;
    /**
     * Called by request 99 with the recognised text.
     */
    public String speechCallback;
    /**
     * Created lazily by the first enableOrientationListener call and reused; it is enabled again
     * on every resume.
     */
    private OrientationEventListener orientationListener;
    /**
     * scriptName and scriptTitle are set together by setScriptInfo and read through the static
     * getters.
     */
    private String scriptName;
    private String scriptTitle;
    /**
     * Settings of webView. It stays null in nodom mode, so setUserAgent needs a WebView to exist.
     */
    private WebSettings webSettings;
    private ListIF menuList;                        //Menu overlay list.
    private StatusBarInterceptLayout statusBlocker, navBlocker;                 //Status and navigation bar blockers
    /**
     * Arguments of an applyLockOrOverlay call that is waiting for overlay permission; request 21
     * in onActivityResult replays them.
     */
    private String pendingOverlayAction;
    private boolean pendingOverlayBlock;
    private String pendingOverlayOptions;
    private ComponentName adminComponent;                       //Admin component
    /**
     * Both the admin component and this manager are looked up on the first "locktask" action and
     * reused afterwards.
     */
    private DevicePolicyManager policyManager;        //DPM object.
    /**
     * Marks a sub app launched by the host rather than the host itself. It selects which broadcast
     * receiver is registered, whether back kills the process, and whether shared text and files
     * are read from preferences.
     */
    public boolean standAlone = false;
    /**
     * When true, a third-party app keeps a scriptPath set from outside instead of the /assets/user
     * default.
     */
    public boolean keepScriptPath = false;
    public boolean noMultiTouch = false;
    /**
     * Comma list of option words, built in startApp from any preset value plus the ops asset.
     * Features are switched on by substring tests against the whole string.
     */
    public String appOptions = null;
    /**
     * If non-empty, it replaces intentData at the end of onNewIntent.
     */
    public String forwardedAppIntent = null;
    public boolean oldCompass = false;
    /**
     * Defaults to 2; startApp sets it to 1 when the options contain SmartWatch1.
     */
    public int deviceMode = 2;
    /**
     * Set by the overlay option. It is passed to OnCreate, and it triggers showDebugOverlay for
     * HTML and p5 apps.
     */
    private boolean showOverlay = false;
    /**
     * False while the start-up permission request is outstanding. Because startApp has not run,
     * chromeClient is null then, and the lifecycle, key and intent handlers fall back to the base
     * class.
     */
    private boolean permissionsReady = true;
    /**
     * readBuildConfig clears this when build.json sets autoPermissions to the string "false".
     */
    private boolean autoPermissions = true;                //Set to true to get permissions on startup
    /**
     * When true, onPause and onResume also call webView.onPause and webView.onResume. It is set by
     * the pause option and by HTML apps.
     */
    public boolean pauseOnBackground = false;
    private boolean backgroundSet = false;
    /**
     * Filled by fireActivityEvent with ScriptEvent entries, but only when evaluateJsMethod exists;
     * getEventQueue hands out this same queue.
     */
    private BlockingQueue pendingEvents = new LinkedBlockingQueue<>();           //Queue of javascript events to evaluate
    /**
     * Found by reflection in startApp. When it is present, fireActivityEvent uses the queue path
     * instead of posting LoadUrlTask.
     */
    public Method evaluateJsMethod = null;		              //Evaluate javascript method for webview.
    private boolean showKeyboard = true;
    /**
     * Created with the activity on the main thread; delayed events, error and styled dialogs, the
     * menu animation and the long-run check are posted to it.
     */
    public Handler mainHandler = new Handler();
    /**
     * Makes the first onResume after start skip OnResume; it is cleared at the end of that first
     * resume.
     */
    private boolean firstResume = true;
    /**
     * These prefixes and the suffix wrap event code as _Run("…") or _SafeRun("…"). Because the
     * code sits inside a double-quoted string, callers write inner quotes as \\\" sequences.
     */
    public String jsRunUrl = "javascript:_Run(\"";
    public String jsRunPrefix = "_Run(\"";
    public String jsSafeRunUrl = "javascript:_SafeRun(\"";
    public String jsRunSuffix = "\")";
    private boolean backPending = false;
    /**
     * When false, onBackPressed only fires OnBack and leaves the activity and the process alone.
     */
    public boolean handleBack = true;
    public ArrayList menuItems = new ArrayList<>();			//List of menu items.
    public ArrayList menuCallbacks = new ArrayList<>();                     //List of menu callbacks.
    public String menuMessage = "";
    /**
     * Decides in onNewIntent whether OnData is fired for a script that is already loaded.
     */
    public Boolean hasIntentData = Boolean.FALSE;
    /**
     * sharedTexts and sharedUris hold data from the last share or view intent. onNewIntent clears
     * both first, and getSharedText and getSharedFiles read them.
     */
    private ArrayList sharedTexts = new ArrayList<>();
    private ArrayList sharedUris = new ArrayList<>();
    public String intentData = "";
    /**
     * Set by the power action. While set, handleConfigChange only re-acquires the wake lock, and
     * losing window focus closes system dialogs.
     */
    private boolean powerBlocked = false;
    /**
     * While set, onPause moves this task back to the front.
     */
    private boolean tasksBlocked = false;
    public HashMap valueMap = new HashMap<>();
    /**
     * Holds one GamepadInputState per device id; getInputDevice creates each entry on the first
     * event from that device.
     */
    public SparseArray inputDevices = new SparseArray<>();
    public boolean joystickHelp = false;                  //Joystick help displayed.
    /**
     * Becomes true after the first joystick move; until then dispatchKeyEvent skips all gamepad
     * handling.
     */
    private boolean joystickActive = false;
    /**
     * Comma-wrapped list such as ",VOLUME_UP,BACK,", so that a key matches only as a whole entry.
     */
    private String consumedKeys = "";
    /**
     * Forces every event to webView, whatever target was passed to fireActivityEvent.
     */
    public boolean useMainWebView = false;
    /**
     * Delay in milliseconds before the LongRunCheckTask that scheduleDelayedCheck posts in IDE
     * host mode.
     */
    public int callbackDelayMs = 8000;
    /**
     * Set by installPackage; onNewIntent calls it with a status word when the install session
     * reports back.
     */
    private String installCallback = null;
    public boolean downloading = false;
    /**
     * Read by getRotation: 2 gives 180 degrees, 3 gives 270, 4 gives 90, and any other value gives
     * 0.
     */
    public int orientationState = 0;
    /**
     * Set by handleConfigChange when a change arrives before the script has started; OnConfig is
     * not fired in that case.
     */
    public boolean configPending = false;
    private String lockPassword = null;
    /**
     * Set at the end of every handleConfigChange that is not cut short by power blocking.
     */
    public boolean configChanged = false;
    public boolean portraitOnly = false;
    public boolean landscapeOnly = false;
    public boolean showStatusBar = true;
    public boolean showNavBar = true;
    public boolean allowGeolocation = true;               //Grant web pages' geolocation requests
    public String keyboardCallback = null;                //Keyboard shown/hidden callback
    public boolean keyboardShown = false;
    public Intent childServiceIntent;                     //Service started by the app
    public ViewGroup smartWatchLayout;                    //Layout created for the smart watch

    //Broadcast receiver for DroidScript commands.
    private final BroadcastReceiver dsCommandReceiver = new IpcBroadcastReceiver( this );

    //Broadcast receiver for App commands.
    private final BroadcastReceiver appCommandReceiver = new AppBroadcastReceiver( this );

    /**
     * Loads the native library when the class is loaded, before any instance exists, so that the
     * native methods declared here can bind; DelayEffect.init runs in the same class load.
     */
    static
    {
        System.loadLibrary( "spr-utils" );
        DelayEffect.init();
    }

    /**
     * Implemented in the native library loaded by the static block.
     */
    public static native int GetClock( int clockId );

    //****  Static Methods  ****

    //Scale a size for the screen density and tablet/Nexus 7 screens.
    public static float scaleForDensity( float size )
    {
        // Factor by density bucket: low gives 0.79, medium and high give 0.86, and every other
        // density gives 1.0.
        float scaling = 1.0f;
        switch( densityDpi )
        {
            case DisplayMetrics.DENSITY_LOW:
                scaling = 0.79f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                scaling = 0.86f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                scaling = 0.86f;
                break;
            default:
                break;
        }

        //Tablets and Nexus 7 use their own fixed scale.
        float tabletScaling = isTablet ? 1.5f : scaling;
        // isNexus7 takes precedence over isTablet, which takes precedence over the density factor.
        // For example, size 20 at high density gives 17.2 on a phone and 30 on a tablet.
        return (isNexus7 ? 1.2f : tabletScaling) * size;
    }

    public static float scaleWithUnit( Context ctx, float size, String unit )
    {
        // A real unit string converts the size as given. A null, empty or "undefined" unit
        // density-scales the size first and then treats it as sp, so 10 at medium density becomes
        // 8.6 sp.
        return unit != null && !unit.equals( "" ) && !unit.equals( "undefined" )
                ? AppUtils.toPixels( ctx, size, unit ) : AppUtils.toPixels( ctx, scaleForDensity( size ), "sp" );
    }

    //Convert a percent screen width or height in to pixels.
    public static int percentToPixels( float percent, String side )
    {
        // Side "s" picks the shorter content dimension; any other side picks the longer one.
        int wh = side.equals( "s" ) ? Math.min( contentWidth, contentHeight ) : Math.max( contentWidth, contentHeight );
        // The result is wh × 1.7 × percent / 1000, rounded. For example, percent 10 on a 1920
        // longer side gives round(32.64) = 33 pixels.
        return (int) Math.round( wh * (1.7 * percent) / 1000.0 );
    }

    //Get the filename of the main script.
    public static String getScriptName( IOIOScript mainClass )
    {
        return mainClass.scriptName;
    }

    //Helper function to get string in a try/catch.
    private static String optJsonString( JSONObject json, String key )
    {
        // Returns null when the key is missing or getString throws, so callers only need a null
        // check.
        String val = null;
        try
        {
            if (json.has( key ))
            {
                val = json.getString( key );
            }
        }
        catch( Exception e )
        {
        }
        return val;
    }

    // -----  Class methods -----

    private GamepadInputState getInputDevice( InputEvent event )
    {
        // Looks up the cached state by device id and creates it from event.getDevice() the first
        // time. If the event carries no device, it returns null and caches nothing.
        int deviceId = event.getDeviceId();
        GamepadInputState inputDevice = (GamepadInputState) inputDevices.get( deviceId );
        if( inputDevice == null )
        {
            InputDevice device = event.getDevice();
            if( device == null )
            {
                return null;
            }
            inputDevice = new GamepadInputState( device );
            inputDevices.put( deviceId, inputDevice );
            if( DebugFlags.enabled )
            {
                Log.i( logTag, device.toString() );
            }
        }
        return inputDevice;
    }

    //Send an activity event to our plugins.
    private static void sendEventToPlugins( char event, int requestCode, int resultCode, Intent intent, String arg )
    {
        // Walks every holder in ChromeClient.objectRegistry and forwards the event only where the
        // held object's class is exactly PluginIF. The codes used in this class are c (config), m
        // (menu), q (activity result), i (intent), p (pause) and r (resume).
        if ( DebugFlags.enabled ) Log.d( logTag, "   Sending event to plugins..." );
        for( String key : (Set<String>) ChromeClient.objectRegistry.keySet() )
        {
            if( ((LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(key)).object.getClass() == PluginIF.class )
                (( PluginIF )((LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(key)).object).SendActivityEvent( event, requestCode, resultCode, intent, arg );
        }
    }

    //Measure the screen dimensions.
    public static void measureScreen( Context ctx )
    {
        //Get screen dimensions.
        WindowManager wm = (WindowManager) ctx.getSystemService( Context.WINDOW_SERVICE );
        // These are the reported display sizes; the real size read below is compared with them to
        // detect system bars.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        if ( DebugFlags.enabled ) Log.d( logTag, "Screen width = " + screenWidth + "  Screen height = " + screenHeight );

        //Also log screen density info.
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics( metrics );
        densityDpi = metrics.densityDpi;
        if ( DebugFlags.enabled ) Log.d( logTag, "Screen Density = " + densityDpi );

        // This model test feeds the fixed 1.2 factor in scaleForDensity.
        isNexus7 = Build.MODEL.indexOf( "Nexus 7" ) >= 0;

        //Get real screen size.
        Point realScrDim = new Point( 0, 0 );
        // The real size includes the system bars, so its difference from the reported size is what
        // reveals a soft nav bar.
        wm.getDefaultDisplay().getRealSize( realScrDim );
        realScreenWidth = realScrDim.x;
        realScreenHeight = realScrDim.y;
        if( DebugFlags.enabled ) Log.d( logTag, "Real Screen width = " + realScreenWidth + "  Real Screen Height = " + realScreenHeight );

        // For example, a real size of 1080×1920 against a reported 1080×1794 gives hasSoftNavBar
        // true and realWiderThanScreen false, so the bar is taken to be at the bottom.
        hasSoftNavBar = (realScreenHeight - screenHeight > 0 || realScreenWidth - screenWidth > 0);
        realWiderThanScreen = (realScreenWidth > screenWidth);
        if ( DebugFlags.enabled ) Log.d( logTag, "Soft Navbar = " + hasSoftNavBar );

        statusBarHeight = getStatusBarHeight( ctx );

        if( hasSoftNavBar )
        {
            Resources resources = ctx.getResources();
            int orientation = resources.getConfiguration().orientation;
            // Picks the portrait or landscape nav bar dimen from the platform resources;
            // getIdentifier returns 0 for an unknown name, which leaves navBarHeight unchanged.
            int resourceId = resources.getIdentifier( orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android" );
            if( resourceId > 0 )
            {
                navBarHeight = resources.getDimensionPixelSize( resourceId );
            }
        }
        if ( DebugFlags.enabled ) Log.d( logTag, "Nav bar height = " + navBarHeight );

        Boolean configOk = AppUtils.isNavBarInConfig( ctx );
        if ( DebugFlags.enabled ) Log.d( logTag, "NavBarInConfig = " + configOk );

        // statusBarHeight and navBarHeight must both be known before computeScreenSize below
        // subtracts them from the real size.
        if ( DebugFlags.enabled ) Log.d( logTag, "Display Top = " + statusBarHeight );

        //Compute screen size changes due to navbar/statusbar visibility.
        computeScreenSize( ctx );

        screenTopOffset = statusBarHeight;

        // Fixed at 14, whatever the device.
        defaultFontSize = 14;

        //Compute screen size in inches.
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics( dm );
        // The diagonal in inches comes from pixels divided by the x and y dpi. For example,
        // 1080×1920 at 420 dpi gives sqrt(2.57² + 4.57²) ≈ 5.25, so the device is not a tablet;
        // anything above 6.5 counts as a tablet.
        double x = Math.pow( screenWidth / dm.xdpi, 2.0 );
        double inches = Math.sqrt( Math.pow( screenHeight / dm.ydpi, 2.0 ) + x );
        if ( DebugFlags.enabled ) Log.d( logTag, "Screen inches : " + inches );
        isTablet = inches > 6.5;
        if ( DebugFlags.enabled ) Log.d( logTag, "IsTablet = " + isTablet );
    }

    public static void invalidateView( View view )
    {
        view.invalidate();
    }

    //Set the alpha value of a view.
    public static void setViewAlpha( View view, float value )
    {
        // Maps alpha 0..1 to 0..255 on the background drawable only, so 0.5 gives 127. The view
        // must already have a background.
        view.getBackground().setAlpha( (int)(255.0f * value) );
    }

    //Set a view background to a radial gradient.
    public static void setRadialGradient( View view, float centerX, float centerY, float radiusRatio, String color1, String color2, String orientation )
    {
        //Map orientation to enum.
        GradientDrawable.Orientation orient = GradientDrawable.Orientation.TL_BR;
        // Matches orientation names by substring, in a fixed order, so the first name found wins;
        // an unmatched string keeps TL_BR.
        orientation = orientation.toLowerCase(Locale.ROOT );
        if( orientation.indexOf( "bottom-top" ) >= 0 ) orient = GradientDrawable.Orientation.BOTTOM_TOP;
        else if( orientation.indexOf( "bl-tr" ) >= 0 ) orient = GradientDrawable.Orientation.BL_TR;
        else if( orientation.indexOf( "br-tl" ) >= 0 ) orient = GradientDrawable.Orientation.BR_TL;
        else if( orientation.indexOf( "left-right" ) >= 0 ) orient = GradientDrawable.Orientation.LEFT_RIGHT;
        else if( orientation.indexOf( "right-left" ) >= 0 ) orient = GradientDrawable.Orientation.RIGHT_LEFT;
        else if( orientation.indexOf( "tl-br" ) >= 0 ) orient = GradientDrawable.Orientation.TL_BR;
        else if( orientation.indexOf( "top-bottom" ) >= 0 ) orient = GradientDrawable.Orientation.TOP_BOTTOM;
        else if( orientation.indexOf( "tr-bl" ) >= 0 ) orient = GradientDrawable.Orientation.TR_BL;

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        GradientDrawable grad = new GradientDrawable(
            orient, new int[] { Color.parseColor(color1), Color.parseColor(color2) }
        );
        grad.setGradientType( GradientDrawable.RADIAL_GRADIENT );
        // The radius is a fraction of contentWidth, so 0.5 on 1080 gives 540 px; the center values
        // go to setGradientCenter unchanged.
        grad.setGradientRadius( (int)(contentWidth * radiusRatio ) );
        grad.setGradientCenter( centerX, centerY );
        grad.setDither( true );
        view.setBackgroundDrawable( grad );
    }

    public static void setViewBackgroundColor( View view, int color )
    {
        view.setBackgroundColor( color );
    }

    //Apply a color matrix to a view Background Filter.
    public static void applyColorMatrix( View view, int hue, int contrast, int saturation, int brightness )
    {
        // ColorFilterMatrix.createMatrix takes its arguments as saturation, brightness, contrast,
        // hue, which is a different order from this method's parameters.
        ColorMatrix cm = ColorFilterMatrix.createMatrix( saturation, brightness, contrast, hue );
        // The filter is applied to the background drawable, which must exist.
        view.getBackground().setColorFilter( new ColorMatrixColorFilter( cm ) );
    }

    //Set the view PorterDuff color filter mode.
    public static void setColorFilterMode( View view, int color, String mode )
    {
        // Mode names are upper-cased to match the PorterDuff.Mode constants, so "src_atop" becomes
        // SRC_ATOP; an unknown name makes valueOf throw IllegalArgumentException.
        mode = mode.toUpperCase(Locale.ROOT);
        view.getBackground().setColorFilter( color, PorterDuff.Mode.valueOf( mode ) );
    }

    //Set the visibility of a view Show/Hide/Gone.
    public static void setVisibilityMode( View view, String value )
    {
        // The comparison ignores case. Any value other than hide or gone, including show, makes
        // the view visible.
        if( value.compareToIgnoreCase( "hide" ) == 0 )
            view.setVisibility( View.INVISIBLE );
        else if( value.compareToIgnoreCase( "gone" ) == 0 )
            view.setVisibility( View.GONE );
        else view.setVisibility( View.VISIBLE );
    }

    //Set the layout size of a view.
    public static void setLayoutSize( View view, String value1, String value2 )
    {
        LinearLayout.LayoutParams layout = null;
        value1 = value1.toLowerCase(Locale.ROOT );
        value2 = value2.toLowerCase();
        //If an old style call use the first parameter.
        if( value1.indexOf("fill") != -1 || value1.indexOf("wrap") != -1 ) value2 = value1;

        // fillxy is tested before fillx and filly, because "fillxy" also contains "fillx". With no
        // match, both directions fall back to wrap-content.
        if (value2.indexOf("fillxy") >= 0)
            layout = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F );
        else if (value2.indexOf("fillx") >= 0)
            layout = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F );
        else if( value2.indexOf("filly") >= 0 )
            layout = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F );
        if( layout == null ) layout = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        view.setLayoutParams( layout );
    }

    //Call this to set a linear gradient on a background view.
    //Gradient is vertical by default. Use Orientation to change.
    public static void setLinearGradient( View view, String color1, String color2, String orientation )
    {
        //Map orientation to enum.
        GradientDrawable.Orientation orient = GradientDrawable.Orientation.TOP_BOTTOM;
        // Uses the same substring matching as setRadialGradient, but defaults to TOP_BOTTOM.
        orientation = orientation.toLowerCase(Locale.ROOT );
        if( orientation.indexOf( "bottom-top" ) >= 0 ) orient = GradientDrawable.Orientation.BOTTOM_TOP;
        else if( orientation.indexOf( "bl-tr" ) >= 0 ) orient = GradientDrawable.Orientation.BL_TR;
        else if( orientation.indexOf( "br-tl" ) >= 0 ) orient = GradientDrawable.Orientation.BR_TL;
        else if( orientation.indexOf( "left-right" ) >= 0 ) orient = GradientDrawable.Orientation.LEFT_RIGHT;
        else if( orientation.indexOf( "right-left" ) >= 0 ) orient = GradientDrawable.Orientation.RIGHT_LEFT;
        else if( orientation.indexOf( "tl-br" ) >= 0 ) orient = GradientDrawable.Orientation.TL_BR;
        else if( orientation.indexOf( "top-bottom" ) >= 0 ) orient = GradientDrawable.Orientation.TOP_BOTTOM;
        else if( orientation.indexOf( "tr-bl" ) >= 0 ) orient = GradientDrawable.Orientation.TR_BL;

        GradientDrawable grad = new GradientDrawable( orient,
            new int[] { Color.parseColor(color1), Color.parseColor(color2) }
        );
        grad.setDither( true );
        view.setBackgroundDrawable( grad );
    }

    //Add a child view to a group and remember its parent.
    public static void addChildView( ViewGroup parentGroup, LayoutInflaterCompatHC parent, LayoutInflaterCompatHC child, int index )
    {
        // A negative index appends the child at the end. The recorded parent holder is what
        // removeViewFromGroup later checks when releasing descendants.
        if (index >= 0)
            parentGroup.addView( (View) child.object, index );
        else
            parentGroup.addView( (View) child.object );
        child.parent = parent;
    }

    //Add a view to a group (the index is ignored).
    public static void addViewAt( ViewGroup group, View v, int index )
    {
        group.addView( v );
    }

    // Remove object from a layout.
    public static void removeViewFromGroup( ViewGroup parent, View view, boolean releaseRelated )
    {
        // With releaseRelated set, every registry entry whose object is the view itself, or is a
        // view with a recorded parent that lies inside the view's hierarchy, is removed through
        // the iterator so the map is not changed mid-iteration.
        if( releaseRelated )
        {
            ChromeClient cc = ChromeClient.instance;
            Iterator i = ChromeClient.objectRegistry.values().iterator();
            while( i.hasNext() )
            {
                //Note need to remove any related objects as well else they would not be freed.
                LayoutInflaterCompatHC holder = (LayoutInflaterCompatHC) i.next();
                if( holder.object == view )
                {
                    if( DebugFlags.enabled ) Log.d( logTag, "Releasing object" );
                    i.remove();
                    continue;
                }
                if( holder.parent != null && isDescendantOf( (View)holder.object, view ) )
                {
                    if( DebugFlags.enabled ) Log.d( logTag, "Releasing child object" );
                    i.remove();
                }
            }
        }

        // The view is detached from its parent in both cases, after any registry cleanup.
        parent.removeView( view );
    }

    public static void setTextSizeUnit( TextView textView, float size, String unit )
    {
        unit = unit.toLowerCase(Locale.ROOT );
        // Units are tested in order by substring, with "dip" before "dp"; the percent units pl and
        // ps become pixels via percentToPixels. With no recognised unit, the density-scaled size
        // is set in sp, the TextView default.
        if( unit.contains( "px" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
        }
        else if( unit.contains( "sp" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, size );
        }
        else if( unit.contains( "dip" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, size );
        }
        else if( unit.contains( "dp" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, size );
        }
        else if( unit.contains( "mm" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_MM, size );
        }
        else if( unit.contains( "pt" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_PT, size );
        }
        else if( unit.contains( "pl" ) )
        {
            // For example, size 5 with "pl" on a 1920 longer side gives round(1920 × 1.7 × 5 /
            // 1000) = 16 px.
            textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, percentToPixels( size, "l" ) );
        }
        else if( unit.contains( "ps" ) )
        {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, percentToPixels( size, "s" ) );
        }
        else
        {
            textView.setTextSize( scaleForDensity( size ) );
        }
    }

    public static void setTextColorValue( TextView textView, int color )
    {
        textView.setTextColor( color );
    }

    public static void setTextValue( TextView textView, String str )
    {
        textView.setText( str );
    }

    //Fires a layout's touch scripts with the event: action, pointers relative to the layout and to the screen.
    public static void fireTouchScript( View v, String id, MotionEvent event, String touch, String down, String up, String move )
    {
        // Does nothing unless at least one handler name is set.
        if( touch != null || up != null ||
            move != null || down != null )
        {
            String func = null;
            String action = "";
            // Other actions, such as a second pointer going down or a cancel, leave action empty,
            // so no script is fired for them.
            switch( event.getAction() )
            {
            case MotionEvent.ACTION_DOWN:
                action = "Down";
                func = down;
                break;
            case MotionEvent.ACTION_UP:
                action = "Up";
                func = up;
                break;
            case MotionEvent.ACTION_MOVE:
                action = "Move";
                func = move;
                break;
            }

            //Pointer coordinates relative to the layout and to the screen.
            float x0 = DelayEffect.getX( event, 0 ) / v.getWidth();
            float y0 = DelayEffect.getY( event, 0 ) / v.getHeight();
            float x1 = DelayEffect.getX( event, 1 ) / v.getWidth();
            float y1 = DelayEffect.getY( event, 1 ) / v.getHeight();
            float x2 = DelayEffect.getX( event, 2 ) / v.getWidth();
            float y2 = DelayEffect.getY( event, 2 ) / v.getHeight();
            int count = DelayEffect.getPointerCount( event );
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // Screen fractions use the raw position of the first pointer divided by the static
            // reported screen size.
            float sX = rawX / IOIOScript.screenWidth;
            float sY = rawY / IOIOScript.screenHeight;

            // A generic touch handler takes precedence over the per-action handler.
            if( touch != null ) func = touch;

            if( func != null && action.length() > 0 )
            {
                // Builds a JS object literal whose inner quotes are escaped as \\\" because
                // callJsFunction wraps it again inside _Run("…"); source is looked up in the
                // script-side _map by id. The view's context must be an IOIOScript for the cast
                // below.
                String cmd = "{source:_map[\\\"" + id + "\\\"]"
                    + ",action:\\\"" + action + "\\\""
                    + ",count:" + count
                    + ",X:" + x0 + ",Y:" + y0
                    + ",screenX:" + sX + ",screenY:" + sY
                    + ",rawX:" + rawX + ",rawY:" + rawY
                    + ",x:[" + x0 + "," + x1 + "," + x2 + "]"
                    + ",y:[" + y0 + "," + y1 + "," + y2 + "]}";
                ((IOIOScript)v.getContext()).callJsFunction( id, func, cmd );
            }
        }
    }

    //Helper method to queue javascript events.
    private void fireActivityEvent( String code, int delay, WebView wv, boolean encode )
    {
        try
        {
            // useMainWebView overrides whatever target was passed in.
            if( useMainWebView )
                wv = webView;

            // A nonzero delay posts a FireEventTask: a negative delay posts it at once, a positive
            // one after that many milliseconds. With delay 0, the event runs only if
            // chromeClient.scriptLoaded is true; otherwise nothing happens.
            if( delay != 0 )
            {
                if( chromeClient.scriptLoaded && DebugFlags.enabled )
                {
                    Log.d( logTag, "Posting activity event: " + code );
                }

                FireEventTask r = new FireEventTask( this, wv, code, delay );
                if( delay < 0 )
                {
                    mainHandler.post( r );
                }
                else
                    mainHandler.postDelayed( r, delay );
            }
            else if( chromeClient.scriptLoaded )
            {
                if( DebugFlags.enabled ) Log.d( logTag, "Firing activity event " + code );

                // Immediate path, in order: a no-DOM engine with no target gets scheduleMessage;
                // if evaluateJavascript exists a ScriptEvent is queued; otherwise a LoadUrlTask is
                // posted to the target view.
                if( chromeClient.jsEngine != null && wv == null )
                {
                    chromeClient.scheduleMessage( jsRunPrefix + code + jsRunSuffix, 0 );
                }
                else if( evaluateJsMethod != null )
                {
                    pendingEvents.add( new ScriptEvent( jsRunPrefix + code + jsRunSuffix, wv ) );
                }
                else if( wv != null )
                {
                    wv.post( new LoadUrlTask( this, wv, code ) );
                }
            }
        } catch( Exception ex )
        {
            // Exceptions are logged here rather than passed to the caller.
            Log.e( logTag, "FireEvent failed!", ex );
        }
    }

    private void copyAssetToSession( String assetName, PackageInstaller.Session session )
            throws IOException
    {
        // Streams the whole package into the session entry named "package" (offset 0, length -1)
        // in 64 KB chunks.
        OutputStream packageInSession = session.openWrite( "package", 0L, -1L );
        // A /android_asset/ path is read from the APK assets after the prefix is stripped, so
        // /android_asset/app.apk opens app.apk; any other path is opened as a file.
        if( assetName.startsWith( "/android_asset/" ) )
        {
            //Asset names are relative to the assets folder.
            InputStream is = getAssets().open( assetName.substring( "/android_asset/".length() ) );
            byte[] buffer = new byte[65536];
            int c;
            while( (c = is.read( buffer )) >= 0 )
            {
                packageInSession.write( buffer, 0, c );
            }
            is.close();
            packageInSession.close();
            return;
        }
        FileInputStream is = new FileInputStream( new File( assetName ) );
        byte[] buffer = new byte[65536];
        int c;
        while( (c = is.read( buffer )) >= 0 )
        {
            packageInSession.write( buffer, 0, c );
        }
        is.close();
        packageInSession.close();
    }

    //Set or clear the device owner (COSU) policy.
    private void applyDeviceOwnerPolicy( boolean enabled )
    {
        // Each setting below is turned on for true and reversed for false: four user restrictions,
        // the keyguard, the status bar, stay-awake, the update window, the lock task allow-list,
        // and lock task itself. applyLockOrOverlay calls it only after confirming device owner
        // status.
        if( DebugFlags.enabled ) Log.d( logTag, "Setting COSU policy..." );

        setUserRestriction( "no_safe_boot", enabled );
        setUserRestriction( "no_factory_reset", enabled );
        setUserRestriction( "no_add_user", enabled );
        setUserRestriction( "no_physical_media", enabled );

        policyManager.setKeyguardDisabled( adminComponent, enabled );
        policyManager.setStatusBarDisabled( adminComponent, enabled );

        setStayAwake( enabled );

        //Set Update policy to install between 60 and 120 minutes after midnight.
        if( enabled )
            policyManager.setSystemUpdatePolicy( adminComponent, SystemUpdatePolicy.createWindowedInstallPolicy( 60, 120 ) );
        else
            policyManager.setSystemUpdatePolicy( adminComponent, null );

        //Set the packages allowed in lock task mode.
        String[] packages = {getPackageName(),
                "com.google.android.apps.maps",
                "com.android.chrome",
                "another.music.player"};
        // Disabling passes an empty allow-list, so no package stays allowed in lock task mode.
        policyManager.setLockTaskPackages( adminComponent, !enabled ? new String[0] : packages );

        //Start or stop lock task mode.
        if( enabled )
            startLockTask();
        else
            stopLockTask();
    }

    //Returns true if the target view is an ancestor of the source view.
    private static boolean isDescendantOf( View source, View target )
    {
        // Walks up the parent chain recursively and returns false at the first parent that is not
        // a View, such as the view root.
        ViewParent parent = source.getParent();
        if (parent != null && (parent instanceof View) )
        {
            if( parent == target ) return true;
            if( isDescendantOf( (View)parent, target ) ) return true;
        }
        return false;
    }

    /**
     * The inverse of scaleForDensity, with the same factor choice; for example, 17.2 at high
     * density on a phone gives back 20.
     */
    private static float unscaleForDensity( float value )
    {
        float scaling = 1.0f;
        switch( densityDpi )
        {
            case DisplayMetrics.DENSITY_LOW:
                scaling = 0.79f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                scaling = 0.86f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                scaling = 0.86f;
                break;
            default:
                break;
        }

        float tabletScaling = isTablet ? 1.5f : scaling;
        return value / (isNexus7 ? 1.2f : tabletScaling);
    }

    private static int getStatusBarHeight( Context context )
    {
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        // Reads the platform status_bar_height dimen, or returns 0 when the resource is not found.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize( resourceId ) : 0;
    }

    public static String getVisibilityName( View view )
    {
        // The inverse of setVisibilityMode: INVISIBLE gives Hide, GONE gives Gone, and anything
        // else gives Show.
        return (view.getVisibility() == View.INVISIBLE) ? "Hide" : (view.getVisibility() == View.GONE) ? "Gone" : "Show";
    }

    //Get the title of the main script.
    public static String getScriptTitle( IOIOScript mainClass )
    {
        return mainClass.scriptTitle;
    }

    //Pass map events to the parent layout.
    public static void applyParentLayout( final View view, String map )
    {
        // Forwards the map string only when the parent is one of the four app layout types.
        // AbsoluteLayoutIF uses sendMapEvent rather than fireMapEvent, and any other parent is
        // ignored.
        View parent = (View)view.getParent();
        if( parent instanceof LinearLayoutIF )
        {
            ((LinearLayoutIF)parent).fireMapEvent( map );
        }
        else if( parent instanceof FrameLayoutIF )
        {
            ((FrameLayoutIF)parent).fireMapEvent( map );
        }
        else if( parent instanceof AbsoluteLayoutIF )
        {
            ((AbsoluteLayoutIF)parent).sendMapEvent( map );
        }
        else if( parent instanceof CardLayoutIF )
        {
            ((CardLayoutIF)parent).fireMapEvent( map );
        }
    }

    private void setUserRestriction( String userRestriction, boolean enabled )
    {
        // Adds the named user restriction when enabled and clears it otherwise.
        if( enabled )
            policyManager.addUserRestriction( adminComponent, userRestriction );
        else
            policyManager.clearUserRestriction( adminComponent, userRestriction );
    }

    private void setStayAwake( boolean stayAwake )
    {
        // The value is the bitwise OR of the AC, USB and wireless plug flags, giving "7", so the
        // screen stays on on any of those power sources; "0" turns this off.
        if( stayAwake )
            policyManager.setGlobalSetting( adminComponent, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, Integer.toString( (BatteryManager.BATTERY_PLUGGED_AC |
                            BatteryManager.BATTERY_PLUGGED_USB | BatteryManager.BATTERY_PLUGGED_WIRELESS )
            )
            );
        else
            policyManager.setGlobalSetting( adminComponent, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, "0" );
    }

    public static BlockingQueue getEventQueue( IOIOScript mainClass )
    {
        // Returns the live queue rather than a copy, so a consumer sees events as
        // fireActivityEvent adds them.
        return mainClass.pendingEvents;
    }

    private static void computeScreenSize( Context ctx )
    {
        // Fixed mode takes both screen and content size from AppUtils.getRealSize and subtracts no
        // bars.
        if( useFixedScreenSize )
        {
            Point realSize = AppUtils.getRealSize( ctx );
            contentWidth = screenWidth = realSize.x;
            contentHeight = screenHeight = realSize.y;
        }
        else
        {
            //Compute screen size catering for navbar if visible.
            contentWidth = realScreenWidth - (realWiderThanScreen ? navBarHeight : 0);
            // For example, a portrait real size of 1080×1920 with a 63 px status bar and a 126 px
            // bottom nav bar gives content 1080 × (1920 − 63 − 126) = 1080 × 1731. With the bar at
            // the side, the nav height comes off the width instead.
            contentHeight = realScreenHeight - statusBarHeight - (!realWiderThanScreen ? navBarHeight : 0);
        }
    }

    public static void setAbsolutePosition( View view, float left, float top, float width, float height, String unit ) throws Exception
    {
        //Check if this was used in a non absolute layout.
        ViewParent parent = view.getParent();
        // A view that has not been added yet (null parent) is allowed.
        if( parent != null && !(parent instanceof AbsoluteLayoutIF) )
        {
            throw new Exception( "SetPosition only works in Absolute layouts!" );
        }

        //Determine if using pixels or percentage.
        unit = unit.toLowerCase(Locale.ROOT );
        // Any unit containing "px" means pixels; everything else means fractions of the content
        // size.
        boolean isPixels = unit.contains( "px" );
        // A negative width or height keeps the current size and only moves the view, so the view
        // must already have layout params.
        if( width < 0 || height < 0 )
        {
            //Only set top left position.
            ViewGroup.LayoutParams p = view.getLayoutParams();
            // For example, left 0.25 on a 1080-wide content area places the view at x = 270.
            AbsoluteLayout.LayoutParams nlp = isPixels ?
            new AbsoluteLayout.LayoutParams( p.width, p.height, (int)left, (int)top )
                :
            new AbsoluteLayout.LayoutParams( p.width, p.height, (int)(contentWidth * left), (int)(contentHeight * top) );
            view.setLayoutParams( nlp );
            return;
        }

        //Create layout params.
        AbsoluteLayout.LayoutParams newLayoutParams = isPixels ?
            new AbsoluteLayout.LayoutParams( (int)width, (int)height, (int)left, (int)top )
                :
            new AbsoluteLayout.LayoutParams( (int)(contentWidth * width), (int)(contentHeight * height), (int)(contentWidth * left), (int)(contentHeight * top) );
        view.setLayoutParams( newLayoutParams );
    }

    public static void setLayoutSizeSimple( View view, String flags )
    {
        // Passing the flags as the first argument uses setLayoutSize's old-style path when they
        // contain fill or wrap; otherwise the empty second argument gives wrap-content.
        setLayoutSize(view, flags, "");
    }

    public static void killApp( IOIOScript activity )
    {
        // Releases all script objects, finishes the activity and kills the process.
        activity.shutdownApp();
    }

    //****  Public methods ****

    public native int InitGles();

    @Override
    public void OnDebug( final String msg )
    {
        // In standalone mode the message is split on form feeds, keeping empty parts because of
        // limit -1, and each part goes to the ioioManager debug log.
        if ( DebugFlags.enabled ) Log.d( logTag, msg );
        if( standAlone )
            chromeClient.ioioManager.logDebug( msg.split( "\f", -1 ), false );
    }

    @Override
    public void OnError( final String msg )
    {
        // The same as OnDebug, but the parts are flagged as errors.
        if ( DebugFlags.enabled ) Log.d( logTag, msg );
        if( standAlone )
            chromeClient.ioioManager.logDebug( msg.split( "\f", -1 ), true );
    }

    @Override
    public void OnEvent( String msg )
    {
        // Targets webView immediately, with delay 0.
        fireEvent( msg, webView );
    }

    @Override
    public void OnEvent( String obj, String fn, String args )
    {
        // Routes to the WebView that owns the named object, through callJsFunction.
        callJsFunction( obj, fn, args );
    }

    @Override
    public void OnEvent( String msg, boolean deferred )
    {
        // A deferred event becomes a 1 ms handler delay; otherwise it runs immediately on webView.
        fireEventOnView( msg, deferred ? 1 : 0, webView );
    }

    @Override
    public void OnEvent( String type, boolean deferred, String data )
    {
        // Goes to chromeClient.defaultWebView through fireBoolEvent; a deferred event gets a 1 ms
        // delay.
        fireBoolEvent( type, deferred );
    }

    @Override
    public void OnEventFast( String msg )
    {
    }

    public native int StartupJNI( Object activity, Object forwardedAppIntent, Object intentList, String gfxEnabled );

    public final Point applySize( View v, float width, float height, String unit )
    {
        //If a fill mode is specified set the layout size accordingly.
        unit = unit.toLowerCase(Locale.ROOT );
        // Fill and wrap flags are applied first, so their params become the base that explicit
        // sizes then override. A negative size such as -1 leaves that dimension unchanged.
        if( unit.contains( "fill" ) || unit.contains( "wrap" ) )
        {
            setLayoutSizeSimple( v, unit );
        }
        ViewGroup.LayoutParams layout = v.getLayoutParams();

        // A view without params gets wrap-content LinearLayout params.
        if( layout == null )
            layout = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        //Check for size in pixels/cm etc
        if( AppUtils.isRealUnit( unit ) )
        {
            // When AppUtils.isRealUnit accepts the unit, each given size is converted from that
            // unit to pixels.
            if( width > -1 ) layout.width = (int)AppUtils.toPixels(appContext, width, unit );
            if( height > -1 ) layout.height = (int)AppUtils.toPixels(appContext, height, unit );
        }
        else
        {
            //If provided, size is ratio of screen width/height.
            if( width > -1 ) layout.width = (int)(contentWidth * width );
            // Otherwise sizes are fractions of the content area, so height 0.25 on 1731 gives 432
            // px.
            if( height > -1 ) layout.height = (int)(contentHeight * height );
        }
        v.setLayoutParams( layout );

        //If a text view make sure its text scales to fit the box.
        if (v instanceof TextViewIF)
        {
            ((TextViewIF) v).setFixedSize( width, height, unit );
        }
        // Returns the final pixel size, or the MATCH_PARENT/WRAP_CONTENT constants (-1/-2) for a
        // dimension that was not sized explicitly.
        return new Point( layout.width, layout.height );
    }

    public final void handleConfigChange()
    {
        if( DebugFlags.enabled ) Log.d( logTag, "doConfigurationChanged()" );

        // While power is blocked, a configuration change only re-acquires the wake lock and skips
        // everything else, including OnConfig.
        if( powerBlocked )
        {
            chromeClient.ioioManager.acquireWakeLock( "full,unlock" );
            return;
        }

        //Recalculate screen dimensions on layout change.
        measureScreen( appContext );

        // measureScreen has just reset densityDpi from the display, so a density chosen earlier
        // with setDensity is applied again.
        if( savedDensity != 0 )
        {
            if( DebugFlags.enabled ) Log.d( logTag, "resetting screen density" );
            setDensity( savedDensity );
        }

        //Hide menu if showing.
        hideMenu();

        //Tell camera views to re-measure.
        CamView.notifyConfigChanged();

        // Views that fill the screen are resized from the new contentWidth and contentHeight.
        if( isHtmlApp )
        {
            applySize( webView, 1.0f, 1.0f, "" );
        }

        // A drawerWidthRatio above -1 means drawers are configured; both get that fraction of the
        // width and the full height.
        if( drawerWidthRatio > -1.0f )
        {
            applySize( leftDrawer, drawerWidthRatio, 1.0f, "" );
            applySize( rightDrawer, drawerWidthRatio, 1.0f, "" );
        }

        //Let outside world know about config change.
        if( chromeClient.scriptStarted ) fireEventOnView( "if(typeof OnConfig=='function') OnConfig()", 100, webView );
        else configPending = true;
        // Plugins hear about the change right away. OnConfig above runs 100 ms later, or is
        // skipped with configPending set if the script has not started.
        sendEventToPlugins( 'c', 0, 0, null, null );

        configChanged = true;
    }

    //Helper method to set main layout background colour.
    public final void setScreenBackground( int color )
    {
        mainLayout.setBackgroundColor( color );
        // Recorded so other code can tell whether the script set its own background.
        backgroundSet = true;
    }

    //Set the padding in percent screen width/height.
    public final void setPaddingRatio( View view, float padLeft, float padTop, float padRight, float padBottom )
    {
        // Null flags make setPaddingUnit use fractions of the content size.
        setPaddingUnit( view, padLeft, padTop, padRight, padBottom, null );
    }

    //Set the padding.
    public final void setPaddingUnit( View view, float left, float top, float right, float bottom, String flags )
    {
        // Non-empty flags are a unit for AppUtils.toPixels. Otherwise left and right are fractions
        // of contentWidth and top and bottom of contentHeight, so 0.02 on 1080 gives 21 px.
        if( flags != null && flags.length() > 0 )
        {
            view.setPadding( (int)AppUtils.toPixels(appContext, left, flags ), (int)AppUtils.toPixels(appContext, top, flags ),
                    (int)AppUtils.toPixels(appContext, right, flags ), (int)AppUtils.toPixels(appContext, bottom, flags ) );
        }
        else
        {
            view.setPadding( (int)(contentWidth * left), (int)(contentHeight * top), (int)(contentWidth * right), (int)(contentHeight * bottom) );
        }
    }

    //Remember last callback when picking images, contacts etc.
    public final void setPendingCallback( String callback )
    {
        pickCallback = callback;
    }

    //Allows a delayed fire event for the default web view.
    public final void fireDelayedEvent( String js, int delay )
    {
        // Targets chromeClient.defaultWebView with the given delay.
        fireEventOnView( js, delay, chromeClient.defaultWebView );
    }

    //Allow events to target a particular view.
    public final void fireEventOnView( String code, int delay, WebView wv )
    {
        fireActivityEvent( code, delay, wv, false );
    }

    //Post an error
    public final void postError( final String err, final int line, final String file, final boolean showMsg )
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "Post_Error" );

        // The dialog is built on the main thread through mainHandler, so postError can be called
        // from any thread.
        ErrorDialogTask r = new ErrorDialogTask( this, err, file, line, showMsg );
        mainHandler.post( r );
    }

    public final void fireEvent( String code, WebView wv )
    {
        fireEventOnView( code, 0, wv );
    }

    public final void applyMainLayout( String backImage, String mode ) throws Exception
    {
        // The mode string goes to setBackgroundImage; for example, a mode containing "repeat"
        // tiles the image.
        setBackgroundImage( mainLayout, backImage, mode );
    }

    //Fire a javascript call to a specific view/object.
    public final void callJsFunction( String objName, String fn, String params )
    {
        // The named object's holder decides which WebView gets the call, with the default one as
        // fallback. fn and params are inserted as JS source, so
        // callJsFunction("btn1","OnTouch","1,2") fires _Call('btn1',OnTouch,[1,2]).
        LayoutInflaterCompatHC holder = (LayoutInflaterCompatHC) ChromeClient.objectRegistry.get( objName );
        fireEventOnView( "_Call('" + objName + "'," + fn + ",[" + params + "])", 0, (holder != null) ? holder.webView : chromeClient.defaultWebView );
    }

    public final void postJsAction( String message, String title, String options, int gravity )
    {
        // An option containing "exit" destroys webView before the dialog is posted;
        // StyledDialogTask then builds the dialog on the main thread.
        options = options.toLowerCase(Locale.ROOT );
        if( options.contains( "exit" ) )
            webView.destroy();
        StyledDialogTask r = new StyledDialogTask( this, title, message, options, gravity );
        mainHandler.post( r );
    }

    public final void fireBoolEvent( final String code, final boolean deferred )
    {
        fireBoolEventOnView( code, deferred, chromeClient.defaultWebView );
    }

    //Allow boolean events to target a particular view.
    public final void fireBoolEventOnView( final String code, final boolean deferred, final WebView wv )
    {
        // A deferred event becomes a 1 ms handler delay.
        fireEventOnView( code, (deferred ? 1 : 0), wv );
    }

    //Pinning, lock task mode and status/nav bar blocking.
    public final void applyLockOrOverlay( final String action, final boolean block, final String options )
    {
        // Both strings are lower-cased. "pin" and "locktask" must be the whole action, while the
        // blocker words are matched by substring, so one call can combine them, e.g.
        // "status,nav,power".
        String act = action.toLowerCase(Locale.ROOT );
        String opt = options.toLowerCase(Locale.ROOT );

        if( act.equals( "pin" ) )
        {
            if( block ) startLockTask();
            else stopLockTask();
        }
        else if( act.equals( "locktask" ) )
        {
            // The device admin component and policy manager are fetched once and then cached in
            // fields.
            if( policyManager == null )
            {
                //Get Device Admin details.
                adminComponent = DeviceAdminReceiver.getComponentName( this );
                policyManager = (DevicePolicyManager)getSystemService( Context.DEVICE_POLICY_SERVICE );
            }

            // Only a device owner app can set these policies; otherwise a warning is logged and
            // nothing changes.
            if( policyManager.isDeviceOwnerApp( getPackageName() ) )
                applyDeviceOwnerPolicy( block );
            else
                chromeClient.logWarning( "Failed to set locktask policy, app is not device owner" );
        }
        else if( !opt.contains( "noperms" ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays( this ) )
        {
            //Ask user for overlay permission and retry when granted.
            pendingOverlayAction = act;
            pendingOverlayBlock = block;
            pendingOverlayOptions = opt;
            // Request code 21 brings onActivityResult back to this method with the saved arguments
            // once permission is granted. The noperms option skips this check.
            startActivityForResult( new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse( "package:" + getPackageName() ) ), 21 );
        }
        else
        {
            final WindowManager wm = (WindowManager) getApplicationContext().getSystemService( Context.WINDOW_SERVICE );
            if( block )
            {
                //Create blockers.
                final WindowManager.LayoutParams ll = new WindowManager.LayoutParams();
                // A top-aligned system window as wide as the screen and screenTopOffset pixels
                // tall; on M and later, reaching this branch requires the overlay permission
                // checked above or the noperms option.
                ll.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                ll.gravity = Gravity.TOP;
                // The blocker takes no focus, lets touches outside it pass to the windows behind,
                // and may extend into the status bar area.
                ll.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                ll.width = WindowManager.LayoutParams.MATCH_PARENT;
                ll.height = screenTopOffset;
                ll.format = PixelFormat.TRANSPARENT;

                //Create a status bar blocker
                if( act.contains( "status" ) )
                {
                    Log.v( logTag, "Blocking Status bar" );
                    statusBlocker = new StatusBarInterceptLayout( this, this );
                    if( opt.contains( "white" ) )
                        statusBlocker.setBackgroundColor( Color.WHITE );
                    else if( opt.contains( "black" ) )
                        statusBlocker.setBackgroundColor( Color.BLACK );
                    // The same params object is then changed for the nav blocker, after the status
                    // blocker has already been added with its own copy of the values.
                    wm.addView( statusBlocker, ll );
                }

                //Create a nav bar blocker.
                if( act.contains( "nav" ) && hasSoftNavBar )
                {
                    Log.v( logTag, "Blocking Nav bar" );
                    // navright places a full-height strip navBarHeight wide at the right edge.
                    // Otherwise a strip of that height goes at the bottom, e.g. y = 1794 − 126 =
                    // 1668 on a 1794-high reported screen.
                    if( act.contains( "navright" ) )
                    {
                        ll.x = screenWidth - navBarHeight;
                        ll.width = navBarHeight;
                        ll.height = WindowManager.LayoutParams.MATCH_PARENT;
                    }
                    else
                    {
                        ll.y = screenHeight - navBarHeight;
                        ll.height = navBarHeight;
                    }
                    navBlocker = new StatusBarInterceptLayout( this, this );
                    if( opt.contains( "white" ) )
                        navBlocker.setBackgroundColor( Color.WHITE );
                    else if( opt.contains( "black" ) )
                        navBlocker.setBackgroundColor( Color.BLACK );
                    wm.addView( navBlocker, ll );
                }

                //Prevent the power button from working.
                if( act.contains( "power" ) )
                {
                    Log.v( logTag, "Blocking power key" );
                    // Power blocking combines this full wake lock with two other steps:
                    // onWindowFocusChanged closes system dialogs when focus is lost, and
                    // handleConfigChange re-acquires the lock.
                    chromeClient.ioioManager.acquireWakeLock( "full,unlock" );
                    powerBlocked = true;
                }

                //Prevent the task button from working.
                if( act.contains( "tasks" ) )
                {
                    // Tasks blocking pairs the wake lock with onPause moving the task back to the
                    // front.
                    Log.v( logTag, "Blocking tasks button" );
                    chromeClient.ioioManager.acquireWakeLock( "full,unlock" );
                    tasksBlocked = true;
                }
            }
            else //Remove blockers.
            {
                // Unblocking removes whichever blockers exist, clears both flags and requests wake
                // lock "none", whatever action words were passed.
                if( statusBlocker != null )
                {
                    Log.v( logTag, "Un-blocking Status bar" );
                    wm.removeView( statusBlocker );
                    statusBlocker = null;
                }

                if( navBlocker != null )
                {
                    Log.v( logTag, "Un-blocking Nav bar" );
                    wm.removeView( navBlocker );
                    navBlocker = null;
                }

                powerBlocked = false;
                tasksBlocked = false;

                chromeClient.ioioManager.acquireWakeLock( "none" );
            }
        }
    }

    //Returns the font size in the specified units.
    public final float getTextSizeIn( TextView tv, String fontType )
    {
        final float fontScale;
        // A font type containing "px" returns raw pixels. Otherwise the pixels are divided by
        // metrics.density and then by the scaleForDensity factor, so 51.6 px at density 3.0 on a
        // phone with factor 1.0 gives 17.2.
        if (fontType.indexOf("px") >= 0)
            fontScale = tv.getTextSize();
        else
        {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            fontScale = unscaleForDensity( tv.getTextSize() / metrics.density );
        }

        return fontScale;
    }

    //Returns the view window token.
    public final IBinder getViewWindowToken()
    {
        return mainLayout.getApplicationWindowToken();
    }

    //Set the DPI of the screen.
    public final void setDensity( final int dpi )
    {
        // Sets the configuration density and metrics.density to dpi/160, so 320 gives 2.0, then
        // updates the base context's resources. savedDensity lets handleConfigChange apply it
        // again.
        final Configuration config = getResources().getConfiguration();
        densityDpi = dpi;
        config.densityDpi = dpi;
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metrics );
        metrics.density = dpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        getBaseContext().getResources().updateConfiguration( config, metrics) ;
        savedDensity = dpi;
    }

    //Set the margins of a view in a linear layout.
    public final void setMargins2( View view, float left, float top, float right, float bottom, String unit )
    {
        //This is only valid for Linear layout views.
        ViewGroup.LayoutParams layout = view.getLayoutParams();
        // This is an exact class check, so params of any other type, including subclasses, leave
        // the margins unchanged.
        if( layout.getClass() == LinearLayout.LayoutParams.class )
        {
            // A non-empty unit converts each value with AppUtils.toPixels. Otherwise values are
            // fractions of the content size, which is how createMenuOverlay positions its list.
            if( unit != null && unit.length() > 0 )
            {
                ((LinearLayout.LayoutParams) layout).setMargins((int) AppUtils.toPixels(appContext, left, unit),
                        (int) AppUtils.toPixels(appContext, top, unit),
                        (int) AppUtils.toPixels(appContext, right, unit),
                        (int) AppUtils.toPixels(appContext, bottom, unit));
            }
            else
            {
                ((LinearLayout.LayoutParams)layout).setMargins(
                    (int)(contentWidth * left),
                    (int)(contentHeight * top),
                    (int)(contentWidth * right),
                    (int)(contentHeight * bottom)
                );
            }
            view.setLayoutParams( layout );
        }
    }

    public final void setBackgroundImage( View view, String path, String mode ) throws Exception
    {
        //If this was a resource image it will be of the form "/res/image_filename"
        if( mode.toLowerCase(Locale.ROOT).indexOf( "repeat" ) >= 0 )
        {
            // Tiling takes precedence: a mode containing "repeat" loads the path as a bitmap even
            // when it is a /res path.
            BitmapDrawable back = loadBitmapDrawable( path );
            back.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
            view.setBackgroundDrawable( back );
        }
        else if( path.toLowerCase().startsWith( "/res" ) )
        {
            // Drops the five-character "/res/" prefix, so "/res/drawable/back" looks up
            // "drawable/back" in the package that getResourceIdByName chooses.
            view.setBackgroundResource( getResourceIdByName( path.substring( 5 ) ) );
        }
        else
        {
            view.setBackgroundDrawable( loadBitmapDrawable( path ) );
        }
    }

    //Set the list of keys that should be consumed.
    public final void setConsumedKeys( String keyList )
    {
        // For example, "VOLUME_UP, BACK" becomes ",VOLUME_UP,BACK,", so dispatchKeyEvent can match
        // ",BACK," without also matching longer names that contain BACK.
        consumedKeys = "," + keyList + ",";
        consumedKeys = consumedKeys.replace( " ", "" );
    }

    //Run raw javascript.
    public final void runJs( String js, String tag )
    {
        chromeClient.broadcastMessageLogged( js, tag, true );
    }

    public final void postJsCall( String message, String title, String options )
    {
        postJsAction( message, title, options, 0 );
    }

    public final String getSharedText( int index )
    {
        // A standalone sub app of the host reads the single shared text saved in preferences and
        // ignores index. Otherwise the indexed entry from the last intent is returned, or "" when
        // the index is past the end.
        String stext = "";

        if( standAlone && !ChromeClient.isThirdPartyApp )
            stext = AppUtils.loadPreference( appContext, "_SharedText", "", "spremote" );
        else if( sharedTexts != null && index < sharedTexts.size() )
            stext = (String)sharedTexts.get( index );

        return stext;
    }

    //Show a text overlay for debugging.
    public final void showDebugOverlay()
    {
        try
        {
            // Builds a semi-transparent, touch-through layout that fills the screen and holds a
            // log text view at the back, then adds it to the main layout; failures are only
            // logged.
            logOverlay = (LinearLayoutIF)chromeClient.ioioManager.createLayout( "linear", "fillxy,touchthrough" );
            logOverlay.applyMargins( 0.04f, 0.02f, 0.02f, 0.04f );
            setViewBackgroundColor( logOverlay, Color.parseColor( "#aa000000" ) );
            logText = (TextViewIF)chromeClient.ioioManager.createTextView( "", -1.0f, -1.0f, "Log," + (ChromeClient.experimentalEnabled ? "MonoSpace" : "") + ",fillxy,touchthrough" );
            logOverlay.attachViewAtBack( logText );
            chromeClient.ioioManager.addToMainLayout( logOverlay );
        } catch( Exception e )
        {
            Log.e( logTag, "Failed to create debug window", e );
        }
    }

    public final void fireMenuEvent( String item )
    {
        // The item text is wrapped in \\\" quotes for the _Run wrapper. The menu is hidden and
        // plugins get 'm' after OnMenu is fired.
        fireEvent( "if(typeof OnMenu=='function') OnMenu(\\\"" + item + "\\\")", webView );
        hideMenu();
        sendEventToPlugins( 'm', 0, 0, null, item );
    }

    public final void setScriptInfo( String name, String title )
    {
        scriptName = name;
        scriptTitle = title;
    }

    //Install a .apk file using the package installer session API (or an external installer).
    public final void installPackage( String appPath, String fn, String flags ) throws IOException
    {
        PackageInstaller.Session session = null;
        installCallback = fn;
        // On M and later without the external flag, the package is written into a PackageInstaller
        // session. The commit result returns as an activity intent with action
        // IOIOScript.SESSION_API_PACKAGE_INSTALLED, which onNewIntent handles; otherwise the file
        // goes to openFile with the package MIME type.
        if( !flags.toLowerCase(Locale.ROOT).contains( "external" ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            String path = AppUtils.resolvePath( appPath, basePath );
            try
            {
                PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
                int sessionId = packageInstaller.createSession( new PackageInstaller.SessionParams( PackageInstaller.SessionParams.MODE_FULL_INSTALL ) );
                session = packageInstaller.openSession( sessionId );
                copyAssetToSession( path, session );
                // Third-party apps route the install result to this class, and the host routes it
                // to NewActivity.
                Intent i = new Intent( appContext, ChromeClient.isThirdPartyApp ? IOIOScript.class : NewActivity.class );
                i.setAction( "IOIOScript.SESSION_API_PACKAGE_INSTALLED" );
                PendingIntent callback = PendingIntent.getActivity( appContext, 0, i, 0 );
                session.commit( callback.getIntentSender() );
            }
            catch( RuntimeException ex )
            {
                // A RuntimeException abandons the open session before it is rethrown.
                if( session != null )
                {
                    session.abandon();
                }
                throw ex;
            }
        }
        else
        {
            chromeClient.ioioManager.openFile( appPath, "application/vnd.android.package-archive", (String) null );
        }
    }

    public final BitmapDrawable loadBitmapDrawable( String path ) throws Exception
    {
        return AppUtils.loadBitmapDrawable( appContext, path, basePath );
    }

    public final void showMenu()
    {
        // Creates the overlay only when no menu is showing and there are items;
        // ScaleFromBottomTask is then posted to run on the main thread.
        if( menuOverlay == null && menuItems.size() > 0 )
        {
            //Create overlay layout.
            createMenuOverlay();
            ScaleFromBottomTask r = new ScaleFromBottomTask( this );
            mainHandler.post( r );
        }
    }

    public final void postJsCallSimple( String message, String title )
    {
        postJsAction( message, title, "", 0 );
    }

    @Override
    public boolean dispatchGenericMotionEvent( MotionEvent event )
    {
        // Only joystick-class move events reach the per-device GamepadInputState, and the event
        // still continues to the base class.
        if( (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                && event.getAction() == MotionEvent.ACTION_MOVE )
        {
            GamepadInputState inputDevice = getInputDevice( event );
            if( inputDevice != null )
            {
                inputDevice.handleMotion( event );
                if ( DebugFlags.enabled ) Log.d( logTag, "Joystick moved" );
            }
            joystickActive = true;
        }
        return super.dispatchGenericMotionEvent( event );
    }

    @Override
    public boolean dispatchKeyEvent( KeyEvent event )
    {
        int keyCode = event.getKeyCode();
        String keyString = KeyEvent.keyCodeToString( keyCode );
        // Key names lose the KEYCODE_ prefix, so KEYCODE_VOLUME_UP becomes VOLUME_UP, the form
        // that setConsumedKeys expects.
        keyString = keyString.replace( "KEYCODE_", "" );
        if( keyCallback != null )
        {
            //Report key down/up with modifier keys.
            int action = event.getAction();
            String modifierKeys = "";
            String shift = (event.isShiftPressed() ? "Shift" : "");
            String ctrl = (event.isCtrlPressed() ? "Ctrl" : "");
            String alt = (event.isAltPressed() ? "Alt" : "");
            String func = (event.isFunctionPressed() ? "Func" : "");
            String caps = (event.isCapsLockOn() ? "Caps" : "");
            String num = (event.isNumLockOn() ? "Num" : "");
            String meta = (event.isMetaPressed() ? "Meta" : "");
            String sym = (event.isSymPressed() ? "Sym" : "");
            // Modifier names are joined without separators, so holding Shift and Ctrl gives
            // "ShiftCtrl".
            modifierKeys = shift + ctrl + alt + func + caps + num + meta + sym;

            if( action == KeyEvent.ACTION_DOWN )
            {
                // With keyCallback "OnKey", pressing A with Shift fires
                // OnKey("Down","A",29,"Shift").
                fireEvent( keyCallback + "( \\\"Down\\\",\\\"" + keyString + "\\\"," + keyCode + ",\\\"" + modifierKeys + "\\\")", webView );
            }
            else if( action == KeyEvent.ACTION_UP )
            {
                fireEvent( keyCallback + "( \\\"Up\\\",\\\"" + keyString + "\\\"," + keyCode + ",\\\"" + modifierKeys + "\\\")", webView );
            }
        }
        //Search for this key in consumed list.
        if( consumedKeys.contains( "," + keyString + "," ) == true )
        {
            // A consumed key is swallowed after the callback has fired, so neither the base class
            // nor the gamepad code sees it.
            return true;
        }

        //Otherwise pass to base.
        if( joystickActive == false ) return super.dispatchKeyEvent( event );

        //Check if joystick device.
        GamepadInputState inputDevice = getInputDevice( event );
        // Once a joystick has moved, gamepad keys that are handled are consumed, unless
        // joystickHelp is on, in which case they continue to the base class.
        if( inputDevice != null )
        {
            switch( event.getAction() )
            {
                case KeyEvent.ACTION_DOWN:
                    if( inputDevice.handleKeyDown( event ) )
                    {
                        if ( DebugFlags.enabled ) Log.d( logTag, "Joystick Key down" );
                        if( joystickHelp == false ) return true;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    if( inputDevice.handleKeyUp( event ) )
                    {
                        if ( DebugFlags.enabled ) Log.d( logTag, "Joystick Key up" );
                        if( joystickHelp == false ) return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent( event );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev )
    {
        if( blockTouch )
        {
            if ( DebugFlags.enabled ) Log.d( logTag, "blocking touch event" );
            // Returning false reports the touch as unhandled without passing it to any view.
            return false;
        }
        else
            return super.dispatchTouchEvent( ev );
    }

    //Remove menu overlay.
    public final void hideMenu()
    {
        if( menuOverlay != null )
        {
            menuOverlay.registerHandler( "ScaleToBottom", null, 0 );
            // The overlay is detached with releaseRelated false, so its registry entries are kept.
            removeViewFromGroup( mainLayout, menuOverlay, false );
            menuOverlay = null;
        }
    }

    public final void setUserAgent( String ua )
    {
        // webSettings is null in nodom mode, so this needs a WebView.
        webSettings.setUserAgentString( ua );
    }

    public final String getSharedFiles()
    {
        // Returns a comma-separated list of URI paths, e.g. "/a.jpg,/b.jpg" for two shared files;
        // standalone sub apps of the host read the saved preference instead.
        String sfiles = "";

        if( standAlone && !ChromeClient.isThirdPartyApp )
            sfiles = AppUtils.loadPreference( appContext, "_SharedFiles", "", "spremote" );
        else
        {
            Iterator iter = sharedUris.iterator();
            while( iter.hasNext() )
            {
                if( sfiles != null && sfiles.length() > 0 ) sfiles += ",";
                sfiles += ((Uri)iter.next()).getPath();
            }
        }

        return sfiles;
    }

    public final void fireEventDirect( String code )
    {
        // Targets the default web view with no delay.
        fireEventOnView( code, 0, chromeClient.defaultWebView );
    }

    //Rotation in degrees.
    public final int getRotation()
    {
        int rot = 0;
        switch( orientationState )
        {
            case 2:
                rot = 180;
                break;
            case 3:
                rot = 270;
                break;
            case 4:
                rot = 90;
                break;
            default:
                break;
        }
        return rot;
    }

    public final void evaluateScript( String code )
    {
        // Double quotes are escaped so the code fits inside _SafeRun("…"). With a no-DOM engine
        // the javascript: URL is scheduled; otherwise PageLoadTask is posted to webView.
        String escaped = code.replace( "\"", "\\\"" );
        if( chromeClient.jsEngine != null && webView == null )
            chromeClient.scheduleMessage( jsSafeRunUrl + escaped + jsRunSuffix, 0 );
        else
            webView.post( new PageLoadTask( this, escaped ) );
    }

    @Override
    public void onActivityResult( int requestID, int resultCode, Intent data )
    {
        try
        {
            // treeUri stays null unless request 33 returns data, and that selects the null form of
            // accessCallback.
            String treeUri = null;
            if( DebugFlags.enabled ) Log.d( logTag, "onActivityResult requestCode=" + requestID + " resultCode=" + resultCode );

            // Request codes 0 and 42 do nothing here; any code without a case falls to the default
            // branch.
            switch(requestID)
            {
                case 0:
                case 42:
                    break;
                case 1:
                    //Response from DeviceListActivity.
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // Each value passes through DelayEffect.escapeText twice before it is
                        // placed inside \\\"-quoted arguments.
                        String address = DelayEffect.escapeText( DelayEffect.escapeText( data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS) ) );
                        String name = DelayEffect.escapeText( DelayEffect.escapeText( data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME) ) );
                        if (deviceCallback != null) fireEvent(deviceCallback + "(\\\"" + name + "\\\",\\\"" + address + "\\\")", webView);
                    }
                    break;
                // Replays the saved applyLockOrOverlay call only if overlay permission is now
                // granted; otherwise nothing happens.
                case 21:
                    //Check if we have permission to draw overlays or not.
                    if( Settings.canDrawOverlays(this) )
                        applyLockOrOverlay( pendingOverlayAction, pendingOverlayBlock, pendingOverlayOptions );
                    break;
                case 33:
                    //Handle the result of opening external storage dir dialog.
                    if( data != null )
                    {
                        Uri uri = data.getData();
                        treeUri = uri.toString();
                        if ( DebugFlags.enabled ) Log.d( logTag, "Tree Uri: " + treeUri );

                        // The tree URI string is stored under _ExtUri in the spremote preferences
                        // before the grant is persisted.
                        AppUtils.setPreference(appContext, "_ExtUri", uri.toString(), "spremote");

                        // Only the read and write grant bits present in the result intent are
                        // persisted.
                        int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission( uri, takeFlags );
                    }
                    if( accessCallback != null )
                    {
                        // Fires accessCallback(null) when the picker returned nothing, and
                        // accessCallback("uri") otherwise.
                        if( treeUri == null )
                        {
                            fireEvent( accessCallback + "(null)", callbackWebView );
                            break;
                        }
                        fireEvent( accessCallback + "(\\\"" + treeUri + "\\\")", callbackWebView );
                    }
                    break;
                case 55:
                {
                    if( DebugFlags.enabled ) Log.d( logTag, "Finished in-app purchase" );
                    int responseCode = data.getIntExtra( "RESPONSE_CODE", 0 );
                    if( DebugFlags.enabled ) Log.d( logTag, "ResponseCode=" + responseCode );
                    String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
                    data.getStringExtra( "INAPP_DATA_SIGNATURE" );
                    // RESULT_OK, RESPONSE_CODE 0 and non-null purchase data are all required
                    // before the JSON is parsed.
                    if( resultCode == RESULT_OK && responseCode == 0 && purchaseData != null )
                    {
                        try
                        {
                            JSONObject jo = new JSONObject( purchaseData );
                            String sku = jo.getString( "productId" );
                            // A missing orderId falls back to the fixed string "12345", and a
                            // missing payload or token falls back to an empty string.
                            String orderId = jo.has( "orderId" ) ? jo.getString( "orderId" ) : "12345";
                            String packageName = jo.getString( "packageName" );
                            String payload = jo.has( "developerPayload" ) ? jo.getString( "developerPayload" ) : "";
                            String token = jo.has( "purchaseToken" ) ? jo.getString( "purchaseToken" ) : "";
                            if( purchaseCallback != null ) fireEvent( purchaseCallback + "(\\\"" + sku + "\\\",\\\"" + orderId + "\\\",\\\"" + token + "\\\",\\\"" + payload + "\\\",\\\"" + packageName + "\\\")", webView );
                        }
                        catch( JSONException e )
                        {
                            Log.e( logTag, "Failed to parse purchase data", e );
                        }
                    }
                    break;
                }
                case 66:
                    if( resultCallback != null )
                    {
                        // Double quotes in the intent data are escaped, and the data is inserted
                        // without surrounding quotes.
                        String res = AppUtils.getIntentData( data ).replace( "\"", "\\\"" );
                        fireEvent( resultCallback + "(" + resultCode + "," + res + ")", webView );
                    }
                    break;
                case 71:
                    //Handle the result of an account login.
                    if( data != null && resultCode == RESULT_OK )
                    {
                        String accountName = DelayEffect.escapeText( DelayEffect.escapeText( data.getStringExtra( "authAccount" ) ) );
                        if( loginCallback != null )
                        {
                            fireEvent( loginCallback + "(\\\"" + accountName + "\\\")", callbackWebView );
                        }
                    }
                    break;
                case 77:
                    // parseResult turns the chooser result into the URI array; the callback is
                    // then cleared so it is not invoked a second time.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileCallback != null )
                    {
                        fileCallback.onReceiveValue( WebChromeClient.FileChooserParams.parseResult( resultCode, data ) );
                        fileCallback = null;
                    }
                    break;
                case 78:
                    //Handle the result of a browse file call.
                    if( data != null )
                    {
                        Uri file = data.getData();
                        if ( DebugFlags.enabled ) Log.d( logTag, "File Uri: " + file.toString() );

                        //Get file path.
                        String filePath = DelayEffect.escapeText( DelayEffect.escapeText( AppUtils.getPath( this, file ) ) );
                        if (fileBrowseCallback != null)
                            fireEvent(fileBrowseCallback + "(\\\"" + filePath + "\\\")", callbackWebView);
                    }
                    break;
                case 79:
                    //Handle the result of a pick contact call.
                    if( data != null )
                    {
                        Uri contactData = data.getData();
                        // Queries the returned contact row for its number (data1) and display
                        // name, using the first row.
                        String[] projection = { "data1", "display_name" };
                        Cursor cursor = getContentResolver().query( contactData, projection, null, null, null );
                        cursor.moveToFirst();
                        String contactName = DelayEffect.escapeText( DelayEffect.escapeText( cursor.getString( cursor.getColumnIndex( "display_name" ) ) ) );
                        String contactNumber = DelayEffect.escapeText( DelayEffect.escapeText( cursor.getString( cursor.getColumnIndex( "data1" ) ) ) );
                        if( contactCallback != null ) fireEvent( contactCallback + "(\\\"" + contactName + "\\\",\\\"" + contactNumber + "\\\")", callbackWebView );
                    }
                    break;
                case 99:
                    //Handle result of speech to text.
                    if( resultCode == RESULT_OK )
                    {
                        String resultData = DelayEffect.escapeText( DelayEffect.escapeText( data.getExtras().getString( "string_result" ) ) );
                        if( speechCallback != null ) fireEvent( speechCallback + "(\\\"" + resultData + "\\\")", webView );
                    }
                    break;
                default:
                    //Pass unknown results on to the helper and plugins.
                    if( chromeClient.broadcastHelper != null )
                        chromeClient.broadcastHelper.handleResult( requestID, resultCode, data );
                    sendEventToPlugins( 'q', requestID, resultCode, data, null );
                    break;
            }
        }
        catch( Exception e )
        {
            // Exceptions from any branch are logged and swallowed.
            Log.e( logTag, "Failed to handle activity result", e );
        }
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Once attached, the window switches to 32-bit RGBA, replacing the translucent format set
        // in onCreate.
        window.setFormat( PixelFormat.RGBA_8888 );
    }

    //Override onBackPressed() to fire 'back' event.
    @Override
    public void onBackPressed()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onBackPressed()" );

        //Still waiting for permissions so kill process.
        if ( permissionsReady == false )
        {
            // Back during the start-up permission request ends the process at once, before any
            // script event.
            if ( DebugFlags.enabled ) Log.d( logTag, "Killing process" );
            System.runFinalization();
            android.os.Process.killProcess( android.os.Process.myPid() );
        }

        // OnBack fires first when the script defines it; handleBack then decides whether the
        // activity reacts as well.
        fireEvent( "if(typeof OnBack=='function') OnBack()", webView );
        if( handleBack )
        {
            //If DroidScript host then move to home screen.
            if( standAlone == false && ChromeClient.isThirdPartyApp == false )
            {
                // The host only moves to the background. Sub apps and third-party apps release
                // every script object, run the default back action, and kill the process unless
                // isChromium is set.
                moveTaskToBack( true );
            }
            else
            {
                //Must release all objects when sub apps are closed.
                chromeClient.releaseAll();
                super.onBackPressed();
                if( isChromium == false )
                {
                    if ( DebugFlags.enabled ) Log.d( logTag, "Killing process" );
                    System.runFinalization();
                    android.os.Process.killProcess( android.os.Process.myPid() );
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        if( DebugFlags.enabled ) Log.d( logTag, "onConfigurationChanged()" );

        // Before permissions are granted, only the base class runs.
        if( permissionsReady == false )
            super.onConfigurationChanged( newConfig );
        else
        {
            if( newConfig != null )
                super.onConfigurationChanged( newConfig );

            // With detect180 on JELLY_BEAN_MR1 and later, handleConfigChange is skipped here; the
            // DisplayChangeListener registered in startApp is the other source of OnConfig events.
            boolean doDetect = (appOptions.contains( "detect180" ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
            if( doDetect == false )
            {
                handleConfigChange();
            }
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onCreate()" );

        // Captured before super.onCreate, so it is available to everything that follows.
        appContext = getApplicationContext();
        super.onCreate( savedInstanceState );

        //Decide if this is DroidScript or a sub app.
        if( getPackageName().indexOf("com.lanrino.androidscript") == -1 )
        {
            // A package name outside the host family marks a third-party build, which also forces
            // debug logging off.
            ChromeClient.isThirdPartyApp = true;
            DebugFlags.enabled = false;
        }

        //Start with no title bar.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // requestWindowFeature has to come before setContentView, which startApp calls later.
        getWindow().setFormat( PixelFormat.TRANSLUCENT );

        //Get app build config.
        if( ChromeClient.isThirdPartyApp )
            readBuildConfig();

        // On M and later, a third-party app with autoPermissions requests every missing permission
        // at once (request 82, resumed in onRequestPermissionsResult) or otherwise starts at once.
        // The host asks only for external storage write access, and only when it is not
        // standalone.
        if( Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
        {
            //If we are a third party app, request all permissions up front.
            if( ChromeClient.isThirdPartyApp )
            {
                if( autoPermissions )
                {
                    String[] denied = AppUtils.getMissingPermissions( appContext );

                    if( denied.length > 0 )
                    {
                        permissionsReady = false;
                        AppUtils.requestPermissions( this, denied, 82 );
                        // startApp is deferred, and permissionsReady stays false until the
                        // permission result arrives.
                        return;
                    }
                    startApp();
                    return;
                }
                startApp();
                return;
            }

            //If not in standalone mode ask for WRITE_EXTERNAL_STORAGE.
            if( standAlone == false && hasPermission( "android.permission.WRITE_EXTERNAL_STORAGE" ) == false )
            {
                permissionsReady = false;
                AppUtils.requestPermissions( this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 82 );
                return;
            }
        }
        // Below M, or when nothing is missing, the app starts immediately.
        startApp();
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        // Dialog 0 is a non-cancelable licence dialog with buy and quit buttons, and 33 is an
        // indeterminate, cancelable progress dialog; other ids go to the base class.
        Dialog d;
        switch( id )
        {
            case 0:
                d = new AlertDialog.Builder( this )
                    .setTitle( R.string.unlicensed_dialog_title )
                    .setMessage( R.string.unlicensed_dialog_body )
                    .setCancelable( false )
                    .setPositiveButton( R.string.buy_button, new BuyClickListener( this ) )
                    .setNegativeButton( R.string.quit_button, new ScriptExitListener( this ) )
                    .create();
                break;
            case 33:
                d = new ProgressDialog( this );
                ((ProgressDialog) d).setMessage( "searching..." );
                ((ProgressDialog) d).setIndeterminate( true );
                ((ProgressDialog) d).setCancelable( true );
                break;
            default:
                d = super.onCreateDialog( id );
                break;
        }
        return d;
    }

    @Override
    public void onDestroy()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onDestroy()" );

        // If startApp never ran, there is nothing to release.
        if( permissionsReady == false )
        {
            super.onDestroy();
        }
        else
        {
            // releaseAll and the process kill below are both skipped when isChromium is set.
            // Killing the process after super.onDestroy means static fields such as instance start
            // from their defaults on the next launch.
            if( isChromium == false )
            {
                chromeClient.releaseAll();
            }

            super.onDestroy();

            //Force quit.
            if( isChromium == false )
            {
                if ( DebugFlags.enabled ) Log.d( logTag, "Killing process" );
                System.runFinalization();
                android.os.Process.killProcess( android.os.Process.myPid() );
            }
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // While permissions are pending, keys go straight to the base class.
        if( permissionsReady == false ) return super.onKeyDown( keyCode, event );

        //Intercept menu key to show menu.
        if( keyCode == KeyEvent.KEYCODE_MENU )
        {
            // Menu key down toggles the menu: it builds the overlay if there are items and none is
            // showing, and hides it otherwise; the event is consumed either way.
            if( menuOverlay == null && menuItems.size() > 0 )
                createMenuOverlay();
            else
                hideMenu();

            return true;
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        if( permissionsReady == false ) return super.onKeyUp( keyCode, event );

        //Fire 'menu' event.
        if( keyCode == KeyEvent.KEYCODE_MENU )
        {
            // On key up, OnMenu fires with no item, plugins get 'm', and an overlay created on key
            // down gets its ScaleFromBottom handler.
            fireEvent( "if(typeof OnMenu=='function') OnMenu()", webView );
            sendEventToPlugins( 'm', 0, 0, null, null );
            //Animate menu onto screen.
            if( menuOverlay != null ) menuOverlay.registerHandler( "ScaleFromBottom", null, 0 );
            return true;
        }
        return super.onKeyUp( keyCode, event );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "*** Got intent ***" );

        // Intents are ignored until permissions are granted.
        if( permissionsReady )
        {
            //Check for alarm command.
            Bundle extras = intent.getExtras();
            if( extras != null )
            {
                alarmCallback = extras.getString( NewActivity.EXTRA_ALARM_CALLBACK );
                alarmId = extras.getInt( NewActivity.EXTRA_ALARM_ID );
                // When an alarm intent arrives before the script has started, the method returns
                // here, before any shared data is parsed.
                if( alarmCallback != null )
                {
                    if (chromeClient.scriptStarted == false) return;
                    if ( DebugFlags.enabled ) Log.d( logTag, "Alarm callback = " + alarmCallback + " id=" + alarmId );
                    fireEventOnView( alarmCallback + "(" + alarmId + ")", 250, webView );
                }
                launchExtra = extras.getString( NewActivity.EXTRA_LAUNCH_DATA );
            }

            // Shared data from the previous intent is cleared before this one is parsed.
            sharedUris.clear();
            sharedTexts.clear();
            intentData = "";
            hasIntentData = Boolean.FALSE;
            String action = intent.getAction();
            String type = intent.getType();
            String dataString = intent.getDataString();

            //Try and get data from a custom scheme payload.
            intentData = AppUtils.getIntentData( intent );
            hasIntentData = Boolean.TRUE;

            if( intent != null )
            {
                //Check for standard Share intent.
                if( (action != null) && action.equals( Intent.ACTION_SEND ) )
                {
                    // For ACTION_SEND, text types contribute EXTRA_TEXT, and an intent of any type
                    // may carry an EXTRA_STREAM URI.
                    if( type != null )
                    {
                        if ( DebugFlags.enabled ) Log.d( logTag, "Launched by 'Share via' menu type=" + type );
                        //If this is text e.g. sharing a link or typed text.
                        if( type.startsWith( "text/" ) == true )
                        {
                            String sharedText = intent.getStringExtra( Intent.EXTRA_TEXT );
                            if ( DebugFlags.enabled ) Log.d( logTag, "Shared text: " + sharedText );
                            if( sharedText != null )
                            {
                                sharedTexts.add( sharedText );
                                hasIntentData = Boolean.TRUE;
                            }
                        }

                        Uri fileUri = (Uri)intent.getParcelableExtra( Intent.EXTRA_STREAM );
                        if ( DebugFlags.enabled ) Log.d( logTag, "Shared file uri: " + fileUri );
                        if( fileUri != null )
                        {
                            sharedUris.add( fileUri );
                            hasIntentData = Boolean.TRUE;
                        }
                    }
                }
                else
                //Check for launch via file 'View'. The file is not necessarily local.
                if( action != null && action.equals( Intent.ACTION_VIEW ) )
                {
                    if ( DebugFlags.enabled ) Log.d( logTag, "Launched by file 'View' type=" + type );
                    //If this is text e.g. sharing a link or typed text.
                    if( type != null && type.startsWith( "text/" ) == true )
                    {
                        String sharedText = intent.getStringExtra( Intent.EXTRA_TEXT );
                        if ( DebugFlags.enabled ) Log.d( logTag, "Shared text: " + sharedText );
                        if( sharedText != null )
                        {
                            sharedTexts.add( sharedText );
                            hasIntentData = Boolean.TRUE;
                        }
                    }

                    //Copy 'content:' data to a temp file.
                    if( intent.getScheme() != null && intent.getScheme().equals( "content" ) )
                    {
                        // A content: URI is copied into the app's private tmp directory under its
                        // display name, falling back to download.spk, and the local path is shared
                        // instead. getName keeps only the last segment, so "a/b.spk" becomes
                        // "b.spk".
                        try
                        {
                            //Query for filename
                            Cursor returnCursor =
                                    getContentResolver().query( intent.getData(), null, null, null, null );
                            returnCursor.moveToFirst();
                            int nameIndex = returnCursor.getColumnIndex( "_display_name" );
                            String fname = nameIndex >= 0 ? returnCursor.getString( nameIndex ) : null;

                            if( DebugFlags.enabled ) Log.d( logTag, "Attachment name: " + fname );
                            if( fname == null ) fname = "download.spk";
                            fname = new File( fname ).getName();

                            if ( DebugFlags.enabled ) Log.d( logTag, "Downloading temp file..." );
                            String filePath = appContext.getDir( "tmp", Context.MODE_PRIVATE ).getAbsolutePath() + "/" + fname;
                            InputStream is = getContentResolver().openInputStream( intent.getData() );
                            AppUtils.saveStream( is, filePath );
                            is.close();
                            if ( DebugFlags.enabled ) Log.d( logTag, "Shared file uri: " + filePath );
                            sharedUris.add( Uri.parse( filePath ) );
                            hasIntentData = Boolean.TRUE;
                        }
                        catch( Exception e )
                        {
                            Log.e( logTag, "Failed to download shared file", e );
                        }
                    }
                    // A file: data string is shared as it is; otherwise an EXTRA_STREAM URI is
                    // used if present.
                    if( dataString != null && dataString.startsWith( "file:" ) )
                    {
                        if ( DebugFlags.enabled ) Log.d( logTag, "Shared file: " + dataString );
                        sharedUris.add( Uri.parse( dataString ) );
                        hasIntentData = Boolean.TRUE;
                    }
                    else
                    {
                        Uri fileUri = (Uri) intent.getParcelableExtra( Intent.EXTRA_STREAM );
                        if( DebugFlags.enabled ) Log.d( logTag, "Shared file uri: " + fileUri );
                        if( fileUri != null )
                        {
                            sharedUris.add( fileUri );
                            hasIntentData = Boolean.TRUE;
                        }
                    }
                }
                else
                //Check for multiple Share intent.
                if( (action != null) && action.equals( Intent.ACTION_SEND_MULTIPLE ) )
                {
                    if ( DebugFlags.enabled ) Log.d( logTag, "Launched by 'Share via' menu (multiple)" );
                    // The multi-share list replaces sharedUris entirely rather than adding to it.
                    sharedUris =
                            intent.getParcelableArrayListExtra( Intent.EXTRA_STREAM );
                }
                else
                //Finally handle result of package installer session.
                if( action != null && action.equals( "IOIOScript.SESSION_API_PACKAGE_INSTALLED" ) )
                {
                    if ( DebugFlags.enabled ) Log.d( logTag, "Got PACKAGE_INSTALLED_ACTION" );

                    // A pending user action launches the system confirmation intent. A final
                    // status is mapped to a word and passed on, so STATUS_SUCCESS fires
                    // installCallback("SUCCESS"), and unknown codes give an empty string.
                    int status = extras.getInt( PackageInstaller.EXTRA_STATUS );
                    extras.getString( PackageInstaller.EXTRA_STATUS_MESSAGE );
                    switch( status )
                    {
                        case PackageInstaller.STATUS_PENDING_USER_ACTION:
                            //The user has to confirm the install.
                            startActivity( (Intent) extras.get( Intent.EXTRA_INTENT ) );
                            break;
                        default:
                        {
                            String actStatus = "";
                            switch( status )
                            {
                                case PackageInstaller.STATUS_SUCCESS:
                                    actStatus = "SUCCESS";
                                    break;
                                case PackageInstaller.STATUS_FAILURE:
                                    actStatus = "FAILURE";
                                    break;
                                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                                    actStatus = "BLOCKED";
                                    break;
                                case PackageInstaller.STATUS_FAILURE_ABORTED:
                                    actStatus = "ABORTED";
                                    break;
                                case PackageInstaller.STATUS_FAILURE_INVALID:
                                    actStatus = "INVALID";
                                    break;
                                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                                    actStatus = "CONFLICT";
                                    break;
                                case PackageInstaller.STATUS_FAILURE_STORAGE:
                                    actStatus = "STORAGE";
                                    break;
                                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                                    actStatus = "INCOMPATIBLE";
                                    break;
                                default:
                                    break;
                            }
                            if ( DebugFlags.enabled ) Log.d( logTag, "Install status: " + actStatus );
                            if( installCallback != null )
                                fireEventDirect( installCallback + "(\\\"" + actStatus + "\\\")" );
                            break;
                        }
                    }
                }
            }
            if ( DebugFlags.enabled ) Log.d( logTag, "forwarded m_appIntent = " + forwardedAppIntent );
            // A non-empty forwarded intent string replaces the data parsed above.
            if( forwardedAppIntent != null && forwardedAppIntent.equals( "" ) == false )
            {
                intentData = forwardedAppIntent;
            }

            //If we got intent data while running fire an event so script can check for it.
            if( hasIntentData && chromeClient.scriptLoaded )
                fireEventOnView( "if(typeof OnData=='function') OnData(false)", 250, webView );

            //Tell Activity plugins we got a new intent.
            sendEventToPlugins( 'i', 0, 0, intent, null );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        fireEvent( "if(typeof OnMenu=='function') OnMenu(\\\"" + item.getTitle() + "\\\")", webView );
        sendEventToPlugins( 'm', 0, 0, null, item.getTitle().toString() );
        // Returning false lets normal menu item processing continue.
        return false;
    }

    @Override
    protected void onPause()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onPause()" );
        super.onPause();

        // All script-facing work is skipped while permissions are pending.
        if( permissionsReady )
        {
            if( webView != null && pauseOnBackground )
            {
                webView.onPause();
            }

            //Pause chrome clients and plugins.
            ChromeClient.pauseOrResumeWebViews( true );

            //If tasks button is blocked keep app in front.
            if( tasksBlocked )
            {
                // moveTaskToFront brings this task back each time the activity pauses while tasks
                // are blocked.
                ActivityManager am = (ActivityManager)appContext.getSystemService( Context.ACTIVITY_SERVICE );
                am.moveTaskToFront( getTaskId(), 0 );
            }

            if( ChromeClient.noDom == false )
            {
                // Cookies are synced only when a WebView exists, that is, when nodom is off.
                CookieSyncManager.getInstance().sync();
            }

            fireEvent( "if(typeof OnPause=='function') OnPause()", webView );

            sendEventToPlugins( 'p', 0, 0, null, null );
        }
    }

    //Prevent the options menu from showing.
    @Override
    public boolean onPrepareOptionsMenu(Menu m)
    {
        return false;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        if( requestCode == 82 )
        {
            // For the start-up request 82, a single refusal finishes the activity and kills the
            // process; startApp runs only when every permission is granted.
            for( int i = 0; i < grantResults.length; i++ )
            {
                Log.v( logTag, "DS Permission: " + permissions[i] + " was " + grantResults[ i ] );
                if( grantResults[ i ] != PackageManager.PERMISSION_GRANTED )
                {
                    //Terminate app as not useful without permission.
                    if ( DebugFlags.enabled ) Log.d( logTag, "Killing process" );
                    finish();
                    System.runFinalization();
                    android.os.Process.killProcess( android.os.Process.myPid() );
                    return;
                }
            }
            permissionsReady = true;
            startApp();
            return;
        }
        if( requestCode == 83 )
        {
            //Collect denied permission groups.
            String denied = "";
            // Builds a comma list of denied permission groups, skipping any group already in the
            // list, and passes it to accessCallback; an empty string means nothing was denied.
            for( int i = 0; i < grantResults.length; i++ )
            {
                Log.v( logTag, "DS Permission: " + permissions[i] + " was " + grantResults[ i ] );
                if( grantResults[i] != PackageManager.PERMISSION_GRANTED )
                {
                    String group = ScriptBridge.permissionToGroup( permissions[i] );
                    if( denied.contains( group ) == false ) denied += (denied.length() > 0 ? "," : "") + group;
                }
            }
            if( accessCallback != null )
                fireEvent( accessCallback + "(\\\"" + denied + "\\\")", callbackWebView );
        }
    }

    @Override
    protected void onRestart()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onRestart()" );
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onResume()" );
        super.onResume();

        // All script-facing work is skipped while permissions are pending.
        if( permissionsReady )
        {
            if( webView != null && pauseOnBackground )
            {
                webView.onResume();
            }

            //Resume chrome clients and plugins.
            ChromeClient.pauseOrResumeWebViews( false );

            //Fire resume event (Not if started)
            if( firstResume == false )
                fireEvent( "if(typeof OnResume=='function') OnResume()", webView );
            // Every resume after this one fires OnResume.
            firstResume = false;

            sendEventToPlugins( 'r', 0, 0, null, null );

            //Re-enable orientation listener.
            enableOrientationListener();
        }
    }

    @Override
    protected void onStart()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onStart()" );
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        if ( DebugFlags.enabled ) Log.d( logTag, "onStop()" );
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );
        if ( DebugFlags.enabled ) Log.d( logTag, "Window focus changed: " + hasFocus );

        //If power button is blocked and focus lost close system dialogs.
        if( !hasFocus && powerBlocked )
        {
            // ACTION_CLOSE_SYSTEM_DIALOGS dismisses the system dialog that took focus, such as the
            // power menu.
            if ( DebugFlags.enabled ) Log.d( logTag, "Closing dialogs" );
            Intent closeDialog = new Intent( Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
            sendBroadcast( closeDialog );
        }
    }

    //****  Private methods ****

    private boolean hasPermission( String permission )
    {
        return AppUtils.checkPermission( this, permission ) == PackageManager.PERMISSION_GRANTED;
    }

    //Returns a resource id by name.
    private int getResourceIdByName( String resName )
    {
        String packageName = getPackageName();
        // Resources are looked up in the androidscriptfree package unless the current package name
        // already contains it. The name is resolved as "package:type/name", e.g. with
        // "drawable/back".
        String resPackage = packageName.indexOf( "com.lanrino.androidscriptfree" ) == -1 ? "com.lanrino.androidscriptfree" : packageName;
        return getResources().getIdentifier( resPackage + ":" + resName, null, null );
    }

    //Start the app WebView, ChromeClient and HTML page.
    private void startApp()
    {
        if( DebugFlags.enabled ) Log.d( logTag, "Start()" );

        // isChromium requires both the brand and the manufacturer to contain "chromium".
        isChromium = Build.BRAND != null && Build.BRAND.contains( "chromium" ) && Build.MANUFACTURER != null && Build.MANUFACTURER.contains( "chromium" );

        //Check if this is Android Things.
        if( DebugFlags.enabled ) Log.d( logTag, "model:" + Build.MODEL );
        // A model name containing "iot_" sets ChromeClient.isThings, which later turns off the
        // hardware acceleration request.
        ChromeClient.isThings = Build.MODEL.contains( "iot_" );
        if( DebugFlags.enabled ) Log.d( logTag, "things = " + ChromeClient.isThings );

        //Get app options if any.
        if( appOptions == null ) appOptions = "";
        // Options from the bundled ops asset are appended to any preset appOptions after a comma.
        String optxt = AppUtils.readAsset( getAssets(), "ops" );
        if( optxt != null )
            appOptions = appOptions + "," + optxt;
        if( DebugFlags.enabled ) Log.d( logTag, "App options = " + appOptions );

        // Options are matched as substrings of the combined string, so "nodom" anywhere in it
        // enables the no-DOM path.
        if( appOptions.contains( "nodom" ) )
            ChromeClient.noDom = true;
        if( appOptions.contains( "pause" ) )
            pauseOnBackground = true;
        if( appOptions.contains( "debug" ) )
            DebugFlags.enabled = true;
        if( appOptions.contains( "game" ) )
            DebugFlags.gameMode = true;

        //Set Android screen orientation mode for this app.
        if( appOptions.contains( "portrait" ) )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        else if( appOptions.contains( "landscape" ) )
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );

        //Store this activity so we can access it statically.
        if( instance == null )
            instance = this;
        // instance keeps the first activity started in this process, while currentInstance follows
        // the latest one.
        currentInstance = this;

        appName = AppUtils.getAppName( appContext );
        if( DebugFlags.enabled ) Log.d( logTag, "App name = " + appName );

        //Delete temp dir.
        if( DebugFlags.enabled ) Log.d( logTag, "Deleting temp dir" + getFilesDir() + "/tmp" );
        // Clears files/tmp at every start.
        AppUtils.deleteFolder( getFilesDir() + "/tmp", "" );

        //This determines the main script to load.
        if( ChromeClient.isThirdPartyApp && keepScriptPath == false ) scriptPath = "/assets/user/" + appName + ".js";

        getPackageName().indexOf( "com.lanrino.droidscriptj" );
        if( ChromeClient.isThirdPartyApp == false )
        {
            AppUtils.fileExists( "/sdcard/" + appName + "/tester", basePath );
        }

        //Allow network and disk access on the main thread.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD )
        {
            // permitAll lets the main thread do disk and network I/O without StrictMode penalties.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy( policy );
        }

        try
        {
            //Allow file URI for later Version of Android.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
            {
                //Called via reflection.
                Method getM = StrictMode.class.getMethod( "disableDeathOnFileUriExposure" );
                // The method is not public API, so it is found by name; below N, a default
                // VmPolicy is installed instead.
                getM.invoke( null );
            }
            else
            {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy( builder.build() );
            }
        }
        catch( Exception e )
        {
            Log.e( logTag, "Failed to enable Uri exposure", e );
        }

        // CrashLogger becomes the handler for uncaught exceptions on threads that have no handler
        // of their own.
        Thread.setDefaultUncaughtExceptionHandler( new CrashLogger( this ) );

        try
        {
            if ( ChromeClient.isThings == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            {
                if ( DebugFlags.enabled ) Log.d( logTag, "Setting hardware acceleration..." );
                getWindow().setFlags( WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED );
            }
        }
        catch( Exception e )
        {
            Log.e( logTag, "Could not activate Hardware acceleration!", e );
        }

        // NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
        // top-left gravity anchors the window.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
        getWindow().setGravity( Gravity.TOP | Gravity.LEFT );

        //Load "main" layout from resource file.
        setContentView( R.layout.main );

        //Register the DroidScript receiver in the main app, the app receiver otherwise.
        if( !standAlone && !ChromeClient.isThirdPartyApp )
        {
            // Action names come from the app name: an app called "Demo" listens for "Demo_DsCmd"
            // as the host, and for "Demo_AppCmd" as a sub app or third-party app.
            if ( DebugFlags.enabled ) Log.d( logTag, "Registering for broadcasts from Apps: " + appName + "_DsCmd" );
            IntentFilter filter = new IntentFilter( appName + "_DsCmd" );
            registerReceiver( dsCommandReceiver, filter );
        }
        else
        {
            if ( DebugFlags.enabled ) Log.d( logTag, "Registering for broadcasts: " + appName + "_AppCmd" );
            IntentFilter filter = new IntentFilter( appName + "_AppCmd" );
            registerReceiver( appCommandReceiver, filter );
        }

        if( DebugFlags.enabled ) Log.d( logTag, "Finding views" );
        drawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
        leftDrawer = (FrameLayout) findViewById( R.id.left_drawer );
        rightDrawer = (FrameLayout) findViewById( R.id.right_drawer );
        mainLayout = (FrameLayout) findViewById( R.id.main );

        //Lock the drawers now: a headless script adds its drawers during start-up.
        DrawerSetupTask layoutTask = new DrawerSetupTask( this );
        layoutTask.run();

        if( DebugFlags.enabled ) Log.d( logTag, "Adding drawer listener" );
        drawerLayout.setDrawerListener( new DrawerStateListener( this ) );

        //Register display listener for OnConfig events.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
        {
            DisplayChangeListener dl = new DisplayChangeListener( this );
            ((DisplayManager)appContext.getSystemService( Context.DISPLAY_SERVICE ) ).registerDisplayListener( dl, null );
        }

        //Check for theme selection.
        try
        {
            // light or holo replaces the default dialog theme. The theme's background image, or
            // else its color when non-negative, then becomes the main layout background.
            if( appOptions.contains( "light" ) )
                ChromeClient.defaultTheme = new DialogSettings( "Light" );
            else if( appOptions.contains( "holo" ) )
                ChromeClient.defaultTheme = new DialogSettings( "Holo" );

            //If an image or color is specified set background.
            if( ChromeClient.defaultTheme.backgroundImage != null )
                applyMainLayout( ChromeClient.defaultTheme.backgroundImage, ChromeClient.defaultTheme.backgroundStyle );
            else if( ChromeClient.defaultTheme.backgroundColor > -1L )
                setScreenBackground( (int)ChromeClient.defaultTheme.backgroundColor );
        }
        catch( Exception e )
        {
            if( DebugFlags.enabled ) Log.e( logTag, "failed to set background", e );
        }

        // ScreenSizeWatcher is called on every global layout pass of the main layout.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener( new ScreenSizeWatcher( this ) );

        if( ChromeClient.noDom == false )
        {
            if( DebugFlags.enabled ) Log.d( logTag, "Creating webview" );
            //Use a separate data directory suffix for sub apps.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P )
            {
                // The suffix must be set before the first WebView in the process is created;
                // standalone and main builds use different suffixes and so keep separate WebView
                // data.
                WebView.setDataDirectorySuffix( standAlone ? "sub" : "main" );
            }
            webView = new WebView( this );

            // The WebView starts at zero size at 0,0, and applySize or script code enlarges it
            // later.
            webView.setLayoutParams( new AbsoluteLayout.LayoutParams( 0, 0, 0, 0 ) );
            webView.setBackgroundColor( android.graphics.Color.TRANSPARENT );
            if( DebugFlags.enabled ) Log.d( logTag, "Adding webview" );
            mainLayout.addView( webView );

            statusText = new TextView( appContext );
        }

        //Get some important screen and layout geometry.
        measureScreen( appContext );

        if( ChromeClient.noDom == false )
        {
            //Set various properties on the WebView object.
            webSettings = webView.getSettings();
            // JavaScript and DOM storage are on, zoom and saved passwords and form data are off,
            // and geolocation is allowed at the WebView level.
            webSettings.setSavePassword( false );
            webSettings.setSaveFormData( false );
            webSettings.setJavaScriptEnabled( true );
            webSettings.setSupportZoom( false );
            webSettings.setDomStorageEnabled( true );
            webSettings.setDatabaseEnabled( true );
            webSettings.setBlockNetworkImage( false );
            webSettings.setLoadsImagesAutomatically( true );
            webSettings.setGeolocationEnabled( true );
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
            {
                //File pages may read local files (the app's own pages read theirs), but no other origin.
                webSettings.setAllowFileAccessFromFileURLs( true );
                webSettings.setAllowUniversalAccessFromFileURLs( false );
            }
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
                webSettings.setMediaPlaybackRequiresUserGesture( false );

            //Enable mixed content (compatibility mode) on L devices
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );

            // The p5 option enables wide viewport and overview mode and hides both scrollbars.
            if( appOptions != null && appOptions.indexOf( "p5" ) >= 0 ) ChromeClient.p5Mode = true;

            //p5 stuff
            if( ChromeClient.p5Mode )
            {
                if ( DebugFlags.enabled ) Log.d( logTag, "Using p5" );
                webSettings.setLoadWithOverviewMode( true );
                webSettings.setUseWideViewPort( true );
                webView.setVerticalScrollBarEnabled( false );
                webView.setHorizontalScrollBarEnabled( false );
            }

            //Clear cached stuff on startup.
            webView.clearHistory();
            webView.clearFormData();
            webView.clearCache( true );

            webView.setDownloadListener( new FileDownloadListener( this ) );
        }

        if ( DebugFlags.enabled ) Log.d( logTag, "Creating ChromeClient" );
        // ChromeClient gets both a typed reference and a context pointing to this activity before
        // init.
        chromeClient = new ChromeClient();
        chromeClient.ioioScript = this;
        chromeClient.context = this;
        if( ChromeClient.noDom == false )
        {
            //Attach the chrome client to the webview.
            webView.setWebChromeClient( chromeClient );
            webView.setWebViewClient( new IOIOWebViewClient( this ) );

            try
            { evaluateJsMethod = webView.getClass().getMethod( "evaluateJavascript", String.class, ValueCallback.class ); } catch( Exception e )
            {
                if ( DebugFlags.enabled ) Log.d( logTag, "WARNING: evaluateJavascript not available" );
            }

            //Enable remote debugging in the main app when in standalone mode.
            try
            {
                if( standAlone && ChromeClient.isThirdPartyApp == false )
                {
                    // Remote debugging is turned on, through reflection, only for the host running
                    // in standalone mode.
                    WebView.class.getMethod( "setWebContentsDebuggingEnabled", boolean.class ).invoke( null, Boolean.TRUE );
                }
            }
            catch( Exception e )
            {
                if( DebugFlags.enabled ) Log.d( logTag, "Failed to enable remote debug" );
            }
        }

        // EventProcessor starts on its own thread, holding this activity, before chromeClient.init
        // runs.
        startWorkerThread();

        //Initialise the ChromeClient.
        if ( DebugFlags.enabled ) Log.d( logTag, "Initialising chromeclient" );
        // Everything below runs only when init returns false.
        if( chromeClient.init( this, this, null, webView ) == false )
        {
            if( ChromeClient.noDom == false )
            {
                CookieManager.getInstance().setAcceptCookie( true );
                CookieManager.setAcceptFileSchemeCookies( true );
            }

            //If raw options defined, parse them.
            if( appOptions != null )
            {
                // The options are tested a second time here to configure the ioioManager, which
                // exists only after init.
                if( appOptions.indexOf( "debug" ) >= 0 )
                {
                    chromeClient.ioioManager.debugLogging = true;
                    DebugFlags.consoleLogging = true;
                }
                if( appOptions.indexOf( "remote" ) >= 0 )
                {
                    chromeClient.ioioManager.debugEnabled = true;
                }
                if( appOptions.indexOf( "overlay" ) >= 0 )
                {
                    showOverlay = true;
                }
                if( appOptions.indexOf( "game" ) >= 0 )
                {
                    DebugFlags.gameMode = true;
                }
                if( appOptions.indexOf( "SmartWatch1" ) >= 0 )
                {
                    deviceMode = 1;
                }
            }
            //Create the javascript bridge and add it to the WebView.
            jsBridge = new JsObject( this );

            if( ChromeClient.noDom == false )
                webView.addJavascriptInterface( jsBridge, "_gfx" );

            //Set version flag.
            boolean newVersion;
            // newVersion is true when the stored Version float in <appName>.Sys is below
            // ChromeClient.appVersion and the app is not standalone. The current version is saved
            // right after, so it is true only on the first run after an upgrade.
            if( AppUtils.loadFloat( appContext, "Version", 0.0f, appName + ".Sys" ) < ChromeClient.appVersion && !standAlone )
                newVersion = true;
            else
                newVersion = false;
            AppUtils.saveFloat( appContext, "Version", ChromeClient.appVersion, appName + ".Sys" );
            ChromeClient.newVersion = newVersion;
            if( DebugFlags.enabled ) Log.d( logTag, "New Version = " + ChromeClient.newVersion );

            if( ChromeClient.newVersion )
            {
                // Plugins are extracted only on a new version.
                chromeClient.ioioManager.extractPlugins();
            }

            if( !ChromeClient.newVersion )
            {
                boolean keepScreenOn = ChromeClient.keepScreenOn;
            }
            else chromeClient.ioioManager.scheduleOrientation( true );

            //Import the script libraries from assets.
            String tags = "<script language='JavaScript' src='file:///android_asset/app.js'></script>";
            // Library scripts are loaded in this order, and the user script tag is appended after
            // them.
            tags += "<script language='JavaScript' src='file:///android_asset/nxt.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/tabs.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/ws.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/bws.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/util.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/asset.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/dlg.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/es6.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/Libs/Tween.js'></script>";
            tags += "<script language='JavaScript' src='file:///android_asset/twn.js'></script>";

            // The default main file is /assets/<appName>.js; a scriptPath that is already set
            // takes precedence.
            String mainFile = "/assets/" + appName + ".js";
            if( scriptPath != null ) mainFile = scriptPath;
            scriptPath = mainFile;

            chromeClient.baseUrl = mainFile;
            String mainPath = mainFile.substring( mainFile.lastIndexOf( "/" ) + 1 );
            // basePath is the folder of the main file with /assets/ mapped to /android_asset/, so
            // /assets/user/Demo.js gives /android_asset/user/.
            basePath = mainFile.replace( mainPath, "" );
            basePath = basePath.replace( "/assets/", "/android_asset/" );
            if( DebugFlags.enabled ) Log.d( logTag, "Main dir = " + basePath );
            if( ChromeClient.isThirdPartyApp )
            {
                chromeClient.currentAppName = appName;
            }
            else
            {
                // The host names the app after the file without its extension, so Demo.js gives
                // Demo.
                int sep = mainPath.lastIndexOf( "." );
                chromeClient.currentAppName = mainPath.substring( 0, sep );
            }
            //Check if this is an HTML App.
            if( AppUtils.fileExists( getAssets(), chromeClient.currentAppName + ".html", basePath ) )
            {
                if ( DebugFlags.enabled ) Log.d( logTag, "HTML App detected" );
                isHtmlApp = true;
                pauseOnBackground = true;
                // An HTML app swaps .js for .html in the file names and pauses its WebView with
                // the activity.
                mainFile = mainFile.replace( ".js", ".html" );
                mainPath = mainPath.replace( ".js", ".html" );
                chromeClient.currentAppName = chromeClient.currentAppName.replace( ".js", ".html" );
            }

            if( DebugFlags.enabled ) Log.d( logTag, "Main file = " + mainFile );
            if( DebugFlags.enabled ) Log.d( logTag, "Main title = " + mainPath );
            if( DebugFlags.enabled ) Log.d( logTag, "App title = " + chromeClient.currentAppName );

            if( standAlone )
            {
                AppUtils.setPreference( appContext, "_CurApp", chromeClient.currentAppName, "spremote" );
            }
            if( standAlone || ChromeClient.isThirdPartyApp )
            {
                AppUtils.setPreference( appContext, "_CurFile", scriptPath, "spremote" );
            }

            //Store prefs filename in case of reload.
            prefsFile = mainPath;
            if( DebugFlags.enabled ) Log.d( logTag, "Prefs file = " + prefsFile );

            //Get base url for WebView loadDataWithBaseUrl().
            String baseUrl = ("file://" + mainFile.replace( mainPath, "" )).replace( "/assets/", "/android_asset/" );
            if( DebugFlags.enabled ) Log.d( logTag, "Main base=" + baseUrl + " Main title=" + mainPath );

            //If file is on SDCard make sure its there first.
            if( mainFile.startsWith( "/" ) )
            {
                // A missing file on storage falls back either to the SmartWatch sample or to an
                // error dialog, the app's own asset script and standalone cleared.
                if( !mainFile.startsWith( "/assets" ) && !AppUtils.fileExists( mainFile, "" ) )
                {
                    if( DebugFlags.enabled ) Log.d( logTag, "Main file does not exist " + mainFile );
                    if( mainFile.indexOf( "SmartWatch" ) >= 0 )
                    {
                        scriptPath = "/assets/samples/SmartWatch";
                        mainPath = "SmartWatch.js";
                    }
                    else
                    {
                        postJsCallSimple( "Cannot find " + mainFile, "Error" );
                        mainPath = appName + ".js";
                        standAlone = false;
                    }
                }
            }
            else mainPath = mainFile;

            // Third-party asset paths use underscores for spaces, so "My App.js" becomes
            // "My_App.js".
            if( ChromeClient.isThirdPartyApp && baseUrl.contains( "android_asset" ) ) mainPath = mainPath.replace( " ", "_" );

            //Include user script.
            if( DebugFlags.gameMode == false )
                tags += "<script language='JavaScript' src='" + mainPath + "'></script>";
            // There are three load modes. p5 loads index.html or the bundled p5 page with @SKETCH@
            // replaced by the sketch file name. A DOM app loads its HTML file or a generated page,
            // and nodom hands the scripts to chromeClient.loadScripts. In game mode the user
            // script tag is left out.
            if( ChromeClient.p5Mode )
            {
                applySize( webView, 1.0f, 1.0f, "" );
                if( showOverlay ) showDebugOverlay();
                String htmlData = (AppUtils.fileExists( "index.html", basePath )
                    ? AppUtils.readFile( "index.html", basePath ) : AppUtils.readAsset( getAssets(), "p5/p5.html" ))
                    .replace( "@SKETCH@", (ChromeClient.isThirdPartyApp ? chromeClient.currentAppName.replace( " ", "_" ) : chromeClient.currentAppName) + ".js" );
                webView.loadDataWithBaseURL( baseUrl, htmlData, "text/html", "UTF-8", null );
            }
            else
            if( ChromeClient.noDom == false )
            {
                // For example, the first run of a normal app without overlay gives <body
                // onLoad="_Run('OnCreate(true,false,false)')">.
                String startJS = "<body onLoad=\"_Run('OnCreate(";
                startJS += newVersion ? "true" : "false";
                startJS += ",";
                startJS += showOverlay ? "true" : "false";
                startJS += ",";
                startJS += DebugFlags.gameMode ? "true" : "false";
                startJS += ")')\"></body>";
                if( isHtmlApp )
                {
                    applySize( webView, 1.0f, 1.0f, "" );
                    String page = ChromeClient.isThirdPartyApp ? chromeClient.currentAppName.replace( " ", "_" ) : chromeClient.currentAppName;
                    if( showOverlay ) showDebugOverlay();
                    webView.loadUrl( "file://" + basePath + page + ".html" );
                }
                else
                {
                    webView.loadDataWithBaseURL( baseUrl, "<html><head>" + tags + "</head>" + startJS + "</html>", "text/html", "UTF-8", null );
                }
            }
            else
            {
                chromeClient.loadScripts( basePath, mainPath, newVersion, false, showOverlay );
            }

            //Task to check for long running events.
            if( ChromeClient.isIdeHost )
            {
                // The long-run check first runs after callbackDelayMs, which defaults to 8000 ms.
                scheduleDelayedCheck();
            }

            //Periodic full screen check.
            if( ChromeClient.fullscreenEnabled )
            {
                // A separate scheduler thread runs ScreenSizeCheckTask every 300 ms, starting
                // after 1 s.
                ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                scheduler.scheduleAtFixedRate( new ScreenSizeCheckTask( this ), 1000L, 300L, TimeUnit.MILLISECONDS );
            }

            //Handle any intent data.
            onNewIntent( getIntent() );
        }
    }

    //Create pop up menu.
    private void createMenuOverlay()
    {
        try
        {
            // The overlay starts hidden, and the ScaleFromBottom handler reveals it.
            menuOverlay = (LinearLayoutIF)chromeClient.ioioManager.createLayout( "linear", "fillxy,left,menu" );
            setVisibilityMode( menuOverlay, "Hide" );

            int portrait = chromeClient.ioioManager.getConfigOrientationName() == "Portrait" ? 1 : 0;
            menuLeftRatio = 0.1f;
            // List height is 6% of the content height per item in portrait and 12% otherwise, cut
            // to 80% on tablets; for example, 5 items in portrait on a phone give 0.30.
            float listHeight = menuItems.size() * (portrait != 0 ? 0.06f : 0.12f);
            menuHeightRatio = (isTablet ? 0.8f : 1.0f) * listHeight;
            menuWidthRatio = isTablet ? 0.3f : 0.4f;
            // The list is sized as fractions of the screen. setMargins2 then gives it a top margin
            // of 1 − menuHeightRatio, which puts it against the bottom edge, 10% in from the left.
            menuList = (ListIF)chromeClient.ioioManager.createList( menuResource, menuWidthRatio, menuHeightRatio, "FillXY", "," );

            //Position list.
            setMargins2( menuList, menuLeftRatio, 1.0f - menuHeightRatio, 0.0f, 0.0f, "" );
            setViewBackgroundColor( menuList, Color.parseColor( "#222222" ) );
            menuList.setTextSize( 18.0f, "" );
            menuList.enableClickCallback( true );

            //Add it to the menu overlay.
            menuOverlay.attachViewAtBack( menuList );
            chromeClient.ioioManager.addToMainLayout( menuOverlay );
        }
        catch( Exception e )
        {
            Log.e( logTag, "Failed to create menu overlay", e );
        }
    }

    private void enableOrientationListener()
    {
        // The listener is created once; each call enables it only when the device can detect
        // orientation.
        if( orientationListener == null )
        {
            orientationListener = new DeviceOrientationTracker( this, this, SensorManager.SENSOR_DELAY_NORMAL );
        }
        if( orientationListener.canDetectOrientation() )
        {
            orientationListener.enable();
        }
    }

    private void startWorkerThread()
    {
        // Each call starts a new thread running EventProcessor; startApp calls this once.
        new Thread( new EventProcessor( this ) ).start();
    }

    //Kill our 'app'.
    private void shutdownApp()
    {
        // Releases script objects, finishes the activity and then kills the process.
        chromeClient.releaseAll();

        finish();
        System.runFinalization();
        android.os.Process.killProcess( android.os.Process.myPid() );
    }

    //Schedule a long running script check.
    private void scheduleDelayedCheck()
    {
        LongRunCheckTask ca = new LongRunCheckTask( this );
        mainHandler.postDelayed( ca, callbackDelayMs );
    }

    //Read static build details.
    private void readBuildConfig()
    {
        try
        {
            // Reads user/build.json from the assets. Only the string value "false" for
            // autoPermissions turns auto permissions off, and a missing file or bad JSON leaves
            // the default in place.
            String json = AppUtils.readAsset( getAssets(), "user/build.json" );
            if( json != null )
            {
                String auto = optJsonString( new JSONObject( json ), "autoPermissions" );
                if ( DebugFlags.enabled ) Log.d( logTag, "autoPermissions: " + auto );
                if( auto != null && auto.equals( "false" ) ) autoPermissions = false;
            }
        }
        catch( Exception e )
        {
            Log.e( logTag, "Failed to read build file", e );
        }
    }
}
