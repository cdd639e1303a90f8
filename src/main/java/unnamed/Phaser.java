package unnamed;

/**
 * LFO-driven phaser: four all-pass stages whose break frequency the LFO sweeps around 1 kHz by
 * +-depth octaves, mixed with the dry signal. Rate is in Hz * 100, offset is the LFO's start
 * phase in percent.
 */
public class Phaser extends SynthStage {
	private double rate = 50, depth = 1;
	private Waveform waveform = Waveform.SINE;
	private double phase;
	private double[] xs = new double[4], ys = new double[4];

	public void setRate(float rate) {
		this.rate = rate;
	}

	public void setDepth(double depth) {
		this.depth = depth;
	}

	// Index into Waveform; other values give a sine.
	public void setWaveform(int index) {
		Waveform[] all = Waveform.values();
		waveform = index >= 0 && index < all.length ? all[index] : Waveform.SINE;
	}

	public void setOffset(double percent) {
		phase = (percent / 100.0) % 1.0;
	}

	@Override
	double next() {
		double x = input.next();
		if (!enabled) return x;
		// Octaves of sweep: an LFO value of 1 with depth 1 gives 2 kHz.
		double f = 1000 * Math.pow(2, depth * waveform.value(phase));
		// Clamped to 20 Hz..0.45 * SAMPLE_RATE (about 9.9 kHz), so the tan below stays short of
		// its pole.
		f = Math.max(20, Math.min(f, SAMPLE_RATE * 0.45));
		// Rate 50 is 0.5 Hz.
		phase += rate / 100.0 / SAMPLE_RATE;
		phase -= Math.floor(phase);
		double t = Math.tan(Math.PI * f / SAMPLE_RATE);
		// First-order all-pass coefficient from the bilinear transform.
		double a = (t - 1) / (t + 1);
		double y = x;
		for (int i = 0; i < 4; i++) {
			double out = a * y + xs[i] - a * ys[i];
			xs[i] = y;
			ys[i] = out;
			y = out;
		}
		// Half dry plus half phase-shifted signal makes the notches.
		return (x + y) * 0.5;
	}
}
