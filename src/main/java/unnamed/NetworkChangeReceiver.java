/*
 * Broadcast receiver that forwards connectivity changes to a script callback named by the client.
 * When the network is connected it reads the current Wi-Fi SSID, strips its quotes and escapes it,
 * then fires the callback with the state and SSID as quoted string arguments. skipNetworkChange
 * suppresses one notification and is reset after each broadcast that carries network info.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrino.ioioscript.ChromeClient;

import java.util.Locale;

public final class NetworkChangeReceiver extends BroadcastReceiver {

	private ChromeClient client;

	public NetworkChangeReceiver(ChromeClient client) {
		super();
		this.client = client;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

		if (networkInfo != null) {

			if (DebugFlags.enabled)
				Log.d(ChromeClient.logTag, "Network changed:" + networkInfo);

			String connectedSsid = "";

			if (networkInfo.isConnected()) {
				if (DebugFlags.enabled)
					Log.d(ChromeClient.logTag, "Network connected");
				final WifiManager wifiManager = (WifiManager) client.context.getSystemService(Context.WIFI_SERVICE);
				final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				// Android reports the SSID wrapped in double quotes, so they are removed before
				// escaping.
				connectedSsid = connectionInfo.getSSID().replace("\"", "");
			}

			if (client.networkChangeCallback != null && !client.skipNetworkChange)
				client.ioioManager.fireEventByName(client.networkChangeCallback + "(" + "\\\"" + networkInfo.getState() + "\\\"" + "," + "\\\"" + escapeForScript(connectedSsid) + "\\\"" + ")");
			client.skipNetworkChange = false;
		}
	}

	private static String escapeForScript(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == ' ' || c == '-' || c == '_' || c == '.')
				sb.append(c);
			else
				sb.append(String.format(Locale.ROOT, "\\\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
