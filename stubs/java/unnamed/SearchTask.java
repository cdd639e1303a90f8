// Stands in for TextWarrior's search task (code editor library): find next/previous and replace-all on a
// FreeScrollingTextField's document, reported to the listeners' onTaskComplete(mode, SearchResult). The
// work runs on the main thread, as the document belongs to a view.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.myopicmobile.textwarrior.common.DocumentProvider;

import java.util.ArrayList;

public final class SearchTask implements Runnable
{
	public static final int FIND = 4, FIND_BACKWARDS = 8, REPLACE_ALL = 16;

	private final int mode;
	private final DocumentProvider doc;
	private final String searchText;
	private final String replacement;
	private final int startPos;
	private final boolean caseSensitive;
	private final boolean selectionOnly;
	private final ArrayList<EditorListener> listeners = new ArrayList<EditorListener>();
	TaskProgressDialog dialog;

	private SearchTask(int mode, DocumentProvider doc, String searchText, String replacement, int startPos,
			boolean caseSensitive, boolean selectionOnly)
	{
		this.mode = mode;
		this.doc = doc;
		this.searchText = searchText;
		this.replacement = replacement;
		this.startPos = startPos;
		this.caseSensitive = caseSensitive;
		this.selectionOnly = selectionOnly;
	}

	public static SearchTask createFind(DocumentProvider doc, String text, int startPos, boolean forward,
			boolean caseSensitive, boolean selectionOnly)
	{
		return new SearchTask(forward ? FIND : FIND_BACKWARDS, doc, text, null, startPos, caseSensitive, selectionOnly);
	}

	public static SearchTask createReplaceAll(DocumentProvider doc, String text, String replacement, int startPos,
			boolean caseSensitive, boolean selectionOnly)
	{
		return new SearchTask(REPLACE_ALL, doc, text, replacement, startPos, caseSensitive, selectionOnly);
	}

	public void addListener(EditorListener listener)
	{
		listeners.add(listener);
	}

	public void start()
	{
		new Handler(Looper.getMainLooper()).post(this);
	}

	private boolean matchesAt(String text, int pos)
	{
		return text.regionMatches(!caseSensitive, pos, searchText, 0, searchText.length());
	}

	@Override
	public void run()
	{
		String text = doc.getText();
		// The range searched: the selection, or the whole text.
		int from = selectionOnly ? doc.getSelectionStart() : 0;
		int to = selectionOnly ? doc.getSelectionEnd() : text.length();
		SearchResult result = new SearchResult();
		if (mode == FIND)
		{
			for (int pos = Math.max(startPos, from); pos + searchText.length() <= to; pos++)
				if (matchesAt(text, pos))
				{
					result.start = pos;
					break;
				}
		}
		else if (mode == FIND_BACKWARDS)
		{
			for (int pos = Math.min(startPos, to - searchText.length()); pos >= from; pos--)
				if (matchesAt(text, pos))
				{
					result.start = pos;
					break;
				}
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			int caret = startPos;
			int pos = from;
			while (pos < to)
			{
				if (pos + searchText.length() <= to && matchesAt(text, pos))
				{
					sb.append(replacement);
					// A replacement before the caret moves it by the change in length.
					if (pos + searchText.length() <= startPos) caret += replacement.length() - searchText.length();
					pos += searchText.length();
					result.count++;
				}
				else sb.append(text.charAt(pos++));
			}
			if (result.count > 0) doc.replace(from, to - from, sb.toString());
			result.position = Math.max(0, caret);
		}
		if (result.start >= 0) result.end = result.start + searchText.length();
		if (dialog != null) dialog.dismiss();
		for (EditorListener listener : listeners)
			listener.onTaskComplete(mode, result);
	}
}
