/*
 * Light sensor listener that formats the first event value to one decimal and logs it when debug
 * logging is on. It changes no service state and sends nothing.
 */
package unnamed;

import android.util.Log;

final class LightListener implements SensorListener
{
    private SmartWatchService service;
    
    LightListener(SmartWatchService parent)
    {
        service = parent;
    }

    @Override
    public final void onSensorEvent(WatchSensorEvent event)
    {
        if (DebugFlags.enabled) Log.d("Nxt", "Listener: Light sensor Event");
        String val = String.format("%.1f", event.getValues()[0]);
        if (DebugFlags.enabled) Log.d("Nxt", "Listener: Value[0] = " + val);
    }
}
