// Stands in for TextWarrior's LanguageCSharp (code editor library): C# keywords and comments.
package unnamed;

public class LanguageCSharp extends Language
{
	private static LanguageCSharp instance;

	private LanguageCSharp()
	{
		// Unlike the library, params, sbyte, ushort and goto are not listed.
		super("abstract as base bool break byte case catch char class const continue decimal default delegate do double else enum event false finally float for foreach if int interface internal is lock long namespace new null object out override private protected public readonly ref return sealed short static string struct switch this throw true try typeof uint ulong using var virtual void while", "//", true);
	}

	public static LanguageCSharp getInstance()
	{
		if (instance == null) instance = new LanguageCSharp();
		return instance;
	}
}
