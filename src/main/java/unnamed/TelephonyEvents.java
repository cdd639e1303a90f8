package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

/**
 * Telephony Event Object
 */
public final class TelephonyEvents implements IBase {
	
	// used for debugging
	public static String TAG = "nxt";
	
	private TelephonyManager telephonyManager;
	private PhoneStateListener listener;
	private String wantedEvents,elementId,options;
	private Context context;
	public String callbackName;
	private boolean listening=false;
	IEvent eventHandler;
	
	/**
	 * Constructor
	 */
	public TelephonyEvents( Context context, IEvent eventHandler, String events, String options ) {
		// saves the context, callback, events wanted from PhoneStateListener, and the options
		this.listener=new TelephonyListener(this);
		this.context = context;
		this.eventHandler = eventHandler;
		// Events and options are matched case-insensitively. Null arguments throw
		// NullPointerException here.
		this.wantedEvents = events.toLowerCase();
		this.options = options.toLowerCase();
	}
	
	/**
	 * Set the elements name
	 */
	@Override
	public final void SetId(String elementName){
		this.elementId=elementName;
	}
	
	/**
	 * Start listening for the wanted telephony events
	 */
	public final void start() {
		// Stop events if listening already
		if( listening ) {
			// Unregisters first, so restarting never leaves the listener registered twice.
			stop();
		}
		
		// Set the telephonyManager
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// Set up the telephony event
		int events = 0;
		
		// Substring matching means each recognised name anywhere in the string adds its flag, e.g.
		// "callState,signalStrength" sets two.
		if( wantedEvents.contains("callforwarding") ) {
			events |= PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR;
		}
		if( wantedEvents.contains("callstate") ) {
			events |= PhoneStateListener.LISTEN_CALL_STATE;
		}
		if( wantedEvents.contains("celllocation") ) {
			events |= PhoneStateListener.LISTEN_CELL_LOCATION;
		}
		if( wantedEvents.contains("dataactivity") ) {
			events |= PhoneStateListener.LISTEN_DATA_ACTIVITY;
		}
		if( wantedEvents.contains("dataconnection") ) {
			events |= PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
		}
		if( wantedEvents.contains("messagewaiting") ) {
			events |= PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR;
		}
		if( wantedEvents.contains("servicestate") ) {
			events |= PhoneStateListener.LISTEN_SERVICE_STATE;
		}
		if( wantedEvents.contains("signalstrength") ) {
			events |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		}
		
		// Register the telephony event
		telephonyManager.listen(listener, events);
		
		
		// set flag that we are now listening for events
		listening = true;
	}
	/**
	 * While callbackName is null, events are received but not forwarded.
	 */
	public final void setCallbackName(String cbName){
		this.callbackName=cbName;
	}
	/** 
	* Unregister from telephony events
	*/ 
	public final void stop() {
		// Stops listening
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		// saves the flag that we are no longer listening for events
		listening = false;
	}

}
