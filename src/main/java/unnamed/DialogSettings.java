package unnamed;

/**
 * The look of dialogs and controls for one theme ("Dark", "Light" or "Holo"). Colours are longs:
 * -1 means unset (the platform look), any other value is an ARGB colour as an unsigned int.
 */
public final class DialogSettings {

	public String theme;
	// Extra options appended to the options of check boxes, buttons and toggle buttons.
	public String options, buttonOptions;

	public long backgroundColor = -1, textColor = -1, titleColor = -1, dividerColor = -1, messageColor = -1;
	public long buttonBackgroundColor = -1, buttonTextColor = -1, highlightColor = -1;

	// Background image (resolved against the script folder) and its mode ("repeat").
	public String backgroundImage, backgroundStyle = "";

	public float cornerRadius = 4;
	public float titleHeight = 42;
	public String titleHeightUnits = "dip";
	public float titleFontSize = 20;
	public String titleFontSizeUnits = "sp";
	public float dividerHeight = 1;
	public String dividerHeightUnits = "dip";
	public float paddingHorizontal = 16, paddingVertical = 8;
	public float[] buttonPadding;
	public String buttonPaddingUnits = "dip";

	public boolean dimBehind = true;
	public boolean lightDisabledAlpha;
	public boolean tintEnabled;
	public boolean useNativeSwitch, flatSeekBar, flatThumb, holoTheme, holoControls;

	// Colour adjustment of controls and dialog titles, and the default button gradient.
	public ButtonStyle buttonStyle, buttonGradient;
	// Custom button, toggle and switch drawables.
	public CustomStyle customStyle;
	public DialogPosition position;

	public DialogSettings(String theme) {
		this.theme = theme;
		if ("Light".equals(theme)) {
			backgroundColor = 0xFFFFFFFFL;
			textColor = titleColor = messageColor = buttonTextColor = 0xFF000000L;
			dividerColor = 0xFFCCCCCCL;
			lightDisabledAlpha = true;
		} else if ("Holo".equals(theme)) {
			holoTheme = holoControls = true;
			useNativeSwitch = flatSeekBar = true;
		}
	}
}
