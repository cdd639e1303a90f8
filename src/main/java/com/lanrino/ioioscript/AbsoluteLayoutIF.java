package com.lanrino.ioioscript;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Locale;

import unnamed.DebugFlags;
import unnamed.DelayEffect;
import unnamed.LayoutAnimator;

/**
 * Layout whose touch handling depends on the mode string flags parsed in the constructor and on
 * the script fields set later; events can be consumed, spied on or passed through.
 */
public class AbsoluteLayoutIF extends AbsoluteLayout implements IBase
{
	private boolean m_passTouchThrough = false;
	private boolean m_touchable = true;
	private boolean m_spyTouch = false;
	private boolean m_spyClick = false;
	private boolean m_spyCall = false;
	private boolean m_smartwatchMode;			//Use for Smartwatch.
	
	private String m_elementId;
	
	private String m_touchScript;
	private String m_upScript;
	private String m_moveScript;
	private String m_downScript;
	private String m_touchAllScript;
	private String m_mapScript;
	
    private Context m_context;
    private IOIOScript m_app;
    
    private static String LOG_TAG = "Nxt";
    
    //Constructor.
    public AbsoluteLayoutIF( Context ctx, String mode )
    {
        super( ctx );
                
        m_context = ctx;
        // The context is the app unless the layout is made for a service; m_app then stays null.
        if( ctx instanceof IOIOScript )
        	m_app = (IOIOScript)ctx;
        
		//Set layout size mode.
		IOIOScript.setLayoutSize( this, mode, "Wrap" ); 
        
		//Check for Smartwatch mode.
        mode = mode.toLowerCase(Locale.ROOT);
        // Mode matching is a case-insensitive substring test, so one mode string can switch on
        // several flags at once.
        if (mode.indexOf("smartwatch") >= 0)
        	m_smartwatchMode = true;
        
		//If touch through option is on, allow clicks to pass through to absolute layout.
        if( mode.indexOf("touchthrough") >=0 )
        	m_passTouchThrough = true;

        //If touch spy option is on, spy on touch events but don't consume them.
        if (mode.indexOf("touchspy") >= 0)
        	m_spyTouch  = true;

        //Keep the drawing cache of children for animations.
        this.setPersistentDrawingCache( PERSISTENT_ANIMATION_CACHE );
    }
    
    //Called to set object Id.
    @Override
    public void SetId( String id )
    {
        m_elementId = id;
    }
    
    //Register a new layout as a child.
    public final void registerLayout( LayoutInflaterCompatHC self, 
        						LayoutInflaterCompatHC child, int index )
    {
    	IOIOScript.addChildView( this, self, child, index );
    }
    
    //Remove a child.
    public final void registerChild( View ctrl )
    {
    	IOIOScript.removeViewFromGroup( this, ctrl, false );
    }
    
    //Remove a child and release its objects.
    public final void registerChildFront( View ctrl )
    {
    	IOIOScript.removeViewFromGroup( this, ctrl, true );
    }
    
    //Set pass touch through flag.
    public final void setPassTouchThrough( boolean enable )
    {
        m_passTouchThrough = enable;
    }
        
    //Animate the layout; the callback runs when the animation ends.
    public final void bindTouch( String type, String callback, int ms )
    {
    	// The animator is created lazily on the first call and reused for all later ones.
    	if( m_animator==null ) m_animator = new LayoutAnimator();
    	
        m_animator.animate( m_app, this, type, callback, ms );
    }
    private LayoutAnimator m_animator;

    //Get a view index.
    public final int childIndex( View child )
    {
    	return indexOfChild( child );
    }
    
    //Bring a child views to the front.
    public final void raiseChild( View child )
    {
    	// Reordering children changes drawing order, so a new layout and a redraw are requested
    	// straight away.
    	bringChildToFront( child );
		requestLayout();
		invalidate();
    }
    
    //Set change script.
    public final void setTouchScript( String script )
    {
        m_touchScript = script;
    }
    //Set up script.
    public final void setUpScript( String script )
    {
        m_upScript = script;
    }
    //Set down script.
    public final void setDownScript( String script )
    {
        m_downScript = script;
    }
    //Set move script.
    public final void setMoveScript( String script )
    {
        m_moveScript = script;
    }
    //Set TouchAllEnabled script.
    public final void setTouchAllScript( String script )
    {
        m_touchAllScript = script;
    }
    //Set map script.
    public final void setMapScript( String script )
    {
        m_mapScript = script;
    }
    
    //Set whether the layout takes touch events (SetTouchable).
    public final void setBlockInvisible( boolean enable )
    {
    	m_touchable = enable;
    }
    
    // Override Dispatch touch.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
    	//Let smartwatch touchAll capture and consume all events.
    	if (m_smartwatchMode) 
    		return super.dispatchTouchEvent(event);
	    	    	
    	//If spy touch enabled, then pass through to onTouchEvent() to done there (once: the
    	//layout's own onTouchEvent in the dispatch below does not run the scripts again).
    	if (m_spyTouch) 
    	{
    		m_spyCall = true;
    		onTouchEvent(event);
    		m_spyCall = false;
    	}
    	
    	//Only dispatch the event if enabled and visible.
        if( m_touchable && getVisibility()!=View.INVISIBLE && getVisibility()!=View.GONE )
            return super.dispatchTouchEvent( event );

        // Reached when touch is off or this layout is hidden; the event is consumed so nothing
        // behind the layout receives it.
        if (DebugFlags.enabled)
        	Log.d(LOG_TAG,"Blocking touch event for invisible child");

        //Block touch event.
        return true;
    }

    //on touch all.
    @Override
    public synchronized boolean onTouchEvent( MotionEvent event )
    {
        // Scripts are only built when at least one touch script is set, so layouts without scripts
        // skip the coordinate work.
        if ((m_touchScript != null || m_upScript != null || 
            m_moveScript != null || m_downScript != null) && (!m_spyTouch || m_spyCall)) 
        {
        	String func = null;
            String action = "";
            
            //Get action.
            switch( event.getAction() )
            {
            // Down, up and move run their scripts; any other action leaves
            // action empty and no script runs.
            case MotionEvent.ACTION_DOWN:
                action = "Down";
                func = m_downScript;
            	break;
            case MotionEvent.ACTION_UP:
                action = "Up";
                func = m_upScript;
            	break;
            case MotionEvent.ACTION_MOVE:
                action = "Move";
                func = m_moveScript;
            	break;
            }
           
            //Get pointer coordinates relative to object.
            float x0 = DelayEffect.getX( event, 0 ) / this.getWidth();
            // Coordinates are divided by the view size, so a touch at x=150 on a 300 px wide
            // layout gives 0.5; a zero size gives infinity or NaN.
            float y0 = DelayEffect.getY( event, 0 ) / this.getHeight();
            float x1 = DelayEffect.getX( event, 1 ) / this.getWidth();
            float y1 = DelayEffect.getY( event, 1 ) / this.getHeight();
            float x2 = DelayEffect.getX( event, 2 ) / this.getWidth();
            float y2 = DelayEffect.getY( event, 2 ) / this.getHeight();
            int count = DelayEffect.getPointerCount( event );
            
            //Get coordinates relative to screen.
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            // Screen-relative values are fractions of the stored screen size, e.g. rawX 540 on a
            // 1080 px screen gives 0.5.
            float sX = rawX / IOIOScript.screenWidth;
            float sY = rawY / IOIOScript.screenHeight;
            
            //Use main touch script if separate scripts not supplied.
            if( m_touchScript!=null ) func = m_touchScript;

            //Build useful command.
            if( func!=null && action.length()>0 )
            {
            	// Quotes are escaped as backslash-quote because the command is embedded inside a
            	// JavaScript string when called.
            	String cmd = "{source:_map[\\\"" + m_elementId + "\\\"]"
                	+ ",action:\\\"" + action + "\\\"" 
                	+ ",count:" + count
                	+ ",X:" + x0 + ",Y:" + y0
                	+ ",screenX:" + sX + ",screenY:" + sY
                	+ ",rawX:" + rawX + ",rawY:" + rawY
                	+ ",x:[" + x0 + "," + x1 + "," + x2 + "]" 
                    + ",y:[" + y0 + "," + y1 + "," + y2 + "]}";
                
                //Run the script.
                ((IOIOScript)m_context).callJsFunction( m_elementId, func, cmd );
            }
        }
              
        //Let event pass through.
        if( m_spyTouch || 
           (!m_passTouchThrough && getVisibility()!=View.INVISIBLE && getVisibility()!=View.GONE) )
            return true;
        else
            return super.onTouchEvent( event );
    }
   
    /**
     * Runs the map script with the map entry for the given child id; does nothing if no map script
     * is set.
     */
    public final void sendMapEvent( String childId )
    {
    	//Send a map event for the given child id.
        if( m_mapScript!=null )
        {            
            m_app.callJsFunction( m_elementId, m_mapScript, "_map[\\\"" + childId + "\\\"]" );
        }
    }

}
