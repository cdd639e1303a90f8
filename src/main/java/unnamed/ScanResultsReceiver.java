/*
 * One-shot Wi-Fi scan receiver. When the scan-results broadcast arrives, it reads the
 * WifiManager's results and builds either a JavaScript array of network objects or a '|'-joined
 * SSID string. It then unregisters itself and sends a call to the script callback through the
 * IEvent handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.IEvent;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

final class ScanResultsReceiver extends BroadcastReceiver {
	private WifiManager wifiManager;
	private boolean asJson;
	private Context context;
	private String callback;
	private IEvent eventHandler;
	ScanResultsReceiver(WifiManager wifiManager, boolean asJson, Context context, String callback, IEvent eventHandler) {
		this.wifiManager = wifiManager;
		this.asJson = asJson;
		this.context = context;
		this.callback = callback;
		this.eventHandler = eventHandler;
	}

	/**
	 * Base64 of the UTF-8 bytes holds no quotes or other characters that could break the generated
	 * call. For example, "Hi" becomes "SGk=", and atob, escape and decodeURIComponent turn it back
	 * into a Unicode string in the page. The quotes around it are written backslash-escaped.
	 */
	private static String jsText(Object value) {
		String text = String.valueOf(value);
		String encoded = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		return "decodeURIComponent(escape(atob(\\\"" + encoded + "\\\")))";
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			List<ScanResult> results = this.wifiManager.getScanResults();
			StringBuilder builder = new StringBuilder("");
			Iterator<ScanResult> iterator = results.iterator();
			ScanResult result;
			while (iterator.hasNext())
			{
				result = iterator.next();
				if (DebugFlags.enabled) {
					Log.d("Nxt", "  ssid:" + result.SSID + " level:" + result.level + " bssid" + result.BSSID);
				}
				if (this.asJson) {
					// Keys are written unquoted, so the result is a JavaScript object literal
					// rather than strict JSON; text fields go through jsText, and numbers are
					// written as they are.
					builder.append(builder.length() > 1 ? ",{" : "{");
					builder.append("SSID:" + jsText(result.SSID));
					builder.append(",BSSID:" + jsText(result.BSSID));
					builder.append(",capabilities:" + jsText(result.capabilities));
					builder.append(",level:" + result.level);
					builder.append(",frequency:" + result.frequency);
					// Fields added in Android M (API 23) are written only on M or later; timestamp
					// needs API 17.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						builder.append(",centerFreq0:" + result.centerFreq0);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						builder.append(",centerFreq1:" + result.centerFreq1);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						builder.append(",channelWidth:" + result.channelWidth);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						builder.append(",operatorFriendlyName:" + jsText(result.operatorFriendlyName));
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						builder.append(",timestamp:" + result.timestamp);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						builder.append(",venueName:" + jsText(result.venueName));
					}
					builder.append("}");
				}
				else {
					// Plain mode: SSIDs separated by '|'
					if (builder.length() > 1) {
						builder.append("|");
					}
					builder.append(result.SSID);
				}
			}
			// Unregistering after the first matching broadcast makes each registration deliver
			// exactly one scan.
			this.context.unregisterReceiver(this);
			if (this.callback != null) {
				// A null callback still unregisters but sends nothing. In plain mode, "Home|Cafe"
				// is sent as one encoded string argument.
				this.eventHandler.OnEvent(this.callback + "(" + (this.asJson ? "[" + builder + "]" : jsText(builder)) + ")");
			}
		}
	}
}
