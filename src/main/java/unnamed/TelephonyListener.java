package unnamed;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

/**
 * Forwards each phone state change to the owner's script callback as a call like cb('Type',data).
 */
final class TelephonyListener extends PhoneStateListener
{
	private TelephonyEvents owner;
	
	TelephonyListener(TelephonyEvents owner)
	{
		super();
		this.owner = owner;
	}
	
	// keep only the characters that make up a dial string or caller address
	private static String numberText(String number) {
		if( number == null ) {
			return null;
		}
		// Dropping quotes and backslashes keeps the number from breaking the single-quoted string,
		// e.g. 555'1 becomes 5551.
		StringBuilder sb = new StringBuilder(number.length());
		for( int i = 0; i < number.length(); i++ ) {
			char c = number.charAt(i);
			if( Character.isLetterOrDigit(c) || "+*#-.,;()@_ /=".indexOf(c) >= 0 ) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@Override
	public final void onCallForwardingIndicatorChanged(boolean cfi) {
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, "CALL FORWARDING");
		
		// try to call the JavaScript callback
		if( owner.callbackName != null ) {
			// Booleans print as true or false, e.g. cb('CallForwarding',true).
			owner.eventHandler.OnEvent(owner.callbackName +"('CallForwarding'," +cfi+")");
		}
	}
	
	@Override
	public final void onCallStateChanged (int state, String incomingNumber) {
		
		// Unrecognised states keep the "Idle" label.
		String state_lbl = "Idle";
		
		// determine the state variable
		switch( state ) {
			case TelephonyManager.CALL_STATE_IDLE:
				state_lbl = "Idle";
			break;
			case TelephonyManager.CALL_STATE_RINGING:
				state_lbl = "Ringing";
			break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				state_lbl = "OffHook";
			break;
		}
		
		// build the info to send to JavaScript... that the call state has changed plus info and the phone number
		String callstate = "{state:'" +state_lbl+ "',number:'" +numberText(incomingNumber)+"'}";
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, callstate);
		
		// callback JavaScript to save info
		if( owner.callbackName != null ) {
			owner.eventHandler.OnEvent( owner.callbackName +"('CallState'," +callstate+")");
		}
	}
	
	@Override
	public final void onCellLocationChanged (CellLocation location) {
		
		// build the info to send to JavaScript... the CellId (gsmCellId) and LAC (gsmLocationAreaCode)
		// location object casted to GsmCellLocation; a CDMA phone's location has neither and is not sent
		if (!(location instanceof GsmCellLocation)) return;
		GsmCellLocation cellLocation = (GsmCellLocation)location;
		int cellId = cellLocation.getCid();
		int lac = cellLocation.getLac();
		
		// An unknown cell id or area code is -1 and is sent as is.
		String loc = "{cellId:" +cellId+ ",areaCode:" +lac+ "}";
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, loc);
		
		// callback JavaScript to save info
		if( owner.callbackName != null ) {
			owner.eventHandler.OnEvent(owner.callbackName +"('CellLocation'," +loc+")");
		}
	}
	
	@Override
	public final void onDataActivity(int direction) {
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, "DATA");
		
		// the variable to return to JavaScript
		String directionR = "None";
		
		// determine the direction parameter
		switch( direction ) {
			case TelephonyManager.DATA_ACTIVITY_NONE:
				directionR = "None";
			break;
			case TelephonyManager.DATA_ACTIVITY_IN:
				directionR = "In";
			break;
			case TelephonyManager.DATA_ACTIVITY_OUT:
				directionR = "Out";
			break;
			case TelephonyManager.DATA_ACTIVITY_INOUT:
				directionR = "InOut";
			break;
			case TelephonyManager.DATA_ACTIVITY_DORMANT:
				directionR = "Dormant";
			break;
		}
		
		// call the JavaScript callback with info that the data activity has changed and the direction of the data
		if( owner.callbackName != null ) {
			// e.g. cb('DataActivity','In').
			owner.eventHandler.OnEvent(owner.callbackName +"('DataActivity','" +directionR+ "')");
		}
	}
	
	@Override
	public final void onDataConnectionStateChanged (int state, int networkType) {
		
		// Unrecognised states report "Unknown".
		String state_lbl = "Unknown";
		
		// determine the state
		if( state == TelephonyManager.DATA_DISCONNECTED) {
			state_lbl = "Disconnected";
		}
		else if( state == TelephonyManager.DATA_CONNECTED) {
			state_lbl = "Connected";
		}
		else if( state == TelephonyManager.DATA_CONNECTING) {
			state_lbl = "Connecting";
		}
		else if( state == TelephonyManager.DATA_SUSPENDED) {
			state_lbl = "Suspended";
		}
		
		// Codes with no branch below report "Unknown".
		String networkType_lbl = "Unknown";
		
		// determine the network type
		if( networkType==TelephonyManager.NETWORK_TYPE_1xRTT) {
			networkType_lbl = "1xRTT";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_CDMA) {
			networkType_lbl = "CDMA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_EDGE) {
			networkType_lbl = "EDGE";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_EHRPD) {
			networkType_lbl = "EHRPD";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_EVDO_0) {
			networkType_lbl = "EVDO_0";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_EVDO_B) {
			networkType_lbl = "EVDO_B";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_GPRS) {
			networkType_lbl = "GPRS";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_HSDPA) {
			networkType_lbl = "HSDPA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_HSPA) {
			networkType_lbl = "HSPA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_HSUPA) {
			networkType_lbl = "HSUPA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_IDEN) {
			networkType_lbl = "IDEN";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_LTE) {
			networkType_lbl = "LTE";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_UMTS) {
			networkType_lbl = "UMTS";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_HSDPA) {
			networkType_lbl = "HSDPA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_HSDPA) {
			networkType_lbl = "HSDPA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_HSDPA) {
			networkType_lbl = "HSDPA";
		}
		else if( networkType==TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			networkType_lbl = "Unknown";
		}
		
		// the data to be sent back to JavaScript
		String data = "{state:'" +state_lbl+ "',networkType:'" +networkType_lbl+"'}";
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, data);
		
		// return the data to JavaScript
		if( owner.callbackName != null ) {
			owner.eventHandler.OnEvent( owner.callbackName +"('DataConnection'," +data+")");
		}
	}
	
	@Override
	public final void onMessageWaitingIndicatorChanged (boolean mwi) {
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, "MESSAGE WAITING");
		
		// return the data to JavaScript
		if( owner.callbackName != null ) {
			owner.eventHandler.OnEvent(owner.callbackName +"('MessageWaiting'," +mwi+")");
		}
	}
	
	@Override
	public final void onServiceStateChanged (ServiceState serviceState) {
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, "SERVICE STATE CHANGED");
		
		// build the variable to be sent back to JavaScript
		String serviceState_lbl = "None";
		
		int state = serviceState.getState();
		
		if( state==ServiceState.STATE_EMERGENCY_ONLY) {
			serviceState_lbl = "EmergencyOnly";
		}
		else if( state==ServiceState.STATE_IN_SERVICE) {
			serviceState_lbl = "InService";
		}
		else if( state==ServiceState.STATE_OUT_OF_SERVICE) {
			serviceState_lbl = "OutOfService";
		}
		else if( state==ServiceState.STATE_POWER_OFF) {
			serviceState_lbl = "PowerOff";
		}
		
		// the returned data
		if( owner.callbackName != null ) {
			// The label is sent as a quoted string, e.g. cb('ServiceState','InService').
			owner.eventHandler.OnEvent( owner.callbackName +"('ServiceState','" +serviceState_lbl+ "')");
		}
	}
	
	@Override
	public final void onSignalStrengthsChanged (SignalStrength signalStrength) {
		
		// build the info to return back to JavaScript, GSM strength scaled to 0..1
		float gsmSignalStrength = signalStrength.getGsmSignalStrength()/31.0f;
		
		// debugging
		if (DebugFlags.enabled)Log.d(TelephonyEvents.TAG, "SignalStrength: " +gsmSignalStrength);
		
		// returned data
		if( owner.callbackName != null ) {
			owner.eventHandler.OnEvent(owner.callbackName +"('SignalStrength'," +gsmSignalStrength+")");
		}
	}
}
