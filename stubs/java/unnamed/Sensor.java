// Stands in for the Sony SmartExtension utils' accessory sensor (not android.hardware.Sensor): a watch
// sensor a listener registers with; the host (or a test acting as it) delivers readings through post().
package unnamed;

public final class Sensor
{
	private final String name;
	private SensorListener listener;

	Sensor(String name)
	{
		this.name = name;
	}

	public void register(SensorListener listener, int rate) throws SensorException
	{
		if (listener == null) throw new SensorException("No listener for sensor " + name);
		this.listener = listener;
	}

	public void unregister()
	{
		listener = null;
	}

	// A reading from the watch: goes to the registered listener, if any.
	public void post(float[] values)
	{
		SensorListener l = listener;
		if (l != null) l.onSensorEvent(new WatchSensorEvent(values));
	}
}
