// Stands in for TextWarrior's LanguageDefault (code editor library): the default language, JavaScript keywords and comments.
package unnamed;

public class LanguageDefault extends Language
{
	private static LanguageDefault instance;

	private LanguageDefault()
	{
		super("break case catch class const continue debugger default delete do else export extends false finally for function if import in instanceof let new null return super switch this throw true try typeof undefined var void while with yield", "//", true);
	}

	public static LanguageDefault getInstance()
	{
		if (instance == null) instance = new LanguageDefault();
		return instance;
	}
}
