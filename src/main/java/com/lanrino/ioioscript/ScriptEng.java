package com.lanrino.ioioscript;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import unnamed.DebugFlags;

/**
 * Headless script host for Service.js, Wallpaper.js and watch scripts: a ChromeClient and its
 * ScriptBridge with no activity, running the script on the headless engine.
 */
public class ScriptEng
{
	private Context context;
	private String options;
	public ChromeClient client = null;
	public volatile boolean running = false;

	public ScriptEng(Context ctx, String options)
	{
		this.context = ctx;
		this.options = options;
	}

	/** Load and start a script file ("/sdcard/..." or "/assets/..."). */
	public void loadScript(String path)
	{
		if (DebugFlags.enabled) Log.d("Nxt", "ScriptEng: loading " + path);
		if (client != null) shutdown(false);
		client = new ChromeClient();
		// There is no web view here, so the client must start the headless engine even when
		// it is given a service.
		boolean savedNoDom = ChromeClient.noDom;
		ChromeClient.noDom = true;
		try {
			if (client.init(context, null, context instanceof Service ? context : null, null)) return;
		} finally {
			ChromeClient.noDom = savedNoDom;
		}
		String file = path.substring(path.lastIndexOf("/") + 1);
		String dir = path.substring(0, path.lastIndexOf("/") + 1).replace("/assets/", "/android_asset/");
		client.loadScripts(dir, file, false, false, false);
		running = true;
	}

	/** Run script code whose quotes are escaped (\"), as fired events are. */
	public void evaluate(String code)
	{
		execute(code, false);
	}

	/** Run script code through _SafeRun (safe) or _Run on the script's thread. */
	public void execute(String code, boolean safe)
	{
		if (!running) return;
		client.scheduleMessage((safe ? "_SafeRun(\"" : "_Run(\"") + code + "\")", 0);
	}

	/** Stop the script and release its objects; optionally end this process too. */
	public void shutdown(boolean killProcess)
	{
		if (DebugFlags.enabled) Log.d("Nxt", "ScriptEng: shutdown");
		running = false;
		if (client != null) {
			client.releaseAll();
			if (client.jsEngine != null) client.jsEngine.release();
			client = null;
		}
		if (killProcess) android.os.Process.killProcess(android.os.Process.myPid());
	}
}
