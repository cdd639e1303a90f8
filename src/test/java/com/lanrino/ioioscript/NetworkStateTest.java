package com.lanrino.ioioscript;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone state, WiFi and network-change events reach the script. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

	@Test
	public void phoneStateWifiAndNetworkChangesReachTheScript() throws Exception {
		// The script records each call event as "type:state" and each network change as its state,
		// so the assertions below can read them back as joined text.
		Context ctx = RuntimeEnvironment.getApplication();
		Apps.start("Phone", "var calls = [], nets = [];\nfunction OnStart() {\n"
				+ " ph = app.CreatePhoneState('CallState'); ph.SetOnChange(function(type, state) { calls.push(type + ':' + state.state); }); ph.Start();\n"
				+ " app.SetOnNetworkChange(function(state, ssid) { nets.push(state); });\n}\n");
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Putting the sandbox telephony into ringing with a number is what fires the script's
		// call-state callback.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
		Apps.idle(300);
		// The joined list doubles as the failure message, so a wrong state name shows what did
		// arrive.
		assertTrue(Apps.eval("calls.join()"), Apps.eval("calls.join()").contains("Ringing"));

		// This checks only that GetSSID answers some value under the sandbox WiFi, not which one.
		assertTrue(Apps.eval("app.CreateWifi().GetSSID()") != null);

		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		// The first broadcast after registering is the sticky one and is skipped; the next reaches the script.
		ctx.sendBroadcast(change);
		Apps.idle(300);
		ctx.sendBroadcast(change);
		Apps.idle(300);
		assertEquals("DISCONNECTED", Apps.eval("nets.join()"));
	}

	@Test
	public void aGsmCellLocationReachesTheScriptAndACdmaOneIsPassedOver() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Apps.start("Cell", "var cells = [];\nfunction OnStart() {\n"
				+ " ph = app.CreatePhoneState('CellLocation'); ph.SetOnChange(function(type, loc) { cells.push(loc.cellId + '/' + loc.areaCode); }); ph.Start();\n}\n");
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The CDMA location comes first and must add nothing; only the GSM one after it may reach
		// the list.
		shadowOf(tm).setCellLocation(new android.telephony.cdma.CdmaCellLocation());
		android.telephony.gsm.GsmCellLocation gsm = new android.telephony.gsm.GsmCellLocation();
		// The script writes cellId before areaCode, so LAC 5 and CID 1234 read back as "1234/5".
		gsm.setLacAndCid(5, 1234);
		shadowOf(tm).setCellLocation(gsm);
		Apps.idle(300);
		assertEquals("1234/5", Apps.eval("cells.join()"));
	}
}
