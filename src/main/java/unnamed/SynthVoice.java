package unnamed;

/**
 * Monophonic note sequencer of the synth: steps through a tune (or one tone) in sample time,
 * setting the oscillator's frequency and gating the filter and amplifier envelopes. Its output is
 * that of its outlet (the end of the stage chain).
 */
public class SynthVoice extends SynthStage {
	static final int BEAT_MS = 250;  // NoteEvent length unit
	private static volatile double volume = 1.0;

	private Oscillator oscillator;
	private Amplifier amplifier;
	private EnvelopeGenerator envelope;
	private NoteEvent[] tune;
	private SynthStage outlet;

	private double[] freqs;
	private int[] lengths;
	private int index = -1, remaining;
	private volatile boolean playing;

	public SynthVoice(Oscillator oscillator, Amplifier amplifier, EnvelopeGenerator envelope, NoteEvent[] tune) {
		this.oscillator = oscillator;
		this.amplifier = amplifier;
		this.envelope = envelope;
		this.tune = tune;
		this.outlet = amplifier;
	}

	public static void setVolume(float vol) {
		volume = vol;
	}

	public void setOutlet(DelayEffect outlet) {
		this.outlet = outlet;
	}

	public void setTune(NoteEvent[] tune) {
		this.tune = tune;
	}

	// Plays the tune; returns when it has finished.
	public void play() throws InterruptedException {
		NoteEvent[] t = tune;
		double[] f = new double[t.length];
		int[] len = new int[t.length];
		for (int i = 0; i < t.length; i++) {
			f[i] = t[i].frequency();
			// Beats to milliseconds: a length of 2 is 500 ms.
			len[i] = t[i].length * BEAT_MS;
		}
		start(f, len);
	}

	// Plays one tone of hz for ms; returns when it has finished.
	public void playTone(float hz, int ms) throws InterruptedException {
		start(new double[] { hz }, new int[] { ms });
	}

	private void start(double[] f, int[] ms) throws InterruptedException {
		long total = 0;
		int[] len = new int[ms.length];
		for (int i = 0; i < ms.length; i++) {
			// Milliseconds to samples, at least one: 250 ms is 5512 samples.
			len[i] = Math.max(1, ms[i] * SAMPLE_RATE / 1000);
			total += ms[i];
		}
		synchronized (this) {
			freqs = f;
			lengths = len;
			// index -1 with remaining 0 makes the next sample call step(), which starts note 0.
			index = -1;
			remaining = 0;
			// Replacing the arrays under the lock keeps next() from stepping through a half-set
			// tune.
			playing = true;
			// Waits for the samples to be taken, with a limit for when no player runs.
			long end = System.currentTimeMillis() + total + amplifier.release * 1000L / SAMPLE_RATE + 2000;
			// With a 1000 ms tune and no player running, this gives up after about 3 s plus the
			// release time.
			while (playing && System.currentTimeMillis() < end)
				wait(50);
		}
	}

	// Moves to the next note, or ends the tune once the amplifier's release is over.
	private void step() {
		if (++index < freqs.length) {
			oscillator.setFrequency(freqs[index]);
			envelope.gate(true);
			amplifier.gate(true);
			remaining = lengths[index];
		} else if (index == freqs.length) {
			envelope.gate(false);
			amplifier.gate(false);
			// One extra step lasts for the amplifier's release. It lasts a single sample when the
			// amplifier is bypassed.
			remaining = amplifier.enabled ? amplifier.release : 1;
		} else {
			// The third step after the last note silences the oscillator and wakes the waiting
			// start().
			oscillator.setFrequency(0);
			playing = false;
			notifyAll();
		}
	}

	@Override
	double next() {
		synchronized (this) {
			// Counting down under the lock keeps start() from swapping the tune mid-step.
			if (playing && --remaining <= 0) step();
		}
		// volume is static, so it scales every voice at once.
		return outlet.next() * volume;
	}

	@Override
	double wet() {
		return outlet.wet() * volume;
	}
}
