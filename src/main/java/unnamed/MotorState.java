/*
 * Mutable per-motor state for a controller, with every public field starting at zero.
 */
package unnamed;

    public final class MotorState {

	private NxtController owner;
	
	public int speed, position, target, flags, retries, errorCount;
	public long timestamp;
	public byte mode,direction;
	public int lastCode;

	public MotorState(NxtController parent) {
		this.owner = parent;
	}
}
