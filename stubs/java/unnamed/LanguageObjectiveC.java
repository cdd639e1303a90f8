// Stands in for TextWarrior's LanguageObjectiveC (code editor library): Objective-C keywords and comments.
package unnamed;

public class LanguageObjectiveC extends Language
{
	private static LanguageObjectiveC instance;

	private LanguageObjectiveC()
	{
		// Unlike the library, goto, register and volatile are not listed.
		super("auto break case char const continue default do double else enum extern float for if int long return short signed sizeof static struct switch typedef union unsigned void while id self super nil YES NO @interface @implementation @end @property @synthesize @protocol @selector @class", "//", true);
	}

	public static LanguageObjectiveC getInstance()
	{
		if (instance == null) instance = new LanguageObjectiveC();
		return instance;
	}
}
