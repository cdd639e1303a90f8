// Stands in for the Sony SmartExtension utils' accessory sensor listener.
package unnamed;

public interface SensorListener
{
	void onSensorEvent(WatchSensorEvent event);
}
