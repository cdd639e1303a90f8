/*
 * Robolectric tests that run script apps through the service, alarm, notification, wallpaper,
 * billing, ad, plugin and shell bridges, with each test playing Android's side by hand. Helpers
 * write a script where the code under test looks for it, start the script in an activity, and read
 * globals back through js(). createService must run before the app calls CreateService, because it
 * registers the binder that bindService hands back. Tests then pass recorded start intents on to
 * the service or activity themselves. Apps.idle follows most steps, since script callbacks are
 * posted to the main looper rather than run inline.
 */
package com.lanrino.ioioscript;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;
import android.service.notification.StatusBarNotification;

import com.android.vending.billing.InAppBillingService;
import com.lanrino.droidscript.ScriptService;
import unnamed.WallpaperEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: services, alarms, notifications, wallpaper, purchases, ads, plugins and shell, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** Runs code in the app's own engine (ChromeClient.instance follows the latest script host). */
	static String js(IOIOScript app, String code) {
		// executeScript gives the value of the last expression. Null comes back as Java null and
		// anything else as its toString, so a JS string global returns unchanged.
		Object r = app.chromeClient.jsEngine.executeScript(code);
		return r == null ? null : r.toString();
	}

	/** Writes an app's Service.js (or Wallpaper.js) where the service looks for the current app's script. */
	static void writeService(String app, String script) throws Exception {
		writeScript(app, "Service.js", script);
	}

	static void writeScript(String app, String name, String script) throws Exception {
		// The path is external storage, then the name from AppUtils.getAppName, then the app's
		// folder, e.g. .../SvcApp/Service.js. mkdirs creates it on first use and does no harm when
		// it already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), unnamed.AppUtils.getAppName(RuntimeEnvironment.getApplication()) + "/" + app);
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, name))) { w.write(script); }
	}

	/** Starts a script app in NewActivity (the alarm and notification target) and keeps its controller. */
	static ActivityController<NewActivity> run(String name, String script) throws Exception {
		// The script goes to tmpdir/apps/<name>/<name>.js, and its absolute path becomes the
		// app_file extra below.
		File file = new File(System.getProperty("java.io.tmpdir"), "apps/" + name + "/" + name + ".js");
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) { w.write(script); }
		// setup() drives the activity through create, start and resume, so OnStart has begun
		// before the idle lets its posted work run.
		ActivityController<NewActivity> c = Robolectric.buildActivity(NewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				NewActivity.class).putExtra("app_file", file.getAbsolutePath()).putExtra("app_options", "nodom")).setup();
		Apps.idle(1000);
		return c;
	}

	/** Android's part of binding: creates the service of the editor's current app and hands its binder to bindService. */
	static ServiceController<ScriptService> createService(String curApp) {
		Application ctx = RuntimeEnvironment.getApplication();
		// The service reads _CurApp from the "spremote" preferences to choose which app's
		// Service.js to load, so this must come before create().
		unnamed.AppUtils.setPreference(ctx, "_CurApp", curApp, "spremote");
		ServiceController<ScriptService> svc = Robolectric.buildService(ScriptService.class).create();
		// Robolectric's bindService returns this binder for the ScriptService component. Without
		// it the app's CreateService would never connect, so it is registered before the app
		// starts.
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, ScriptService.class), svc.get().onBind(null));
		return svc;
	}

	@Test
	public void anAppMessagesItsServiceAndGetsTheReply() throws Exception {
		// The service's reply carries a non-ASCII character and it asks for the overlay
		// permission, so one message checks both the text round trip and the permission intent.
		writeService("SvcApp", "function OnStart() {}\nfunction OnMessage(m) { app.GetPermission('overlay'); app.SendMessage('got ' + m + ' \u00e9'); }\n");
		ServiceController<ScriptService> svc = createService("SvcApp");
		// The message holds double quotes, which must survive being handed into the service script
		// and back.
		IOIOScript a = Apps.start("SvcApp", "var reply = '';\n"
				+ "function OnStart() { svc = app.CreateService('this', 'this', '', function() { svc.SendMessage('hi \"there\"'); });\n"
				+ " svc.SetOnMessage(function(m) { reply = m; }); }\n");
		Apps.idle(500);
		assertEquals("got hi \"there\" \u00e9", js(a, "reply"));
		// The service asks for the overlay permission in a task of its own.
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Masking the flags with FLAG_ACTIVITY_NEW_TASK leaves either that flag or 0, so the
		// expected string is the action, a space and the flag's value.
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION + " " + Intent.FLAG_ACTIVITY_NEW_TASK,
				ask.getAction() + " " + (ask.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
		assertFalse(Apps.log(), Apps.log().contains("Command failed: #"));
		// The call is made on the app's side but must reach the service and make it post a
		// foreground notification titled 'Sync'.
		js(a, "svc.SetInForeground('Sync', 'running', null, null, 'low')");
		Apps.idle(100);
		assertEquals("Sync", shadowOf(svc.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void firedAlarmsReachTheAppsAndTheServicesCallbacks() throws Exception {
		// The service sets alarm 2 and the app alarm 1, both a minute ahead, so neither fires
		// until the test fires it.
		writeService("AlarmApp", "function OnStart() { app.SetAlarm('set', 2, 'OnAlarm', Date.now() + 60000); }\n"
				+ "function OnAlarm(id) { app.SendMessage('service ' + id); }\n");
		ServiceController<ScriptService> svc = createService("AlarmApp");
		ActivityController<NewActivity> app = run("AlarmApp", "var got = '';\n"
				+ "function OnStart() { app.SetAlarm('set', 1, 'OnAlarm', Date.now() + 60000);\n"
				+ " s = app.CreateService('this', 'this'); s.SetOnMessage(function(m) { got += m + ';'; }); }\n"
				+ "function OnAlarm(id) { got += 'app ' + id + ';'; }\n");
		Application ctx = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		// Firing an alarm sends its pending intent, which Robolectric only records as a started
		// service or activity; the next lines deliver them.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarms.fireAlarm(alarm);
		Apps.idle(100);
		// Android's part: the service gets its start command, the running activity the new intent.
		for (Intent i; (i = shadowOf(ctx).getNextStartedService()) != null; ) svc.withIntent(i).startCommand(0, 1);
		Intent launch = shadowOf(ctx).getNextStartedActivity();
		assertEquals(NewActivity.class.getName(), launch.getComponent().getClassName());
		// The activity is already running, so the alarm reaches it as a new intent rather than a
		// fresh launch.
		app.newIntent(launch);
		Apps.idle(1000);
		// The service's message comes first because startCommand ran before newIntent.
		assertEquals("service 2;app 1;", js(app.get(), "got"));
	}

	@Test
	public void aNotificationIsPostedWithItsTitleAndTextThenCancelled() throws Exception {
		IOIOScript a = Apps.start("NoteApp", "function OnStart() { n = app.CreateNotification('');\n"
				+ " n.SetMessage('tick', 'Build done', 'All 12 tests passed'); n.Notify('t1'); }\n");
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] shown = shadowOf(nm).getActiveNotifications();
		assertEquals(1, shown.length);
		assertEquals("Build done", shown[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("All 12 tests passed", shown[0].getNotification().extras.getString(Notification.EXTRA_TEXT));
		js(a, "n.Cancel('t1')");
		assertEquals(0, shadowOf(nm).getActiveNotifications().length);
	}

	@Test
	public void aNotificationTakesItsIconFromAnImageControl() throws Exception {
		IOIOScript a = Apps.start("IconApp", "function OnStart() { img = app.CreateImage(null, 0.1, 0.1, '', 8, 8); img.SetColor('#ff2040');\n"
				+ " n = app.CreateNotification(''); n.SetMessage('tick', 'Icon', 'from an image'); n.SetImageFromView(img, true); n.Notify('t2'); }\n");
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// SetColor fills the 8x8 image, so pixel (1,1) of the large icon must be #ff2040 with full
		// alpha, 0xffff2040.
		assertEquals(0xffff2040, shadowOf(nm).getActiveNotifications()[0].getNotification().getLargeIcon().getBitmap().getPixel(1, 1));
	}

	@Test
	public void aScriptOpensTheLiveWallpaperPickerForItsOwnWallpaper() throws Exception {
		// 'this', 'this' names the app's own wallpaper, so the picker intent must carry the
		// DSWallpaperService component.
		Apps.start("PickApp", "function OnStart() { w = app.CreateWallpaper(''); w.OpenPicker('this', 'this'); }\n");
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", picker.getAction());
		assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), DSWallpaperService.class),
				picker.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
	}

	@Test
	public void anotherAppsNotificationReachesTheListeningScript() throws Exception {
		IOIOScript a = Apps.start("ListenApp", "var got = '';\nfunction OnStart() { n = app.CreateNotification('');\n"
				+ " n.SetOnNotify(function(pkg, title, text) { got = pkg + '|' + title + '|' + text; }); n.Listen(''); }\n");
		// Built in the test as though another package posted it; the quotes in the text check
		// escaping on the way into the JS callback.
		Notification note = new Notification.Builder(a, "chat").setContentTitle("Ann").setContentText("Lunch at \"12\"?").build();
		DSNotifyService listener = Robolectric.buildService(DSNotifyService.class).create().get();
		// The listener service is created directly and fed a notification from package
		// com.other.chat with id 5. The script, listening through n.Listen, must receive package,
		// title and text.
		listener.onNotificationPosted(new StatusBarNotification("com.other.chat", "com.other.chat", 5, null, 0, 0, note,
				android.os.Process.myUserHandle(), null, 0));
		Apps.idle(500);
		assertEquals("com.other.chat|Ann|Lunch at \"12\"?", js(a, "got"));
	}

	@Test
	public void anAppsDataMessageWithoutAValueIsPassedOverAndTheNextIsKept() throws Exception {
		com.lanrino.androidscriptfree.AndroidScriptFree home = RunApp.start(com.lanrino.androidscriptfree.AndroidScriptFree.class,
				new Intent(RuntimeEnvironment.getApplication(), com.lanrino.androidscriptfree.AndroidScriptFree.class), 1);
		// This message has a key and no comma-separated value; it must be passed over, and the
		// next one must still store "red" under "Color".
		home.sendBroadcast(new Intent(IOIOScript.appName + "_DsCmd").putExtra("Type", "SetData").putExtra("Msg", "Color"));
		home.sendBroadcast(new Intent(IOIOScript.appName + "_DsCmd").putExtra("Type", "SetData").putExtra("Msg", "Color,red"));
		Apps.idle(100);
		assertEquals("red", home.valueMap.get("Color"));
		// A debug message from an app reaches the debug callback as it was written.
		js(home, "app.SetOnDebug(function(m) { dbg = m; })");
		home.sendBroadcast(new Intent(IOIOScript.appName + "_DsCmd").putExtra("Type", "Debug").putExtra("Msg", "\u00e9t\u00e9"));
		Apps.idle(100);
		assertEquals("\u00e9t\u00e9", js(home, "dbg"));
	}

	/** Runs the main looper until the script's expression is true or 10 s pass (for work on other threads). */
	static void await(IOIOScript a, String cond) throws InterruptedException {
		// Up to 100 rounds of a 100 ms sleep plus 10 ms of looper time, about 10 s in all. It
		// returns quietly when time runs out, leaving the failure to the caller's assertion.
		for (int i = 0; i < 100 && !"true".equals(js(a, cond)); i++) { Thread.sleep(100); Apps.idle(10); }
	}

	@Test
	public void aShellCommandsOutputStreamsToTheCallback() throws Exception {
		// A real sh process runs. $((6*7)) is shell arithmetic giving 42, and the second echo goes
		// to stderr. The Java "\\n" becomes "\n" inside the JS string, the newline that submits
		// the line.
		IOIOScript a = Apps.start("ShellApp", "var out = '', err = '';\nfunction OnStart() { p = app.CreateShell('sh', null, null, '');\n"
				+ " p.SetOnOutput(function(t) { out += t; }); p.SetOnError(function(t) { err += t; });\n"
				+ " p.Send('echo \"sum: $((6*7)) \u00e9\"; echo oops \u00e9 >&2\\n'); }\n");
		// Output comes in from reader threads, so a single idle is not enough and the test polls
		// instead.
		await(a, "out.length > 0 && err.length > 0");
		assertEquals("sum: 42 \u00e9\n", js(a, "out"));
		assertEquals("oops \u00e9\n", js(a, "err"));
		// Stops the shell started above so the process does not outlive the test.
		js(a, "p.Stop()");
		// Run to its end, a command answers its whole output once it has exited.
		assertEquals("a\nb\n", js(a, "app.SysExec('echo a; echo b; exit 3', 'sh', 0, 10)"));
	}

	@Test
	public void aShellCommandAnswersAsSoonAsItHasRun() throws Exception {
		IOIOScript a = Apps.start("ShellOnce", "function OnStart() { }\n");
		// Taken before the call so the check below can show SysExec returned within 5 s.
		long t = System.currentTimeMillis();
		// No exit in the command: the shell ends when its input does.
		assertEquals("a\n", js(a, "app.SysExec('echo a', 'sh', 0, 10)"));
		assertTrue(System.currentTimeMillis() - t < 5000);
	}

	@Test
	public void aLimitedReadTakesOnlyItsLinesAPromptWithoutNewlineReachesTheCallbackAndAnEnvValueKeepsItsEquals() throws Exception {
		IOIOScript a = Apps.start("ShellRead", "var out = '';\nfunction OnStart() { p = app.CreateShell('sh', null, null, '');\n"
				+ " p.Send('echo a; echo b; echo c; echo x >&2; echo y >&2; echo z >&2; exit\\n');\n"
				+ " q = app.CreateShell('sh', null, null, ''); q.SetOnOutput(function(t) { out += t; }); q.Send('printf \"Name? \"\\n');\n"
				+ " r = app.CreateShell('sh', 'OPTS=-Dkey=value', null, 'builder'); r.Send('echo $OPTS; exit\\n'); }\n");
		// Read(1, '') takes one line per call: first "a\n", then "b\n", leaving "c" unread.
		assertEquals("a\n|b\n", js(a, "p.Read(1, '') + '|' + p.Read(1, '')"));
		// ReadError reads stderr the same way, one line per call.
		assertEquals("x\n|y\n", js(a, "p.ReadError(1, '') + '|' + p.ReadError(1, '')"));
		// A variable given to a command builder keeps an "=" in its value.
		assertEquals("-Dkey=value\n", js(a, "r.Read(0, '')"));
		// q's prompt ends without a newline, so it must reach the callback as a partial line; the
		// wait covers the reader thread.
		await(a, "out.length > 0");
		assertEquals("Name? ", js(a, "out"));
		js(a, "q.Stop()");
	}

	@Test
	public void purchasesAnswerUnpaidAndNeitherABuyNorALicenceFileUnlocksPremium() throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		// Gives the device a fixed id for the licence code to read.
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c81b04d7e65");
		File licence = new File(Environment.getExternalStorageDirectory(), "DroidScript/.license.txt");
		licence.getParentFile().mkdirs();
		// A licence file with fixed content; the assertions below expect it not to unlock premium.
		try (FileWriter w = new FileWriter(licence)) { w.write("123456789 -1 0 2147483647"); }
		// Binding to the store's billing component returns this test service's binder.
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"),
				Robolectric.buildService(InAppBillingService.class).create().get().onBind(null));
		// Buy runs from a timer 100 ms after OnStart rather than inside OnStart.
		IOIOScript a = Apps.start("Buyer", "var subs = null, bought = null;\nfunction OnStart() { ps = app.CreatePlayStore(); setTimeout(Buy, 100); }\n"
				+ "function Buy() { ps.Purchase('subs_premium', '', function(sku) { bought = sku; }, 'subs');\n"
				+ " ps.GetPurchases(function(items) { subs = items; }, 'subs'); }\n");
		await(a, "subs != null");
		// The store answers an empty purchase list for 'subs'.
		assertEquals("[]", js(a, "JSON.stringify(subs)"));
		// The buy intent opened the store's purchase screen; the user leaves it, and the store answers "user cancelled".
		Intent screen = shadowOf(ctx).getNextStartedActivity();
		assertEquals(InAppBillingService.ACTION_PURCHASE, screen.getAction());
		assertEquals("subs_premium", screen.getStringExtra("sku"));
		// Leaving the purchase screen makes the store answer "user cancelled", so bought stays
		// null and no dialog text appears.
		RunApp.leavePurchaseScreen(a);
		Apps.idle(100);
		assertEquals("null", js(a, "String(bought)"));
		assertEquals("", StartTest.dialogText());
		assertFalse(ChromeClient.isLicensedApp);
		assertFalse(ChromeClient.isPremium);
		while (shadowOf(ctx).getNextStartedActivity() != null) ;
		// Every earlier started activity was drained first, so a null here means OpenActivity with
		// 'transparent' started nothing.
		js(a, "app.OpenActivity('Other.js', 'transparent')");
		assertNull(shadowOf(ctx).getNextStartedActivity());
	}

	@Test
	public void anAdViewShowsTheStandIn() throws Exception {
		ChromeActivity a = Apps.start("AdApp", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');\n"
				+ " ad = app.CreateAdView('pub-123', '', 1, 0.1, ''); lay.AddChild(ad); app.AddLayout(lay); ad.Load(); }\n");
		// Takes the first AdView in the decor tree and reads it as a TextView, whose text joins
		// "Test ad" and the publisher id.
		TextView ad = StartTest.find(a.getWindow().getDecorView(), com.google.android.gms.ads.AdView.class).get(0);
		assertEquals("Test ad pub-123", ad.getText().toString());
	}

	/** A plugin: DexClassLoader on this JVM reads no jar of classes, so the class comes through its parent loader. */
	public static class EchoPlugin {
		/**
		 * Set by Init and used by SendActivityEvent, so Init must come first.
		 */
		PluginIF host;
		public void Init(Context ctx, PluginIF host) { this.host = host; }
		public String Hello(String name) { return "Hello " + name; }
		/**
		 * The event char is wrapped in single quotes to make a JS string literal, so a pause, 'p',
		 * reaches the script's callback as "p".
		 */
		public void SendActivityEvent(char ev, int p1, int p2, Intent intent, String arg) { host.FireEvent("'" + ev + "'"); }
		public String Hello() { return "Hello nobody"; }  // an overload without parameters: a call with arguments is not it
	}

	@Test
	public void aPluginIsLoadedCalledAndGetsThePauseEvent() throws Exception {
		// The nested class's binary name, with "$", is what CreatePlugin receives. Call('Hello',
		// 'String', 'Ann') must pick the one-String overload and not the one with no parameters.
		ActivityController<NewActivity> app = run("PluginApp", "var events = '';\n"
				+ "function OnStart() { plg = app.CreatePlugin('" + EchoPlugin.class.getName() + "', function(ev) { events += ev; });\n"
				+ " hello = plg.Call('Hello', 'String', 'Ann'); }\n");
		assertEquals("Hello Ann", js(app.get(), "hello"));
		// Clears events raised during start so only the pause event is counted.
		js(app.get(), "events = ''");
		app.pause();
		Apps.idle(500);
		assertEquals("p", js(app.get(), "events"));
	}

	@Test
	public void theWallpaperEngineRunsWallpaperJsAndStopsOnKill() throws Exception {
		// The 'wallpaper' option makes this image the one reachable through
		// ImageViewIF.wallpaperInstance below.
		writeScript("WallApp", "Wallpaper.js", "function OnStart() { img = app.CreateImage(null, 1, 1, 'wallpaper', 4, 2); img.SetColor('#ff2040'); }\n");
		unnamed.AppUtils.setPreference(RuntimeEnvironment.getApplication(), "_CurApp", "WallApp", "spremote");
		// Clears earlier kill records so wasKilled reflects this test alone.
		ShadowProcess.clearKilledProcesses();
		DSWallpaperService svc = Robolectric.buildService(DSWallpaperService.class).create().get();
		WallpaperEngine engine = (WallpaperEngine) svc.onCreateEngine();
		// Becoming visible starts Wallpaper.js; the idle lets OnStart and SetColor run.
		engine.onVisibilityChanged(true);
		Apps.idle(500);
		assertEquals(0xffff2040, ImageViewIF.wallpaperInstance.getDrawableBitmap().getPixel(1, 1));
		// What LocalSockServ hands on when the app sends "kill" over the local socket.
		svc.OnLocalSockMsg("kill");
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theServiceRunsOnlyPlainAlarmCallbacksAndSchedulesItsRestartWhenPersistent() throws Exception {
		writeService("Persist", "function OnStart() {}\nfunction OnAlarm(id) { app.SendMessage('alarm ' + id); }\n");
		ServiceController<ScriptService> svc = createService("Persist");
		IOIOScript a = Apps.start("Persist", "var got = '';\n"
				+ "function OnStart() { s = app.CreateService('this', 'this', 'Persist'); s.SetOnMessage(function(m) { got += m + ';'; }); }\n");
		// "OnAlarm(1);OnAlarm" is not a plain callback name, so the service must not run it; only
		// alarm 3 below runs, giving "alarm 3;".
		svc.withIntent(new Intent().putExtra(NewActivity.EXTRA_APP_ALARM, "OnAlarm(1);OnAlarm").putExtra(NewActivity.EXTRA_APP_ALARM_ID, 2)).startCommand(0, 1);
		svc.withIntent(new Intent().putExtra(NewActivity.EXTRA_APP_ALARM, "OnAlarm").putExtra(NewActivity.EXTRA_APP_ALARM_ID, 3)).startCommand(0, 2);
		Apps.idle(500);
		assertEquals("alarm 3;", js(a, "got"));
		// The app created this service with the 'Persist' option, so destroying it must schedule
		// an alarm whose saved intent restarts ScriptService.
		svc.destroy();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(ScriptService.class.getName(), restart.getComponent().getClassName());
	}
}
