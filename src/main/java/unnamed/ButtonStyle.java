package unnamed;

/**
 * A theme's colour adjustment of controls (hue, saturation, brightness, contrast; 0 = unchanged)
 * or, for the button gradient, its colours and orientation.
 */
public final class ButtonStyle {
	public int hue, saturation, brightness, contrast;
	/**
	 * These gradient values apply until a theme sets its own.
	 */
	public String color1 = "#ff555555", color2 = "#ff222222", orientation = "top-bottom";
}
