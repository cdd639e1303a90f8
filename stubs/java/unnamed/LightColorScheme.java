// Stands in for TextWarrior's light colour scheme (code editor library).
package unnamed;

public class LightColorScheme extends ColorScheme
{
	public LightColorScheme()
	{
		foreground = 0xFF000000;
		background = 0xFFFFFFFF;
		selection = 0xFFB4D5FE;
		lineHighlight = 0xFFEEF4FF;
		lineNumber = 0xFF999999;
		keyword = 0xFF0000B0;
		comment = 0xFF3F7F5F;
		literal = 0xFFA31515;
	}
}
