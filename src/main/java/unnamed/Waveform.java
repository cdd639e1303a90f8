/*
 * Gives each waveform's sample, from -1 to 1, at a phase from 0 to 1.
 */
package unnamed;

/**
 * Oscillator and LFO waveforms.
 */
public enum Waveform {
	SINE, SQUARE, SAW, TRIANGLE, WHITE_NOISE;

	private static final java.util.Random random = new java.util.Random();

	// The value at phase 0..1.
	double value(double phase) {
		switch (this) {
		case SQUARE: return phase < 0.5 ? 1 : -1;
		case SAW: return 2 * phase - 1;
		// Phase 0.25 gives 0, 0.5 peaks at 1, 0.75 gives 0.
		case TRIANGLE: return phase < 0.5 ? 4 * phase - 1 : 3 - 4 * phase;
		case WHITE_NOISE: return random.nextDouble() * 2 - 1;
		default: return Math.sin(2 * Math.PI * phase);
		}
	}
}
