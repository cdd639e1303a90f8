// Stands in for TextWarrior's editor listener (code editor library, package obfuscated away): what the code
// editor and its search tasks report to the editor's owner.
package unnamed;

public interface EditorListener
{
	void onFocusGained();

	void onFocusLost();

	// mode: SearchTask.FIND, FIND_BACKWARDS or REPLACE_ALL; result: a SearchResult.
	void onTaskComplete(int mode, Object result);

	void onEditEvent(String mode);
}
