// Stands in for TextWarrior's search result (code editor library): a find gives the match's start and end
// offsets (-1 when none); a replace-all gives the number of replacements and the new caret position.
package unnamed;

public final class SearchResult
{
	public int start = -1;
	public int end = -1;
	public int count = 0;
	public int position = 0;
}
