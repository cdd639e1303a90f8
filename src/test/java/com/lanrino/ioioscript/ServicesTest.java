package com.lanrino.ioioscript;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;

import com.lanrino.droidscript.ScriptService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: services, alarms, notifications, wallpaper, purchases, ads, plugins and shell, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** Runs code in the app's own engine (ChromeClient.instance follows the latest script host). */
	static String js(IOIOScript app, String code) {
		Object r = app.chromeClient.jsEngine.executeScript(code);
		return r == null ? null : r.toString();
	}

	/** Writes an app's Service.js where the service looks for the current app's script. */
	static void writeService(String app, String script) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DroidScript/" + app);
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, "Service.js"))) { w.write(script); }
	}

	/** Android's part of binding: creates the service of the editor's current app and hands its binder to bindService. */
	static ScriptService createService(String curApp) {
		Application ctx = RuntimeEnvironment.getApplication();
		unnamed.AppUtils.setPreference(ctx, "_CurApp", curApp, "spremote");
		ScriptService svc = Robolectric.buildService(ScriptService.class).create().get();
		shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, ScriptService.class), svc.onBind(null));
		return svc;
	}

	@Test
	public void anAppMessagesItsServiceAndGetsTheReply() throws Exception {
		writeService("SvcApp", "function OnStart() {}\nfunction OnMessage(m) { app.SendMessage('got ' + m); }\n");
		createService("SvcApp");
		IOIOScript a = Apps.start("SvcApp", "var reply = '';\n"
				+ "function OnStart() { svc = app.CreateService('this', 'this', '', function() { svc.SendMessage('hi \"there\"'); });\n"
				+ " svc.SetOnMessage(function(m) { reply = m; }); }\n");
		Apps.idle(500);
		assertEquals("got hi \"there\"", js(a, "reply"));
	}
}
