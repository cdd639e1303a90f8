// Stands in for TextWarrior's dark colour scheme (code editor library).
package unnamed;

public class DarkColorScheme extends ColorScheme
{
	public DarkColorScheme()
	{
		foreground = 0xFFD4D4D4;
		background = 0xFF1E1E1E;
		selection = 0xFF264F78;
		lineHighlight = 0xFF2A2A2A;
		lineNumber = 0xFF858585;
		keyword = 0xFF569CD6;
		comment = 0xFF6A9955;
		literal = 0xFFCE9178;
	}
}
