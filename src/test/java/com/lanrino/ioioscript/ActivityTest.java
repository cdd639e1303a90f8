/*
 * Runs ChromeActivity under Robolectric on small scripts and checks how script calls and Android
 * events pass between them. start writes a script, prefixed with RECORD, into a folder under the
 * temp directory. It puts the script's path and options in the launching intent, sets the activity
 * up and runs the looper. got runs the looper again and reads the script's got array. Tests use
 * Apps.eval to run more script in the live activity, so they only work after start. Dialogs,
 * toasts, started intents and permission requests are read back through Robolectric's shadows.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity's script-facing jobs: lifecycle events, menu, drawers, dialogs, other windows, permissions, results. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	// Every script records what reaches it in "got".
	static final String RECORD = "var got = [];\nfunction rec(s) { got.push(s); }\n";

	/**
	 * Each script lives at apps/<name>/<name>.js under java.io.tmpdir and is rewritten on every
	 * run. The options string goes through unchanged as the app_options extra, for example
	 * "nodom,light" in the theme test. setup drives create, start and resume, and idle(1000) lets
	 * OnStart and anything it posts run before the test looks.
	 */
	static ActivityController<ChromeActivity> start(String name, String options, String script) throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "apps/" + name);
		dir.mkdirs();
		File file = new File(dir, name + ".js");
		try (FileWriter w = new FileWriter(file)) { w.write(RECORD + script); }
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeActivity.class)
				.putExtra("app_file", file.getAbsolutePath()).putExtra("app_options", options);
		// defaultTheme is a static field, so it keeps its value between tests in the same JVM; the
		// theme loop below changes it, and resetting it here keeps each test from inheriting the
		// last one's theme.
		ChromeClient.defaultTheme = new unnamed.DialogSettings("Dark"); // the theme a new process starts with
		ActivityController<ChromeActivity> c = Robolectric.buildActivity(ChromeActivity.class, intent).setup();
		Apps.idle(1000);
		return c;
	}

	/**
	 * The 600 ms idle lets callbacks posted by the event just sent reach the script first. The
	 * result lists the rec calls in order joined by "|", for example "start|pause|resume|back"; an
	 * empty array gives "".
	 */
	static String got() {
		Apps.idle(600);
		return Apps.eval("got.join('|')");
	}

	@Test
	public void lifecycleEventsReachTheScript() throws Exception {
		// OnStart turns the back key off, so onBackPressed below goes to OnBack instead of
		// finishing the activity, which the final isFinishing check confirms.
		ActivityController<ChromeActivity> c = start("Life", "nodom", "function OnStart() { rec('start'); app.EnableBackKey(false); }\n"
				+ "function OnPause() { rec('pause'); }\nfunction OnResume() { rec('resume'); }\n"
				+ "function OnBack() { rec('back'); }\nfunction OnConfig() { rec('config ' + app.GetOrientationConfig() + ' ' + app.GetOrientation()); }\n");
		// Pausing and then resuming delivers OnPause and OnResume in that order.
		c.pause().resume();
		c.get().onBackPressed();
		assertEquals("start|pause|resume|back", got());
		// "+land" switches the resource qualifiers to landscape; configurationChange then hands
		// the new configuration over, and OnConfig reads "Landscape" from both
		// GetOrientationConfig and GetOrientation.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(c.get().getResources().getConfiguration());
		assertEquals("start|pause|resume|back|config Landscape Landscape", got());
		assertTrue(!c.get().isFinishing());
	}

	@Test
	public void aDebugOverlaySetOffFirstStaysHiddenUntilSetOn() throws Exception {
		// Turning the overlay off during OnStart leaves logOverlay INVISIBLE rather than GONE, and
		// turning it on again makes it VISIBLE.
		ChromeActivity a = start("Overlay", "nodom", "function OnStart() { app.SetDebugOverlay(false); }\n").get();
		assertEquals(View.INVISIBLE, a.logOverlay.getVisibility());
		Apps.eval("app.SetDebugOverlay(true)");
		assertEquals(View.VISIBLE, a.logOverlay.getVisibility());
	}

	@Test
	public void theMenuKeyShowsTheMenuListAndAChoiceReachesOnMenu() throws Exception {
		ChromeActivity a = start("Menu", "nodom", "function OnStart() { app.SetMenu('Alpha,Beta', 'Done'); }\n"
				+ "function OnMenu(item) { rec('menu ' + item); }\n").get();
		// Both halves of the menu key press are sent. The expected output shows OnMenu is first
		// called with no item when the key is handled, and then with the chosen name.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Apps.idle(600);
		// The list found first in the decor view is the menu; position 1 of 'Alpha,Beta' is Beta.
		ListIF list = StartTest.find(a.getWindow().getDecorView(), ListIF.class).get(0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("menu undefined|menu Beta", got());
	}

	@Test
	public void aKeyPressReachesSetOnKeyAndADisabledKeyIsConsumed() throws Exception {
		// This host names keys by number (KeyEvent.keyCodeToString has no native part here): 24 is VOLUME_UP.
		ChromeActivity a = start("Keys", "nodom", "function OnStart() { app.SetOnKey(function(action, name, code) { rec(action + ' ' + code); }); app.DisableKeys('24'); }\n").get();
		// Key 24 is disabled, so dispatchKeyEvent reports it consumed, yet SetOnKey still sees
		// "Down 24". The A key (code 29) is not disabled, so it is reported as "Up 29" and not
		// consumed.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertEquals("Down 24|Up 29", got());
	}

	@Test
	public void aDrawerWithALayoutOpensAndClosesAndOnDrawerIsTold() throws Exception {
		// The drawer is added at 0.8 of the width and opened during OnStart. GetDrawerState called
		// inside OnDrawer already returns the new state, which gives "Left Open Open".
		ChromeActivity a = start("Drawer", "nodom", "function OnStart() { var d = app.CreateLayout('linear');\n"
				+ " d.AddChild(app.CreateText('In drawer', 0.5, 0.1)); app.AddDrawer(d, 'Left', 0.8); app.OpenDrawer('Left'); }\n"
				+ "function OnDrawer(side, state) { rec(side + ' ' + state + ' ' + app.GetDrawerState(side)); }\n").get();
		assertEquals("Left Open Open", got());
		assertEquals(View.VISIBLE, a.leftDrawer.getVisibility());
		assertEquals("In drawer", StartTest.find(a.leftDrawer, TextViewIF.class).get(0).getText().toString());
		Apps.eval("app.CloseDrawer('Left')");
		assertEquals("Left Open Open|Left Closed Closed", got());
	}

	@Test
	public void alertConfirmAndPromptShowAndAnswerWhatIsChosen() throws Exception {
		// alert() inside OnStart and app.Alert() later both show a dialog holding their text.
		start("Ask", "nodom", "function OnStart() { alert('Hello there'); }\n");
		assertTrue(StartTest.dialogText().contains("Hello there"));
		Apps.eval("app.Alert('Later message')");
		Apps.idle(300);
		assertTrue(StartTest.dialogText().contains("Later message"));
		// confirm and prompt reach the activity from a page in a web view (the web view calls its chrome client).
		JsResult yes = new JsResult(r -> { });
		ChromeClient.instance.onJsConfirm(null, "", "Sure?", yes);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(StartTest.dialogText().contains("Sure?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		assertTrue(yes.getResult());
		JsPromptResult answer = new JsPromptResult(r -> { });
		// The default "Bob" fills the text field. It is edited to "Ann" before OK, so the edited
		// text, not the default, is what the result carries.
		ChromeClient.instance.showPromptDialog("Your name?", "Bob", answer);
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText field = StartTest.find(prompt.getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("Bob", field.getText().toString());
		field.setText("Ann");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		assertEquals("Ann", answer.getStringResult());
	}

	@Test
	public void aPromptWithOnlyAMessageDoesNotStopTheScript() throws Exception {
		start("AskOnly", "nodom", "");
		// The eval returns 'went on' only if prompt with one argument throws nothing; otherwise it
		// returns the error's text and the assertion fails.
		assertEquals("went on", Apps.eval("try { prompt('Your name?'); 'went on' } catch (e) { String(e) }"));
	}

	@Test
	public void themedDialogsProgressAndToastsShowInEachTheme() throws Exception {
		// Each theme gets its own activity and script, with the lowercased theme in the options.
		// The check below shows the options set ChromeClient.defaultTheme to the capitalised name.
		for (String theme : new String[] {"Dark", "Light", "Holo"}) {
			ChromeActivity a = start("Theme" + theme, "nodom," + theme.toLowerCase(), "function OnStart() {\n"
					+ " dlg = app.CreateDialog('Title " + theme + "'); var l = app.CreateLayout('linear');\n"
					+ " l.AddChild(app.CreateText('Body', 0.5, 0.1)); dlg.AddLayout(l); dlg.Show(); }\n").get();
			assertEquals(theme, ChromeClient.defaultTheme.theme);
			assertTrue(StartTest.dialogText(), StartTest.dialogText().contains("Title " + theme));
			Apps.eval("yn = app.CreateYesNoDialog('Go on?'); yn.SetOnTouch(function(r) { rec(r); }); yn.SetButtonText('Go', 'Stop'); yn.Show()");
			Apps.idle(300);
			AlertDialog yn = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Go", yn.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			// Under Light the message text must be opaque black (0xFF000000); under Dark and Holo
			// it must be any other colour.
			int text = ((android.widget.TextView) yn.findViewById(android.R.id.message)).getCurrentTextColor();
			assertTrue(theme + " message colour", theme.equals("Light") == (text == 0xFF000000));
			yn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Each pass starts a fresh script, so "Yes" from the positive button is the only entry
			// recorded.
			assertEquals("Yes", got());
			Apps.eval("app.Alert('Note " + theme + "')");
			Apps.idle(300);
			assertTrue(StartTest.dialogText().contains("Note " + theme));
			Apps.eval("app.ShowProgress('Working')");
			// ShowProgress shows a dialog of its own, which HideProgress hides. The progress bar
			// is a different dialog, a.progressDialog, and UpdateProgressBar(40) sets its progress
			// to 40.
			Dialog busy = ShadowDialog.getLatestDialog();
			assertTrue(busy.isShowing());
			Apps.eval("app.HideProgress(); app.ShowProgressBar('Loading', 10); app.UpdateProgressBar(40)");
			assertTrue(!busy.isShowing());
			assertEquals(40, a.progressDialog.getProgress());
			Apps.eval("app.HideProgressBar(); app.ShowPopup('Toast " + theme + "')");
			assertTrue(!a.progressDialog.isShowing());
			assertEquals("Toast " + theme, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aThemedDialogReportsBackAndCloseAndAListDialogItsChoice() throws Exception {
		// The list dialog is only created here; it is shown later through ld.Show().
		start("DlgCalls", "nodom", "function OnStart() { dlg = app.CreateDialog('Title');\n"
				+ " dlg.SetOnBack(function() { rec('back'); }); dlg.SetOnClose(function(how) { rec('close ' + how); }); dlg.Show();\n"
				+ " ld = app.CreateListDialog('Pick', 'Red,Green'); ld.SetOnTouch(function(item) { rec(item); }); }\n");
		Dialog d = ShadowDialog.getLatestDialog();
		// One back key press fires OnBack and then OnClose with true, and dismisses the dialog.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!d.isShowing());
		assertEquals("back|close true", got());
		Apps.eval("ld.Show()");
		// Item 1 of 'Red,Green' is Green, and that name is what SetOnTouch receives.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("back|close true|Green", got());
	}

	@Test
	public void aSystemDialogIsAnOverlayWindowThatTakesTouches() throws Exception {
		start("DlgSystem", "nodom", "function OnStart() { dlg = app.CreateDialog('Above', 'system'); dlg.Show(); }\n");
		// A 'system' dialog's window is of type TYPE_APPLICATION_OVERLAY and must not carry
		// FLAG_NOT_TOUCHABLE, so touches reach it.
		WindowManager.LayoutParams lp = ShadowDialog.getLatestDialog().getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
		assertEquals(0, lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Test
	public void openActivityStartsASecondScriptWindow() throws Exception {
		// The second script is written straight into apps/, not into a folder of its own, and its
		// absolute path is passed to OpenActivity.
		File second = new File(System.getProperty("java.io.tmpdir"), "apps/Second.js");
		try (FileWriter w = new FileWriter(second)) { w.write(RECORD + "function OnStart() { rec('second started'); }\n"); }
		ChromeActivity a = start("First", "nodom", "function OnStart() { app.OpenActivity('" + second.getAbsolutePath() + "', 'nodom', ''); }\n").get();
		Intent next = shadowOf(a).getNextStartedActivity();
		// A script run on its own opens the other script in a user window.
		assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric does not launch started intents, so the test builds UserActivity from it;
		// got then reads the record of the second script.
		Robolectric.buildActivity(UserActivity.class, next).setup();
		assertEquals("second started", got());
	}

	@Test
	public void permissionRequestAndActivityResultReachTheirCallbacks() throws Exception {
		ChromeActivity a = start("Perms", "nodom", "function OnStart() {\n"
				+ " app.GetPermission('camera,location', function(denied) { rec('denied ' + denied); });\n"
				+ " app.SendIntent(null, null, 'android.intent.action.PICK', null, 'content://contacts/people', 'vnd.android.cursor.dir/person', null, 'result',\n"
				+ "  function(code, data) { rec('result ' + code + ' ' + JSON.stringify(data)); }); }\n").get();
		// The request's first permission is CAMERA, from 'camera' in the script's list.
		org.robolectric.shadows.ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		assertEquals("android.permission.CAMERA", req.requestedPermissions[0]);
		// Camera is granted and the second permission denied, so the callback gets only the denied
		// one, named "Location".
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals("denied Location", got());
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("content://contacts/people vnd.android.cursor.dir/person", pick.getData() + " " + pick.getType());
		// RESULT_OK is -1, hence "result -1". The data passed to the callback is JSON-stringified
		// and includes the "Ann" extra.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", "Ann"));
		assertTrue(got(), got().startsWith("denied Location|result -1 "));
		assertTrue(got(), got().contains("Ann"));
	}

	@Test
	public void anUnknownObjectIdIsReportedNotCrashedOn() throws Exception {
		ChromeActivity a = start("Unknown", "nodom", "function OnStart() { rec('ok'); }\n").get();
		// The call names object id 9999, which no script object holds. The activity reports it in
		// a dialog, and the checks below show the script and activity keep running.
		Apps.eval("prompt('#9999', 'Lay.SetVisibility\\fHide')");
		Apps.idle(500);
		assertTrue(StartTest.dialogText(), StartTest.dialogText().contains("Unknown object #9999"));
		assertEquals("ok", got());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void screenClipboardVibrateWakeLockKioskAndExitReachTheDevice() throws Exception {
		ChromeActivity a = start("Sys", "nodom", "function OnStart() { rec('[' + app.GetClipboardText() + ']');\n"
				+ " app.SetClipboardText('copied'); rec(app.GetClipboardText());\n"
				+ " app.Vibrate('0,100,50,200'); app.PreventScreenLock('Full'); app.SetScreenBrightness(0.5);\n"
				+ " app.SetOrientation('Landscape'); app.HideKeyboard(); app.SetKioskMode('Pin', true); }\n").get();
		assertEquals("[]|copied", got()); // an empty clipboard gives no text
		// Index 3 of the pattern '0,100,50,200' is 200.
		assertEquals(200, shadowOf((android.os.Vibrator) a.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getPattern()[3]);
		// PreventScreenLock('Full') leaves a wake lock held.
		assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertTrue(((android.app.ActivityManager) a.getSystemService(android.content.Context.ACTIVITY_SERVICE)).getLockTaskModeState()
				!= android.app.ActivityManager.LOCK_TASK_MODE_NONE);
		// An empty dialogText shows that none of these calls put up a dialog.
		assertEquals("", StartTest.dialogText());
		Apps.eval("app.Exit()");
		// app.Exit() finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aBarBlockerAsksForTheOverlayPermissionThenCoversTheStatusBar() throws Exception {
		// Blocking the status bar needs the overlay permission, which is not granted yet, so the
		// activity first starts the system's overlay permission screen.
		ChromeActivity a = start("Bars", "nodom", "function OnStart() { app.SetKioskMode('Status', true, 'black'); }\n").get();
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		// The permission is granted before the result is delivered. Only then does the activity
		// add the blocker, which is expected to be the window manager's last view.
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		Object wm = a.getApplicationContext().getSystemService(android.content.Context.WINDOW_SERVICE);
		List<View> views = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
		assertTrue(views.toString(), views.get(views.size() - 1) instanceof unnamed.StatusBarInterceptLayout);
	}

	@Test
	public void intentsSharingAndPickersStartTheirActivitiesAndAPickReachesItsCallback() throws Exception {
		// In script order the calls start a chooser (SendText with a title), VIEW (OpenUrl), PICK
		// (ChooseImage), a plain SEND (SendText with no chooser title) and an explicit component.
		// The checks pop them in reverse order.
		ChromeActivity a = start("Share", "nodom", "function OnStart() { app.SendText('hi there', 'Subject', 'Send with');\n"
				+ " app.OpenUrl('https://example.org/'); app.ChooseImage('', function(path) { rec('picked ' + path); });\n"
				+ " app.SendText('no title'); app.SendIntent('com.example.app', 'com.example.app.Main', 'android.intent.action.VIEW'); }\n").get();
		// The last started comes first. Left out: the intent's category, data and type, and the chooser of a text.
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals("com.example.app.Main", main.getComponent().getClassName());
		// The explicit-component intent carries no categories.
		assertEquals(null, main.getCategories());
		assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/", view.getDataString());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("hi there", send.getStringExtra(Intent.EXTRA_TEXT));
		// The file URI's path, /sdcard/cat.jpg, is what ChooseImage's callback receives.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/cat.jpg")));
		assertEquals("picked /sdcard/cat.jpg", got());
	}
}
