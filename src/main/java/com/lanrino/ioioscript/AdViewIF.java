package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.DebugFlags;
import unnamed.DelayEffect;

//This class wraps the Google AdMob view.
public class AdViewIF extends LinearLayout implements IBase
{
	/**
	 * Wrapper around an AdMob view loaded by reflection from a jar in the app's private "dex"
	 * directory.
	 */
	private View m_adView;
	private Context m_context;
	private boolean m_enabled = true;
	private String m_elementId;
	
	private boolean m_alternativeOnTouch = true;	//True = call alternative scrpt on touch down.
	private String m_alternativeScript = null;
	
	//Java Reflection objects.
    private static ClassLoader m_classLoader;
    /**
     * Static, so the jar is loaded once per process and the class loader is shared by every
     * instance.
     */
    private static boolean m_bIsDexLoaded = false;
    private Object m_AdMobHelper;
    private Class m_adMobClass;
    private String m_pubId;
    private String m_keywords;
    private String m_adType;
    
    private IOIOScript m_app;
    
    private static String LOG_TAG = "Nxt";
    
    public AdViewIF( Context context, String pubId, String keywords, 
		      float width, float height, String adType) 
    	throws ClassNotFoundException, IllegalAccessException, InstantiationException,
    			NoSuchMethodException, InvocationTargetException 
    {
        super( context );
        
		m_app = (IOIOScript)context;
		m_adType = adType.toLowerCase();
        m_context = context;
        m_pubId = pubId;
        m_keywords = keywords;
        
        //Load AdMob library if not already loaded.
    	if( !m_bIsDexLoaded )
    	{
    		File f = m_context.getDir("dex", Context.MODE_PRIVATE);
    		String path = f.getAbsolutePath()+ "/admob.jar";
    	    // The loader is created before the flag is set; if creation throws, the next instance
    	    // retries the load.
    	    m_classLoader = DelayEffect.createDexLoader( m_app, m_app, path );
    	    m_bIsDexLoaded = true;
    	}
    	
        //Get Ad view class.
        Class adViewClass = m_classLoader.loadClass( "com.google.android.gms.ads.AdView" );
        // Classes are loaded by name at runtime, so renaming them in the jar surfaces only as
        // ClassNotFoundException here.
        if(DebugFlags.enabled) Log.d(LOG_TAG, "adViewClass = " + adViewClass );

        //Create adview instance. 
        m_adView = (View)adViewClass.getConstructors()[0].newInstance( context );
        if(DebugFlags.enabled) Log.d(LOG_TAG, "m_adView = " + m_adView );

        //Make fill parent layout.
        m_adView.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0 ) );

        //Size this layout relative to the content area.
        setLayoutParams( new LinearLayout.LayoutParams( (int)(IOIOScript.contentWidth * width), (int)(IOIOScript.contentHeight * height) ) );
        this.addView(m_adView); 
        
        //Load the AdMob helper class.
        m_adMobClass = m_classLoader.loadClass( "org.droidscript.app.AdMobHelper" );
        if(DebugFlags.enabled) Log.d(LOG_TAG, "adMobClass = " + m_adMobClass );
        
        //Create an instance of the helper.
        m_AdMobHelper = m_adMobClass.newInstance();

        // call Init method
        if(DebugFlags.enabled) Log.d(LOG_TAG, "getting Init..." );
        // The helper receives this wrapper and the ad view; its Init signature must match these
        // five parameter types exactly.
        Method init = m_adMobClass.getMethod("Init", Context.class, Object.class, View.class, String.class, String.class );
        if(DebugFlags.enabled) Log.d(LOG_TAG, "invoking Init..." );
        init.invoke( m_AdMobHelper, m_context, this, m_adView, pubId, keywords );        
        
    }

    @Override
    public void SetId( String id ) {
        m_elementId = id;
    	 
    }

    //Load Ad.
    public final void load() 
    	throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        // The method is looked up on every call; Load always gets an empty string.
        Method load = m_adMobClass.getMethod("Load", String.class );
        if(DebugFlags.enabled) Log.d(LOG_TAG, "invoking Load..." );
        load.invoke( m_AdMobHelper, "" );
    }
        
    //Set alternative on/off.
    public final void setAlternativeScript( String script )
    {
    	m_alternativeScript = script;
   	}
    
    //Override onTouch to block events if disabled.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
    	// Touches are consumed unless enabled, visible, not in debug mode and no alternative
    	// script handled a down event.
    	if (DebugFlags.enabled) Log.d(LOG_TAG, "AdviewIF: dispatchTouchEvent" );
    	
    	//If disabled or invisible, block all events.
        if( !m_enabled || getVisibility()==View.INVISIBLE 
            		|| getVisibility()==View.GONE ) 
        {    
        	if (DebugFlags.enabled) 
        		Log.d(LOG_TAG,"Blocking touch event for disabled/hidden AdView");
        }
        else 
        {
            //If alternative on touch script set, just call it.
            if( m_alternativeOnTouch && m_alternativeScript!=null 
                && event.getAction()==MotionEvent.ACTION_DOWN )
            {
                // When an alternative script is set, the down event goes to the script and never
                // reaches the ad view.
                m_app.callJsFunction( m_elementId, m_alternativeScript, 
                    							"\\\"ALTERNATIVE\\\"" );
            }
            //If IDE running, block access.
            else if( m_app.standAlone )
	        {
	        	// In debug mode touches never reach the ad view.
	        	if (DebugFlags.enabled) Log.d(LOG_TAG,"Blocking touch event for AdView in IDE");
	        }
	        else
	        {
	        	//Pass event to admob view.
	            return super.dispatchTouchEvent( event );
	        }
        }
        
        //Block touch event.
        return true;
    }

}
