package com.lanrino.ioioscript;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.eclipsesource.v8.V8;
import com.lanrino.droidscript.ScriptService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.DebugFlags;
import unnamed.DialogSettings;
import unnamed.ExitDialogListener;
import unnamed.ProcessKiller;
import unnamed.ScriptBridge;
import unnamed.ScriptHost;

public final class ChromeClient extends WebChromeClient {
    private final static String OBJECT_HASH_SIGN = "#";
      
    public static String LOG_TAG="Nxt";

    public static boolean isThirdPartyApp = false;

    public static boolean debugLogEnabled = false;

    private static String defaultDeviceType = "device";

    public static boolean autoStartEnabled = false;
    public static boolean experimentalEnabled = false;

    public static boolean fullscreenEnabled = false;
    public static boolean compactModeEnabled = false;
    
    public static boolean deferFlush = false;
    
    public static boolean isChromeOsDevice = false;

    public static boolean isDebugFlagB = false;

    public static boolean cacheEnabled = false;

    public static boolean isDebugFlagC = false;

    public static boolean isLicensedApp = false;

    public static float appVersion = 0.0f;

    public static boolean offlineMode = false;

    private static float scaleFactor = 1.9F;

    public static boolean keepScreenOn = false;

    public static boolean isPremium = false;

    public static boolean rotationLocked = false;

    //Dialog Settings (theme, colors, etc)
    public static DialogSettings defaultTheme = new DialogSettings("Dark");

    public static ChromeClient instance = null;

    public static String lastUrl = null;

    public String htmlPath;

    public static String okLabel = "OK";
    private static String cancelLabel = "Cancel";

    public static String customOkLabel = null;
    public static String customCancelLabel = null;

    public String appName;
    public String currentAppName;

    public static HashMap cacheMap = new HashMap<>();

    // Registered script objects, keyed by their "#n" id.
    public static HashMap objectRegistry = new HashMap<>();

    private static int objectCounter = 0;

    private static String warningTitle = "WARNING";
    private static String modifiedApkMessage = "This APK has been modified!\n\nPlease download an official version from a trusted source.";

    public String baseUrl;

    public ScriptHost scriptHost;
    public V8 jsEngine;
    public IOIOScript ioioScript = null;
    
    private ScriptService scriptService = null;
    
    public Context context = null;

    public WebView mainWebView = null;
    public WebView defaultWebView = mainWebView;
    
    private boolean ioioConnected = false;
    
    private boolean stopRequested = false;
    
    private String broadcastAction = "Broadcast";

    public String lastCommand = null;
    private String pendingResult = null;
    private BroadcastReceiver receiver = null;
    private boolean resultPending = false;

    public ScriptBridge ioioManager = null;
    
    private boolean paused = false;
    private int retryLimit = 5;
    private int retryCount = 0;
    private Integer retryCount2 = 0;
    private Handler mainHandler = new Handler();

    public volatile boolean pausedFlag = false;
    public volatile boolean resumedFlag = false;
    private volatile boolean destroyed = false;

 private static float parseFloatOrDefault(String text, float defaultValue) {
     try {
         return Float.parseFloat(text);
     } catch (Exception e) {
         return defaultValue;
     }
 }

 // Helper to parse int or default.
 private static int parseIntOrDefault(String text, int defaultValue) {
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

 private static int parseColorOrDefault(String text, int defaultValue) {
     try {
         return Color.parseColor(text);
     } catch (Exception e) {
         return defaultValue;
     }
 }

    public static Integer setTabIdValue(ChromeClient client, Integer value) {
        client.retryCount2 = value;
        return value;
    }

    public static String getPendingResult(ChromeClient client) {
        return client.pendingResult;
    }

    private static String registerObject(Object target, boolean singleFlag, WebView webView){
        String key = null;
  	    if(target!=null){
            key = OBJECT_HASH_SIGN + Integer.toString(objectCounter++);
            objectRegistry.put(key, new LayoutInflaterCompatHC(target, null, webView, singleFlag));
            if(DebugFlags.enabled)
                Log.d(LOG_TAG,"Object Count = " + Integer.toString(objectRegistry.size()));
            try {
                ((IBase) target).SetId(key);
            }catch(Exception e){
                if(DebugFlags.enabled)
                    Log.d(LOG_TAG,"IBase not implemented: "+target.getClass().getName());
            }
        }

        return key;

    }

    private String runShellCommand(String interpreter, String command, int lineLimit, int timeoutSeconds) throws IOException {
        String output = null;
        String effectiveInterpreter = interpreter;
        String commandLower = command.toLowerCase(Locale.ROOT);
        if (commandLower.contains("sh")) {
            effectiveInterpreter = "sh";
        } else if (commandLower.contains("su")) {
            effectiveInterpreter = "su";
        }
        ProcessBuilder builder = new ProcessBuilder(effectiveInterpreter.split(" "));
        builder.redirectErrorStream(true);
        Process process = builder.start();
        // When a shell was started, the command text is fed to it through stdin.
        if (!effectiveInterpreter.equals(interpreter)) {
            DataOutputStream stream = new DataOutputStream(process.getOutputStream());
            stream.writeBytes(interpreter + "\n");
            try {
                if (!deferFlush) {
                    stream.flush();
                }
            } catch (Exception e) {
            }
        }
        if (timeoutSeconds > 0) {
            new Thread(new ProcessKiller(this, timeoutSeconds, process)).start();
        }
        if (!commandLower.contains("noread")) {
            StringBuilder responseBuilder = new StringBuilder();
            boolean includeInReturn = commandLower.contains("log");
            int linesLeft = lineLimit == 0 ? Integer.MAX_VALUE : lineLimit;
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null || linesLeft-- <= 0) {
                    break;
                }
                responseBuilder.append(line + "\n");
                if (includeInReturn) {
                    if (debugLogEnabled) {
                        ioioManager.pluginHelper.log(line + "\n");
                    } else {
                        broadcastMessageLogged("Debug", line + "\n", false);
                    }
                }
            }
            output = responseBuilder.toString();
        }
        return output;
    }

    private String launchTermux(String mode, String path, String args, String options) {
        String modeLower = mode.toLowerCase(Locale.ROOT);
        String optLower = options.toLowerCase(Locale.ROOT);
        if (modeLower.equals("termux")) {
            if (!AppUtils.isPackageInstalled(context, "com.termux")) {
               return "NoTermux";
            } else if (!AppUtils.isPackageInstalled(context, "com.termux.tasker")) {
               return "NoPlugin";
            } else {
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
        String layoutType = "L";
        LayoutInflaterCompatHC element = (LayoutInflaterCompatHC) objectRegistry.get(objectId);
        Object target = element.a;
        if (target.getClass() == FrameLayoutIF.class) {
            layoutType = "F";
        } else if (target.getClass() == CardLayoutIF.class) {
            layoutType = "C";
        } else if (target.getClass() == AbsoluteLayoutIF.class) {
            layoutType = "R";
        }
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
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setOrientationByName(args[1]);
            }
        } else if (command.startsWith("SetGravity", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).setGravityByName(args[1]);
            }
        } else if (command.startsWith("AddChild", 4)) {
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
            if (layoutType == "L") {
                ((LinearLayoutIF) target).attachViewAtFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).a);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).removeChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).a);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).removeChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).a);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).registerChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(16))).a);
            }
        } else if (command.startsWith("DestroyChild", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).attachViewAtEnd((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).destroyChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).destroyChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).registerChildFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            }
        } else if (command.startsWith("ChildToFront", 4)) {
            if (layoutType == "L") {
                ((LinearLayoutIF) target).raiseChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            } else if (layoutType == "F") {
                ((FrameLayoutIF) target).childToFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            } else if (layoutType == "C") {
                ((CardLayoutIF) target).childToFront((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            } else if (layoutType == "R") {
                ((AbsoluteLayoutIF) target).raiseChild((View) ((LayoutInflaterCompatHC) objectRegistry.get(command.substring(17))).a);
            }
        } else if (command.startsWith("GetChildOrder", 4)) {
            if (layoutType == "L") {
                return Integer.toString(((LinearLayoutIF) target).childIndex((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).a));
            }
            if (layoutType == "F") {
                return Integer.toString(((FrameLayoutIF) target).getChildOrder((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).a));
            }
            if (layoutType == "C") {
                return Integer.toString(((CardLayoutIF) target).getChildOrder((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).a));
            }
            if (layoutType == "R") {
                return Integer.toString(((AbsoluteLayoutIF) target).childIndex((View) ((LayoutInflaterCompatHC) objectRegistry.get(args[1])).a));
            }
        } else if (command.startsWith("Animate", 4)) {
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
            if (layoutType == "C") {
                ((CardLayoutIF) target).setBackColor(Color.parseColor(args[1]));
            } else {
                IOIOScript.setViewBackgroundColor((View) target, Color.parseColor(args[1]));
            }
        } else if (command.startsWith("SetChildMargins", 4)) {
            if (parseNullableText(args[1]) == null) {
                ((LinearLayoutIF) target).setPaddingSpec(null, "");
            } else {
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
        return null;
    }

    private static final long MASK_32_BIT = 4294967295L;
    private static long toUnsignedLong(int val) {
        return ((long) val) & MASK_32_BIT;
    }

    public static void pauseOrResumeWebViews(boolean paused) {
        try {
            if (DebugFlags.enabled)
                Log.d(LOG_TAG, "Pausing or Resuming webviews");
            for (String key : (Set<String>) objectRegistry.keySet()) {
                // Process an object only if it is a WebView.
                if (((LayoutInflaterCompatHC) objectRegistry.get(key)).a.getClass() == WebViewIF.class) {
                    ((WebViewIF) ((LayoutInflaterCompatHC) objectRegistry.get(key)).a).pauseOrResume(paused);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to pause/resume webviews", e);
        }
    }

    public static boolean clearResultPending(ChromeClient client, boolean value) {
        client.resultPending = false;
        return false;
    }

    // Shows a non-cancelable alert dialog.
    private void showAlertDialog(String title, String message) {
        if (ioioScript!=null && ioioScript.dataStore!=null) {
            ioioScript.dataStore.dismiss();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new ExitDialogListener(this));
        alertDialog.create().show();
    }

    public static boolean isResultPending(ChromeClient client) {
        return client.resultPending;
    }
}
