// Stands in for TextWarrior's LanguageRuby (code editor library): Ruby keywords and comments.
package unnamed;

public class LanguageRuby extends Language
{
	private static LanguageRuby instance;

	private LanguageRuby()
	{
		super("alias and begin break case class def defined? do else elsif end ensure false for if in module next nil not or redo rescue retry return self super then true undef unless until when while yield", "#", false);
	}

	public static LanguageRuby getInstance()
	{
		if (instance == null) instance = new LanguageRuby();
		return instance;
	}
}
