package com.lanrino.ioioscript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity's script-facing jobs: lifecycle events, menu, drawers, dialogs, other windows, permissions, results. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	// Every script records what reaches it in "got".
	static final String RECORD = "var got = [];\nfunction rec(s) { got.push(s); }\n";

	static ActivityController<ChromeActivity> start(String name, String options, String script) throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "apps/" + name);
		dir.mkdirs();
		File file = new File(dir, name + ".js");
		try (FileWriter w = new FileWriter(file)) { w.write(RECORD + script); }
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeActivity.class)
				.putExtra("app_file", file.getAbsolutePath()).putExtra("app_options", options);
		ActivityController<ChromeActivity> c = Robolectric.buildActivity(ChromeActivity.class, intent).setup();
		Apps.idle(1000);
		return c;
	}

	static String got() {
		Apps.idle(600);
		return Apps.eval("got.join('|')");
	}

	@Test
	public void lifecycleEventsReachTheScript() throws Exception {
		ActivityController<ChromeActivity> c = start("Life", "nodom", "function OnStart() { rec('start'); app.EnableBackKey(false); }\n"
				+ "function OnPause() { rec('pause'); }\nfunction OnResume() { rec('resume'); }\n"
				+ "function OnBack() { rec('back'); }\nfunction OnConfig() { rec('config ' + app.GetOrientationConfig()); }\n");
		c.pause().resume();
		c.get().onBackPressed();
		assertEquals("start|pause|resume|back", got());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(c.get().getResources().getConfiguration());
		assertEquals("start|pause|resume|back|config Landscape", got());
		assertTrue(!c.get().isFinishing());
	}
}
