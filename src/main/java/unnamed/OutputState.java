package unnamed;

/**
 * Reply of the NXT GetOutputState direct command (see NxtController.getOutputState).
 */
public final class OutputState {

	private NxtController owner;

	public byte port, power, mode, regulationMode, turnRatio, runState;
	public int tachoLimit, tachoCount, blockTachoCount, rotationCount;

	public OutputState(NxtController parent) {
		this.owner = parent;
	}
}
