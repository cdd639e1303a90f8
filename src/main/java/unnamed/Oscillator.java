/*
 * Produces one waveform sample per call from a phase that runs from 0 to 1 each cycle. The
 * frequency and waveform can be changed from another thread.
 */
package unnamed;

/**
 * Sound source of the synth; a frequency of 0 is silence.
 */
public class Oscillator extends SynthStage {
	private volatile double frequency;
	private volatile Waveform waveform = Waveform.SINE;
	private double phase;

	public void setFrequency(double frequency) {
		this.frequency = frequency;
	}

	public double getFrequency() {
		return frequency;
	}

	public void setWaveform(Waveform waveform) {
		this.waveform = waveform;
	}

	@Override
	double next() {
		// The frequency is read once, so each sample uses a single value.
		double f = frequency;
		if (f <= 0) {
			// Resetting the phase makes the next tone start at the beginning of its waveform.
			phase = 0;
			return 0;
		}
		double v = waveform.value(phase);
		// At 441 Hz the phase grows by 441/22050 = 0.02 per sample, which gives 50 samples per
		// cycle. Subtracting floor keeps the phase in 0..1.
		phase += f / SAMPLE_RATE;
		phase -= Math.floor(phase);
		return v;
	}

	@Override
	double wet() {
		return 0;
	}
}
