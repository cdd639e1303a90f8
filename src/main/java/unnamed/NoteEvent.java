package unnamed;

/**
 * One note of a tune: a MIDI pitch (69 = A 440 Hz) and a length in beats (see SynthVoice.BEAT_MS).
 */
public class NoteEvent {
	int pitch;
	int length;

	public NoteEvent(int pitch, int length) {
		this.pitch = pitch;
		this.length = length;
	}

	double frequency() {
		// Equal temperament: pitch 81 gives 880 Hz and pitch 57 gives 220 Hz.
		return 440.0 * Math.pow(2, (pitch - 69) / 12.0);
	}
}
