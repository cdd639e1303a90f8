package unnamed;

/**
 * Base of the synth's stages (SynthClient): each pulls samples from its input one at a time.
 * A disabled (bypassed) stage passes its input through.
 */
public abstract class SynthStage {
	/**
	 * Samples per second. Note lengths, LFO rates and filter coefficients are all based on it.
	 */
	static final int SAMPLE_RATE = 22050;

	SynthStage input;
	boolean enabled = true;

	public void setInput(SynthStage input) {
		this.input = input;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	// The next output sample, about -1..1.
	abstract double next();

	// The part of the last sample that comes from the effects (see SynthPlayer.setMix).
	double wet() {
		// Stages that add no effect pass on their input's wet part.
		return input != null ? input.wet() : 0;
	}
}
