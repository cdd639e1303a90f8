package unnamed;

/**
 * Look of "custom" buttons, toggles and switches (see DialogStyler.setButtonBackground and
 * setToggleBackground): body colour and gradient colour, corner radius, stroke colour and width,
 * shadow opacity, and the toggle's checked border (-1 = derived from the body colour).
 */
public final class CustomStyle {
	public int baseColor = 0xff4285f4, gradient = 0xff3367d6;
	public float cornerRadius = 4;
	public int strokeColor = 0xff3367d6, strokeWidth = 0;
	public float shadowOpacity = 0.5f;
	public int borderColor = -1;
}
