package unnamed;

/**
 * ADSR amplifier: the envelope of EnvelopeGenerator applied to the gain.
 */
public class Amplifier extends EnvelopeGenerator {

	@Override
	double next() {
		double x = input.next();
		if (!enabled) return x;
		return x * envelope();
	}
}
