/*
 * A scripted frame layout whose options string sets its size, its touch modes and the default
 * gravity of its children. Touches enter through dispatchTouchEvent. In spy mode that method runs
 * the touch scripts first, and it swallows touches while the layout is untouchable or hidden;
 * otherwise it hands them to the children and then to onTouchEvent. onTouchEvent runs the scripts
 * through IOIOScript.fireTouchScript and decides whether the touch is consumed. The m_spyCall flag
 * links the two methods so the scripts run once per event.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

import unnamed.DebugFlags;
import unnamed.LayoutAnimator;

/**
 * Frame layout for scripts: children overlap and are placed by the gravity keywords of the options;
 * touch scripts, touch-through/spy modes and animations as in the other layouts.
 */
public class FrameLayoutIF extends FrameLayout implements IBase, View.OnLongClickListener
{
	/**
	 * When set, onTouchEvent returns the base result instead of always consuming, so touches can
	 * pass on to views behind.
	 */
	private boolean m_passTouchThrough = false;
	private boolean m_touchable = true;
	private boolean m_spyTouch = false;
	private boolean m_spyCall = false;
	/**
	 * Smartwatch mode skips the spy and blocking logic in dispatchTouchEvent.
	 */
	private boolean m_smartwatchMode;
	/**
	 * Computed once in the constructor and then applied only to children added afterwards.
	 */
	private int m_childGravity;

	private String m_elementId;

	private String m_touchScript;
	private String m_upScript;
	private String m_moveScript;
	private String m_downScript;
	private String m_longTouchScript;
	private String m_mapScript;

	private Context m_context;
	private LayoutAnimator m_animator;

	private static String LOG_TAG = "Nxt";

	//Constructor.
	public FrameLayoutIF( Context ctx, String mode )
	{
		super( ctx );
		m_context = ctx;

		//Set layout size mode.
		IOIOScript.setLayoutSize( this, mode, "Wrap" );

		// The size helper above received the original case, and the keyword checks below use
		// lowercase.
		mode = mode.toLowerCase( Locale.ROOT );
		if( mode.indexOf( "smartwatch" ) >= 0 ) m_smartwatchMode = true;
		if( mode.indexOf( "touchthrough" ) >= 0 ) m_passTouchThrough = true;
		if( mode.indexOf( "touchspy" ) >= 0 ) m_spyTouch = true;

		//Gravity of the children.
		int h = Gravity.CENTER_HORIZONTAL;
		// Only left and right are tested for the horizontal part, so the "center" in "vcenter"
		// leaves the default. Example: "right,vcenter" gives RIGHT|CENTER_VERTICAL, and an empty
		// string gives CENTER_HORIZONTAL|TOP.
		if( mode.indexOf( "left" ) >= 0 ) h = Gravity.LEFT;
		else if( mode.indexOf( "right" ) >= 0 ) h = Gravity.RIGHT;
		int v = Gravity.TOP;
		if( mode.indexOf( "bottom" ) >= 0 ) v = Gravity.BOTTOM;
		else if( mode.indexOf( "vcenter" ) >= 0 ) v = Gravity.CENTER_VERTICAL;
		m_childGravity = h | v;

		// Keeps the drawing cache after animations instead of discarding it.
		this.setPersistentDrawingCache( PERSISTENT_ANIMATION_CACHE );
	}

	//Called to set object Id.
	@Override
	public void SetId( String id )
	{
		m_elementId = id;
	}

	//Place children that have no gravity of their own.
	@Override
	public void onViewAdded( View child )
	{
		super.onViewAdded( child );
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)child.getLayoutParams();
		// A child with gravity set explicitly keeps it; only UNSPECIFIED_GRAVITY is replaced by
		// the layout default.
		if( lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ) lp.gravity = m_childGravity;
	}

	public final void addChild( LayoutInflaterCompatHC self, LayoutInflaterCompatHC child, int index )
	{
		IOIOScript.addChildView( this, self, child, index );
	}

	public final void removeChild( View view )
	{
		IOIOScript.removeViewFromGroup( this, view, false );
	}

	//Remove a child and release its objects.
	public final void destroyChild( View view )
	{
		// The true flag releases the child's objects, while removeChild passes false and only
		// detaches the child.
		IOIOScript.removeViewFromGroup( this, view, true );
	}

	public final void childToFront( View child )
	{
		// Moves the child to the end of the child list so it draws last. With three children,
		// getChildOrder on that child then returns 2.
		bringChildToFront( child );
		requestLayout();
		invalidate();
	}

	public final int getChildOrder( View child )
	{
		return indexOfChild( child );
	}

	public final void animate( String type, String callback, int ms )
	{
		// Created on the first call and reused for every later animation.
		if( m_animator == null ) m_animator = new LayoutAnimator();
		m_animator.animate( (IOIOScript)m_context, this, type, callback, ms );
	}

	public final void setTouchable( boolean enable )
	{
		m_touchable = enable;
	}

	public final void setTouchThrough( boolean enable )
	{
		m_passTouchThrough = enable;
	}

	public final void setOnTouch( String script )
	{
		m_touchScript = script;
	}
	public final void setOnTouchUp( String script )
	{
		m_upScript = script;
	}
	public final void setOnTouchMove( String script )
	{
		m_moveScript = script;
	}
	public final void setOnTouchDown( String script )
	{
		m_downScript = script;
	}

	public final void setOnLongTouch( String script )
	{
		m_longTouchScript = script;
		// A null script removes the listener and turns off long-clickable, so long presses are no
		// longer consumed here.
		setOnLongClickListener( script != null ? this : null );
		setLongClickable( script != null );
	}

	public final void setOnChildChange( String script )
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
		// Returns true even without a script, so a long press never goes on to a click.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent( MotionEvent event )
	{
		if( m_smartwatchMode )
			return super.dispatchTouchEvent( event );

		//Spy touch runs the scripts here, once: the dispatch below does not run them again.
		if( m_spyTouch )
		{
			m_spyCall = true;
			onTouchEvent( event );
			m_spyCall = false;
		}

		// An untouchable, INVISIBLE or GONE layout consumes the event here, so neither the
		// children nor onTouchEvent see it.
		if( m_touchable && getVisibility() != View.INVISIBLE && getVisibility() != View.GONE )
			return super.dispatchTouchEvent( event );

		if( DebugFlags.enabled )
			Log.d( LOG_TAG, "Blocking touch event for invisible child" );
		return true;
	}

	@Override
	public synchronized boolean onTouchEvent( MotionEvent event )
	{
		// Without spy mode the scripts run here. In spy mode they run only on the call made from
		// dispatchTouchEvent, where m_spyCall is true.
		if( !m_spyTouch || m_spyCall )
			IOIOScript.fireTouchScript( this, m_elementId, event, m_touchScript, m_downScript, m_upScript, m_moveScript );

		//The base class also detects long touches.
		boolean handled = super.onTouchEvent( event );
		// Spy mode always consumes the event here. Otherwise a visible layout consumes it unless
		// touch-through is set, in which case the base result decides.
		if( m_spyTouch ||
			(!m_passTouchThrough && getVisibility() != View.INVISIBLE && getVisibility() != View.GONE) )
			return true;
		return handled;
	}
}
