// Stands in for the Sony SmartExtension utils' accessory sensor event: one reading of a watch sensor.
package unnamed;

public final class WatchSensorEvent
{
	private final float[] values;

	public WatchSensorEvent(float[] values)
	{
		this.values = values;
	}

	public float[] getValues()
	{
		return values;
	}
}
