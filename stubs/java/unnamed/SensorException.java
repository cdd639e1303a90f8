// Stands in for the Sony SmartExtension utils' accessory sensor exception (a sensor could not be registered).
package unnamed;

public class SensorException extends Exception
{
	public SensorException(String message)
	{
		super(message);
	}
}
