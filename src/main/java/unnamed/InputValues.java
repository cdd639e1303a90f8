package unnamed;

/**
 * Reply of the NXT GetInputValues direct command (see NxtController.getInputValues).
 */
public final class InputValues {

	private NxtController owner;

	public byte port, sensorType, sensorMode;
	public boolean valid, calibrated;
	public int rawADValue, normalizedADValue;
	public short scaledValue, calibratedValue;

	public InputValues(NxtController parent) {
		this.owner = parent;
	}
}
