/*
 * Applies a finished search task to the editor. Find modes select the match or show a no-results
 * toast; replace-all marks the editor edited, moves the caret, refreshes highlighting and shows
 * the replacement count. Each handled mode then clears the editor's search task, and other modes
 * do nothing.
 */
package unnamed;

import android.widget.Toast;

import com.lanrino.ioioscript.CodeEditIF;

public final class SearchResultHandler implements Runnable {

	private CodeEditIF editor;
	private int mode;
	private Object data;

	public SearchResultHandler(CodeEditIF editor, int mode, Object data) {
		this.editor = editor;
		this.mode = mode;
		this.data = data;
	}

	public final void run() {
		if (mode == SearchTask.FIND || mode == SearchTask.FIND_BACKWARDS) {
			int start = ((SearchResult) data).start;
			int end = ((SearchResult) data).end;
			if (start != -1) {
				// setSelectionRange takes a start and a length, e.g. a match from 10 to 15 selects
				// 5 chars.
				editor.setSelectionRange(start, end - start);
			} else {
				Toast.makeText(CodeEditIF.contextOf(editor), "No results found", Toast.LENGTH_SHORT).show();
			}
			CodeEditIF.clearSearchTask(editor, null);
		} else if (mode == SearchTask.REPLACE_ALL) {
			int replaceCount = ((SearchResult) data).count;
			int nextPos = ((SearchResult) data).position;

			// With zero replacements the editor is left untouched but the count toast still shows.
			if (replaceCount > 0) {
				editor.setEdited(true);
				editor.deselect();
				editor.moveCaret(nextPos);
				editor.respan();
				editor.invalidate();
			}
			Toast.makeText(CodeEditIF.contextOf(editor), "Replacements: " + replaceCount, Toast.LENGTH_SHORT).show();
			CodeEditIF.clearSearchTask(editor, null);
		}
	}

}
