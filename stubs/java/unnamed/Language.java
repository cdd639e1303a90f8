// Stands in for TextWarrior's Language base class (code editor library): a language's keywords and comments.
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Language
{
	final Set<String> keywords;
	final String lineComment;
	final boolean blockComments;

	Language(String keywords, String lineComment, boolean blockComments)
	{
		this.keywords = new HashSet<String>(Arrays.asList(keywords.split(" ")));
		this.lineComment = lineComment;
		this.blockComments = blockComments;
	}
}
