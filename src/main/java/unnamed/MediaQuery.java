/*
 * Reads audio entries from the platform MediaStore on the internal or external volume and turns
 * songs, artists or albums into bracketed lists of object-literal text. Each start method creates
 * a new thread running a task that calls the matching query method. The task then reads this
 * object's callback field and events, which are package-visible for that reason and are consulted
 * when the query ends, not when it starts. Concurrent queries are not ordered, so their callbacks
 * can arrive in any order from background threads. loadAlbumArt instead runs on the caller's
 * thread and decodes song or album art into an image view.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.ImageViewIF;

import java.io.IOException;
import java.util.Random;

/*
 * MediaQuery
 *              
 * Asynchronous methods allow the user to query the Media Storage
 * to obtain information about audio files
 * 
 */

public final class MediaQuery implements IBase {
	private String TAG="Nxt";
	private Random random=new Random();
	/**
	 * Used by the three query methods; loadAlbumArt gets its own resolver from context instead.
	 */
	private ContentResolver contentResolver;
	private Context context;
	/**
	 * Function names used to deliver results; null means a finished query's result is dropped. The
	 * task classes read these from their own threads.
	 */
	String songsCallback;
	String artistsCallback;
	String albumsCallback;
	private String clientId;
	/**
	 * Receives call texts from the query tasks, so OnEvent is invoked from a background thread,
	 * not from the thread that started the query.
	 */
	IEvent events;
	//
	public MediaQuery(Context context,IEvent events) {
		if (DebugFlags.enabled) Log.d("Nxt","Creating MediaStore object");
		this.context=context;
		this.events=events;
		contentResolver=context.getContentResolver();
	}
	//
	public final void SetId(String id) {
		this.clientId=id;
	}
	//
	public final void setSongsCallback(String function) {
		songsCallback=function;
	}
	public final void startSongQuery(String selection,String sortField,String volume) {
		// Runs the task in background then fires the songs callback when finished
		new Thread(new SongQueryTask(this,selection,sortField,volume)).start();
	}
	//
	public final boolean loadAlbumArt(ImageViewIF imageView,int songId,int albumId,String volume) throws IOException {
		// Returns true only when a descriptor opened and imageView was non-null. albumId takes
		// priority, songId is used only when albumId is negative, and when both are negative the
		// result is false.
		boolean isLoaded=false;
		if (albumId<0 && songId<0) {
			// Neither a song id nor an album id was supplied
		} else {
			// Check album art
			String mediaSet="internal";
			// Any volume containing "extern", such as "External", selects the external set; any
			// other value, including an empty one, stays internal, and a null volume throws. The
			// query methods follow the same rule.
			volume=volume.toLowerCase();
			if (volume.indexOf("extern")>=0) mediaSet="external";
			//
			if (albumId<0) {
				// Try to load ThumbNail of this song
				String path="content://media/"+mediaSet+"/audio/media/"+songId+"/albumart";
		        Uri thisUri=Uri.parse(path);
	        	// Throws FileNotFoundException when no art exists rather than returning null.
	        	ParcelFileDescriptor parcelFd = context.getContentResolver().
	                openFileDescriptor(thisUri, "r");
				if (parcelFd!=null) {
		        	// decodeFileDescriptor returns null when the data cannot be decoded; that null
		        	// is still passed to replaceBitmap, and isLoaded still becomes true.
		        	Bitmap bitMap=BitmapFactory.decodeFileDescriptor(parcelFd.getFileDescriptor());
		        	parcelFd.close();
		        	if (imageView!=null) {
		        		imageView.replaceBitmap(bitMap);
		        		isLoaded=true;
		        	}
				}
			} else {
				// Try to load ThumbNail of this album
				Uri sArtworkUri = Uri
		        .parse("content://media/"+mediaSet+"/audio/albumart");
			
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
	        	ParcelFileDescriptor parcelFd = context.getContentResolver().
	                openFileDescriptor(albumArtUri, "r");
				if (parcelFd!=null) {
		        	Bitmap bitMap=BitmapFactory.decodeFileDescriptor(parcelFd.getFileDescriptor());
		        	parcelFd.close();
		        	if (imageView!=null) {
		        		imageView.replaceBitmap(bitMap);
		        		isLoaded=true;
		        	}
				}
			}
		}
		return isLoaded;
	}
	//
	public final String querySongs(String selection,String sortField,String volume) {
		// A null projection returns every column, selection is used as a raw WHERE clause with no
		// arguments, and sortField becomes the ORDER BY. A null cursor or zero rows yields "[]".
		String songList="";
		//
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		volume=volume.toLowerCase();
		if (volume.indexOf("extern")>=0) uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		//
		if (DebugFlags.enabled) Log.i(TAG, "Querying media...");
		if (DebugFlags.enabled) Log.i(TAG, "URI: " + uri.toString());
		//			
		Cursor cursor = contentResolver.query(uri, null, selection, null, sortField);
		if (DebugFlags.enabled) Log.i(TAG, "Query finished. "
							+ (cursor == null ? "Returned NULL." : "Returned a cursor."));
		if (cursor == null)
		{
			// Query failed, handle error.
			if (DebugFlags.enabled) Log.d(TAG, "Failed to retrieve music: cursor is null :-(");
			return "[]";
		}
		// moveToFirst fails when there are no rows, and the cursor must still be closed before
		// returning.
		if (!cursor.moveToFirst()) {
			// Nothing to query. There is no music on the device.
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cursor.close();
			return "[]";
		}
		//	
		if (DebugFlags.enabled) Log.i(TAG, "Listing...");
		//
		int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
		// Album
		int albumIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
		int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
		// Artist
		int artistIdColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
		int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
		// Duration
		int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION); 
		// File size
		int sizeColumn = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE); 
		//
		do {
			// A comma goes before every entry but the first, so two rows give {..},{..}, and the
			// brackets are added on return.
			if (songList.length()>0) songList+=",";
			songList+="{id:"+cursor.getString(idColumn)+
					  ",title:\""+DelayEffect.escapeText(cursor.getString(titleColumn))+
					  "\",albumId:\""+DelayEffect.escapeText(cursor.getString(albumIdColumn))+
					  "\",album:\""+DelayEffect.escapeText(cursor.getString(albumColumn))+
					  "\",artistId:\""+DelayEffect.escapeText(cursor.getString(artistIdColumn))+
					  "\",artist:\""+DelayEffect.escapeText(cursor.getString(artistColumn))+
					  "\",duration:\""+DelayEffect.escapeText(cursor.getString(durationColumn))+
					  "\",size:\""+DelayEffect.escapeText(cursor.getString(sizeColumn))+
					  "\",uri:\""+Uri.withAppendedPath(uri,cursor.getString(idColumn))+
					  "\"}";
		}
		while (cursor.moveToNext());
		cursor.close();
		//
		if (DebugFlags.enabled) Log.i(TAG, "Done querying media.");
		//
		return "["+songList+"]";
	}
	//
	public final void setArtistsCallback(String function) {
		artistsCallback=function;
	}
	//
	public final void setAlbumsCallback(String function) {
		albumsCallback=function;
	}
	// 
	public final void startArtistQuery(String selection,String sortField,String volume) {
		// Runs the task in background then fires the artists callback when finished
		new Thread(new ArtistQueryTask(this,selection,sortField,volume)).start();
	}
	//
	public final String queryArtists(String selection,String sortField,String volume) {
		// Uses the same cursor handling as querySongs, against the Artists table. id, numAlbums
		// and numTracks are written unquoted, so they read as numbers, while artist is a quoted
		// string.
		String artistList="";
		//
		Uri uri = MediaStore.Audio.Artists.INTERNAL_CONTENT_URI;
		volume=volume.toLowerCase();
		if (volume.indexOf("extern")>=0) uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		//
		if (DebugFlags.enabled) Log.i(TAG, "Querying artists: " + uri.toString());
		//			
		Cursor cursor = contentResolver.query(uri, null, selection, null, sortField);
		//
		if (cursor == null)
		{
			// Query failed, handle error.
			if (DebugFlags.enabled) Log.d(TAG, "Failed to retrieve artists: cursor is null :-(");
			return "[]";
		}
		if (!cursor.moveToFirst()) {
			// Nothing to query. There is no music on the device.
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cursor.close();
			return "[]";
		}
		//
		int idColumn = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
		int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
		int numAlbumsColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
		int numTracksColumn = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
		//
		if (DebugFlags.enabled) Log.i(TAG, "Listing artists...");
		//
		do {
			// The comma-before-all-but-first rule joins the entries, and the brackets are added
			// only on return.
			if (artistList.length()>0) artistList+=",";
			artistList+="{id:"+cursor.getString(idColumn)+
						",artist:\""+DelayEffect.escapeText(cursor.getString(artistColumn))+
						"\",numAlbums:"+DelayEffect.escapeText(cursor.getString(numAlbumsColumn))+
						",numTracks:"+DelayEffect.escapeText(cursor.getString(numTracksColumn))+
						"}";
		}
		while (cursor.moveToNext());
		cursor.close();
		//
		if (DebugFlags.enabled) Log.i(TAG, "Done querying artists.");
		//
		return "["+artistList+"]";
	}
	//
	public final void startAlbumQuery(String selection,String sortField,String volume) {
		// Runs the task in background then fires the albums callback when finished
		new Thread(new AlbumQueryTask(this,selection,sortField,volume)).start();
	}
	//
	public final String queryAlbums(String selection,String sortField,String volume) {
		// Uses the same cursor handling as querySongs, against the Albums table. id and numSongs
		// are written unquoted, while firstYear, lastYear and the albumArt value are quoted
		// strings.
		String albumList="";
		//
		Uri uri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
		volume=volume.toLowerCase();
		if (volume.indexOf("extern")>=0) uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		//
		if (DebugFlags.enabled) Log.i(TAG, "Querying albums: " + uri.toString());
		//			
		Cursor cursor = contentResolver.query(uri, null, selection, null, sortField);
		//
		if (cursor == null)
		{
			// Query failed, handle error.
			if (DebugFlags.enabled) Log.d(TAG, "Failed to retrieve albums: cursor is null :-(");
			return "[]";
		}
		if (!cursor.moveToFirst()) {
			// Nothing to query. There is no music on the device.
			Log.e(TAG, "Failed to move cursor to first row (no query results).");
			cursor.close();
			return "[]";
		}
		//
		int idColumn = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
		int albumColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
		int artistColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST);
		int numSongsColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);
		int minYearColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR);
		int maxYearColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.LAST_YEAR);
		int albumArtColumn = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
		//
		if (DebugFlags.enabled) Log.i(TAG, "Listing albums...");
		//
		do {
			if (albumList.length()>0) albumList+=",";
			albumList+="{id:"+cursor.getString(idColumn)+
						",album:\""+DelayEffect.escapeText(cursor.getString(albumColumn))+
						"\",artist:\""+DelayEffect.escapeText(cursor.getString(artistColumn))+
						"\",numSongs:"+DelayEffect.escapeText(cursor.getString(numSongsColumn))+
						",firstYear:\""+DelayEffect.escapeText(cursor.getString(minYearColumn))+
						"\",lastYear:\""+DelayEffect.escapeText(cursor.getString(maxYearColumn))+
						"\",albumArt:\""+DelayEffect.escapeText(cursor.getString(albumArtColumn))+"\"}";
		}
		while (cursor.moveToNext());
		// The cursor is closed only after the last row is read, and before the bracketed text is
		// returned.
		cursor.close();
		//
		if (DebugFlags.enabled) Log.i(TAG, "Done querying albums.");
		//
		return "["+albumList+"]";
	}
}
