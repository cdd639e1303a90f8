// Stands in for TextWarrior's LanguageCpp (code editor library): C++ keywords and comments.
package unnamed;

public class LanguageCpp extends Language
{
	private static LanguageCpp instance;

	private LanguageCpp()
	{
		// Unlike the library, mutable, register and the cast keywords are missing.
		super("auto bool break case catch char class const continue default delete do double else enum explicit extern false float for friend goto if inline int long namespace new nullptr operator private protected public return short signed sizeof static struct switch template this throw true try typedef typename union unsigned using virtual void volatile while", "//", true);
	}

	public static LanguageCpp getInstance()
	{
		if (instance == null) instance = new LanguageCpp();
		return instance;
	}
}
