package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.DSNotifyService;
import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.NewActivity;

import java.util.Locale;

/**
 * Builds and shows one notification. The builder is reused across show() calls, and the
 * notification is identified by the current tag plus the fixed id 111.
 */
public final class NotificationHelper implements IBase
{
    private IOIOScript script;
    String id;
    IEvent listener;
    String callbackName = null;
    private NotificationManager notificationManager;
    private Notification.Builder builder;
    private Context context;
    private String tag;
    private String options;
    static String logTag = "Nxt";


    public NotificationHelper(Context context, IEvent listener, IOIOScript script, String opts)
    {
        this.listener = listener;
        this.context = context;
        this.script = script;
        // Options are lowercased once so the substring checks below ignore case. opts must not be
        // null.
        options = opts.toLowerCase(Locale.ROOT);

        //Create unique tag for notifications
        tag = "ds_" + System.currentTimeMillis();

        //Create notification manager.
        notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create Android Oreo notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DebugFlags.enabled)
                Log.d(logTag, "Creating notification channel: " + ChromeClient.instance.appName);

            // Channel id and name are both the app name. The builder below must use the same id to
            // post into this channel.
            NotificationChannel channel = new NotificationChannel(ChromeClient.instance.appName,
                    ChromeClient.instance.appName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        //Create notification builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new Notification.Builder(context, ChromeClient.instance.appName);
        else
            builder = new Notification.Builder( context );
        // This default icon stays unless setIconFromView or setIconFromFile replaces it on API 23
        // or later.
        builder.setSmallIcon(R.drawable.icon);

        //Set default content intent, fullscreen and autocancel options.
        PendingIntent pendingIntent = createContentIntent();
        builder.setContentIntent( pendingIntent );
        // Matching is by substring, so "fullscreen" counts anywhere in the options text.
        if (options.indexOf("fullscreen") >= 0)
            builder.setFullScreenIntent(pendingIntent, true);
        if (options.indexOf("autocancel")>=0)
            builder.setAutoCancel( true );
        if (options.indexOf("ongoing")>=0)
            builder.setOngoing( true );
    }

    /** Create a pending intent for default content intent */
    private PendingIntent createContentIntent()
    {
        //Create default intent.
        Intent intent = new Intent();

        if (ChromeClient.isThirdPartyApp)
            intent.setClassName(this.context.getPackageName(),
                    "com.lanrino.androidscriptfree.AndroidScriptFree");
        else
            intent.setClassName(this.context.getPackageName(),
                  "com.lanrino.ioioscript.NewActivity");


        // Extras do not make intents distinct, but a per-tag action does. With request code 0,
        // each tag keeps its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
        intent.setAction("dummy_action_" + tag);
        intent.addCategory ("android.intent.category.LAUNCHER");
        intent.putExtra(NewActivity.EXTRA_TAG, tag);

        // Add a path to script and options if a IOIOScript instance was passed in.
        if (!ChromeClient.isThirdPartyApp) {
            // A non-null script that is not standalone adds no app file or options.
            if (script != null &&  script.standAlone) {
                if (DebugFlags.enabled)
                    Log.d(logTag, "activity.m_appFile = " + script.scriptPath);
                intent.putExtra(NewActivity.EXTRA_APP_FILE, script.scriptPath);
                intent.putExtra(NewActivity.EXTRA_APP_OPTIONS, script.appOptions);
            }
            else
            // Use current app if script is null ( eg this is being called from the base app ).
            if (script == null) {

                // Restore the saved app path and options
                String appName = AppUtils.loadPreference(this.context, "_CurApp", "", "spremote");
                // For example, saved app "Demo" with IOIOScript.appName "X" gives
                // "/sdcard/X/Demo/Demo.js".
                String appFile = "/sdcard/" + IOIOScript.appName + "/" + appName + "/" + appName + ".js";
                if (DebugFlags.enabled)
                    Log.d(logTag, "m_appFile = " + appFile);
                intent.putExtra(NewActivity.EXTRA_APP_FILE, appFile);
                intent.putExtra(NewActivity.EXTRA_APP_OPTIONS, "remote");

            }
        }

        //Build pending intent.
        return PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Receives OnNotify broadcasts */
    private final BroadcastReceiver notifyReceiver = new NotifyReceiver(this);

    /** Set element id. */
    @Override
    public void SetId(String id)
    {
        this.id = id;
    }

    /**
     * Show notifications lights for events.
     * @param argbColor: color of light to show.
     * @param lightTime:  how long light should be on.
     * @param lightDelay: how long to blink off.
     */
    public void setLights(int argbColor, int lightTime, int lightDelay)
    {
        // The colour is ARGB, and both times are in milliseconds.
        builder.setLights(argbColor, lightTime, lightDelay);
    }

    /**
     *  Set the notification icon from the large or small image view we pass in.
     *  @param view: the image view whose bitmap is used as the icon.
     *  @param large: true for large icon, false for small.
     */
    public void setIconFromView(ImageView view, boolean large)
    {
        if (view!=null)
        {
            Drawable drawable = view.getDrawable();
            // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
            Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();

            // Icon needs API 23. On older versions a small-icon request is skipped and the default
            // icon stays.
            if (large)
                builder.setLargeIcon(bmp);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                builder.setSmallIcon(Icon.createWithBitmap(bmp));
        }
    }

    /** Set the callback name for listening to notifications */
    public void setCallbackName(String name)
    {
        this.callbackName = name;
    }

    /**
     *  Set notification contents.
     *  @param ticker: (optional) text that appears in status bar.
     *  @param title: (optional) main title for notification.
     *  @param text: (optional) notification main text.
     *  @param bigText: (optional) expanded big text.
     */
    public void setContent(String ticker, String title, String text, String bigText)
    {
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // A null bigText leaves any earlier style in place.
        if (bigText != null)
            builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
    }

    /**
     *  Set the notification icon from a file.
     *  @param file: path to the file
     *  @param large: true for large icon, false for small.
     */
    public void setIconFromFile(String file, boolean large) throws Exception{
        if (file!=null)
        {
            // Load failures propagate to the caller through the declared Exception.
            Bitmap bmp = AppUtils.loadBitmapDrawable(context, file, IOIOScript.basePath).getBitmap();
            if (large)
                builder.setLargeIcon(bmp);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                builder.setSmallIcon(Icon.createWithBitmap(bmp));
        }
    }

    /** Show the notification */
    public void show(String tag)
    {
        //Set the tag to use if specified.
        if (tag!= null) this.tag = tag;

        //re-create pending intent to make sure latest app is loaded.
        if (tag!= null) {
           // Rebuilt only when a new tag is given, so the content intent carries that tag.
           PendingIntent pendingIntent = createContentIntent();
           builder.setContentIntent(pendingIntent);
           if (options.indexOf("fullscreen") >= 0)
               builder.setFullScreenIntent(pendingIntent, true);
        }

        //  Cancel notification to clear old one, if it's a fullscreen notification
        //  then it won't come up otherwise.
        if (options.indexOf("fullscreen") >= 0)
            cancel(this.tag);

        //Display the notification.
        Notification notification = builder.getNotification();
        // Posting again with the same tag and id replaces the shown notification.
        notificationManager.notify(this.tag, 111, notification);
    }

    /** Cancel the notification */
    public void cancel(String tag)
    {
        // A null tag cancels the current one. A non-null tag also becomes the tag for later show
        // and cancel calls.
        if (tag!=null) this.tag = tag;

        notificationManager.cancel(this.tag, 111);
    }

    /** Register to get notification events */
    public void registerForNotify(String options)
    {
        //Save options to start background service.
        options = options.toLowerCase(Locale.ROOT);
        boolean startSvc = options.contains("startservice");
        // Stored as the text "true" or "false", not a boolean.
        AppUtils.setPreference(context, "_OnNotify_StartSvc", startSvc ? "true" : "false", "spremote");

        if (DebugFlags.enabled)  Log.d(logTag, "Registering for OnNotify broadcasts");

        //Register receiver for notification events.
        IntentFilter intentFilter = new IntentFilter(AppUtils.getAppPackageName(context) + "_OnNotify");
        // The action is the app package name plus "_OnNotify". Broadcasts with that action reach
        // NotifyReceiver.
        context.registerReceiver(notifyReceiver, intentFilter);

        //Check if permissions are enabled ( we need special notification listening permission perms ).
        if ( options.contains("checkperms") )
        {
            boolean havePermission = false;
            ComponentName cn = new ComponentName( context, DSNotifyService.class);
            String flat = Settings.Secure.getString( context.getContentResolver(), "enabled_notification_listeners");
            // The setting lists enabled listener components as flattened names. A substring match
            // on this service's name counts as permission granted.
            if (flat != null && ( flat.contains( cn.flattenToString()) ) )
                havePermission = true;

            //If no perms then ask user to enable it in Settings.
            if (!havePermission ) {
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                context.startActivity( intent );
            }
        }
    }

}
