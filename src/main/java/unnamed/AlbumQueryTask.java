/*
 * Runs MediaQuery.queryAlbums on whatever thread executes this task, then passes the owner's
 * events a call text built from albumsCallback and the album list after DelayEffect.escapeText.
 */
package unnamed;

import android.util.Log;

final class AlbumQueryTask implements Runnable {
	private String         volume;
	private String         selection;
	private String         sortOrder;
	private MediaQuery     owner;
	//
	AlbumQueryTask(MediaQuery owner, String selection, String sortOrder, String volume) {
		this.owner  =owner;
		this.selection =selection;
		this.sortOrder  =sortOrder;
		this.volume    =volume;
	}
	public final void run() {
		try {
			String albumList=owner.queryAlbums(selection,sortOrder,volume);
			// albumsCallback is read only after the query ends, so a value set in the meantime is
			// used; null skips delivery, and any exception is only logged.
			if (owner.albumsCallback!=null) owner.events.OnEvent(owner.albumsCallback+"("+DelayEffect.escapeText(albumList)+")");
		}
		catch(Exception e) {
			Log.e("Nxt","Error querying Albums: "+e);
		}
	}
}
