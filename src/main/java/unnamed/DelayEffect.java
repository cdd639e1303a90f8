package unnamed;

import android.content.Context;
import android.view.MotionEvent;

import dalvik.system.DexClassLoader;

/**
 * The synth's delay stage (see SynthClient), and static helpers for touch events, text escaping
 * and loading code from a jar.
 */
public class DelayEffect extends SynthStage {

	public DelayEffect() {}

	//**** Synth delay stage: a delay line with feedback; the echo is mixed in at half level ****

	private float[] line = new float[2 * SAMPLE_RATE];
	private int delaySamples = SAMPLE_RATE / 4, pos;
	private double feedback, lastWet;

	public void setTime(int ms) {
		delaySamples = Math.max(1, Math.min(line.length, ms * SAMPLE_RATE / 1000));
		pos %= delaySamples;
	}

	//Feedback in percent.
	public void setFeedback(double percent) {
		feedback = percent / 100.0;
	}

	@Override
	double next() {
		double x = input.next();
		if (!enabled) {
			lastWet = 0;
			return x;
		}
		double d = line[pos];
		line[pos] = (float) (x + d * feedback);
		pos = (pos + 1) % delaySamples;
		lastWet = d * 0.5;
		return x + lastWet;
	}

	@Override
	double wet() {
		return lastWet + (input != null ? input.wet() : 0);
	}

	//Start-up hook run when the activity class loads; the helpers here keep no state to prepare.
	public static void init() {}

	//**** Touch ****

	//X of the given pointer, or 0 when the event has no such pointer.
	public static float getX(MotionEvent event, int pointer) {
		return pointer < event.getPointerCount() ? event.getX(pointer) : 0f;
	}

	public static float getY(MotionEvent event, int pointer) {
		return pointer < event.getPointerCount() ? event.getY(pointer) : 0f;
	}

	public static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}

	//**** Text ****

	//Escape text for a double-quoted script or JSON string.
	public static String escapeText(String text) {
		return escapeText(text, true);
	}

	//forScript: backslash codes for a quoted script/JSON string; else HTML entities for markup.
	public static String escapeText(String text, boolean forScript) {
		if (text == null) return null;
		if (!forScript)
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) sb.append(encodeChar(text.charAt(i)));
		return sb.toString();
	}

	//One character as it is written inside a double-quoted script string.
	public static String encodeChar(String ch) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ch.length(); i++) sb.append(encodeChar(ch.charAt(i)));
		return sb.toString();
	}

	private static String encodeChar(char c) {
		switch (c) {
		case '\\': return "\\\\";
		case '"': return "\\\"";
		case '\n': return "\\n";
		case '\r': return "\\r";
		case '\t': return "\\t";
		default: return c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c);
		}
	}

	//JSON text made fit to pass inside a double-quoted script string (an event call).
	public static String formatJson(String json) {
		return json.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	//**** Code loading ****

	//A class loader for a jar or apk of dex code; its optimised dex goes to the app's "dex" folder.
	public static ClassLoader createDexLoader(Context ctx, Context app, String jarPath) {
		String dexDir = app.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
		return new DexClassLoader(jarPath, dexDir, null, ctx.getClassLoader());
	}
}
