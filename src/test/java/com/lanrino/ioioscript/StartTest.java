/*
 * Robolectric tests of an app's first steps: a script builds its screen and reacts to a tap,
 * console output reaches the log, the overlay and the debug callback, errors and a missing file
 * show in a dialog, and the launcher lists and starts apps. dialogText and find walk view trees to
 * read what is on screen, and other tests reuse them.
 */
package com.lanrino.ioioscript;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrino.androidscriptfree.AndroidScriptFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: a script app builds its screen, reacts to a tap, logs, reports errors; the launcher lists apps. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * A text reading 'Hello' and a button whose touch callback changes that text to 'Pressed'.
	 */
	static final String HELLO = "function OnStart() {\n"
			+ " lay = app.CreateLayout('linear', 'FillXY');\n"
			+ " txt = app.CreateText('Hello', 0.8, 0.1); lay.AddChild(txt);\n"
			+ " btn = app.CreateButton('Press', 0.5, 0.1); btn.SetOnTouch(function() { txt.SetText('Pressed'); });\n"
			+ " lay.AddChild(btn); app.AddLayout(lay);\n}\n";

	@Test
	public void onStartBuildsTheScreenAndATapRunsTheCallback() throws Exception {
		ChromeActivity activity = Apps.start("Hello", HELLO);
		// get(0) takes the first match in tree order and throws if there is none.
		TextViewIF text = find(activity.getWindow().getDecorView(), TextViewIF.class).get(0);
		ButtonIF button = find(activity.getWindow().getDecorView(), ButtonIF.class).get(0);
		assertEquals("Hello", text.getText().toString());
		assertEquals("Press", button.getText().toString());
		// The touch callback is posted to the script, so the idle lets it run before the text is
		// read.
		button.performClick();
		Apps.idle(500);
		assertEquals("Pressed", text.getText().toString());
	}

	@Test
	public void consoleLogReachesTheLogAndTheDebugOverlay() throws Exception {
		try {
			// The "debug" option turns on logging, so console.log writes "[INFO] logged 42" to
			// Apps.log, with 6*7 giving 42.
			ChromeActivity a = Apps.start("Logs", "function OnStart() {\n app.SetDebugOverlay(true);\n console.log('logged ' + (6 * 7));\n}\n", "nodom,debug");
			assertTrue(Apps.log().contains("[INFO] logged 42"));
			Apps.eval("console.log('shown')");
			Apps.idle(100);
			assertTrue(a.logText.getText().toString().contains("shown"));
			// The debug callback hears the log as it was written.
			Apps.eval("app.SetOnDebug(function(m) { dbg = m; }); console.log('caf\u00e9')");
			Apps.idle(100);
			assertEquals("caf\u00e9", Apps.eval("dbg"));
		} finally {
			// These flags are static; resetting them keeps later tests from inheriting debug
			// logging.
			unnamed.DebugFlags.enabled = false;
			unnamed.DebugFlags.consoleLogging = false;
		}
	}

	@Test
	public void aScriptErrorNamesItsLine() throws Exception {
		// missing is undefined on the third line of the script (function header, var, call), so
		// the dialog must name Line:3.
		Apps.start("Broken", "function OnStart() {\n var a = 1;\n missing.call();\n}\n");
		String shown = dialogText();
		assertTrue(shown, shown.contains("Line:3"));
		assertTrue(shown, shown.contains("missing"));
	}

	@Test
	public void aMissingAppFileShowsCannotFind() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeActivity.class)
				.putExtra("app_file", "/no/such/App.js").putExtra("app_options", "nodom");
		RunApp.start(ChromeActivity.class, intent, 1);
		assertTrue(dialogText(), dialogText().contains("Cannot find /no/such/App.js"));
	}

	@Test
	public void theLauncherListsTheAppsInTheScriptsFolder() throws Exception {
		// Uses the same folder the launcher scans, so MyApp/MyApp.js appears as its first item.
		File dir = new File(appsFolder(), "MyApp");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "MyApp.js"))) { w.write("function OnStart() {}"); }
		AndroidScriptFree home = RunApp.start(AndroidScriptFree.class,
				new Intent(RuntimeEnvironment.getApplication(), AndroidScriptFree.class), 1);
		ListIF list = find(home.getWindow().getDecorView(), ListIF.class).get(0);
		assertEquals("MyApp", ((unnamed.ListItem) list.getItemAtPosition(0)).getTitle());
		// Row 0's view comes from the adapter, and the click must start an activity whose app_file
		// ends in MyApp/MyApp.js.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Apps.idle(300);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertNotNull(started);
		assertTrue(started.getStringExtra("app_file"), started.getStringExtra("app_file").endsWith("MyApp/MyApp.js"));
	}

	static File appsFolder() {
		// Resolves /sdcard/<appName> through AppUtils.resolvePath so test files land where that
		// resolution points.
		return new File(unnamed.AppUtils.resolvePath("/sdcard/" + IOIOScript.appName, ""));
	}

	static String dialogText() {
		// The latest dialog, or null; with no dialog the result is "", which the purchase test
		// relies on.
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder();
		if (d != null)
			for (TextView t : find(d.getWindow().getDecorView(), TextView.class)) sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	static <T> List<T> find(View v, Class<T> cls) {
		List<T> found = new ArrayList<>();
		// Pre-order: a view is added before its children, so get(0) is the outermost, earliest
		// match.
		if (cls.isInstance(v)) found.add(cls.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) found.addAll(find(((ViewGroup) v).getChildAt(i), cls));
		return found;
	}
}
