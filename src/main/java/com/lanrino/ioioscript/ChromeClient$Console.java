package com.lanrino.ioioscript;

import android.util.Log;
import android.webkit.ConsoleMessage;

import unnamed.DebugFlags;

/**
 * JS console bridge that logs messages.
 */
class ChromeClient$Console {
	private ChromeClient client;
	ChromeClient$Console(ChromeClient client){
		this.client = client;
	}

	/**
	 * Logs only in debug builds but always forwards to the client's console handler, with no
	 * source and line -1. A null argument throws on toString.
	 */
	public void log(Object str) {
		if(DebugFlags.enabled){
			Log.d(ChromeClient.logTag, "[INFO] " + str);
		}
		client.onConsoleMessage(new ConsoleMessage(str.toString(),null,-1, ConsoleMessage.MessageLevel.LOG));
	}

	/**
	 * Errors are only logged, never forwarded to the client.
	 */
	public void err(String str) {
		if (DebugFlags.enabled) {
			Log.d(ChromeClient.logTag, "[ERROR] " + str);
		}
	}

	public void error(String str) {
		if (DebugFlags.enabled) {
			Log.d(ChromeClient.logTag, "[ERROR] " + str);
		}
	}
}
