/*
 * Runs MediaQuery.querySongs on whatever thread executes this task, then passes the owner's events
 * a call text built from songsCallback and the song list after DelayEffect.escapeText.
 */
package unnamed;

import android.util.Log;

final class SongQueryTask implements Runnable {
	private String         volume;
	private String         selection;
	private String         sortOrder;
	private MediaQuery     owner;
	//
	SongQueryTask(MediaQuery owner, String selection, String sortOrder, String volume) {
		this.owner  =owner;
		this.selection =selection;
		this.sortOrder  =sortOrder;
		this.volume    =volume;
	}
	public final void run() {
		try {
			String songList=owner.querySongs(selection,sortOrder,volume);
			// songsCallback is read only after the query ends; null skips delivery, and any
			// failure, including a null volume, is only logged.
			if (owner.songsCallback!=null) owner.events.OnEvent(owner.songsCallback+"("+DelayEffect.escapeText(songList)+")");
		}
		catch(Exception e) {
			Log.e("Nxt","Error querying Media: "+e);
		}
	}
}
