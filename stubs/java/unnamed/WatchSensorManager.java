// Stands in for the Sony SmartExtension utils' accessory sensor manager: the sensors of the watch behind a
// host app, one Sensor object per host and sensor name, so the host side can deliver readings to it.
package unnamed;

import android.content.Context;

import java.util.HashMap;

public final class WatchSensorManager
{
	private static final HashMap<String, Sensor> sensors = new HashMap<String, Sensor>();
	private final String hostPackageName;

	public WatchSensorManager(Context context, String hostPackageName)
	{
		this.hostPackageName = hostPackageName;
	}

	public Sensor getSensor(String name)
	{
		synchronized (sensors)
		{
			String key = hostPackageName + "/" + name;
			Sensor sensor = sensors.get(key);
			if (sensor == null)
			{
				sensor = new Sensor(name);
				sensors.put(key, sensor);
			}
			return sensor;
		}
	}
}
