package unnamed;

import android.util.Log;

/**
 * Runs queryAlbums off the caller's thread and passes the escaped result to the albums callback.
 */
final class AlbumQueryTask implements Runnable {
	private String         volume;
	private String         selection;
	private String         sortOrder;
	private MediaQuery     owner;
	//
	AlbumQueryTask(MediaQuery _Owner, String _Selection, String _SortField, String _Volume) {
		owner  =_Owner;
		selection =_Selection;
		sortOrder  =_SortField;
		volume    =_Volume;
	}
	public final void run() {
		try {
			String albumList=owner.queryAlbums(selection,sortOrder,volume);
			if (owner.albumsCallback!=null) owner.events.OnEvent(owner.albumsCallback+"("+DelayEffect.escapeText(albumList)+")");
		}
		catch(Exception e) {
			// Any failure, including a null volume, is only logged; no callback fires.
			Log.e("Nxt","Error querying Albums: "+e);
		}
	}
}
