// Stands in for TextWarrior's ColorScheme (code editor library): the colours FreeScrollingTextField paints with.
package unnamed;

public abstract class ColorScheme
{
	public int foreground, background, selection, lineHighlight, lineNumber, keyword, comment, literal;
}
