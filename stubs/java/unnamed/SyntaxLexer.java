// Stands in for TextWarrior's SyntaxLexer (code editor library): finds the keywords, comments and literals
// (strings, numbers) of the current language, which FreeScrollingTextField colours.
package unnamed;

import java.util.ArrayList;

public class SyntaxLexer
{
	public static final int KEYWORD = 1, COMMENT = 2, LITERAL = 3;

	private static Language language = LanguageDefault.getInstance();

	public static void setLanguage(Language lang)
	{
		language = lang;
	}

	// Tokens as (start, end, type) triples.
	public static int[] tokenize(String text)
	{
		ArrayList<Integer> out = new ArrayList<Integer>();
		Language lang = language;
		int n = text.length();
		int k = 0;
		while (!(lang instanceof LanguagePlainText) && k < n)
		{
			char ch = text.charAt(k);
			int start = k;
			int type = 0;
			if (lang.lineComment != null && text.startsWith(lang.lineComment, k))
			{
				k = text.indexOf('\n', k);
				if (k < 0) k = n;
				type = COMMENT;
			}
			else if (lang.blockComments && text.startsWith("/*", k))
			{
				k = text.indexOf("*/", k + 2);
				k = k < 0 ? n : k + 2;
				type = COMMENT;
			}
			else if (ch == '"' || ch == '\'')
			{
				k++;
				while (k < n && text.charAt(k) != ch && text.charAt(k) != '\n')
					k += text.charAt(k) == '\\' ? 2 : 1;
				k = Math.min(k + 1, n);
				type = LITERAL;
			}
			else if (Character.isDigit(ch))
			{
				while (k < n && (Character.isLetterOrDigit(text.charAt(k)) || text.charAt(k) == '.')) k++;
				type = LITERAL;
			}
			else if (Character.isJavaIdentifierStart(ch) || ch == '@')
			{
				k++;
				while (k < n && (Character.isJavaIdentifierPart(text.charAt(k)) || text.charAt(k) == '?')) k++;
				if (lang.keywords.contains(text.substring(start, k))) type = KEYWORD;
			}
			else k++;
			if (type != 0)
			{
				out.add(start);
				out.add(k);
				out.add(type);
			}
		}
		int[] tokens = new int[out.size()];
		for (int t = 0; t < tokens.length; t++) tokens[t] = out.get(t);
		return tokens;
	}
}
