// Stands in for TextWarrior's LanguagePlainText (code editor library): plain text, nothing coloured.
package unnamed;

public class LanguagePlainText extends Language
{
	private static LanguagePlainText instance;

	private LanguagePlainText()
	{
		super("", null, false);
	}

	public static LanguagePlainText getInstance()
	{
		if (instance == null) instance = new LanguagePlainText();
		return instance;
	}
}
