package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host (Android and the outside hosts) for one script app, and no more. Starts ChromeActivity with
 * the extras app_file (-Dapp) and app_options (-Doptions), or without -Dapp the manifest's launcher activity; the phone's
 * storage is -Dsdcard (target/sdcard). Each looper step lets 100 ms pass in real time too, for -Dseconds (3). On the way
 * it gives the device an id and its WiFi the address 127.0.0.1, grants the permissions asked for, starts the activities the
 * app starts, creates and binds its services (the billing intent binds the billing stand-in, whose purchase screen the user
 * leaves unpaid), fires due alarms, taps the view showing -Dtap's text (or the watch, "watch:x,y")
 * after a second, and with -Dwatch plays the smartwatch host; -Dbluetooth=Name@address,... are the paired devices.
 * Then prints the top activity's views, any dialog, the posted notifications and the log, and writes target/app.png
 * (and target/watch.png).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	static final String WATCH_HOST = "com.sonyericsson.extras.smartwatch";
	final Application ctx = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
	final Set<Activity> calledForResult = new HashSet<>(), stopped = new HashSet<>();
	final Set<Notification> heard = new HashSet<>();
	Intent lastStart;
	int startId;

	@Test
	public void run() throws Exception {
		String app = System.getProperty("app", ""), tap = System.getProperty("tap", "");
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard", "target/sdcard")).toAbsolutePath());
		// The phone's id, and its WiFi's DHCP info: this machine's loopback, 127.0.0.1 in 127.0.0.0/8.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e8b4f2c7a9063");
		DhcpInfo wifi = new DhcpInfo();
		// DhcpInfo holds the address low byte first: 0x0100007F reads 7F.00.00.01, that is
		// 127.0.0.1.
		wifi.ipAddress = 0x0100007F;
		wifi.netmask = 0xFF;
		shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
		// A URL given on the command line is kept; otherwise a local JsonStoreServer is started
		// and its URL used.
		if (System.getProperty("jsonstore.url") == null)
			System.setProperty("jsonstore.url", new unnamed.JsonStoreServer("localhost", 0).getUrl());
		// A binding of one of the app's services gets that service's binder; the billing intent binds the billing stand-in.
		for (ServiceInfo si : ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SERVICES).services) {
			ComponentName cn = new ComponentName(si.packageName, si.name);
			// The match is on an intent naming just the component, so only explicit bindings of
			// the app's own services reach a HostBinder.
			shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, new HostBinder(cn));
		}
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The billing service is created once here, and every billing bind gets the same binder.
		shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", InAppBillingService.class.getName()),
				Robolectric.buildService(InAppBillingService.class, billing).create().get().onBind(billing));
		Set<BluetoothDevice> paired = new HashSet<>();
		// Each entry is Name@address; the name is taken before the first '@' and the address after
		// it. Empty entries, as from an empty property, are skipped.
		for (String d : System.getProperty("bluetooth", "").split(",")) {
			if (d.isEmpty()) continue;
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(d.substring(d.indexOf('@') + 1));
			shadowOf(device).setName(d.substring(0, d.indexOf('@')));
			shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
			paired.add(device);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
		// Started before the app so the watch host's START command is in place when the app's
		// activity comes up.
		if (Boolean.getBoolean("watch")) startService(new Intent("com.sonyericsson.extras.aef.control.START")
				.setClass(ctx, SampleExtensionService.class).putExtra("aha_package_name", WATCH_HOST));
		Intent intent = app.isEmpty() ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
				: new Intent(ctx, ChromeActivity.class).putExtra("app_options", System.getProperty("options", ""))
				.putExtra("app_file", new File(app).getAbsolutePath());
		startActivity(intent, -1);
		// Steps of 100 ms, ten per second: the default of 3 seconds gives 30 steps.
		for (int i = 0; i < Integer.getInteger("seconds", 3) * 10; i++) {
			step();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// The sleep lets the app's background threads run in real time too, not only the
			// looper's clock.
			Thread.sleep(100);
			// Once i is 10, eleven steps have run, so the tap comes about 1.1 s in, after the
			// first screen has settled.
			if (i == 10 && !tap.isEmpty()) tap(tap);
		}
		Activity top = stack.get(stack.size() - 1).get();
		System.out.println("-- screen of " + top.getClass().getSimpleName() + " (top of " + stack.size() + " activities):");
		print(top.getWindow().getDecorView(), "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog:");
			print(dialog.getWindow().getDecorView(), "");
		}
		for (StatusBarNotification n : shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
			System.out.println("-- notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " | " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("-- log:");
		// Verbose entries and the framework's own tags are dropped; the throwable, if any, follows
		// the message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.type >= Log.DEBUG && !item.tag.startsWith("Robolectric") && !item.tag.equals("ResourceType"))
				System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
		screenshot(top, new File(System.getProperty("screenshotDir", "target"), "app.png"));
		// The watch image is written only if the extension service was created, whether by -Dwatch
		// or by the app.
		if (services.containsKey(SampleExtensionService.class.getName()))
			save(((SampleExtensionService) services.get(SampleExtensionService.class.getName()).get()).listener.getDisplay(),
					new File(System.getProperty("screenshotDir", "target"), "watch.png"));
	}

	/** What Android does between two looper steps: permissions, due alarms, started and stopped services, started and finished activities. */
	void step() throws Exception {
		// Expects at least one activity on the stack.
		Activity top = stack.get(stack.size() - 1).get();
		ShadowActivity.PermissionsRequest req = shadowOf(top).getLastRequestedPermission();
		// The last request stays readable after it is answered, so each request object is granted
		// only once per activity; a new request is a new object.
		if (req != null && req != answered.get(top)) {
			answered.put(top, req);
			grant(top, req);
		}
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// RTC alarms are due by wall-clock time, the others by elapsed time since boot.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.triggerAtTime <= (a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP ? System.currentTimeMillis() : SystemClock.elapsedRealtime()))
			{
				Intent i = shadowOf(a.operation).getSavedIntent();
				System.out.println("-- alarm fired: " + i.getStringExtra(NewActivity.EXTRA_APP_ALARM) + "(" + i.getIntExtra(NewActivity.EXTRA_APP_ALARM_ID, 0) + ")");
				alarms.fireAlarm(a);
			}
		// Notifications reach the listener only once DSNotifyService exists, which happens when
		// the listener settings screen is opened.
		NotificationListenerService listener = (NotificationListenerService) (services.containsKey(DSNotifyService.class.getName())
				? services.get(DSNotifyService.class.getName()).get() : null);
		for (StatusBarNotification n : shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
			if (listener != null && heard.add(n.getNotification())) listener.onNotificationPosted(n);
		for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; )
			if (i != lastStart) startService(lastStart = i);	// a bind is listed again after the start of the same intent
		for (Intent i; (i = shadowOf(ctx).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> c = services.remove(component(i).getClassName());
			if (c != null) c.destroy();
		}
		// Keyed by identity, so each started intent finds its own request code even if two intents
		// are equal.
		Map<Intent, Integer> forResult = new IdentityHashMap<>();
		// Drained from the current top before any new activity is pushed, since startActivity
		// changes the top.
		for (ShadowActivity.IntentForResult r; (r = shadowOf(top).getNextStartedActivityForResult()) != null; ) forResult.put(r.intent, r.requestCode);
		for (Intent i; (i = shadowOf(ctx).getNextStartedActivity()) != null; ) startActivity(i, forResult.containsKey(i) ? forResult.get(i) : -1);
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		// The last activity is never popped, so there is always a top to print and screenshot.
		if (c.get().isFinishing() && stack.size() > 1) {
			stack.remove(c);
			c.pause().stop().destroy();
			Activity under = stack.get(stack.size() - 1).get();
			// The result reaches the activity below before it restarts and resumes, as on Android.
			if (calledForResult.contains(c.get())) shadowOf(under).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
			// Restarted only if it was stopped; below a translucent or floating activity it was
			// only paused.
			if (stopped.remove(under)) stack.get(stack.size() - 1).restart();
			stack.get(stack.size() - 1).resume().topActivityResumed(true);
		}
	}

	/** Starts an activity of the app on top of the others, or hands an outside one (the live wallpaper picker) its part. */
	void startActivity(Intent intent, int requestCode) throws Exception {
		// An implicit intent is resolved here; null when nothing in the package manager answers
		// it.
		ComponentName cn = intent.getComponent() != null ? intent.getComponent() : intent.resolveActivity(ctx.getPackageManager());
		if ("android.service.wallpaper.CHANGE_LIVE_WALLPAPER".equals(intent.getAction())) {
			// The user's choice: the wallpaper the app asked for, if it is the app's own.
			ComponentName wall = intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
			System.out.println("-- live wallpaper picker: " + wall);
			// Only a wallpaper of this package is run: its engine is created and made visible at
			// once. The picker itself is never pushed.
			if (wall != null && wall.getPackageName().equals(ctx.getPackageName()))
				((WallpaperService) service(new Intent().setComponent(wall))).onCreateEngine().onVisibilityChanged(true);
			return;
		}
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;	// answered in step()
		if (InAppBillingService.ACTION_PURCHASE.equals(intent.getAction())) {
			// The store's purchase screen, started from the billing stand-in's buy intent: the user leaves it without paying.
			System.out.println("-- store's purchase screen: " + intent.getStringExtra("sku") + " (" + intent.getStringExtra("type") + "): the user leaves it");
			leavePurchaseScreen(stack.get(stack.size() - 1).get());
			return;
		}
		if ("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS".equals(intent.getAction())) {
			// The user's choice: this app's listener is enabled, and Android binds it.
			ComponentName listener = new ComponentName(ctx, DSNotifyService.class);
			System.out.println("-- notification listener settings: enabled DSNotifyService");
			Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
			service(new Intent().setComponent(listener));
			return;
		}
		// Activities of other packages are only printed; the stack stays as it is.
		if (cn == null || !cn.getPackageName().equals(ctx.getPackageName())) {
			System.out.println("-- outside activity: " + intent);
			return;
		}
		ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		// SINGLE_TOP or CLEAR_TOP to the class already on top delivers onNewIntent instead of a
		// second instance. Only the top is checked.
		if (under != null && under.get().getClass().getName().equals(cn.getClassName())
				&& (intent.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)) != 0) {
			under.newIntent(intent);
			return;
		}
		// The old top pauses before the new one is built, the order Android uses.
		if (under != null) under.pause();
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent).setup();
		stack.add(c);
		// A requestCode of -1 means a plain start; 0 and up get their result handed back on
		// finishing.
		if (requestCode >= 0) calledForResult.add(c.get());
		// The one below stops unless the new one lets it show through (a dialog or translucent window).
		TypedArray window = c.get().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
		// stopped.add makes sure an activity is stopped only once, and records it for the restart
		// on return.
		if (under != null && !window.getBoolean(0, false) && !window.getBoolean(1, false) && stopped.add(under.get())) under.stop();
		System.out.println("-- started " + cn.getClassName().substring(cn.getClassName().lastIndexOf('.') + 1) + (intent.hasExtra("app_file") ? " " + intent.getStringExtra("app_file") : ""));
	}

	/** Creates the service if it does not run, then hands it the start command. */
	void startService(Intent intent) throws Exception {
		ComponentName cn = component(intent);
		// Intents of other packages, and ones that resolve to nothing, are ignored.
		if (cn == null || !cn.getPackageName().equals(ctx.getPackageName())) return;
		service(intent);
		// startId counts up from 1 across all services, so each start command gets a new id.
		services.get(cn.getClassName()).withIntent(intent).startCommand(0, ++startId);
	}

	/**
	 * Creates the service on first use only; it stays until a stop intent removes it in step().
	 */
	Service service(Intent intent) throws Exception {
		String name = component(intent).getClassName();
		if (!services.containsKey(name)) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
			services.put(name, Robolectric.buildService(cls, intent).create());
			System.out.println("-- created service " + cls.getSimpleName());
		}
		return services.get(name).get();
	}

	ComponentName component(Intent intent) {
		if (intent.getComponent() != null) return intent.getComponent();
		ResolveInfo ri = ctx.getPackageManager().resolveService(intent, 0);
		return ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
	}

	/** The binder Android hands a binding of one of the app's services: the service's own, the service created when first used. */
	class HostBinder extends Binder {
		final ComponentName cn;
		IBinder binder;

		HostBinder(ComponentName cn) { this.cn = cn; }

		IBinder binder() {
			try {
				// The service's binder is taken again when the service has been stopped and
				// removed, so a binding after that gets the new instance's binder.
				if (binder == null || !services.containsKey(cn.getClassName())) binder = service(new Intent().setComponent(cn)).onBind(new Intent().setComponent(cn));
			} catch (Exception e) { throw new RuntimeException(e); }
			return binder;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) { return binder().queryLocalInterface(descriptor); }

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return binder().transact(code, data, reply, flags);
		}
	}

	/** The user's tap: on the watch ("watch:x,y") or on the top activity's view that shows the text (a list item by its title). */
	void tap(String text) throws Exception {
		if (text.startsWith("watch:")) {
			// Coordinates are whole numbers, blanks around them allowed.
			String[] xy = text.substring(6).split(",");
			for (int action : new int[]{0, 2})
				startService(new Intent("com.sonyericsson.extras.aef.control.TOUCH_EVENT").setClass(ctx, SampleExtensionService.class)
						.putExtra("aha_package_name", WATCH_HOST).putExtra("touch_action", action)
						.putExtra("x_pos", Integer.parseInt(xy[0].trim())).putExtra("y_pos", Integer.parseInt(xy[1].trim())));
			return;
		}
		View v = find(stack.get(stack.size() - 1).get().getWindow().getDecorView(), text);
		System.out.println("-- tap \"" + text + "\"" + (v == null ? ": not shown" : ""));
		// Walks up from the found view: inside an AdapterView the list's direct child is clicked
		// as an item; otherwise the nearest clickable view takes the tap. With neither, the tap
		// does nothing.
		for (View child = v; v != null; child = v, v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				int pos = list.getPositionForView(child);
				list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
				return;
			}
			if (v.isClickable()) { v.performClick(); return; }
		}
	}

	static View find(View v, String text) {
		// Views that are not VISIBLE, and all their children, are never matched.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Only the first line of a view's text is compared, so a list item is found by its title
		// line.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().split("\n")[0])) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * Grants every permission asked for at once, then tells the activity all were granted.
	 */
	static void grant(Activity activity, ShadowActivity.PermissionsRequest req) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
		int[] granted = new int[req.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
	}

	/** The user leaves the store's purchase screen that the activity opened: the store answers "user cancelled". */
	static void leavePurchaseScreen(Activity activity) {
		// Needs the activity to have opened an intent sender for result; its request code is
		// answered.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", 1));	// BILLING_RESPONSE_RESULT_USER_CANCELED
	}

	/** Builds the activity, answers its permission requests with a grant (the user's tap), and runs the looper. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent, int seconds) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowActivity.PermissionsRequest answered = null;
		for (int i = 0; i < seconds * 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
			// Each request object is answered once, as in step().
			if (req != null && req != answered) grant(activity, answered = req);
		}
		return activity;
	}

	/** Prints the visible views: class, id name and text, indented by depth. */
	public static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		// A view without an id (-1) or with id 0 prints no id; an id that is no resource entry
		// prints as its number.
		String id = v.getId() > 0 ? " #" + idName(v) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	private static String idName(View v) {
		try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); }
	}

	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1x1, since a decor view not yet laid out has zero size and Bitmap.createBitmap
		// rejects that.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		save(bitmap, file);
	}

	static void save(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality of 100 does not change it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-- screenshot: " + file);
	}
}
