// Stands in for TextWarrior's LanguagePhp (code editor library): PHP keywords and comments.
package unnamed;

public class LanguagePhp extends Language
{
	private static LanguagePhp instance;

	private LanguagePhp()
	{
		// Unlike the library, instanceof, xor, include_once and require_once are missing.
		super("abstract and array as break case catch class clone const continue declare default do echo else elseif empty endif endfor endforeach endwhile extends final for foreach function global if implements include interface isset list namespace new or print private protected public require return static switch throw try unset use var while true false null", "//", true);
	}

	public static LanguagePhp getInstance()
	{
		if (instance == null) instance = new LanguagePhp();
		return instance;
	}
}
