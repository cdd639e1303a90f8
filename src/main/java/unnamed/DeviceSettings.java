/*
 * Plain public-field settings for one controller device. A new instance starts active, with every
 * number zero and enabled false.
 */
package unnamed;

public final class DeviceSettings {

	private NxtController owner;
	public boolean active;
	public int delay, pulseWidth, stepSize, minValue, maxValue;
	public boolean enabled;
	public short channel;
	public short port;

	public DeviceSettings(NxtController parent) {
		this.owner = parent;
		this.active=true;
	}
}
