package com.lanrino.ioioscript;

import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import unnamed.DebugFlags;
import unnamed.WallpaperEngine;

/**
 * Live wallpaper service. A local socket server accepts "kill" and "restart" commands for the
 * current engine.
 */
public class DSWallpaperService extends WallpaperService implements LocalSockServ.ILocalSockServ
{
	// Instances and engines
	public static DSWallpaperService instance;
	/**
	 * Static and possibly null. The static helpers below do nothing or report false when it is
	 * unset.
	 */
	public static WallpaperEngine engine;
	public WallpaperEngine previewEngine;
	public static WallpaperEngine activeEngine;
	public static android.content.Context appContext;
	// Counters for service and engine creations (used in logs)
	private static int createdCount = 0;
	private static int engineCount = 0;
	// Local socket server
	private LocalSockServ sockServer;

	// Surface dimensions
	public int surfaceWidth = 0;
	public int surfaceHeight = 0;

	// Engine is/isn't for AndroidScript
	private boolean isAndroidScriptPackage = false;

	// Refresh the current engine
	public static void refreshEngine(){
		if(engine != null){engine.scheduleDraw();}
	}

	public static boolean isEngineRunning(){
		return engine != null ? engine.visible:false;
	}

	@Override
	public void OnLocalSockMsg(String msg)
	{
		if(DebugFlags.enabled){
			Log.d("Nxt", "DSWallpaperService: msg:" + msg);
		}
		//
		// Received special command?
		//
		if (msg.equals("kill")){
			if(engine != null){
				engine.killWallpaperProcess();
			}
		}
		else if (msg.equals("restart")){
			// Restart wallpaper script.
			if(engine != null){
				engine.restartWallpaper();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(DebugFlags.enabled){
			Log.d("Nxt", "DSWallpaperService: Configuration changed");
		}
		super.onConfigurationChanged(newConfig);
		// The screen is re-measured after super, so sizes reflect the new configuration, e.g.
		// after rotation.
		IOIOScript.measureScreen(this);
	}

	/**
	 * Called when the service is first created.
	 */
	@Override
	public void onCreate()
	{
		if(DebugFlags.enabled){
			// The pre-increment sits inside the debug check, so the counters only change when
			// logging is enabled.
			Log.d("Nxt", "DSWallpaperService: onCreate: instance=" + ++createdCount);
		}
		// The static instance is published before super.onCreate runs.
		instance = this;
		appContext = getApplicationContext();
		super.onCreate();
		IOIOScript.measureScreen(this);
		//
		// Allow network on main thread.
		//
		if (Build.VERSION.SDK_INT  > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		//
		// Are we running in the AndroidScript package?
		//
		if (getPackageName().indexOf("com.lanrino.androidscript") >= 0) isAndroidScriptPackage = true;

		//
		// Start local socket server.
		//
		sockServer = new LocalSockServ(this);
		sockServer.startListening();
	}

	/**
	 * Creates a new wallpaper engine.
	 */
	@Override
	public Engine onCreateEngine()
	{
		if(DebugFlags.enabled){
			Log.d("Nxt", "DSWallpaperService: onCreateEngine: instance=" + ++engineCount);
		}
		// Every call creates a new engine, so preview and real wallpaper get separate ones.
		return previewEngine = new WallpaperEngine(this);
	}

	//Called to destroy the service
	@Override
	public void onDestroy()
	{
		if(DebugFlags.enabled){
			Log.d("Nxt", "DSWallpaperService: onDestroy " + --createdCount);
		}
		super.onDestroy();
		//Stop the engine script if it is a preview.
		if (previewEngine != null && previewEngine.isPreview()) previewEngine.killWallpaperProcess();
	}
}
