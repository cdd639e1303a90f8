/*
 * Turns each accelerometer event into the service's shared accelValues array. When a callback name
 * is set and the throttle interval has passed, it also sends the values as text.
 * service.sensorType picks the shape of that text: pitch and roll for "ori", axis values for
 * "acc". MagnetometerListener reads the same stored array. Both listeners share lastAccelSendTime,
 * so together they send at most one message per minSendInterval.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

final class AccelerometerListener implements SensorListener
{
    private SmartWatchService service;
    
    AccelerometerListener(SmartWatchService parent)
    {
        service = parent;
    }

    @Override
    public final void onSensorEvent(WatchSensorEvent event)
    {
        if (DebugFlags.enabled) Log.d("Nxt", "Listener: Accelerometer Event");
        
        float[] vals = event.getValues();
        // Cloning keeps the stored values apart from the event's own array, so the in-place edits
        // below only touch the copy.
        service.accelValues = vals.clone();
        
        // The y axis is stored negated: a raw event of (1.23, 4.0, 9.9) is stored as (1.23, -4.0,
        // 9.9).
        service.accelValues[1] = -service.accelValues[1];
        
        if (service.sensorType.equals("ori"))
        {
	        // In orientation mode each axis is clamped to ±9.78, which keeps the pitch and roll
	        // below within about ±88 degrees (9.78 / 10 * 90 = 88.02).
	        if (service.accelValues[0] > 9.78f) service.accelValues[0] = 9.78f;
	        if (service.accelValues[0] < -9.78f) service.accelValues[0] = -9.78f;
	        if (service.accelValues[1] > 9.78f) service.accelValues[1] = 9.78f;
	        if (service.accelValues[1] < -9.78f) service.accelValues[1] = -9.78f;
	        if (service.accelValues[2] > 9.78f) service.accelValues[2] = 9.78f;
	        if (service.accelValues[2] < -9.78f) service.accelValues[2] = -9.78f;
        }

        // Locale.ROOT forces a dot decimal separator in the text that is sent. x is negated again,
        // so the example above sends x=-1.2, y=-4.0, z=9.9.
        String x = String.format(Locale.ROOT, "%.1f", -service.accelValues[0]);
        String y = String.format(Locale.ROOT, "%.1f", service.accelValues[1]);
        String z = String.format(Locale.ROOT, "%.1f", service.accelValues[2]);

        if (DebugFlags.enabled) Log.d("Nxt", "Accel: x=" + x + ", y=" + y + ", z=" + z);

        double pitchD = service.accelValues[1];
        double rollD = service.accelValues[0];

        // Maps ±10 onto ∓90 degrees: a stored y of -4.0 gives a pitch of (-4.0 / 10) * -90 = 36.0.
        pitchD = (pitchD / 10) * -90;
        rollD = (rollD / 10) * -90;

        if (DebugFlags.enabled) Log.d("Nxt", "Pitch=" + String.format("%.1f", pitchD) + ", Roll=" + String.format("%.1f", rollD));
        // Nothing is sent while callbackName is null, and the timestamp is only updated inside
        // this block.
        if ((service.callbackName != null) && (System.currentTimeMillis() - service.lastAccelSendTime > service.minSendInterval))
        {
            String json;
            if (service.sensorType.equals("ori"))
            {
                // The bearing is always 0 from this listener; MagnetometerListener sends a
                // computed one.
                json = "{pitch:" + pitchD + ",roll:" + rollD + ",bearing:0}";
                // Code 28 goes to the in-process callback when routeToCallback is set, otherwise
                // to every registered client.
                if (service.routeToCallback) service.dispatchToCallback(28, service.callbackName + "(" + json + ")", 0, 0);
                else service.sendServiceMessage(28, service.callbackName + "(" + json + ")", 0, 0);
            }
            else if (service.sensorType.equals("acc"))
            {
                json = "{x:" + x + ",y:" + y + ",z:" + z + "}";
                if (service.routeToCallback) service.dispatchToCallback(28, service.callbackName + "(" + json + ")", 0, 0);
                else service.sendServiceMessage(28, service.callbackName + "(" + json + ")", 0, 0);
            }

            service.lastAccelSendTime = System.currentTimeMillis();
        }
    }
}
