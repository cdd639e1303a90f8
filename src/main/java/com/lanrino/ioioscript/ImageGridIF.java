package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AppUtils;
import unnamed.DebugFlags;
import unnamed.ImageGridAdapter;

/**
 * Grid of image thumbnails (files or URLs) with optional labels. Touch and long touch call the
 * script with (item, index). Options: "label" shows labels, "fit"/"fill"/"shrink" scale the images.
 */
public class ImageGridIF extends GridView implements IBase, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	public static String logTag = "Nxt";

	//The adapter shows each image by calling DisplayImage on plugin.m_plugin.
	public Loader plugin = new Loader();

	private Context context;
	private IOIOScript script;
	public List items = new ArrayList();
	public List labels = new ArrayList();
	public boolean labelled;
	public int cellWidth, cellHeight;
	public int labelColor;
	public String style;
	private String elementId, touchScript, longTouchScript;

	//Constructor: width and height of the grid in pixels, columns, rows and label colour.
	public ImageGridIF( Context ctx, String list, float width, float height, int cols, int rows, int color, String options )
	{
		super( ctx );
		context = ctx;
		script = (IOIOScript)ctx;
		style = options.toLowerCase( Locale.ROOT );
		labelled = style.indexOf( "label" ) >= 0;
		labelColor = color;

		// At least one column and row, so the divisions below cannot be by zero.
		cols = Math.max( 1, cols );
		rows = Math.max( 1, rows );
		// A negative size means the full screen. Example: width 720 with 3 columns gives cellWidth
		// 240.
		if( width < 0 ) width = IOIOScript.screenWidth;
		if( height < 0 ) height = IOIOScript.screenHeight;
		cellWidth = (int)(width / cols);
		cellHeight = (int)(height / rows);
		setNumColumns( cols );

		setList( list );
		setAdapter( new ImageGridAdapter( this, ctx ) );
		setOnItemClickListener( this );
		setOnItemLongClickListener( this );
	}

	@Override
	public void SetId( String id )
	{
		elementId = id;
	}

	//Files are relative to the app folder; URLs stay as they are.
	public static String resolveUrl( ImageGridIF g, String path )
	{
		// Any path containing "://" is taken as a URL.
		return path.indexOf( "://" ) >= 0 ? path : AppUtils.resolvePath( path, IOIOScript.basePath );
	}

	//Replace the images (comma separated); the labels come from the file names.
	public final void setList( String list )
	{
		items.clear();
		labels.clear();
		// An empty list gives no items; "".split(",") would give one empty item.
		if( list.length() > 0 )
		{
			for( String item : list.split( "," ) )
			{
				items.add( item );
				// labels keeps the same length as items, one null per item.
				labels.add( null );
			}
		}
		// The adapter is still null when the constructor calls this.
		if( getAdapter() != null ) ((ImageGridAdapter)getAdapter()).notifyDataSetChanged();
	}

	public final void setOnTouch( String script )
	{
		touchScript = script;
	}

	public final void setOnLongTouch( String script )
	{
		longTouchScript = script;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		if( touchScript != null )
			script.callJsFunction( elementId, touchScript, "\\\"" + items.get( position ) + "\\\"," + position );
	}

	@Override
	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
	{
		// With no script, false leaves the long press unconsumed.
		if( longTouchScript == null ) return false;
		script.callJsFunction( elementId, longTouchScript, "\\\"" + items.get( position ) + "\\\"," + position );
		return true;
	}

	//Loads a thumbnail off the main thread and shows it if the cell still wants it.
	public final class Loader implements Runnable
	{
		/**
		 * The public plugin instance; DisplayImage makes a fresh Loader per image, so each load
		 * has its own path and view.
		 */
		public Class m_classToLoad = Loader.class;
		public Object m_plugin = this;

		private String path;
		private ImageView view;

		public void DisplayImage( String path, ImageView view )
		{
			Loader task = new Loader();
			task.path = path;
			task.view = view;
			// The tag records the path the view now wants. A view reused for another cell gets a
			// new tag, and the check in run() drops the stale bitmap. The old picture is cleared
			// while loading.
			view.setTag( path );
			view.setImageBitmap( null );
			// Each image loads on its own new thread.
			new Thread( task ).start();
		}

		@Override
		public void run()
		{
			try
			{
				final Bitmap bmp;
				if( path.indexOf( "://" ) >= 0 )
				{
					InputStream in = new URL( path ).openStream();
					bmp = BitmapFactory.decodeStream( in );
					in.close();
				}
				else bmp = AppUtils.loadScaledBitmap( context, path, cellWidth, cellHeight, IOIOScript.basePath );

				// Setting the bitmap must happen on the UI thread, hence post.
				view.post( new Runnable() {
					@Override
					public void run() {
						if( path.equals( view.getTag() ) ) view.setImageBitmap( bmp );
					}
				} );
			}
			catch( Exception e )
			{
				// On failure the cell stays empty; the error is logged only in debug mode.
				if( DebugFlags.enabled ) Log.d( logTag, "Failed to load " + path, e );
			}
		}
	}
}
