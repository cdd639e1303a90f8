package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Outline;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.DebugFlags;
import unnamed.LayoutAnimator;

/**
 * Linear layout for scripts: touch scripts, touch-through/spy modes, child margins and child text
 * size applied to every child, and animations. Some method names are the ones the dispatcher uses.
 */
public class LinearLayoutIF extends LinearLayout implements IBase, View.OnLongClickListener
{
	private boolean m_passTouchThrough = false;
	private boolean m_touchEnabled = true;
	private boolean m_spyTouch = false;
	/**
	 * True only while dispatchTouchEvent calls onTouchEvent in spy mode, so onTouchEvent can tell
	 * that call apart from normal dispatch.
	 */
	private boolean m_spyCall = false;
	private boolean m_smartwatchMode;

	private String m_elementId;

	private String m_touchScript;
	private String m_upScript;
	private String m_moveScript;
	private String m_downScript;
	private String m_longTouchScript;
	private String m_mapScript;

	private float[] m_childMargins;
	private String m_childMarginUnit;
	private float m_childTextSize = 0;
	private String m_childTextUnit;

	private Context m_context;
	private LayoutAnimator m_animator;

	private static String LOG_TAG = "Nxt";

	//Constructor.
	public LinearLayoutIF( Context ctx, String mode )
	{
		super( ctx );
		m_context = ctx;

		//Set layout size mode.
		IOIOScript.setLayoutSize( this, mode, "Wrap" );

		// Lowercased only after setLayoutSize, which still receives the caller's original text.
		mode = mode.toLowerCase( Locale.ROOT );
		// Keywords are substring matches. The same mode string also feeds setGravityByName, so
		// "Left,TouchThrough" sets both a flag and the gravity.
		if( mode.indexOf( "smartwatch" ) >= 0 ) m_smartwatchMode = true;
		if( mode.indexOf( "touchthrough" ) >= 0 ) m_passTouchThrough = true;
		if( mode.indexOf( "touchspy" ) >= 0 ) m_spyTouch = true;
		setGravityByName( mode );

		//Keep the drawing cache of children for animations.
		this.setPersistentDrawingCache( PERSISTENT_ANIMATION_CACHE );
	}

	//Called to set object Id.
	@Override
	public void SetId( String id )
	{
		m_elementId = id;
	}

	//Set the orientation ("Horizontal" or "Vertical").
	public final void setOrientationByName( String name )
	{
		// Any name without "horiz", including an empty one, gives a vertical layout.
		if( name.toLowerCase( Locale.ROOT ).indexOf( "horiz" ) >= 0 ) setOrientation( HORIZONTAL );
		else setOrientation( VERTICAL );
	}

	//Set the gravity of the children from keywords (left/right/center, top/bottom/vcenter).
	public final void setGravityByName( String name )
	{
		name = name.toLowerCase( Locale.ROOT );
		// Horizontal centre and top are the defaults. "left" wins over "right", and "bottom" wins
		// over "vcenter". For example, "Right,VCenter" gives RIGHT | CENTER_VERTICAL, and "" gives
		// CENTER_HORIZONTAL | TOP.
		int h = Gravity.CENTER_HORIZONTAL;
		if( name.indexOf( "left" ) >= 0 ) h = Gravity.LEFT;
		else if( name.indexOf( "right" ) >= 0 ) h = Gravity.RIGHT;
		int v = Gravity.TOP;
		if( name.indexOf( "bottom" ) >= 0 ) v = Gravity.BOTTOM;
		else if( name.indexOf( "vcenter" ) >= 0 ) v = Gravity.CENTER_VERTICAL;
		setGravity( h | v );
	}

	//Add a registered control as a child (AddChild).
	public final void attachChild( LayoutInflaterCompatHC self, LayoutInflaterCompatHC child, int index )
	{
		IOIOScript.addChildView( this, self, child, index );
	}

	//Add a view at the end.
	public final void attachViewAtBack( View view )
	{
		addView( view );
	}

	//Remove a child (RemoveChild).
	public final void attachViewAtFront( View view )
	{
		IOIOScript.removeViewFromGroup( this, view, false );
	}

	//Remove a child and release its objects (DestroyChild).
	public final void attachViewAtEnd( View view )
	{
		IOIOScript.removeViewFromGroup( this, view, true );
	}

	//Get a view index.
	public final int childIndex( View child )
	{
		return indexOfChild( child );
	}

	//Bring a child view to the front.
	public final void raiseChild( View child )
	{
		// bringChildToFront moves the child to the end of the child list. In a linear layout that
		// changes its position, so a new layout pass is needed.
		bringChildToFront( child );
		requestLayout();
		invalidate();
	}

	//Animate the layout (Animate).
	public final void registerHandler( String type, String callback, int ms )
	{
		// Created once on first use and reused by later animations.
		if( m_animator == null ) m_animator = new LayoutAnimator();
		m_animator.animate( (IOIOScript)m_context, this, type, callback, ms );
	}

	//Set the margins of this layout (screen ratios).
	public final void applyMargins( float left, float top, float right, float bottom )
	{
		((IOIOScript)m_context).setMargins2( this, left, top, right, bottom, "" );
	}

	//Round the corners (in dip) by clipping to a rounded outline.
	public final void setCornerRadius( float radius )
	{
		final float px = AppUtils.dipToPixels( radius, m_context );
		setOutlineProvider( new ViewOutlineProvider() {
			@Override
			public void getOutline( View view, Outline outline ) {
				outline.setRoundRect( 0, 0, view.getWidth(), view.getHeight(), px );
			}
		} );
		// A radius of 0 or less turns clipping off but leaves the outline provider set.
		setClipToOutline( px > 0 );
	}

	//Set the margins of all children, now and later (SetChildMargins); null clears.
	public final void setPaddingSpec( float[] margins, String unit )
	{
		m_childMargins = margins;
		m_childMarginUnit = unit;
		// Children added later get the margins through onViewAdded. Passing null only stops
		// further application; children already styled keep their margins.
		for( int i = 0; i < getChildCount(); i++ ) applyChildStyle( getChildAt( i ) );
	}

	//Set the text size of all text children, now and later (SetChildTextSize); 0 clears.
	public final void setBorder( float size, String unit )
	{
		// Likewise, a size of 0 leaves existing children's text sizes unchanged.
		m_childTextSize = size;
		m_childTextUnit = unit;
		for( int i = 0; i < getChildCount(); i++ ) applyChildStyle( getChildAt( i ) );
	}

	@Override
	public void onViewAdded( View child )
	{
		super.onViewAdded( child );
		applyChildStyle( child );
	}

	private void applyChildStyle( View child )
	{
		// The array must hold at least four values: left, top, right, bottom.
		if( m_childMargins != null )
			((IOIOScript)m_context).setMargins2( child, m_childMargins[0], m_childMargins[1],
				m_childMargins[2], m_childMargins[3], m_childMarginUnit );
		if( m_childTextSize > 0 && child instanceof TextView )
			IOIOScript.setTextSizeUnit( (TextView)child, m_childTextSize, m_childTextUnit );
	}

	//Enable or block touches to this layout and its children.
	public final void setTouchEnabled( boolean enable )
	{
		m_touchEnabled = enable;
	}

	//Set pass touch through flag.
	public final void setTouchThrough( boolean enable )
	{
		m_passTouchThrough = enable;
	}

	public final void setOnTouchScript( String script )
	{
		m_touchScript = script;
	}
	public final void setOnTouchUpScript( String script )
	{
		m_upScript = script;
	}
	public final void setOnTouchMoveScript( String script )
	{
		m_moveScript = script;
	}
	public final void setOnTouchDownScript( String script )
	{
		m_downScript = script;
	}

	//Set long touch script (SetOnLongTouch).
	public final void setOnAuxScript( String script )
	{
		m_longTouchScript = script;
		// A null script also removes the listener and turns off long-click handling.
		setOnLongClickListener( script != null ? this : null );
		setLongClickable( script != null );
	}

	//Set child change script (SetOnChildChange).
	public final void setMapScript( String script )
	{
		m_mapScript = script;
	}

	//Runs the child change script with the map entry of the child that changed.
	public final void fireMapEvent( String childId )
	{
		if( m_mapScript != null )
			((IOIOScript)m_context).callJsFunction( m_elementId, m_mapScript, "_map[\\\"" + childId + "\\\"]" );
	}

	@Override
	public boolean onLongClick( View v )
	{
		if( m_longTouchScript != null )
			((IOIOScript)m_context).callJsFunction( m_elementId, m_longTouchScript, "{source:_map[\\\"" + m_elementId + "\\\"]}" );
		// Always consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event )
	{
		// Smartwatch mode skips the spy scripts and the enabled and visibility checks.
		if( m_smartwatchMode )
			return super.dispatchTouchEvent( event );

		//Spy touch runs the scripts here, once: the dispatch below does not run them again.
		if( m_spyTouch )
		{
			m_spyCall = true;
			onTouchEvent( event );
			m_spyCall = false;
		}

		if( m_touchEnabled && getVisibility() != View.INVISIBLE && getVisibility() != View.GONE )
			return super.dispatchTouchEvent( event );

		if( DebugFlags.enabled )
			Log.d( LOG_TAG, "Blocking touch event for invisible child" );
		// A blocked event is still reported as handled, so views behind this layout do not receive
		// it either.
		return true;
	}

	@Override
	public synchronized boolean onTouchEvent( MotionEvent event )
	{
		// In spy mode the scripts run only from the spy call, never again during normal dispatch.
		if( !m_spyTouch || m_spyCall )
			IOIOScript.fireTouchScript( this, m_elementId, event, m_touchScript, m_downScript, m_upScript, m_moveScript );

		//The base class also detects long touches.
		boolean handled = super.onTouchEvent( event );
		// Consumes the event unless touch-through is set or the layout is hidden. Spy mode always
		// consumes, although dispatchTouchEvent ignores the result of the spy call.
		if( m_spyTouch ||
			(!m_passTouchThrough && getVisibility() != View.INVISIBLE && getVisibility() != View.GONE) )
			return true;
		return handled;
	}
}
