/*
 * Hosts a GLES 2 surface drawn by a GlesRenderer and sets up the GlesJS helpers with the host
 * activity and the script base path. Touch events are not acted on here; each one is copied and
 * queued to the renderer. The static instance field points at the most recently constructed view.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import net.tmtg.glesjs.GlesJSLib;
import net.tmtg.glesjs.GlesJSUtils;

import unnamed.DebugFlags;
import unnamed.GlesRenderer;

public class WebGLViewIF extends GLSurfaceView 
{
  public static String logTag = "Nxt";

  public static boolean verbose = false;
  /**
   * Volatile, so a write made here is visible to other threads; the renderer holds this view and
   * runs on the GL thread.
   */
  public volatile boolean running = true;
  private boolean initialized = true;
  private GlesRenderer renderer = null; 
  public volatile int frameRate = 60;
  public String scriptName = "game.js";
  private volatile String pendingScript = null;
  public Context context;
  private IEvent eventHandler;
  private String options;

  public WebGLViewIF( Context context, IEvent eventHandler, String options )
  {
    super(context);

    instance = this;

    this.context = context;
    this.options = options.toLowerCase();
    this.eventHandler = eventHandler;

    setEGLContextClientVersion(2);
    renderer = new GlesRenderer( this );
    setRenderer(renderer);

    // The context must be an Activity; any other context fails this cast with a
    // ClassCastException.
    GlesJSUtils.init( (Activity) this.context, IOIOScript.basePath );
    GlesJSLib.init(context);
    // Asks GLSurfaceView to keep the EGL context while paused, so GL objects can survive a pause
    // and resume.
    setPreserveEGLContextOnPause(true);
    
    if( this.options.indexOf("todo") >= 0 )
    {
    }
  }
  public final void setFrameRate( int v )
  {
    frameRate = v;
  }

  public final void setScriptName( String v )
  {
    scriptName = v;
  }

  public final void stopRunning(boolean cleanup)
  {
    running = false;
  }

  @Override
  protected void onDetachedFromWindow() 
  {
    super.onDetachedFromWindow();

    logRelease();
  }

  public static void logRelease()
  {
    if( DebugFlags.enabled ) Log.d(logTag, "!!!!!!!!!!! RELEASING !!!!!!!!!!!!!" );
  }

  public static WebGLViewIF instance = null;

  public static void logInjectScript() 
  {
    if( DebugFlags.enabled ) Log.d(logTag, "Injecting script" );
  }

  @Override
  public boolean onTouchEvent( MotionEvent event ) 
  {
    int action = event.getAction();

    if( DebugFlags.enabled ) Log.d(logTag, "onTouchEvent (" + event.getX() + "," + event.getY() + ")" );

    switch (action) 
    {
      case MotionEvent.ACTION_DOWN: 
      {
        if( DebugFlags.enabled ) Log.d(logTag, "ACTION_DOWN");
        break;
      }
      case MotionEvent.ACTION_MOVE: 
      {
        if( DebugFlags.enabled ) Log.d(logTag, "ACTION_MOVE");
        break;
      }
      case MotionEvent.ACTION_UP:
      {
        if( DebugFlags.enabled ) Log.d(logTag, "ACTION_UP");
        break;
      }
      default:
        break;
    }

    if( renderer != null )
    {
        // A copy is queued because the framework may recycle the original event once dispatch
        // ends; the renderer owns the copy.
        renderer.queueTouchEvent( MotionEvent.obtain(event) );
    }

    // No propagation
    return true;
  }
}
