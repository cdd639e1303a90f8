/*
 * Smooths three-axis readings with a trimmed mean over a rolling five-sample window. Each call
 * writes the sample into a ring buffer, then averages each axis after dropping its single highest
 * and single lowest value. filled becomes true once the ring wraps for the first time.
 */
package unnamed;

final class TrimmedMeanFilter {
	private int sampleIndex;
	boolean filled;
	private int windowSize;
	private float xSamples[];
	private float ySamples[];
	private float zSamples[];
    private SmartWatchService host;

	TrimmedMeanFilter(SmartWatchService host, int window_size) {
		this.host = host;
		sampleIndex = 0;
		filled = false;
		// The window is fixed at five, which gives a divisor of three in the trimmed mean.
		windowSize = 5;
		xSamples = new float[windowSize];
		ySamples = new float[windowSize];
		zSamples = new float[windowSize];
	}

    public final float[] filter(float[] value) {
        float x;
        float y;
        float z;
        // Max starts at -99999 and min at 99999, so readings beyond those are not picked as extremes
        // correctly.
        float xmax = -99999.0F;
        float xmin = 99999.0F;
        float ymax = -99999.0F;
        float ymin = 99999.0F;
        float zmax = -99999.0F;
        float zmin = 99999.0F;

        // value must hold at least three entries.
        xSamples[sampleIndex] = value[0];
        ySamples[sampleIndex] = value[1];
        zSamples[sampleIndex] = value[2];
        // For example, the fifth call writes slot 4, wraps the index back to 0 and sets filled.
        sampleIndex++;
        if (sampleIndex == windowSize) {
            filled = true;
            sampleIndex = 0;
        }
        // Find the largest and smallest in the sample window
        for (int i = 0; i < windowSize; i++) {
            if (xSamples[i] > xmax)
                xmax = xSamples[i];
            if (xSamples[i] < xmin)
                xmin = xSamples[i];
            if (ySamples[i] > ymax)
                ymax = ySamples[i];
            if (ySamples[i] < ymin)
                ymin = ySamples[i];
            if (zSamples[i] > zmax)
                zmax = zSamples[i];
            if (zSamples[i] < zmin)
                zmin = zSamples[i];
        }
        x = 0.0F;
        y = 0.0F;
        z = 0.0F;
        for (int i = 0; i < windowSize; i++) {
            x += xSamples[i];
            y += ySamples[i];
            z += zSamples[i];
        }
        // For example, x samples 1, 2, 3, 4, 9 sum to 19. Removing the max 9 and min 1 leaves 9,
        // and dividing by 3 gives 3. Before filled is set, the unwritten slots still hold 0 and
        // take part in the average.
        x = (x - xmax - xmin) / (windowSize - 2);
        y = (y - ymax - ymin) / (windowSize - 2);
        z = (z - zmax - zmin) / (windowSize - 2);
        return new float[] {x, y, z};
    }
}
