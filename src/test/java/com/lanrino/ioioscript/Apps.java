package com.lanrino.ioioscript;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

/** Test support: starts a script app as the program does (ChromeActivity, headless engine) and talks to its engine. */
public final class Apps {

	/** Writes the script to a file named after the app and starts it; returns the activity. */
	public static ChromeActivity start(String name, String script) throws Exception {
		// Tests that need no page markup start with the "nodom" option.
		return start(name, script, "nodom");
	}

	/** The same with the given app options. */
	public static ChromeActivity start(String name, String script, String options) throws Exception {
		// Each app gets its own folder under the temp dir. Starting the same name twice reuses the
		// folder and overwrites the script.
		File dir = new File(System.getProperty("java.io.tmpdir"), "apps/" + name);
		dir.mkdirs();
		File file = new File(dir, name + ".js");
		// The file is closed before the activity starts, so the app reads the whole script.
		try (FileWriter w = new FileWriter(file)) { w.write(script); }
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChromeActivity.class)
				.putExtra("app_file", file.getAbsolutePath()).putExtra("app_options", options);
		// The activity reads the script's path and options from these two extras.
		return RunApp.start(ChromeActivity.class, intent, 1);
	}

	/** Evaluates JavaScript in the running app's engine; answers its value as text. */
	public static String eval(String js) {
		// This talks to whichever app started last, because ChromeClient.instance is static.
		Object r = ChromeClient.instance.jsEngine.executeScript(js);
		// A null result stays null rather than becoming the text "null".
		return r == null ? null : r.toString();
	}

	/** Runs the main looper (posted events, timers) for the given time. */
	public static void idle(int ms) {
		// Moves the main looper's clock forward by ms and runs what falls due. Real time does not
		// pass.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The log lines so far, one a line. */
	public static String log() {
		StringBuilder sb = new StringBuilder();
		// Holds every line logged so far in the test, from all tags.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) sb.append(item.tag).append(": ").append(item.msg).append('\n');
		return sb.toString();
	}
}
