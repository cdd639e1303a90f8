// Stands in for the Sony SmartExtension utils' registration information: what an extension tells the watch
// host when it registers.
package unnamed;

import android.content.ContentValues;

public abstract class RegistrationInfo
{
	public abstract boolean supportsControl();

	public abstract boolean isDisplaySizeSupported(int width, int height);

	public abstract int getControlApiVersion();

	public abstract ContentValues getRegistrationValues();
}
