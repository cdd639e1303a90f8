/*
 * Tracks the device position through LocationManager by registering this object as listener for
 * the GPS and/or network providers picked by substrings of providerFilter. Each fix is cached in
 * lastLocation and, when locationCallback is set, sent through events as a call text wrapping an
 * object-literal report. distanceTo and bearingTo measure from that cached fix. setUpdateInterval
 * registers again while listening so the new interval takes effect.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class LocationReporter implements LocationListener, IBase {
	private LocationManager locationManager; 
	private Context context;
	private IEvent events;
	private String providerFilter;
	private String extraFilter;
	private String clientId;
	private String updateCallback;
	private String locationCallback;
	/**
	 * Minimum milliseconds between updates, passed to requestLocationUpdates; the minimum distance
	 * is always 0 metres.
	 */
	private long   minTime=10000; // default to 10 seconds
	private Location lastLocation;
	private boolean listening=false;
	
	private static String TAG="nxt";
	
	public LocationReporter(Context context,IEvent events, String providerFilter, String extraFilter) {
		this.context=context;
		this.events=events;
		// Lowercased so a filter such as "GPS,Network" still matches the lowercase substring tests
		// in startUpdates.
		this.providerFilter=providerFilter.toLowerCase();
		this.extraFilter=extraFilter.toLowerCase();
		this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void SetId(String id) {
		this.clientId=id;
	}
	
	public final float distanceTo(float Latitude, float Longitude) {
		Location targetLocation = new Location("Any");
		targetLocation.setLatitude(Latitude);
		targetLocation.setLongitude(Longitude);
		// Before the first fix arrives, distanceTo and bearingTo both return 0, which a caller
		// cannot tell apart from a real zero.
		if (lastLocation!=null) {
			return lastLocation.distanceTo(targetLocation);
		} else return 0;
	}
	
	public final void startUpdates() {
		// These are substring tests, so "gps network" registers both providers. A filter that
		// names neither registers nothing but still sets listening to true.
		if (providerFilter.indexOf("gps")>=0) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, this);
		}
		if (providerFilter.indexOf("network")>=0) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,minTime,0,this);
		}
		listening=true;
	}
	
	public final void setUpdateInterval(float seconds) {
		// For example, 2.5 seconds gives 2500 ms; while listening, startUpdates runs again so the
		// current registration gets the new interval.
		minTime=(long)(1000.0F*seconds);
		if (listening) startUpdates();
	}
	
	public final void setUpdateCallback(String callback) {
		this.updateCallback=callback;
	}
	
	public final float bearingTo(float Latitude, float Longitude) {
		Location targetLocation = new Location("Any");
		targetLocation.setLatitude(Latitude);
		targetLocation.setLongitude(Longitude);
		if (lastLocation!=null) {
			return lastLocation.bearingTo(targetLocation);
		} else return 0;
	}
	
	public final void stopUpdates() {
		// Removes this listener from every provider in one call, undoing both possible
		// registrations.
		locationManager.removeUpdates(this);
		listening=false;
	}
	
	public final void setLocationCallback(String callback) {
		this.locationCallback=callback;
	}

	public void onLocationChanged(Location location) {
		lastLocation=location;
		float Latitude=(float)location.getLatitude();
		float Longitude=(float)location.getLongitude();
		String Provider=location.getProvider();
		float Speed=location.getSpeed();
		float Altitude=(float)location.getAltitude();
		// Latitude and longitude are narrowed to float, keeping about seven significant digits.
		// The report uses unquoted keys and a single-quoted provider, e.g.
		// {latitude:10.5,longitude:20.25,...,provider:'gps',...}.
		String report="{latitude:"+Latitude+",longitude:"+Longitude+",speed:"+Speed+
									 ",bearing:"+location.getBearing()+",altitude:"+Altitude+
								   ",provider:'"+Provider+"',accuracy:"+location.getAccuracy()+
								   ",time:"+location.getTime()+"}";
		if (DebugFlags.enabled) Log.d(TAG,report);
		if (locationCallback!=null) {
			events.OnEvent(locationCallback+"("+report+")");
		}
	}

	public void onProviderEnabled(String provider) { }
	
	public void onProviderDisabled(String provider) { }
	
	public void onStatusChanged(String provider, int status, Bundle extras) { }

}
