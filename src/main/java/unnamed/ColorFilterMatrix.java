package unnamed;

import android.graphics.ColorMatrix;

/**
 * Colour matrices that shift saturation, brightness, contrast (-100..100, 0 = unchanged) and hue
 * (degrees) of what they filter.
 */
public final class ColorFilterMatrix {
	//Luminance weights used by the hue rotation.
	private static final float LR = 0.213f, LG = 0.715f, LB = 0.072f;

	private ColorFilterMatrix() {}

	public static ColorMatrix createMatrix(int saturation, int brightness, int contrast, int hue) {
		ColorMatrix cm = new ColorMatrix();
		cm.postConcat(hueMatrix(hue));
		ColorMatrix sat = new ColorMatrix();
		sat.setSaturation(Math.max(0f, 1f + clamp(saturation) / 100f));
		cm.postConcat(sat);
		float scale = 1f + clamp(contrast) / 100f;
		float offset = 128f * (1f - scale) + clamp(brightness) * 2.55f;
		cm.postConcat(new ColorMatrix(new float[] {
				scale, 0, 0, 0, offset,
				0, scale, 0, 0, offset,
				0, 0, scale, 0, offset,
				0, 0, 0, 1, 0 }));
		return cm;
	}

	private static float clamp(int v) {
		return Math.max(-100, Math.min(100, v));
	}

	private static ColorMatrix hueMatrix(int degrees) {
		double a = Math.toRadians(degrees);
		float c = (float) Math.cos(a), s = (float) Math.sin(a);
		return new ColorMatrix(new float[] {
				LR + c * (1 - LR) + s * -LR, LG + c * -LG + s * -LG, LB + c * -LB + s * (1 - LB), 0, 0,
				LR + c * -LR + s * 0.143f, LG + c * (1 - LG) + s * 0.140f, LB + c * -LB + s * -0.283f, 0, 0,
				LR + c * -LR + s * -(1 - LR), LG + c * -LG + s * LG, LB + c * (1 - LB) + s * LB, 0, 0,
				0, 0, 0, 1, 0 });
	}
}
