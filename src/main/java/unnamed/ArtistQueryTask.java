/*
 * Runs MediaQuery.queryArtists on whatever thread executes this task, then passes the owner's
 * events a call text built from artistsCallback and the artist list after DelayEffect.escapeText.
 */
package unnamed;

import android.util.Log;

final class ArtistQueryTask implements Runnable {
	private String         volume;
	private String         selection;
	private String         sortOrder;
	private MediaQuery     owner;
	//
	ArtistQueryTask(MediaQuery owner, String selection, String sortOrder, String volume) {
		this.owner  =owner;
		this.selection =selection;
		this.sortOrder  =sortOrder;
		this.volume    =volume;
	}
	public final void run() {
		try {
			String artistList=owner.queryArtists(selection,sortOrder,volume);
			// artistsCallback is read only after the query ends, so a value set in the meantime is
			// used; null skips delivery, and any exception is only logged.
			if (owner.artistsCallback!=null) owner.events.OnEvent(owner.artistsCallback+"("+DelayEffect.escapeText(artistList)+")");
		}
		catch(Exception e) {
			Log.e("Nxt","Error querying Artists: "+e);
		}
	}
}
