/*
 * Serves as the bridge between script pages and native code: WebView prompts whose message starts
 * with "#" are treated as commands rather than dialogs. Each command is split on form-feed
 * characters and sent to a built-in handler, to the ScriptBridge in ioioManager, or to an object
 * kept in the static objectRegistry under a "#n" key. Registered layouts with a known layout
 * command go through dispatchViewCommand; everything else goes through reflection in
 * invokeCommand, whose returned objects are registered in turn so scripts can address them by key.
 * Commands rely on init having set the context, the bridge and the process-wide static flags; init
 * may also build a V8 engine whose scripts loadScripts runs. Console errors from pages and from
 * failed commands share onConsoleMessage, which broadcasts them or hands them to the activity.
 * releaseAll tears down the activity's web view and locks and empties the registry.
 */
package com.lanrino.ioioscript;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.lanrino.droidscript.ScriptService;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import unnamed.DebugFlags;
import unnamed.NetworkChangeReceiver;
import unnamed.ShellProcess;
import unnamed.BluetoothHandler;
import unnamed.ScriptReceiver;
import unnamed.PromptCallback;
import unnamed.AlertCallback;
import unnamed.GfxExecCallback;
import unnamed.SetTimeoutCallback;
import unnamed.ClearTimeoutCallback;
import unnamed.SetIntervalCallback;
import unnamed.ClearIntervalCallback;
import unnamed.EventRunnable;
import unnamed.ConfirmClickListener;
import unnamed.CancelClickListener;
import unnamed.ConfirmDialogClickListener;
import unnamed.PromptCancelListener;
import unnamed.PromptCancelClickListener;
import unnamed.PromptConfirmClickListener;
import unnamed.ScriptEngine;
import unnamed.DialogStyler;
import unnamed.ScriptBridge;
import unnamed.LocationReporter;
import unnamed.NxtController;
import unnamed.WatchServiceClient;
import unnamed.SpeechInput;
import unnamed.SynthClient;
import unnamed.DialogSettings;
import unnamed.ButtonStyle;
import unnamed.AppUtils;
import unnamed.BroadcastHelper;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.graphics.Color;
import android.os.Bundle;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import unnamed.ExitDialogListener;
import unnamed.ProcessKiller;

/** Web Chrome Client subclass - handles native dialogs from HTML/JS */
public final class ChromeClient extends WebChromeClient {
	/** Log tag */
	public static String logTag = "Nxt";
	/** Set when not running inside the main IDE package */
	public static boolean isThirdPartyApp = false;
	/** Set when the activity is the IDE's own: not a standalone app activity, not a third-party app */
	public static boolean isIdeHost = false;
	/** IDE type */
	private static String defaultDeviceType = "device";
	/** Set when running inside the script service */
	public static boolean inService = false;
	/** Set from the config.json asset check */
	public static boolean experimentalEnabled = false;
	/** Remix OS x86 product detected */
	public static boolean fullscreenEnabled = false;
	/** Product name contains "vim" */
	public static boolean compactModeEnabled = false;
	/** Product name contains "-bpi-" */
	public static boolean deferFlush = false;
	/** ChromeBook is detected */
	public static boolean isChromeOsDevice = false;
	/**
	 * When true, init builds the V8 engine even if a web view or service was given, and releaseAll
	 * skips the cookie sync.
	 */
	public static boolean noDom = false;
	/** Set when a valid licence file is found */
	public static boolean isLicensedApp = false;
	/** Current APK version */
	public static float appVersion = 0;
	/** Premium subscription enabled */
	public static boolean isPremium = false;
	/** Current dialog theme */
	public static DialogSettings defaultTheme = new DialogSettings("Dark");
	/** Current chrome client instance */
	public static ChromeClient instance = null;
	/** Label used for Okay button on dialogs*/
	public static String okLabel = "OK";
	/** Label used for Cancel button on dialogs*/
	private static String cancelLabel = "Cancel";
	/** Custom Okay button label */
	public static String customOkLabel = null;
	/** Custom Cancel button label */
	public static String customCancelLabel = null;
	/** Object registry with unique keys */
	public static HashMap objectRegistry = new HashMap();
	/** Title for tamper detection dialog */
	private static String tamperTitle = "WARNING";
	/** Message for tamper detection dialog */
	private static String tamperMessage = "This APK has been modified!\n\nPlease download an official version from a trusted source.";
	/** The instance of the IOIO script activity */
	public IOIOScript ioioScript = null;
	/** The instance of the script service */
	private ScriptService scriptService = null;
	/** The application context */
	public Context context = null;
	/** The Main web view */
	public WebView mainWebView = null;
	/** The default web view used */
	public WebView defaultWebView = mainWebView;
	/** Suppresses error reporting when set */
	private boolean stopRequested = false;
	/** Javascript error callback */
	private String errorCallback = "Broadcast";
	/** Current app name */
	public String currentAppName;
	/** APK signature hash code */
	private int retryCount = 0;
	/** Controller instance for the script */
	public ScriptBridge ioioManager = null;
	/** V8 instance */
	public V8 jsEngine;
	/**
	 * When true, onJsAlert shows a plain dialog on the activity instead of the themed one built on
	 * context.
	 */
	private boolean paused = false;
	/**
	 * Prefix of every broadcast action built in broadcastMessageLogged, e.g. appName plus
	 * "_DsCmd"; init fills it from AppUtils.getAppName.
	 */
	public String appName;
	public Integer timerId = 0;
	/** Handler used to post events */
	public Handler mainHandler = new Handler();
	/** Broadcast helper instance */
	public BroadcastHelper broadcastHelper;
	/** Set once objects are released */
	private volatile boolean destroyed = false;

    /**
     * Prefix of every registry key and of every prompt message that carries a command; a message
     * of exactly this sign addresses the built-ins and ioioManager.
     */
    private final static String OBJECT_HASH_SIGN = "#";

    public static boolean isEmbedded = false;

    public static boolean isDebugFlagC = false;

    public static boolean newVersion = false;

    private static float scaleFactor = 1.9F;

    public static boolean keepScreenOn = false;

    public static boolean rotationLocked = false;

    public static boolean isThings = false;   // Android Things (iot) device
    public static boolean p5Mode = false;     // app uses p5.js
    public static boolean useDoEvents = false;

    public static String lastUrl = null;

    /**
     * Receives the reply of onJsPrompt when it is called with a null JsPromptResult, so a caller
     * without a result object reads the answer here after the call returns.
     */
    public String promptResult;

    public static HashMap timers = new HashMap<>();

    /**
     * Next registry number; it is only ever incremented, and releaseAll does not reset it, so keys
     * are not reused after the registry is cleared.
     */
    private static int objectCounter = 0;

    public String baseUrl;

    private boolean ioioConnected = false;

    public String debugCallback = null;
    // The web view that sent the current prompt command.
    public WebView callerView = null;
    public String networkChangeCallback = null;
    private BroadcastReceiver receiver = null;
    public boolean skipNetworkChange = false;

    private int retryLimit = 5;

    /**
     * Both flags are volatile, so a value written in onJsPrompt is visible to other threads:
     * scriptLoaded is set by any prompt that reaches the command dispatcher, scriptStarted once
     * the "_Start" command arrives.
     */
    public volatile boolean scriptLoaded = false;
    public volatile boolean scriptStarted = false;

 /**
  * Float.parseFloat throws NumberFormatException on bad text and NullPointerException on null;
  * both land in the catch, so "12.5" gives 12.5 and "abc" or null gives defaultValue.
  */
 private static float parseFloatOrDefault(String text, float defaultValue) {
     try {
         return Float.parseFloat(text);
     } catch (Exception e) {
         return defaultValue;
     }
 }

 // Helper to parse int or default.
 private static int parseIntOrDefault(String text, int defaultValue) {
     // Parsing as double lets numbers with fractions through, rounded half up: "2.6" gives 3 and
     // "-1.5" gives -1. Math.round returns a long, so a value outside the int range wraps when
     // cast, e.g. 3e9 becomes -1294967296.
     try {
         return (int) Math.round(Double.parseDouble(text));
     } catch (Exception e) {
         return defaultValue;
     }
 }

 // Falls back to false, whatever the default argument says.
 private static boolean parseBooleanOrDefault(String text, boolean defaultValue) {
     try {
         return Boolean.parseBoolean(text);
     } catch (Exception e) {
         return false;
     }
 }

 /**
  * Color.parseColor takes "#RRGGBB", "#AARRGGBB" or a few colour names and throws
  * IllegalArgumentException otherwise. Six-digit input gets full alpha, so "#ff0000" yields
  * 0xFFFF0000, which is -65536 as an int.
  */
 private static int parseColorOrDefault(String text, int defaultValue) {
     try {
         return Color.parseColor(text);
     } catch (Exception e) {
         return defaultValue;
     }
 }

    /**
     * Wraps a returned object, stores it under "#" plus the counter value, so the first key is
     * "#0", and hands that key to the object through IBase.SetId. An object that does not
     * implement IBase fails the cast, which the catch turns into a debug log, so it stays
     * registered without knowing its id. A null target registers nothing and returns null.
     */
    private static String registerObject(Object target, boolean singleFlag, WebView webView){
        String key = null;
  	    if(target!=null){
            key = OBJECT_HASH_SIGN + Integer.toString(objectCounter++);
            objectRegistry.put(key, new LayoutInflaterCompatHC(target, null, webView, singleFlag));
            if(DebugFlags.enabled)
                Log.d(logTag,"Object Count = " + Integer.toString(objectRegistry.size()));
            try {
                ((IBase) target).SetId(key);
            }catch(Exception e){
                if(DebugFlags.enabled)
                    Log.d(logTag,"IBase not implemented: "+target.getClass().getName());
            }
        }

        return key;

    }

    /**
     * Runs a command and returns its merged output with each line ending in "\n". The options are
     * searched case-insensitively by substring: "sh" runs a shell and is tested before "su", "su"
     * runs su, "noread" skips reading, "log" echoes each line. Without a shell the command itself
     * is started, split into its argument list.
     */
    private String runShellCommand(String command, String options, int lineLimit, int timeoutSeconds) throws IOException {
        String output = null;
        String program = command;
        String optionsLower = options.toLowerCase(Locale.ROOT);
        if (optionsLower.contains("sh")) {
            program = "sh";
        } else if (optionsLower.contains("su")) {
            program = "su";
        }
        // Splitting on a single space understands no quoting, and two spaces in a row yield an
        // empty argument; init relies on "getprop ro.build.product" splitting into the program and
        // one argument.
        ProcessBuilder builder = new ProcessBuilder(program.split(" "));
        // Merging stderr into stdout lets the single reader below collect error text too, and
        // keeps the process from stalling on an unread error pipe.
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // When a shell was started, the command text is fed to it through stdin, which is then
        // closed, so the shell ends after the command.
        if (!program.equals(command)) {
            DataOutputStream stream = new DataOutputStream(process.getOutputStream());
            stream.writeBytes(command + "\n");
            try {
                if (!deferFlush) {
                    stream.flush();
                }
                stream.close();
            } catch (Exception e) {
            }
        }
        // A positive timeout hands this client, the seconds and the process to a ProcessKiller on
        // its own thread; zero or less starts none, and init passes zero.
        if (timeoutSeconds > 0) {
            new Thread(new ProcessKiller(this, timeoutSeconds, process)).start();
        }
        // With "noread" nothing is read, the process is not destroyed and the method returns null.
        if (!optionsLower.contains("noread")) {
            StringBuilder responseBuilder = new StringBuilder();
            boolean logLines = optionsLower.contains("log");
            // A limit of zero means no limit. Otherwise the counter is tested before it is
            // decremented, so a limit of 2 keeps two lines: the checks on 2 and 1 pass, and the
            // third line is read but stopped by 0 <= 0 before it is appended.
            int linesLeft = lineLimit == 0 ? Integer.MAX_VALUE : lineLimit;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null || linesLeft-- <= 0) {
                    break;
                }
                responseBuilder.append(line + "\n");
                if (logLines) {
                    // Inside the IDE each line goes to ioioManager.ideServer; elsewhere it is
                    // broadcast with the "Debug" tag and the verbose debug log turned off.
                    if (isIdeHost) {
                        ioioManager.ideServer.log(line + "\n");
                    } else {
                        broadcastMessageLogged("Debug", line + "\n", false);
                    }
                }
            }
            output = responseBuilder.toString();
            // Destroying after the read also ends a process whose output was cut short by the line
            // limit.
            process.destroy();
        }
        return output;
    }

    /**
     * Only the mode "termux", in any letter case, does anything; other modes return "" at once.
     * The result is "NoTermux" when the first package is not installed, "NoPlugin" when the plugin
     * package is not, and "" once the broadcast is sent, so "" alone does not tell a sent request
     * from an ignored mode.
     */
    private String launchTermux(String mode, String path, String args, String options) {
        String modeLower = mode.toLowerCase(Locale.ROOT);
        String optLower = options.toLowerCase(Locale.ROOT);
        if (modeLower.equals("termux")) {
            if (!AppUtils.isPackageInstalled(context, "com.termux")) {
               return "NoTermux";
            } else if (!AppUtils.isPackageInstalled(context, "com.termux.tasker")) {
               return "NoPlugin";
            } else {
                // The intent is made explicit by package and component, so only the plugin's
                // FireReceiver gets it. The bundle carries the executable path, its argument
                // string, whether to open a terminal (yes unless the options contain "hide" in any
                // letter case) and a version code of 1.
                Intent intent = new Intent();
                intent.setAction("com.twofortyfouram.locale.intent.action.FIRE_SETTING");
                intent.setPackage("com.termux.tasker");
                intent.setComponent(new ComponentName("com.termux.tasker", "com.termux.tasker.FireReceiver"));
                Bundle extras = new Bundle();
                extras.putString("com.termux.tasker.extra.EXECUTABLE", path);
                extras.putString("com.termux.execute.arguments", args);
                extras.putBoolean("com.termux.tasker.extra.TERMINAL", !optLower.contains("hide"));
                extras.putInt("com.termux.tasker.extra.VERSION_CODE", 1);
                intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE",
                        extras);
                context.sendBroadcast(intent);
            }
        }
        return "";
    }

    // Command names start after a four-character prefix; child ids follow the name and one separator.
    private String dispatchViewCommand(String objectId, String command, String[] args) {
        // Anything whose class is not exactly one of the three other layout classes is treated as
        // the linear type "L" and cast to LinearLayoutIF. The == comparisons on layoutType below
        // work because it is only ever assigned these interned literals.
        String layoutType = "L";
        // onJsPrompt has already checked that objectId is registered before calling here, so
        // element is not null.
        LayoutInflaterCompatHC element = (LayoutInflaterCompatHC) objectRegistry.get(objectId);
        Object target = element.object;
        if (target.getClass() == FrameLayoutIF.class) {
            layoutType = "F";
        } else if (target.getClass() == CardLayoutIF.class) {
            layoutType = "C";
        } else if (target.getClass() == AbsoluteLayoutIF.class) {
            layoutType = "R";
        }
        // command is the whole form-feed joined argument string, and startsWith(name, 4) tests the
        // name just after the four-character prefix: for "Lay.SetTouchable\ftrue" the name matches
        // at index 4 and args[1] is "true".
        if (command.startsWith("SetTouchable", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setTouchEnabled(Boolean.parseBoolean(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setTouchable(Boolean.parseBoolean(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setTouchable(Boolean.parseBoolean(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setBlockInvisible(Boolean.parseBoolean(args[1]));
            }
        } else if (command.startsWith("SetTouchThrough", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setTouchThrough(Boolean.parseBoolean(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setTouchThrough(Boolean.parseBoolean(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setTouchThrough(Boolean.parseBoolean(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setPassTouchThrough(Boolean.parseBoolean(args[1]));
            }
        } else if (command.startsWith("SetOnTouchUp", 4)) {
            // parseNullableText turns "undefined" or "null" into null, which is passed on to the
            // layout as a null argument.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOnTouchUpScript(parseNullableText(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setOnTouchUp(parseNullableText(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setOnTouchUp(parseNullableText(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setUpScript(parseNullableText(args[1]));
            }
        } else if (command.startsWith("SetOnTouchMove", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOnTouchMoveScript(parseNullableText(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setOnTouchMove(parseNullableText(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setOnTouchMove(parseNullableText(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setMoveScript(parseNullableText(args[1]));
            }
        } else if (command.startsWith("SetOnTouchDown", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOnTouchDownScript(parseNullableText(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setOnTouchDown(parseNullableText(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setOnTouchDown(parseNullableText(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setDownScript(parseNullableText(args[1]));
            }
        } else if (command.startsWith("SetOnTouch", 4)) {
            // Reached only for the bare SetOnTouch name, because SetOnTouchUp, SetOnTouchMove and
            // SetOnTouchDown share this prefix and are tested earlier; moving this test above them
            // would send all three here.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOnTouchScript(parseNullableText(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setOnTouch(parseNullableText(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setOnTouch(parseNullableText(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setTouchScript(parseNullableText(args[1]));
            }
        } else if (command.startsWith("SetOnLongTouch", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOnAuxScript(parseNullableText(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setOnLongTouch(parseNullableText(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setOnLongTouch(parseNullableText(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setTouchAllScript(parseNullableText(args[1]));
            }
        } else if (command.startsWith("SetOnChildChange", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setMapScript(parseNullableText(args[1]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).setOnChildChange(parseNullableText(args[1]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setOnChildChange(parseNullableText(args[1]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).setMapScript(parseNullableText(args[1]));
            }
        } else if (command.startsWith("SetOrientation", 4)) {
            // Orientation and gravity apply only to the linear type; the other layouts ignore
            // these commands and get null back.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOrientationByName(args[1]);
            }
        } else if (command.startsWith("SetGravity", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setGravityByName(args[1]);
            }
        } else if (command.startsWith("AddChild", 4)) {
            // The child is looked up by the key in args[1], and an unknown key passes null to the
            // layout. An empty or unparseable position becomes -1 through parseIntOrDefault.
            String childObjectId = args[1];
            int position = parseIntOrDefault(args[2], -1);
            if (layoutType == "L") {
                ((LinearLayoutIF) target).attachChild(element, (LayoutInflaterCompatHC) objectRegistry.get(childObjectId), position);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).addChild(element, (LayoutInflaterCompatHC) objectRegistry.get(childObjectId), position);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).addChild(element, (LayoutInflaterCompatHC) objectRegistry.get(childObjectId), position);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).registerLayout(element, (LayoutInflaterCompatHC) objectRegistry.get(childObjectId), position);
            }
        } else if (command.startsWith("RemoveChild", 4)) {
            // The child key is taken from the raw command string, not from args: 4 prefix
            // characters, the 11 of "RemoveChild" and one separator put it at index 16, so the id
            // must be the last thing in the command.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).attachViewAtFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).object);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).removeChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).object);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).removeChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).object);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).registerChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).object);
            }
        } else if (command.startsWith("DestroyChild", 4)) {
            // Same scheme as RemoveChild with the 12-character name "DestroyChild": 4 + 12 + 1
            // puts the child key at index 17.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).attachViewAtEnd((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).destroyChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).destroyChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).registerChildFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            }
        } else if (command.startsWith("ChildToFront", 4)) {
            // "ChildToFront" is also 12 characters long, so its child key likewise starts at index
            // 17.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).raiseChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).childToFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).childToFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).raiseChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).object);
            }
        } else if (command.startsWith("GetChildOrder", 4)) {
            // The only command that returns a value: the child's index as decimal text. An unknown
            // child key makes the lookup yield null, the .object access throws, and onJsPrompt
            // reports the error.
            if (layoutType == "L") {
                return Integer.toString(((LinearLayoutIF) target).childIndex((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).object));
            }
            if (layoutType == "F") {
                return Integer.toString(((FrameLayoutIF) target).getChildOrder((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).object));
            }
            if (layoutType == "C") {
                return Integer.toString(((CardLayoutIF) target).getChildOrder((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).object));
            }
            if (layoutType == "R") {
                return Integer.toString(((AbsoluteLayoutIF) target).childIndex((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).object));
            }
        } else if (command.startsWith("Animate", 4)) {
            // args[1] is passed as is, args[2] may become null through parseNullableText, and
            // args[3] goes through parseIntOrZero, so an empty value becomes 0.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).registerHandler(args[1], parseNullableText(args[2]), parseIntOrZero(args[3]));
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).animate(args[1], parseNullableText(args[2]), parseIntOrZero(args[3]));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).animate(args[1], parseNullableText(args[2]), parseIntOrZero(args[3]));
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).bindTouch(args[1], parseNullableText(args[2]), parseIntOrZero(args[3]));
            }
        } else if (command.startsWith("SetCornerRadius", 4)) {
            // Corner radius reaches only the linear and card types, and elevation only the card
            // type; for the other layouts these commands do nothing.
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setCornerRadius(parseFloatOrDefault(args[1], 0.0F));
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).setCornerRadius(parseFloatOrDefault(args[1], 0.0F));
            }
        } else if (command.startsWith("SetElevation", 4)) {
            if (layoutType == "C") {
                ((CardLayoutIF) target).applyElevation(parseFloatOrDefault(args[1], 0.0F));
            }
        } else if (command.startsWith("SetBackColor", 4)) {
            // Color.parseColor is called without a fallback, so a malformed colour throws
            // IllegalArgumentException into onJsPrompt's catch and is reported as a script error.
            // Non-card targets are cast to View and coloured through
            // IOIOScript.setViewBackgroundColor.
            if (layoutType == "C") {
                ((CardLayoutIF) target).setBackColor(Color.parseColor(args[1]));
            } else {
                IOIOScript.setViewBackgroundColor((View) target, Color.parseColor(args[1]));
            }
        } else if (command.startsWith("SetChildMargins", 4)) {
            // Both child-margin and child-text-size commands assume a linear layout: the target is
            // cast to LinearLayoutIF whatever layoutType holds, and other layout types end in a
            // ClassCastException that onJsPrompt reports. A null first argument clears the
            // setting, with setPaddingSpec(null, "") here and setBorder(0, "") below.
            if (parseNullableText(args[1]) == null) {
                ((LinearLayoutIF) target).setPaddingSpec(null, "");
            } else {
                // Four values come from args[1] to args[4], each 0 when unparseable, and args[5]
                // becomes "" when it is "undefined" or "null"; e.g. the arguments 1, 2.5, x, 4
                // give {1, 2.5, 0, 4}.
                float[] paddingValues = new float[]{parseFloatOrDefault(args[1], 0.0F), parseFloatOrDefault(args[2], 0.0F), parseFloatOrDefault(args[3], 0.0F), parseFloatOrDefault(args[4], 0.0F)};
                ((LinearLayoutIF) target).setPaddingSpec(paddingValues, orDefaultIfUndefined(args[5], ""));
            }
        } else if (command.startsWith("SetChildTextSize", 4)) {
            if (parseNullableText(args[1]) == null) {
                ((LinearLayoutIF) target).setBorder(0.0F, "");
            } else {
                ((LinearLayoutIF) target).setBorder(parseFloatOrDefault(args[1], 0.0F), orDefaultIfUndefined(args[2], ""));
            }
        }
        // Every command other than GetChildOrder returns null, which onJsPrompt hands back to the
        // script.
        return null;
    }

    /** The prompt dispatcher: "#" commands go to ScriptBridge, "#n" commands to the registered object. */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A message without the "#" prefix is an ordinary prompt() when the WebView supplies a
        // result and gets the styled input dialog. With a null result it falls through to the
        // dispatcher and is looked up in the registry like an object key.
        if (!message.startsWith(OBJECT_HASH_SIGN) && result != null)
            return showPromptDialog(message, defaultValue, result);
        String ret = null;
        // Remembered so runJs targets the page that sent the latest command; a null view keeps the
        // previous one.
        if (view != null) callerView = view;
        scriptLoaded = true;
        // The -1 limit keeps trailing empty fields, so "Obj.SetText\f" gives two entries rather
        // than one and the argument count matches what the script sent.
        String[] given = defaultValue.split("\f", -1);
        // Arguments the script left out read as empty.
        String[] args = Arrays.copyOf(given, Math.max(given.length, 8));
        // At least eight slots are kept so the fixed indexes args[1] to args[7] used below never
        // run past the end; with three given fields, slots 3 to 7 turn from the null that copyOf
        // leaves into "".
        Arrays.fill(args, given.length, args.length, "");
        try {
            // This defaultValue is answered with an empty string before any lookup, whatever the
            // message.
            if (defaultValue.equals("wgl:reload")) {
                ret = "";
            } else if (!message.equals(OBJECT_HASH_SIGN)) {
                LayoutInflaterCompatHC holder = (LayoutInflaterCompatHC) objectRegistry.get(message);
                if (holder == null)
                    throw new IllegalArgumentException("Unknown object " + message + " in " + args[0]);
                // argc counts the fields after the command name, e.g. "Txt.SetText\fhi\f12" gives
                // given.length 3 and argc 2. Layout objects with a known layout command take the
                // hand-written path; everything else goes through reflection.
                ret = isViewCommand(holder.object, args[0]) ? dispatchViewCommand(message, defaultValue, args) : invokeCommand(holder.object, args, given.length - 1, view);
            } else if (defaultValue.equals("_Start")) {
                // The flag is cleared before the event is fired, so OnConfig is queued at most
                // once per pending configuration, on the sending view with a delay argument of
                // 100.
                scriptStarted = true;
                if (ioioScript != null && ioioScript.configPending) {
                    ioioScript.configPending = false;
                    ioioScript.fireEventOnView("if(typeof OnConfig=='function') OnConfig()", 100, view);
                }
            } else if (args[0].endsWith(".listObjectKeys")) {
                ret = listObjectKeys();
            } else if (args[0].endsWith(".registerBroadcastReceiver")) {
                registerBroadcastReceiver(args[1], args[2]);
            } else if (args[0].endsWith(".launchTermux")) {
                ret = launchTermux(args[1], args[2], args[3], args[4]);
            } else if (args[0].endsWith(".setOnDebug")) {
                // The callback that hears the log (this app's and, in the IDE, the apps it runs).
                debugCallback = parseNullableString(args[1]);
            } else if (args[0].endsWith(".setOnNetworkChange")) {
                // The callback for network changes; the first (sticky) broadcast after registering is skipped.
                networkChangeCallback = parseNullableString(args[1]);
                skipNetworkChange = true;
                context.registerReceiver(new NetworkChangeReceiver(this), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } else if (args[0].endsWith(".runShellCommand")) {
                // The arguments map to command, options ("" when undefined), line limit and
                // timeout; the last two become 0 when empty, which means no limit and no timeout.
                ret = runShellCommand(args[1], orDefaultIfUndefined(args[2], ""), parseIntOrZero(args[3]), parseIntOrZero(args[4]));
            } else {
                // Any other name is looked up by reflection on the ScriptBridge, with IOIOScript
                // helpers that take the bridge first as the fallback.
                ret = invokeCommand(ioioManager, args, given.length - 1, view);
            }
        } catch (Throwable e) {
            // Reflection wraps the called method's own exception in InvocationTargetException, so
            // the cause is unwrapped to report what actually went wrong. Catching Throwable keeps
            // any failure inside the prompt callback, and ret stays null in that case.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Log.e(logTag, "Command failed: " + message + " " + args[0], cause);
            // A line number of 0 passes the line >= -1 test in onConsoleMessage, so a failed
            // command is treated like a page error.
            reportConsoleError("Error: " + cause, 0, message + " " + args[0]);
        }
        // Exactly one reply path is used: the WebView's result object when present, otherwise
        // promptResult.
        if (result != null)
            result.confirm(ret);
        else
            promptResult = ret;
        // Returning true tells the WebView the prompt was handled here, so it shows no dialog of
        // its own.
        return true;
    }

    // The layout commands dispatchViewCommand handles.
    private static final String[] VIEW_COMMANDS = {"SetTouchable", "SetTouchThrough", "SetOnTouch", "SetOnLongTouch",
            "SetOnChildChange", "SetOrientation", "SetGravity", "AddChild", "RemoveChild", "DestroyChild", "ChildToFront",
            "GetChildOrder", "Animate", "SetCornerRadius", "SetElevation", "SetBackColor", "SetChildMargins", "SetChildTextSize"};

    /**
     * Only targets of the four layout types qualify. Names are matched by prefix after the first
     * four characters, so the "SetOnTouch" entry also covers SetOnTouchUp, SetOnTouchMove and
     * SetOnTouchDown.
     */
    private static boolean isViewCommand(Object target, String name) {
        if (!(target instanceof LinearLayoutIF || target instanceof FrameLayoutIF || target instanceof CardLayoutIF
                || target instanceof AbsoluteLayoutIF)) return false;
        for (String c : VIEW_COMMANDS)
            if (name.startsWith(c, 4)) return true;
        return false;
    }

    /** Calls the target's public method named after the prefix, else IOIOScript's helper that takes the target first. */
    private String invokeCommand(Object target, String[] args, int argc, WebView view) throws Exception {
        // The method name is whatever follows the first dot, e.g. "Txt.SetText" gives "SetText";
        // with no dot indexOf returns -1 and the whole text is used.
        String name = args[0].substring(args[0].indexOf('.') + 1);
        // Left-out arguments read as empty, however many parameters the method has.
        int given = args.length;
        // args is widened to one more than the parameter count of any same-named method on the
        // target or IOIOScript that has at least as many parameters as args has slots, so args[i -
        // first + 1] stays in range for every candidate. It only grows: with 8 slots, an
        // 8-parameter method makes it 9.
        for (Method[] ms : new Method[][]{target.getClass().getMethods(), IOIOScript.class.getMethods()})
            for (Method m : ms)
                if (m.getName().equals(name) && m.getParameterTypes().length >= args.length) args = Arrays.copyOf(args, m.getParameterTypes().length + 1);
        Arrays.fill(args, given, args.length, "");
        Method best = null;
        // Candidates may take more parameters than were given, since missing ones read as ""; argc
        // is only the lower bound, and better() chooses among the methods that fit.
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length >= argc && fits(m.getParameterTypes(), 0, args) && better(m, best, args, 0))
                best = m;
        // IOIOScript helpers are tried only when the target has no fitting method; a helper must
        // accept the target as its first parameter and take at least argc more.
        boolean helper = best == null;
        if (helper)
            for (Method m : IOIOScript.class.getMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length >= argc + 1
                        && m.getParameterTypes()[0].isInstance(target) && fits(m.getParameterTypes(), 1, args) && better(m, best, args, 1))
                    best = m;
        // A method that takes the whole command (e.g. sendParams(String[])) gets it as split.
        for (Method m : target.getClass().getMethods())
            if (best == null && m.getName().equals(name) && Arrays.equals(m.getParameterTypes(), new Class<?>[]{String[].class}))
                return (String) m.invoke(target, (Object) Arrays.copyOf(args, argc + 1));
        // The exception is caught in onJsPrompt and shown as a script error naming the class, the
        // method and the argument count.
        if (best == null)
            throw new NoSuchMethodException(target.getClass().getSimpleName() + "." + name + " with " + argc + " arguments");
        Class<?>[] types = best.getParameterTypes();
        Object[] values = new Object[types.length];
        // For a helper, values[0] is the target and script arguments start at parameter 1, so
        // parameter i always reads args[i - first + 1]; a helper taking (View, int) reads its int
        // from args[1].
        int first = helper ? 1 : 0;
        if (helper) values[0] = target;
        for (int i = first; i < types.length; i++)
            values[i] = toValue(types[i], args[i - first + 1], view);
        // A static helper is invoked with no receiver, an instance helper on ioioScript, and a
        // method of the target on the target itself.
        Object r = best.invoke(!helper ? target : Modifier.isStatic(best.getModifiers()) ? null : ioioScript, values);
        // Results come back as text: null and strings unchanged, plain values such as an int 5 or
        // a boolean as "5" or "true". Views, IBase objects and anything from a method declared to
        // return Object are registered instead, and the script receives the new "#n" key.
        if (r == null || r instanceof String) return (String) r;
        if (best.getReturnType() != Object.class && !(r instanceof View) && !(r instanceof IBase)) return r.toString();
        return registerObject(r, false, view != null ? view : defaultWebView);
    }

    // Prefers the overload with the fewest parameters, then with more text ones, e.g. setText(CharSequence) over setText(int).
    private static boolean better(Method m, Method best, String[] args, int first) {
        // A tie in both the parameter count and the text score keeps the earlier candidate; the
        // order in which getMethods lists methods is not specified.
        if (best == null) return true;
        int n = m.getParameterTypes().length, b = best.getParameterTypes().length;
        return n < b || n == b && textParams(m, args, first) > textParams(best, args, first);
    }

    // A text parameter given a registered object's "#n" id counts against it, so the overload that takes the object wins.
    private static int textParams(Method m, String[] args, int first) {
        // Each String or CharSequence parameter scores 1, or -1 when its argument is a registered
        // key. With "hello", setText(CharSequence) scores 1 against 0 for setText(int); with a
        // registered "#3" it scores -1 and loses.
        int n = 0;
        Class<?>[] types = m.getParameterTypes();
        for (int i = first; i < types.length; i++)
            if (types[i] == String.class || types[i] == CharSequence.class) n += objectRegistry.containsKey(args[i - first + 1]) ? -1 : 1;
        return n;
    }

    // Whether each argument can stand for its parameter; parameters before "first" are filled by the dispatcher.
    private static boolean fits(Class<?>[] types, int first, String[] args) {
        // Null, empty, "undefined" and "null" arguments fit any parameter, as does any text for
        // the parameter types that toValue can always fill.
        for (int i = first; i < types.length; i++) {
            String v = parseNullableString(args[i - first + 1]);
            Class<?> t = types[i];
            if (v == null || v.isEmpty() || t == String.class || t == CharSequence.class || t == Object.class || t == WebView.class || t == DialogSettings.class
                    || t == Context.class)
                continue;
            // Booleans need exactly "true" or "false" in lower case.
            if (t == boolean.class) {
                if (!v.equals("true") && !v.equals("false")) return false;
            } else if (t.isPrimitive()) {
                // Primitives accept text starting with "#" as a colour, or text that parses to a
                // value other than -1; since -1 is also the parse helper's failure value, the
                // exact text "-1" is let through on its own.
                if (!v.startsWith("#") && parseDoubleOrNegative(v) == -1 && !v.equals("-1")) return false;
            } else if (!objectRegistry.containsKey(v) || t != LayoutInflaterCompatHC.class && !t.isInstance(((LayoutInflaterCompatHC) objectRegistry.get(v)).object)) return false;
        }
        // Reaching here means every parameter from first on passed; other reference types needed a
        // registered key whose object is an instance of the type, or the wrapper class itself.
        return true;
    }

    // A script argument as the parameter's type: numbers, "#rrggbb" colours, booleans, and objects by their "#n" id.
    private Object toValue(Class<?> t, String text, WebView view) {
        // Text becomes null for "undefined" or "null". Missing numbers get the helpers' fallbacks:
        // -1 for int, byte, short, float and double, and 0 for long.
        String v = parseNullableString(text);
        if (t == String.class || t == CharSequence.class) return v;
        if (t == boolean.class) return parseBooleanOrFalse(v);
        // A "#" value is a colour: "#00ff00" becomes 0xFF00FF00, which is -16711936 as an int;
        // other text is rounded, so "7.6" gives 8.
        if (t == int.class) return v != null && v.startsWith("#") ? parseColorOrDefault(v, 0) : parseIntOrDefault(v, -1);
        // byte and short are cast from the int, so out-of-range values wrap: 300 becomes 44 as a
        // byte.
        if (t == byte.class) return (byte) parseIntOrDefault(v, -1);
        if (t == short.class) return (short) parseIntOrDefault(v, -1);
        // For long parameters a colour keeps its bits as an unsigned value, so "#00ff00" gives
        // 4278255360 instead of a negative number.
        if (t == long.class) return v != null && v.startsWith("#") ? toUnsignedLong(parseColorOrDefault(v, 0)) : parseLongOrZero(v);
        if (t == float.class) return v == null ? -1f : parseFloatOrNegative(v);
        if (t == double.class) return v == null ? -1d : parseDoubleOrNegative(v);
        // WebView and Context parameters are filled by this client and ignore the argument; the
        // sending view is preferred, and defaultWebView is used when there is none.
        if (t == WebView.class) return view != null ? view : defaultWebView;
        if (t == Context.class) return context;
        // An empty or missing theme shares the static defaultTheme; any other text builds a new
        // DialogSettings from it.
        if (t == DialogSettings.class) return v == null || v.isEmpty() ? defaultTheme : new DialogSettings(v);
        // Registered keys resolve to the stored object, or to the wrapper when the parameter asks
        // for the wrapper type. Unregistered text is passed as is only to Object parameters; other
        // types get null.
        LayoutInflaterCompatHC holder = v == null ? null : (LayoutInflaterCompatHC) objectRegistry.get(v);
        if (holder == null) return t == Object.class ? v : null;
        return t == LayoutInflaterCompatHC.class ? holder : holder.object;
    }

    /**
     * Low 32 bits set; the AND clears the sign extension that widening a negative int to long
     * adds.
     */
    private static final long MASK_32_BIT = 4294967295L;
    private static long toUnsignedLong(int val) {
        return ((long) val) & MASK_32_BIT;
    }

    /**
     * Walks the shared registry, so it reaches web views registered by any client. Only entries
     * whose object class is exactly WebViewIF are paused or resumed, and the first failure, such
     * as a null entry, is logged and ends the walk.
     */
    public static void pauseOrResumeWebViews(boolean paused) {
        try {
            if (DebugFlags.enabled)
                Log.d(logTag, "Pausing or Resuming webviews");
            for (String key : (Set<String>) objectRegistry.keySet()) {
                // Process an object only if it is a WebView.
                if (((LayoutInflaterCompatHC) objectRegistry.get(key)).object.getClass() == WebViewIF.class) {
                    ((WebViewIF) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).pauseOrResume(paused);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Failed to pause/resume webviews", e);
        }
    }

    // Shows a non-cancelable alert dialog.
    private void showAlertDialog(String title, String message) {
        // The loading dialog is dismissed first so it does not stay over the alert. The alert
        // cannot be dismissed by back or an outside touch, and its single button uses a fixed "Ok"
        // label rather than okLabel; init shows it for the tamperTitle warning.
        if (ioioScript!=null && ioioScript.loadingDialog!=null) {
            ioioScript.loadingDialog.dismiss();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new ExitDialogListener(this));
        alertDialog.create().show();
    }

    // Runs javascript in the web view that sent the current command.
    public final void runJs(String js, int delay) {
        // The view is captured now, so the script runs in the page that sent the current command
        // even if another page sends one before the delay ends. The delay is in milliseconds, as
        // for Handler.postDelayed.
        final WebView wv = callerView;
        mainHandler.postDelayed(() -> wv.loadUrl("javascript:" + js), delay);
    }

	/**
	 * Rounds through double, so "2.5" gives 3, and bad or null text gives 0. Whole numbers beyond
	 * 2^53 lose precision in the double step.
	 */
	private static long parseLongOrZero(String str) {
		long result = 0L;
		try {
			double parsed = Double.parseDouble(str);
			result = Math.round(parsed);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Builds a JavaScript array literal of quoted keys, e.g. "['#0','#5']", or "[]" when the
	 * registry is empty. The comma test works because only "[" has been written before the first
	 * key. The key order follows the HashMap and is unspecified.
	 */
	private static String listObjectKeys() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (String key : (Set<String>) objectRegistry.keySet()) {
			if (sb.length() > 1)
				sb.append(",");
			sb.append("'" + key + "'");
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Case-insensitive, so "Undefined" and "NULL" also give the fallback. A null str throws, but
	 * onJsPrompt pads missing arguments with "", so none arrive null from there.
	 */
	private static String orDefaultIfUndefined(String str, String fallback) {
		if (str.compareToIgnoreCase("undefined") == 0 ||
				str.compareToIgnoreCase("null") == 0)
			return fallback;
		return str;
	}
	
	/**
	 * Same rounding as parseIntOrDefault with 0 for bad input: "" and "x" give 0, "-0.4" gives 0
	 * and "9.5" gives 10.
	 */
	private static int parseIntOrZero(String str) {
		int result = 0;
		try {
			double parsed = Double.parseDouble(str);
			result = (int) Math.round(parsed);
		} catch (Exception e) {
		}
		return result;
	}

	/** Initialize the V8 library and events */
	private void initV8Bindings() {
		// The native library has to be loaded before the engine is created. Each timer, dialog and
		// _GfxExec name then becomes a global JavaScript function backed by its own callback
		// object that holds this client.
		System.loadLibrary("j2v8_android_armv7l");
		if (DebugFlags.enabled)
			Log.d(logTag, "Creating V8 engine");
		// Create global engine
		jsEngine = new ScriptEngine(this);
		// Setup prompt
		PromptCallback promptCallback = new PromptCallback(this);
		jsEngine.registerJavaMethod(promptCallback, "prompt");
		// Setup alert
		AlertCallback alertCallback = new AlertCallback(this);
		jsEngine.registerJavaMethod(alertCallback, "alert");
		// Setup wrapper for GFX Execution
		GfxExecCallback gfxExecCallback = new GfxExecCallback(this);
		jsEngine.registerJavaMethod(gfxExecCallback, "_GfxExec");
		// Setup set timeout call back
		SetTimeoutCallback setTimeoutCallback = new SetTimeoutCallback(this);
		jsEngine.registerJavaMethod(setTimeoutCallback, "setTimeout");
		// Setup clear timeout call back
		ClearTimeoutCallback clearTimeoutCallback = new ClearTimeoutCallback(this);
		jsEngine.registerJavaMethod(clearTimeoutCallback, "clearTimeout");
		// Setup set interval call back
		SetIntervalCallback setIntervalCallback = new SetIntervalCallback(this);
		jsEngine.registerJavaMethod(setIntervalCallback, "setInterval");
		// Setup clear interval call back
		ClearIntervalCallback clearIntervalCallback = new ClearIntervalCallback(this);
		jsEngine.registerJavaMethod(clearIntervalCallback, "clearInterval");
		// Add console object and functions
		Console console = new Console(this);
		// console is a global object carrying log, error and err; the Java handle is released once
		// the methods are registered, as J2V8 requires for its handles, while the global keeps the
		// object alive inside the engine.
		V8Object consoleObject = new V8Object(jsEngine);
		jsEngine.add("console", consoleObject);
		// log takes any value and is forwarded to onConsoleMessage; error and err only reach the
		// Android log, and only with debugging on.
		consoleObject.registerJavaMethod(console, "log", "log",
				new Class<?>[] { Object.class });
		consoleObject.registerJavaMethod(console, "error", "error",
				new Class<?>[] { String.class });
		consoleObject.registerJavaMethod(console, "err", "err",
				new Class<?>[] { String.class });
		consoleObject.release();
	}

	/** Add a broadcast receiver that calls the callback for the given action */
	private void registerBroadcastReceiver(String callback, String action) {
		// Each call registers a new ScriptReceiver bound to callback, for intents whose action
		// equals action exactly.
		ScriptReceiver rcvr = new ScriptReceiver(this, callback);
		this.context.registerReceiver(rcvr, new IntentFilter(action));
	}

	/**
	 * Returns -1 on bad or null text, the same value a script gets by passing -1, so callers
	 * cannot tell the two apart.
	 */
	private static float parseFloatOrNegative(String str) {
		float result = -1;
		try {
			result = Float.parseFloat(str);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same -1 fallback as parseFloatOrNegative; fits relies on it to spot text that is not a
	 * number.
	 */
	private static double parseDoubleOrNegative(String str) {
		double result = -1;
		try {
			result = Double.parseDouble(str);
		} catch (Exception e) {
		}
		return result;
	}

	private static boolean parseBooleanOrFalse(String str) {
		// Boolean.parseBoolean ignores case and never throws: "TRUE" gives true, and anything
		// else, null included, gives false.
		boolean result = false;
		try {
			result = Boolean.parseBoolean(str);
		} catch (Exception e) {
		}
		return result;
	}

	/** for invalidating undefined values in JS */
	private static String parseNullableString(String str) {
		// Case-insensitive, so "Undefined" and "NULL" also map to null; fits and toValue call it
		// on every argument they read.
		if (str.compareToIgnoreCase("undefined") == 0
				|| str.compareToIgnoreCase("null") == 0)
			return null;
		return str;
	}

	/** for invalidating undefined values in JS */
	private static String parseNullableText(String str) {
		// Same mapping as parseNullableString; dispatchViewCommand uses this one for its nullable
		// layout arguments.
		if (str.compareToIgnoreCase("undefined") == 0
				|| str.compareToIgnoreCase("null") == 0)
			return null;
		return str;
	}

	public final void hideProgress() {
		// Delegates to ioioManager.dismissDialogs, so init must have created the bridge first.
		ioioManager.dismissDialogs();
	}

	/** Print warning logs if enabled */
	public final void logWarning(String msg) {
		// Warnings appear only with console logging on and go through the bridge's debug log with
		// a "WARNING: " prefix.
		if (DebugFlags.consoleLogging) {
			ioioManager.logDebugInternal(new String[]{"WARNING: " + msg}, true, true, 0, true);
		}
	}

	/** Post an event to the handler */
	public final void scheduleMessage(String code, int msg) {
		// mainHandler was created with the Looper of the thread that constructed this client, so
		// the EventRunnable runs there; a zero delay still defers it until the current message on
		// that Looper has finished.
		EventRunnable dispatcher = new EventRunnable(this, code);
		mainHandler.postDelayed(dispatcher, 0L);
	}

	/** Report an error as a console message */
	public final void reportConsoleError(String msg, int line, String url) {
		// Wraps the text as an ERROR ConsoleMessage so errors raised in Java take the same route
		// as page errors, including being dropped once stopRequested is set.
		ConsoleMessage message = new ConsoleMessage(msg, url, line, ConsoleMessage.MessageLevel.ERROR);
		onConsoleMessage(message);
	}
	/** Broadcast a message */
	public final void broadcastMessage(String tag, String msg) {
		// Verbose variant: it also writes a debug log line when debugging is on.
		broadcastMessageLogged(tag, msg, true);
	}

	/** Broadcast a message and configure logging */
	public final void broadcastMessageLogged(String tag, String msg,
			boolean isVerboseMode) {
		// Actions are appName plus a suffix: "_SWA" for the "SmartWatch" tag; "_AppCmd" for an IDE
		// activity that is neither standalone nor a third-party app; "_DsCmd" otherwise, with a
		// "svc: " Tag when no activity is attached. For appName "Demo" in a standalone app
		// activity the action is "Demo_DsCmd".
		Intent broadcastIntent;
		if (isVerboseMode && DebugFlags.enabled) {
			Log.d(logTag, "Broadcasting message:" + tag + " " + msg);
		}
		if (tag.equals("SmartWatch")) {
			broadcastIntent = new Intent(appName + "_SWA");
			broadcastIntent.putExtra("Type", tag);
			broadcastIntent.putExtra("Msg", msg);
			context.sendBroadcast(broadcastIntent);
		} else {
			if (ioioScript != null) {
				String suffix;
				boolean coreDebugEnabled = ioioScript.standAlone || isThirdPartyApp;
				if (!coreDebugEnabled)
					suffix = "_AppCmd";
				else
					suffix = "_DsCmd";
				broadcastIntent = new Intent(appName + suffix);
				broadcastIntent.putExtra("Tag", "");
			} else {
				broadcastIntent = new Intent(appName + "_DsCmd");
				broadcastIntent.putExtra("Tag", "svc: ");
			}
			broadcastIntent.putExtra("Type", tag);
			broadcastIntent.putExtra("Msg", msg);
			context.sendBroadcast(broadcastIntent);
		}
	}

	/** Load up the JS files */
	public final void loadScripts(String rootPath, String mainFile,
			boolean newVersion, boolean skipExec, boolean showOverlay) {
		// The helper scripts run in the fixed order listed, all in the same engine, before the
		// main file, and skipExec stops after them. Any read or script error is logged and the
		// remaining scripts are skipped. jsEngine exists only when init took the V8 branch.
		try {
			// Execute app.js
			String appScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/app.js", null, IOIOScript.basePath);
			jsEngine.executeScript(appScript, "app.js", 0);
			// Execute V8.js
			String v8Script = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/v8.js", null, IOIOScript.basePath);
			jsEngine.executeScript(v8Script, "v8.js", 0);
			// Execute util.js
			String utilScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/util.js", null, IOIOScript.basePath);
			jsEngine.executeScript(utilScript, "util.js", 0);
			// Execute sql.js
			String sqlScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/sql.js", null, IOIOScript.basePath);
			jsEngine.executeScript(sqlScript, "sql.js", 0);
			// Execute tabs.js
			String tabsScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/tabs.js", null, IOIOScript.basePath);
			jsEngine.executeScript(tabsScript, "tabs.js", 0);
			// Execute dlg.js
			String dlgScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/dlg.js", null, IOIOScript.basePath);
			jsEngine.executeScript(dlgScript, "dlg.js", 0);
			// Execute nxt.js
			String nxtScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/nxt.js", null, IOIOScript.basePath);
			jsEngine.executeScript(nxtScript, "nxt.js", 0);
			// Execute bws.js
			String bwsScript = AppUtils.readAssetText(
					context.getAssets(), "/android_asset/bws.js", null, IOIOScript.basePath);
			jsEngine.executeScript(bwsScript, "bws.js", 0);
			// Skip the main script if requested
			if (skipExec) return;
			// Execute main script
			String mainScript = AppUtils.readAssetText(
					context.getAssets(), rootPath + mainFile, null, IOIOScript.basePath);
			// rootPath and mainFile are joined with no separator added, and the joined path also
			// names the script in V8 error reports.
			jsEngine.executeScript(mainScript, rootPath + mainFile, 0);
			// Call OnCreate
			String createCall = "_Run('OnCreate("
					+ (newVersion ? "true" : "false") + ","
					+ (showOverlay ? "true" : "false") + ")')";
			// The newVersion parameter shadows the static field of the same name. With newVersion
			// true and showOverlay false the call is _Run('OnCreate(true,false)').
			jsEngine.executeScript(createCall, null, 0);
		} catch (Exception e) {
			Log.e(logTag, "Error loading V8:", e);
		}
	}

	/** Initialise the client */
	public final boolean init(Context ctx, IOIOScript activity, Object svc,
			WebView primaryView) {
		// The shared statics are set first, so instance points at this client before anything else
		// runs. The result is true only when the signature check shows its alert and stops early;
		// every other path returns false. The third-party, IDE-host, service and licence flags are
		// only ever set to true here, so they keep that value for later clients in the same
		// process.
		instance = this;
		context = ctx;
		ioioScript = activity;
		mainWebView = primaryView;
		// svc must be null or a Service, since it is cast before being handed to the bridge.
		ioioManager = new ScriptBridge(ctx, activity, (Service) svc, this);
		appName = AppUtils.getAppName(context);
		// The labels come from the platform's localised OK and Cancel strings; customOkLabel and
		// customCancelLabel, when set, still take precedence in the dialogs.
		ChromeClient.okLabel = context.getString(android.R.string.ok);
		ChromeClient.cancelLabel = context.getString(android.R.string.cancel);
		if (svc instanceof ScriptService) {
			scriptService = (ScriptService) svc;
			inService = true;
		}
		// Any package name that does not contain the IDE's package string marks a third-party app.
		if (context.getPackageName().indexOf("com.lanrino.androidscript") == -1) {
			ChromeClient.isThirdPartyApp = true;
		}
		// Set only for the IDE's own activity: not a standalone app activity, and inside the IDE
		// package.
		if (ioioScript != null && !ioioScript.standAlone && !ChromeClient.isThirdPartyApp)
			isIdeHost = true;
		// Without an activity, the app name comes from the package for a third-party app, or from
		// the IDE's saved "_CurApp" preference.
		if (ioioScript == null) {
			if (isThirdPartyApp)
				currentAppName = appName;
			else
				currentAppName = AppUtils.loadPreference(this.context, "_CurApp", "", "spremote");
		}
		String licenseFile = "/sdcard/DroidScript/.li".trim() + "cense.";
        licenseFile = licenseFile.trim() + "txt";
		// Only the IDE package consults the licence file. Its text must contain the decimal result
		// of IOIOScript.GetClock applied to the first seven characters of the device serial read
		// as hex, which needs a serial of at least seven hex digits.
		if (!isThirdPartyApp && AppUtils.fileExists(licenseFile, IOIOScript.basePath)) {
			String licenseCode = AppUtils.readFile(licenseFile, IOIOScript.basePath);
			String validCode = Integer.toString(IOIOScript.GetClock(Integer.parseInt(AppUtils.getDeviceSerial(context).substring(0, 7), 16)));
			if (licenseCode.contains(validCode)) {
				isLicensedApp = true;
			}
		}
		try {
			String versionName = context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
			// Commas in the version name are turned into dots before parsing, so "1,95" is read as
			// "1.95".
			ChromeClient.appVersion = AppUtils.parseVersion(versionName.replace(',', '.'));
			// retryCount ends up holding the hash code of the first signing certificate.
			retryCount = context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode();
			// The IDE package compares that hash with a fixed value; a mismatch shows the warning
			// alert and returns true at once, skipping the product checks, V8 and cookie setup.
			// Failures reading package info are only logged.
			if (!ChromeClient.isThirdPartyApp && retryCount != 950538577) {
				showAlertDialog(ChromeClient.tamperTitle, ChromeClient.tamperMessage);
				return true;
			}
		} catch (Exception e1) {
			Log.e(ChromeClient.logTag, "Failed to get package info " + e1);
		}
		if (DebugFlags.enabled) {
			Log.d(ChromeClient.logTag, "Version = " + ChromeClient.appVersion);
		}
		try {
			// Empty options start getprop directly with its argument and read all of its output;
			// the tests below are exclusive, so only the first matching product raises its flag.
			String hwCode = runShellCommand("getprop ro.build.product", "", 0, 0);
			if (DebugFlags.enabled) {
				Log.d(ChromeClient.logTag, "Product:" + hwCode);
			}
			if (hwCode.contains("remix_x86")) {
				fullscreenEnabled = true;
			} else if (hwCode.contains("vim")) {
				compactModeEnabled = true;
			} else if (hwCode.contains("-bpi-")) {
				deferFlush = true;
			}
		} catch (Exception e1) {
			Log.e(ChromeClient.logTag, "Failed to get product info " + e1);
		}

		if (DebugFlags.enabled) {
			Log.d(ChromeClient.logTag, "OS Brand:" + android.os.Build.BRAND);
		}
		// isChromeOsDevice comes from a platform feature or the model name and is recomputed on
		// each init.
		boolean usesArc = this.context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
		isChromeOsDevice = usesArc || android.os.Build.MODEL.contains("Chrome") || android.os.Build.MODEL.contains("PixelBook");
		// experimentalEnabled reflects only whether the config.json asset exists.
		experimentalEnabled = AppUtils.fileExists(context.getAssets(), "/assets/sdcard/config.json", IOIOScript.basePath);
		defaultDeviceType = AppUtils.loadPreference(this.context, "_IdeType", "device", "spremote");

		String subs = AppUtils.loadPreference(ctx, "_Subscriptions", "", "spremote");
		// Premium is on with a valid licence or when the saved subscriptions text contains
		// "subs_premium"; both branches assign it, so it is recomputed on every init.
		if (!isLicensedApp && !subs.contains("subs_premium")) {
			isPremium = false;
		} else {
			isPremium = true;
		}
		// && binds tighter than ||, so V8 is built when noDom is set or when neither a web view
		// nor a service was passed.
		if (noDom || mainWebView == null && svc == null) {
			initV8Bindings();
		}
		// Cookie syncing starts here and cookies are accepted; releaseAll syncs them again before
		// the web view is destroyed, unless noDom is set.
		broadcastHelper = new BroadcastHelper(ctx, ioioManager);
		CookieSyncManager.createInstance(this.context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		return false;
	}

	/** Show styled text input dialog */
	public final boolean showPromptDialog(String msg, String defaultText,
			JsPromptResult controller) {
		// Needs ioioScript, since both the inflater and the dialog use the activity. Each of the
		// two buttons and the cancel listener is given the JsPromptResult, and custom labels
		// override the platform ones; returning true tells the WebView the answer comes later.
		View contentView = LayoutInflater.from(ioioScript).inflate(
				com.lanrino.androidscriptfree.R.layout.javascript_prompt_dialog, null);
		TextView messageText = (TextView) contentView
				.findViewById(com.lanrino.androidscriptfree.R.id.prompt_message_text);
		messageText.setText(msg);
		EditText inputField = (EditText) contentView
				.findViewById(com.lanrino.androidscriptfree.R.id.prompt_input_field);
		inputField.setText(defaultText);
		new AlertDialog.Builder(ioioScript)
				.setView(contentView)
				.setPositiveButton(customOkLabel != null ? customOkLabel : okLabel,
						new PromptConfirmClickListener(this, contentView, controller))
				.setNegativeButton(customCancelLabel != null ? customCancelLabel : cancelLabel,
						new PromptCancelClickListener(this, controller))
				.setOnCancelListener(new PromptCancelListener(this, controller))
				.show();
		return true;
	}

	/** Release all objects */
	public final void releaseAll() {
		// The activity-side resources (cookies, the web view, the shared-content preferences, the
		// wake and wifi locks and the broadcast helper) are released only when an activity is
		// attached, while the registry walk below runs in either case. The web view is paused
		// before it is destroyed.
		try {
			if (DebugFlags.enabled) {
				Log.d(logTag, "Releasing all objects");
			}
			if (ioioScript != null) {
				// Cookies are flushed to storage only when noDom is false.
				if (!ChromeClient.noDom) {
					CookieSyncManager.getInstance().sync();
				}
				this.destroyed = true;
				if (ioioScript.webView != null) ioioScript.webView.onPause();
				if (ioioScript.webView != null) ioioScript.webView.destroy();
				AppUtils.setPreference(this.context, "_SharedFiles", null, "spremote");
				AppUtils.setPreference(this.context, "_SharedText", null, "spremote");
				if (ioioManager.wakeLock != null)
					ioioManager.wakeLock.release();
				if (ioioManager.wifiLock != null)
					ioioManager.wifiLock.release();
				if (broadcastHelper != null)
					broadcastHelper.release();
			}
			// The registry is static, so entries registered through any client are stopped and
			// removed here.
			Iterator reg_it = objectRegistry.keySet().iterator();
			while (reg_it.hasNext()) {
				String key = (String) reg_it.next();
				// Each registry value wraps the real object in its field object. The checks below
				// compare exact classes with ==, so a subclass of any listed type is not stopped
				// or released. Every entry is still removed. A null wrapper or null object throws, and
				// the outer catch then abandons the loop with the remaining entries left in place.
				Object obj = ((LayoutInflaterCompatHC) objectRegistry.get(key)).object;
				if (obj.getClass() == ShellProcess.class) {
					((ShellProcess) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).stop();
				}
				if (obj.getClass() == SpeechInput.class) {
					((SpeechInput) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).release();
				}
				if (obj.getClass() == SynthClient.class) {
					((SynthClient) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).release();
				}
				// Connections are closed only when the controller reports itself connected or
				// ready.
				if (obj.getClass() == NxtController.class) {
					NxtController controller = (NxtController) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object;
					if (controller.isConnected())
						controller.disconnect();
				}
				if (obj.getClass() == BluetoothHandler.class) {
					BluetoothHandler controller = (BluetoothHandler) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object;
					if (controller.isBluetoothReady())
						controller.disconnect();
				}
				if (obj.getClass() == LocationReporter.class) {
					((LocationReporter) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).stopUpdates();
				}
				if (obj.getClass() == PluginIF.class) {
					((PluginIF) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).Release();
				}
				if (obj.getClass() == WatchServiceClient.class) {
					((WatchServiceClient) ((LayoutInflaterCompatHC) objectRegistry.get(key)).object).StopApp();
				}
				reg_it.remove(); // avoids a ConcurrentModificationException
			}
		} catch (Exception e2) {
			Log.e(logTag, "Failed to release objects!", e2);
		}
	}

	/** Show a themed message */
	public final void showMessage(String msg) {
		// Shows the text with an empty title in the shared defaultTheme through the bridge.
		ioioManager.showDialog("", msg, defaultTheme);
	}

	/** Handle console messages and script errors */
	@Override
	public final boolean onConsoleMessage(ConsoleMessage cm) {
		// Once stopRequested is set, every later error is dropped, while non-error messages still
		// go through.
		String msg = cm.message();
		int line = cm.lineNumber();
		String file = cm.sourceId();
		if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR
				&& stopRequested) {
			return true;
		}
		if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
			// A line number of -1 or more allows the activity's error path; reportConsoleError
			// passes 0, so failed commands qualify, while a lower value sends a ShowError
			// broadcast instead.
			boolean allowTaskTermination = (line >= -1);
			// Everything up to the first colon is dropped, so "Uncaught TypeError: x is undefined"
			// becomes "Script Error:  x is undefined", keeping the space that followed the colon.
			int index = msg.indexOf(":");
			if (index >= 0) msg = msg.substring(index + 1);
			msg = "Script Error: " + msg.replace("#<Obj> ", "").replace("#<an Obj> ", "");
			// The callback is compared by reference, so only the literal default string or null
			// takes this branch. An equal string built at run time goes to the fireEventDirect
			// branch instead.
			if (errorCallback == "Broadcast" || errorCallback == null) {
				// This branch always sends the ScriptError broadcast, with message, line and file
				// joined by "|".
				broadcastMessage("ScriptError", msg + "|" + line + "|" + file);
				if (allowTaskTermination && ioioScript != null) {
					// The last argument tells the activity whether a real line number, 0 or more,
					// is known.
					ioioScript.postError(msg, line, file, line >= 0);
				} else {
					broadcastMessage("ShowError", msg + "|" + line + "|" + file);
				}
				// Without an activity, the first reported error stops all later ones.
				if (ioioScript == null)
					stopRequested = true;
			} else if (errorCallback != null && ioioScript != null) {
				ioioScript.fireEventDirect(errorCallback + "(\\\"" + msg + "\\\", " + line + ", \\\"" + file + "\\\")");
			} else if (allowTaskTermination && ioioScript != null) {
				ioioScript.postJsCallSimple(msg + "\n\nLine: " + line + "\nSource: " + file, "Script Error");
			}
		} else if (DebugFlags.consoleLogging) {
			// Non-error messages are logged through the bridge only when console logging is on.
			ioioManager.logDebugInternal(new String[]{msg}, false, true, 0, true);
		}
		// Returning true marks the message as handled, so the WebView does not log it again.
		return true;
	}

	/** Geolocation callback */
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		// Permission follows the activity's allowGeolocation, and the false retain flag keeps the
		// answer from being remembered, so the WebView asks again next time.
		callback.invoke(origin, ioioScript.allowGeolocation, false);
	}

	/** Alert dialog callback */
	@Override
	public final boolean onJsAlert(WebView webPage, String url, String message,
			JsResult res) {
		// Both variants are non-cancelable, so the alert ends only through the OK button's
		// listener.
		if (paused) {
			AlertDialog alert = new AlertDialog.Builder(ioioScript)
				.setMessage(message)
				.setPositiveButton(customOkLabel != null ? customOkLabel : okLabel, new ConfirmClickListener(this, res))
				.setCancelable(false).create();
			alert.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context, com.lanrino.androidscriptfree.R.style.AlertDialog);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(customOkLabel != null ? customOkLabel : okLabel, new ConfirmClickListener(this, res));
			AlertDialog alert = builder.create();
			// show() comes first because the panels looked up below belong to the dialog's view,
			// which is in place only once it is showing.
			alert.show();
			// A background image wins over a background colour; any failure while applying the
			// image is ignored and the dialog keeps its default look.
			if (defaultTheme.backgroundImage != null) {
				try {
					// contentPanel and buttonPanel are platform ids not exposed in android.R, so
					// they are found by name through getIdentifier.
					LinearLayout ll_main = (LinearLayout) alert.findViewById(context.getResources().getIdentifier("contentPanel", "id", "android"));
					DialogStyler.setViewBackground(context, ll_main, defaultTheme.backgroundImage, defaultTheme.backgroundStyle);
					ll_main = (LinearLayout) alert.findViewById(context.getResources().getIdentifier("buttonPanel", "id", "android"));
					DialogStyler.setViewBackground(context, ll_main, defaultTheme.backgroundImage, defaultTheme.backgroundStyle);
				} catch (Exception e3) {}
			} else if (defaultTheme.backgroundColor > -1) {
				// Colour values of -1 or less leave the default background; the stored value is
				// narrowed to an int ARGB colour.
				LinearLayout ll_main = (LinearLayout) alert.findViewById(context.getResources().getIdentifier("contentPanel", "id", "android"));
				ll_main.setBackgroundDrawable(new ColorDrawable((int)defaultTheme.backgroundColor));
				ll_main = (LinearLayout) alert.findViewById(context.getResources().getIdentifier("buttonPanel", "id", "android"));
				ll_main.setBackgroundDrawable(new ColorDrawable((int)defaultTheme.backgroundColor));
			}
			if (defaultTheme.messageColor > -1) {
				TextView ta_msg = (TextView) alert.findViewById(android.R.id.message);
				ta_msg.setTextColor((int)defaultTheme.messageColor);
			}
			// Button colours are applied on every themed alert; the tint runs only when the theme
			// has a ButtonStyle.
			DialogStyler.setButtonColors(alert, defaultTheme.buttonBackgroundColor, defaultTheme.buttonTextColor);
			ButtonStyle buttonStyle = defaultTheme.buttonStyle;
        	if (buttonStyle != null)
        		DialogStyler.tintDialog(alert, context, buttonStyle.hue, buttonStyle.contrast, buttonStyle.saturation, buttonStyle.brightness);
		}
		// Returning true keeps the WebView waiting for the listener to complete res.
		return true;
	}

	/** Confirmation dialog callback */
	@Override
	public final boolean onJsConfirm(WebView webPage, String url,
			String message, JsResult res) {
		// Unlike alerts, confirms are never themed and are built on the activity, so ioioScript
		// must be set; the OK and Cancel listeners are each given res.
		AlertDialog alert = new AlertDialog.Builder(ioioScript)
				.setMessage(message)
				.setPositiveButton(customOkLabel != null ? customOkLabel : okLabel, new ConfirmDialogClickListener(this, res))
				.setNegativeButton(customCancelLabel != null ? customCancelLabel : cancelLabel,
						new CancelClickListener(this, res)).create();
		alert.show();
		return true;
	}

	/**
	 * JS console bridge that logs messages.
	 */
	static class Console {
		/**
		 * The client whose onConsoleMessage receives console.log output.
		 */
		private ChromeClient client;
		Console(ChromeClient client){
			this.client = client;
		}

		/**
		 * Each value is converted with toString and sent as a LOG-level message with line -1, so
		 * it is shown only when console logging is on; a null value throws a NullPointerException.
		 */
		public void log(Object str) {
			if(DebugFlags.enabled){
				Log.d(ChromeClient.logTag, "[INFO] " + str);
			}
			client.onConsoleMessage(new ConsoleMessage(str.toString(),null,-1, ConsoleMessage.MessageLevel.LOG));
		}

		/**
		 * err and error behave alike: they write to the Android log only with debugging on and
		 * never reach onConsoleMessage, so neither the error callback nor the broadcasts see them.
		 */
		public void err(String str) {
			if (DebugFlags.enabled) {
				Log.d(ChromeClient.logTag, "[ERROR] " + str);
			}
		}

		public void error(String str) {
			if (DebugFlags.enabled) {
				Log.d(ChromeClient.logTag, "[ERROR] " + str);
			}
		}
	}

}
