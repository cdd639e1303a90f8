// Stands in for TextWarrior's LanguageJava (code editor library): Java keywords and comments.
package unnamed;

public class LanguageJava extends Language
{
	private static LanguageJava instance;

	private LanguageJava()
	{
		// Unlike the library, assert, goto, strictfp and transient are not listed.
		super("abstract boolean break byte case catch char class const continue default do double else enum extends final finally float for if implements import instanceof int interface long native new null package private protected public return short static super switch synchronized this throw throws true false try void volatile while", "//", true);
	}

	public static LanguageJava getInstance()
	{
		if (instance == null) instance = new LanguageJava();
		return instance;
	}
}
