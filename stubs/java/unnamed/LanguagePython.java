// Stands in for TextWarrior's LanguagePython (code editor library): Python keywords and comments.
package unnamed;

public class LanguagePython extends Language
{
	private static LanguagePython instance;

	private LanguagePython()
	{
		super("and as assert break class continue def del elif else except False finally for from global if import in is lambda None nonlocal not or pass raise return True try while with yield", "#", false);
	}

	public static LanguagePython getInstance()
	{
		if (instance == null) instance = new LanguagePython();
		return instance;
	}
}
