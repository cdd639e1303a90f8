/*
 * Shows a scrollable list whose rows are parsed from a delimited string of title:body:icon entries
 * into ListItem objects held in items, which ListItemAdapter draws using the public style fields.
 * The row and styling methods change items or a style field and then call notifyDataSetChanged so
 * the adapter redraws. The highlighted row is the adapter's selectedPosition, reset to -1 whenever
 * row positions may have moved. A row tap either fires the activity's menu event or runs the touch
 * script, and a long tap runs the long touch script, each with quoted title, body and index
 * arguments.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrino.androidscriptfree.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.AppUtils;
import unnamed.HtmlImageGetter;
import unnamed.HtmlTagHandler;
import unnamed.ListItem;
import unnamed.ListItemAdapter;

/**
 * List of "title:body:icon" rows. Touch and long touch call the script with (title, body, index);
 * in menu mode a touch fires the activity's menu event. The public fields style the rows
 * (ListItemAdapter reads them).
 */
public class ListIF extends ListView implements IBase, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	//Row styles read by ListItemAdapter.
	public int layoutId = R.layout.list_item;
	public Context context;
	public IOIOScript script;
	/**
	 * Set in the constructor from keywords in the options string; menuMode can later be switched
	 * either way by enableClickCallback.
	 */
	public boolean menuMode, horizontal, centered, normalFont, useHtml;
	public Typeface typeface, altTypeface;
	public int bodyColor, titleColor, selectedTitleColor, selectedBodyColor;
	public int buttonStyle;
	public float titleSize = -1, iconSize = -1, bodySize = -1;		//title text, icon and body text sizes
	public String titleUnit = "", iconUnit = "", bodyUnit = "";
	public float[] iconPadding, outerPadding, titlePadding, bodyPadding;	//icon, text block, title and body margins
	public String iconPaddingUnit, outerPaddingUnit, titlePaddingUnit, bodyPaddingUnit;
	public float iconWidth = -1, titleWidth = -1, bodyWidth = -1;	//icon, title and body widths
	public String widthUnit = "";									//unit of those widths
	public float titleShadowRadius, titleShadowDx, titleShadowDy;
	public int titleShadowColor;
	public float bodyShadowRadius, bodyShadowDx, bodyShadowDy;
	public int bodyShadowColor;
	public TextUtils.TruncateAt titleEllipsize, bodyEllipsize;
	public HtmlImageGetter titleImageGetter, bodyImageGetter;	//title and body image getters
	public Html.TagHandler tagHandler = new HtmlTagHandler();

	/**
	 * Row data handed to the adapter at construction; the methods below change this list in place
	 * and then notify the adapter, and the field is never reassigned.
	 */
	private ArrayList<ListItem> items = new ArrayList<ListItem>();
	private ListItemAdapter adapter;
	private String elementId, touchScript, longTouchScript;

	//Constructor.
	public ListIF( Context ctx, String list, String options, String delim )
	{
		super( ctx );
		context = ctx;
		script = (IOIOScript)ctx;

		// Sizing is applied with the options in their given case, before they are lowercased for
		// the keyword checks below.
		IOIOScript.setLayoutSizeSimple( this, options );
		// Keywords are plain substring matches, so for example "Menu,Html" sets menuMode and
		// useHtml, and "Horizontal" matches "horiz".
		options = options.toLowerCase( Locale.ROOT );
		if( options.indexOf( "menu" ) >= 0 ) menuMode = true;
		if( options.indexOf( "horiz" ) >= 0 ) horizontal = true;
		if( options.indexOf( "center" ) >= 0 ) centered = true;
		if( options.indexOf( "normal" ) >= 0 ) normalFont = true;
		if( options.indexOf( "html" ) >= 0 ) useHtml = true;

		// A theme text colour of -1 or lower counts as unset and falls back to white; the
		// selected-row colours start equal to the normal ones.
		titleColor = ChromeClient.defaultTheme.textColor > -1 ? (int)ChromeClient.defaultTheme.textColor : Color.WHITE;
		bodyColor = Color.LTGRAY;
		selectedTitleColor = titleColor;
		selectedBodyColor = bodyColor;

		// The adapter must exist before setList runs, because setList resets its selection and
		// notifies it.
		adapter = new ListItemAdapter( this, ctx, layoutId, items );
		setAdapter( adapter );
		setOnItemClickListener( this );
		setOnItemLongClickListener( this );
		setList( list, delim );
	}

	@Override
	public void SetId( String id )
	{
		elementId = id;
	}

	//Replace all rows; the delimiter is "," when none is given.
	public final void setList( String list, String delim )
	{
		// A null or empty delimiter falls back to a comma.
		if( delim == null || delim.length() == 0 ) delim = ",";
		items.clear();
		if( list != null && list.length() > 0 )
		{
			// Pattern.quote makes the delimiter literal, so a delimiter such as "|" splits on that
			// character instead of acting as a regex.
			for( String row : list.split( Pattern.quote( delim ) ) )
			{
				// Each row splits on colons: "A:b:ic.png,B" gives (A, b, ic.png) and (B, null,
				// null); parts after the third are ignored.
				String[] p = row.split( ":" );
				items.add( newItem( p[0], p.length > 1 ? p[1] : null, p.length > 2 ? p[2] : null ) );
			}
		}
		// Positions from the old list no longer apply, so the highlight is cleared.
		adapter.selectedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	//Get the titles, joined by the delimiter.
	public final String getList( String delim )
	{
		if( delim == null || delim.length() == 0 ) delim = ",";
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < items.size(); i++ )
		{
			// The delimiter goes only between titles, so titles A and B with "|" give "A|B", and
			// an empty list gives an empty string.
			if( i > 0 ) sb.append( delim );
			sb.append( items.get( i ).getTitle() );
		}
		return sb.toString();
	}

	public final void addItem( String title, String body, String icon )
	{
		// Appending leaves earlier positions unchanged, so the current highlight is kept.
		items.add( newItem( title, body, icon ) );
		adapter.notifyDataSetChanged();
	}

	public final void removeItem( String title )
	{
		// Only the first row with an exactly equal title is removed; an unknown title does
		// nothing.
		int i = indexOfTitle( title );
		if( i >= 0 ) removeItemByIndex( i );
	}

	public final void removeItemByIndex( int index )
	{
		// An index outside 0 to size-1 is ignored instead of throwing.
		if( index < 0 || index >= items.size() ) return;
		items.remove( index );
		// Later rows shift down by one, so the highlight is cleared instead of pointing at the
		// wrong row.
		adapter.selectedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	public final void removeAll()
	{
		// An empty list string makes setList clear the rows and the highlight without adding any.
		setList( "", "," );
	}

	//Highlight a row and scroll to it.
	public final void selectItem( String title )
	{
		// indexOfTitle gives -1 for an unknown title, which clears the highlight.
		adapter.selectedPosition = indexOfTitle( title );
		adapter.notifyDataSetChanged();
		// Scrolling happens only when a matching row was found.
		if( adapter.selectedPosition >= 0 ) setSelection( adapter.selectedPosition );
	}

	//Route row touches to the menu handler instead of the touch script.
	public final void enableClickCallback( boolean enable )
	{
		// Overrides the "menu" keyword from the constructor options in either direction.
		menuMode = enable;
	}

	public final void setOnTouch( String script )
	{
		touchScript = script;
	}

	public final void setOnLongTouch( String script )
	{
		longTouchScript = script;
	}

	//Title colour, body colour, and the colours of the selected row.
	public final void setTextColor( int color )
	{
		titleColor = color;
		adapter.notifyDataSetChanged();
	}
	public final void setTextColor2( int color )
	{
		bodyColor = color;
		adapter.notifyDataSetChanged();
	}
	public final void setHiTextColor( int color )
	{
		selectedTitleColor = color;
		adapter.notifyDataSetChanged();
	}
	public final void setHiTextColor2( int color )
	{
		selectedBodyColor = color;
		adapter.notifyDataSetChanged();
	}

	//Title, body and icon sizes.
	public final void setTextSize( float size, String unit )
	{
		titleSize = size;
		titleUnit = unit;
		adapter.notifyDataSetChanged();
	}
	public final void setTextSize2( float size, String unit )
	{
		bodySize = size;
		bodyUnit = unit;
		adapter.notifyDataSetChanged();
	}
	public final void setIconSize( float size, String unit )
	{
		iconSize = size;
		iconUnit = unit;
		adapter.notifyDataSetChanged();
	}

	//Margins of the title, body and icon.
	public final void setTextMargins( float left, float top, float right, float bottom, String unit )
	{
		titlePadding = new float[] { left, top, right, bottom };
		titlePaddingUnit = unit;
		adapter.notifyDataSetChanged();
	}
	public final void setTextMargins2( float left, float top, float right, float bottom, String unit )
	{
		bodyPadding = new float[] { left, top, right, bottom };
		bodyPaddingUnit = unit;
		adapter.notifyDataSetChanged();
	}
	public final void setIconMargins( float left, float top, float right, float bottom, String unit )
	{
		iconPadding = new float[] { left, top, right, bottom };
		iconPaddingUnit = unit;
		adapter.notifyDataSetChanged();
	}

	//Shadow of the title and body texts.
	public final void setTextShadow( float radius, float dx, float dy, int color )
	{
		titleShadowRadius = radius;
		titleShadowDx = dx;
		titleShadowDy = dy;
		titleShadowColor = color;
		adapter.notifyDataSetChanged();
	}
	public final void setTextShadow2( float radius, float dx, float dy, int color )
	{
		bodyShadowRadius = radius;
		bodyShadowDx = dx;
		bodyShadowDy = dy;
		bodyShadowColor = color;
		adapter.notifyDataSetChanged();
	}

	//Widths of the icon, title and body columns (-1 = wrap).
	public final void setColumnWidths( float icon, float title, float body, String unit )
	{
		iconWidth = icon;
		titleWidth = title;
		bodyWidth = body;
		widthUnit = unit;
		adapter.notifyDataSetChanged();
	}

	public final void setEllipsize( String mode )
	{
		titleEllipsize = toTruncateAt( mode );
		adapter.notifyDataSetChanged();
	}
	public final void setEllipsize2( String mode )
	{
		bodyEllipsize = toTruncateAt( mode );
		adapter.notifyDataSetChanged();
	}

	public final void setFontFile( String file )
	{
		typeface = AppUtils.loadTypeface( context, file, IOIOScript.basePath );
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		ListItem item = items.get( position );
		// The tapped row becomes the highlighted one before either callback runs.
		adapter.selectedPosition = position;
		adapter.notifyDataSetChanged();
		// Menu mode takes precedence: the touch script is not called while it is on.
		if( menuMode )
			script.fireMenuEvent( item.getTitle() );
		else if( touchScript != null )
			script.callJsFunction( elementId, touchScript, itemParams( item, position ) );
	}

	@Override
	public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
	{
		// Without a long touch script the press is left unconsumed by returning false.
		if( longTouchScript == null ) return false;
		script.callJsFunction( elementId, longTouchScript, itemParams( items.get( position ), position ) );
		return true;
	}

	private String itemParams( ListItem item, int position )
	{
		// A missing body is passed as an empty string.
		String body = item.getSubtitle() != null ? item.getSubtitle() : "";
		// Builds backslash-escaped quoted arguments for callJsFunction: title A, body b and
		// position 2 give \"A\",\"b\",2.
		return "\\\"" + item.getTitle() + "\\\",\\\"" + body + "\\\"," + position;
	}

	private int indexOfTitle( String title )
	{
		for( int i = 0; i < items.size(); i++ )
			if( items.get( i ).getTitle().equals( title ) ) return i;
		return -1;
	}

	//A row from its parts; "[fa-name]" icons are font icons.
	private ListItem newItem( String title, String body, String icon )
	{
		// An empty part or the literal text "null" both mean no body or icon, so "A:null:null" and
		// "A" give the same row.
		if( body != null && (body.length() == 0 || body.equals( "null" )) ) body = null;
		if( icon != null && (icon.length() == 0 || icon.equals( "null" )) ) icon = null;
		// An icon starting with "[fa-" is treated as a font icon instead of an image.
		boolean fontIcon = icon != null && icon.startsWith( "[fa-" );
		if( fontIcon )
		{
			// The icon font is loaded only on the first font icon and kept in altTypeface for
			// every later row.
			if( altTypeface == null )
				altTypeface = AppUtils.loadTypeface( context, "/android_asset/fonts/fontawesome-webfont.ttf", IOIOScript.basePath );
			// The icon text is replaced by the result of AppUtils.expandIconCodes before the row
			// is stored.
			icon = AppUtils.expandIconCodes( context, icon );
		}
		return new ListItem( title, body, icon, fontIcon );
	}

	private static TextUtils.TruncateAt toTruncateAt( String mode )
	{
		// Checks run in the order start, middle, end, so the first keyword found wins; any other
		// text returns null.
		mode = mode.toLowerCase( Locale.ROOT );
		if( mode.indexOf( "start" ) >= 0 ) return TextUtils.TruncateAt.START;
		if( mode.indexOf( "middle" ) >= 0 ) return TextUtils.TruncateAt.MIDDLE;
		if( mode.indexOf( "end" ) >= 0 ) return TextUtils.TruncateAt.END;
		return null;
	}
}
