// Stands in for TextWarrior's LanguageC (code editor library): C keywords and comments.
package unnamed;

public class LanguageC extends Language
{
	private static LanguageC instance;

	private LanguageC()
	{
		super("auto break case char const continue default do double else enum extern float for goto if inline int long register return short signed sizeof static struct switch typedef union unsigned void volatile while", "//", true);
	}

	public static LanguageC getInstance()
	{
		if (instance == null) instance = new LanguageC();
		return instance;
	}
}
