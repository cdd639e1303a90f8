/*
 * Configures a WebView from a lowercase options string and lets a script drive it: loading URLs or
 * HTML, running JavaScript, navigating, simulating keys, printing and capturing the page. The
 * constructor turns option substrings into WebSettings and private flags, then installs the
 * chrome, page and download clients. Static accessors expose the private flags to code that holds
 * a view reference. Touches can be forwarded to script as normalized coordinates, either to a
 * per-view touch script or, in game view while navigating is set, to gfx._HandleTouch. Load and
 * navigation calls clear navigating and resetPending.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import unnamed.AppUtils;
import unnamed.CryptoHelper;
import unnamed.DebugFlags;
import unnamed.DelayEffect;
import unnamed.ScriptBridge;
import unnamed.EmptyActionMode;
import unnamed.DownloadHandler;
import unnamed.EvalScriptTask;
import unnamed.SwipeGestureListener;
import unnamed.ScriptChromeClient;
import unnamed.ScriptResultCallback;
import unnamed.LongClickBlocker;
import unnamed.PostUpdateRunnable;
import unnamed.WebViewLoadUrlTask;
import unnamed.WebViewIFClient;

public class WebViewIF extends WebView implements IBase
{
  public static String logTag = "Nxt";

  public String viewId;
  @Override
  public void SetId( String id ) { viewId = id; }

  /**
   * When true, onCreateInputConnection hands out a plain BaseInputConnection, and simulateKey
   * sends its keys through that stored connection.
   */
  private boolean useBasicInput = false;
  private InputConnection inputConnection;
  private volatile boolean ready = false;
  /**
   * Set by setPadScroll; while true, a GestureDetector sees touches before the WebView does.
   */
  private volatile boolean padScroll = false;
  public IOIOScript host;
  private WebSettings settings;
  private boolean gameView = false;
  /**
   * Cleared by every load and navigation call and set only through setNavigating; game-view
   * touches reach gfx._HandleTouch only while it is true.
   */
  private boolean navigating = false;
  private boolean resetPending = false;
  private String options;
  private String scriptPrefix;
  private String scriptSuffix;
  private String callbackName;
  private boolean allProgress = false;
  private boolean showProgress = false;

  private String defaultUrl;
  private String lastUrl;

  private String injectedName = "";
  private String injectedValue = "";

  private boolean noApp = false;
  private boolean useBrowser = false;
  private boolean reserved = false;

  /**
   * captureEnabled and locateEnabled start true and are cleared by the nocapture and nolocate
   * options; pauseEnabled is cleared by nopause.
   */
  private boolean captureEnabled = true;
  private boolean locateEnabled = true;
  private boolean touchEnabled = true;
  private boolean noActionBar = false;
  private boolean pauseEnabled = true;

  private ScriptChromeClient chromeClient;

  private Context context;

  private String touchScript;

  private GestureDetector gestureHandler;

  private String appId;
  public final void setAppId( String id )
  {
    appId = id;
  }

  /**
   * Uses evaluateJavascript with a ScriptResultCallback when the host has evaluateJsMethod,
   * otherwise posts an EvalScriptTask to the view's message queue. The callback name is passed on
   * only in the first case. Exceptions are logged, not thrown.
   */
  public final void runScript( String script, String callback )
  {
    try
    {
      if( host.evaluateJsMethod != null )
      {
        evaluateJavascript(script, new ScriptResultCallback(this,callback) );
      }
      else
      {
        post( new EvalScriptTask( this, this, script ) );
      }
    }
    catch( Exception ex )
    {
      Log.e(logTag, "Execute failed!", ex);
    }
  }

  private String extraScript;

  public final void setExtraScript( String script )
  {
    extraScript = script;
  }

  public final void setScriptWrapper( String prefix, String suffix )
  {
    scriptPrefix = prefix;
    scriptSuffix = suffix;
  }

  public final void setCallbackName( String name )
  {
    callbackName = name;
  }

  public final void clearNavigation()
  {
    clearHistory();
  }

  /**
   * These static getters let other code read the script wrapper, callback name and injected name
   * and value stored by the setters.
   */
  public static String getScriptPrefix(WebViewIF w) { return w.scriptPrefix; }
  public static String getScriptSuffix(WebViewIF w) { return w.scriptSuffix; }
  public static String getCallbackName(WebViewIF w) { return w.callbackName; }
  public static String getInjectedName(WebViewIF w) { return w.injectedName; }
  public static String getInjectedValue(WebViewIF w) { return w.injectedValue; }

  public final void setInjected( String name, String value )
  {
    injectedName = name;
    injectedValue = value;
  }

  public final void setDefaultUrl( String url )
  {
    defaultUrl = url;
  }

  public final void setLastUrl( String url )
  {
    lastUrl = url;
  }

  public static boolean markResetPending( WebViewIF w, boolean v )
  {
    w.resetPending = true;
    return true;
  }

  public final void setTouchScript( String script )
  {
    touchScript = script;
  }

  public final void setChromeClientValue( String value )
  {
    // Writes straight into the chrome client created in the constructor, so it can be called at
    // any time after construction.
    chromeClient.onProgress = value;
  }

  @Override 
  public boolean dispatchKeyEvent( KeyEvent event ) 
  {
		boolean handled = true;

    if( DebugFlags.enabled ) Log.d(logTag,"dispatchKeyEvent: getKeyCode=" + event.getKeyCode() );
    if( DebugFlags.enabled ) Log.d(logTag,"dispatchKeyEvent: getUnicodeChar=" + (char) event.getUnicodeChar() );

    // In compact mode a D-pad centre press is turned into Enter with the same action, and the
    // original event is never dispatched.
    if( ChromeClient.compactModeEnabled )
    {
      if( DebugFlags.enabled ) Log.d(logTag,"translating Vim key");

      if( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER )
      {
        return super.dispatchKeyEvent( new KeyEvent( event.getAction(), KeyEvent.KEYCODE_ENTER ) );
      }
    }

		// Events with KEYCODE_UNKNOWN skip dispatch but are still reported as handled, so they are
		// swallowed here.
		if( event.getKeyCode() != KeyEvent.KEYCODE_UNKNOWN )
		{
			handled = super.dispatchKeyEvent(event);

			if( event.getAction() == KeyEvent.ACTION_UP )
			{
				event.getKeyCode();
			}
		}
		return handled;
  }

  @Override 
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) 
  {
    // The connection is kept in a field because simulateKey reuses it in basic-input mode.
    if( useBasicInput )
    {
      inputConnection = new BaseInputConnection(this, false);
      return inputConnection;
    }
    else
    {
      inputConnection = super.onCreateInputConnection(outAttrs);
      return inputConnection;
    }
  }

  @Override
  public boolean onInterceptTouchEvent( MotionEvent e ) 
  {
    return super.onInterceptTouchEvent(e);
  }

  @Override
  public boolean onGenericMotionEvent( MotionEvent event ) 
  {
  	return super.onGenericMotionEvent(event);
  }

  @Override
  public synchronized boolean onTouchEvent( MotionEvent event ) 
  {
    // Returning false while touch is off or the view is hidden leaves the event unconsumed, so it
    // falls through to views underneath.
    if( (!touchEnabled) || (getVisibility() == INVISIBLE) || (getVisibility() == GONE) )
    {
      return false;
    }

    if( (gameView || touchScript != null) )
    {
      String javascript = null;
      if( touchScript != null )
      {
        javascript = touchScript;
      }

      String action = "";
      // Only down, move and up produce an action name. Other actions, such as a second pointer
      // going down or a cancel, leave it empty, and nothing is sent to script.
      switch (event.getAction()) 
      {
        case MotionEvent.ACTION_DOWN:
        {
          action = "Down";
          break;
        }
        case MotionEvent.ACTION_MOVE:
        {
          action = "Move";
          break;
        }
        case MotionEvent.ACTION_UP:
        {
          action = "Up";
          break;
        }
      }

      // Values are divided by the view's width and height, e.g. 540 over a width of 1080 gives
      // 0.5. Three pointer slots are always read and sent, whatever the pointer count.
      float x1 = DelayEffect.getX(event,0)/getWidth();
      float y1 = DelayEffect.getY(event,0)/getHeight();

      float x2 = DelayEffect.getX(event,1)/getWidth();
      float y2 = DelayEffect.getY(event,1)/getHeight();

      float x3 = DelayEffect.getX(event,2)/getWidth();
      float y3 = DelayEffect.getY(event,2)/getHeight();

      int count = DelayEffect.getPointerCount(event);

      if( javascript != null )
      {
        if( action.length() > 0 )
        { 
          // The payload is a JavaScript object literal whose quotes appear as backslash-quote. For
          // one finger moving at the centre it carries action Move, count 1, X 0.5 and Y 0.5, and
          // its x and y arrays hold all three pointer slots.
          host.callJsFunction( viewId, javascript, "{source:_map[\\\"" + viewId + "\\\"],action:\\\"" + action + "\\\",count:" + count + ",X:" + x1 + ",Y:" + y1 + ",x:[" + x1 + "," + x2 + "," + x3 + "],y:[" + y1 + "," + y2 + "," + y3 + "]}" ); 
        }
      }

      if( gameView && navigating )
      {
        if( action.length() > 0 )
        {
          // Only the first pointer's normalized position is passed, e.g.
          // gfx._HandleTouch('Down',0.5,0.25).
          runScript( "gfx._HandleTouch('" + action + "'," + x1 + "," + y1 + ")", null );
        }
      }
    }

    int toolType = event.getToolType(0);
    if( toolType == MotionEvent.TOOL_TYPE_FINGER && event.getButtonState() == 0 && event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_MOVE )
    {
      event.getActionMasked();
    }

    // With pad scrolling on, a gesture the detector consumes is not passed to the WebView, so it
    // neither scrolls nor clicks the page.
    if( padScroll )
    {
      if( gestureHandler.onTouchEvent(event) )
      {
        return true;
      }
    }
    return super.onTouchEvent(event);
  }

  /**
   * The host context must be an IOIOScript, because it is cast and stored as host. The layout size
   * from the options is applied before any web setting.
   */
  public WebViewIF( Context host, String options, int initialScale ) 
  {
    super(host);

    context = host;
    this.host = (IOIOScript)host;
    this.options = options.toLowerCase(Locale.ROOT);
    IOIOScript.setLayoutSizeSimple( this, this.options );

    settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);
    settings.setBlockNetworkImage(false);
    settings.setLoadsImagesAutomatically(true);
    settings.setGeolocationEnabled(true);

    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
    {
      // File pages may read local files (the app's own pages read theirs), but no other origin.
      settings.setAllowFileAccessFromFileURLs(true);
      settings.setAllowUniversalAccessFromFileURLs(false);
    }
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
    {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
    {
      // Allow mixed content as far as compatibility mode does
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    // Options are matched as substrings, so one word can trigger several branches: "allprogress"
    // also contains "progress" and sets showProgress as well as allProgress.
    if( this.options.indexOf("allowzoom") >= 0 )
    {
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
    }

    if( this.options.contains("nopause") )
    {
      pauseEnabled = false;
    }

    if( this.options.indexOf("autozoom") >= 0 )
    {
      settings.setLoadWithOverviewMode(true);
    }

    if( this.options.indexOf("wide") >= 0 )
    {
      settings.setUseWideViewPort(true);
    }

    // The overview option turns on both settings that autozoom and wide each set on their own.
    if( this.options.indexOf("overview") >= 0 )
    {
      settings.setLoadWithOverviewMode(true);
      settings.setUseWideViewPort(true);
    }

    if( this.options.indexOf("fast") >= 0 )
    {
      settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    if( this.options.indexOf("usebasicinput") >= 0 )
    {
      useBasicInput = true;
    }

    if( this.options.indexOf("progress") >= 0 )
    {
      showProgress = true;
    }

    if( this.options.contains("noapp") )
    {
      noApp = true;
    }

    if( this.options.contains("usebrowser") )
    {
      useBrowser = true;
    }

    if( this.options.contains("nolocate") )
    {
      locateEnabled = false;
    }

    if( this.options.contains("nocapture") )
    {
      captureEnabled = false;
    }

    if( this.options.contains("gameview") )
    {
      gameView = true;
      applyUserAgent("Android,DsGameView");
    }

    if( this.options.contains("noactionbar") )
    {
      noActionBar = true;
    }

    if( this.options.contains("allprogress") )
    {
      allProgress = true;
    }

    setInitialScale( initialScale );

    if( this.options.indexOf("scrollfade") >= 0 )
    {
      setScrollbarFadingEnabled(true);
    }
    else
    {  
      setScrollbarFadingEnabled(false);
    }

    if( this.options.indexOf("noscrollbar") >= 0 )
    {
      setVerticalScrollBarEnabled(false);
      setHorizontalScrollBarEnabled(false);
    }

    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) 
    {
      setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
    else 
    {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // Note that this removes all history, form data and cache - for fresh starts
    clearHistory();
    clearFormData();
    clearCache(true);

    // Configure the client to use when opening URLs
    chromeClient = new ScriptChromeClient(this);
    // The chrome client gets this view both through its constructor and through its view field;
    // setChromeClientValue writes to it later.
    chromeClient.view = this;
    setWebChromeClient(chromeClient);
    setWebViewClient(new WebViewIFClient(this));

    setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

    if( this.options.indexOf("nolongtouch") >= 0 )
    {
      setLongClickable(false);
      setOnLongClickListener(new LongClickBlocker(this));
    }

    setDownloadListener(new DownloadHandler(this));

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    // Cookies are accepted for web and file pages alike; setAcceptFileSchemeCookies is static and
    // applies to every WebView in the process.
    CookieManager.setAcceptFileSchemeCookies(true);

    // The swipe detector is built here but is consulted in onTouchEvent only while padScroll is
    // true.
    gestureHandler = new GestureDetector( host, new SwipeGestureListener(this) );
  }

  public final void applyUserAgent( String v )
  {
    settings.setUserAgentString( v );
  }

  public static String getOptions(WebViewIF w) { return w.options; }

  public static boolean isResetPending( WebViewIF w ) { return w.resetPending; }

  public static boolean isNoApp( WebViewIF w ) { return w.noApp; }

  public static String getDefaultUrl( WebViewIF w ) { return w.defaultUrl; }

  public static String getLastUrl( WebViewIF w ) { return w.lastUrl; }

  public static String getAppId( WebViewIF w ) { return w.appId; }

  public static boolean isNavigating( WebViewIF w ) { return w.navigating; }

  /**
   * Returns the value it stores, so a caller can set the flag and test it in one expression.
   */
  public static boolean setNavigating( WebViewIF w, boolean v )
  {
    w.navigating = v;
    return v;
  }

  private void postUpdate()
  {
    post( new PostUpdateRunnable(this) );
  }

  public static void triggerPostUpdate( WebViewIF w )
  {
    w.postUpdate();
  }

  public static boolean isUseBrowser( WebViewIF w )
  {
    return w.useBrowser;
  }

  /**
   * The factor is scaled to a percent and truncated: 1.25 gives 125 and 0.999 gives 99.
   */
  public final void setTextZoomPercent(float v)
  {
    settings.setTextZoom((int)(100*v));
  }

  /**
   * Sends the page to the platform print manager with default attributes, finding every class and
   * method by reflection; any failed lookup or invocation propagates as one of the declared
   * exceptions.
   */
  public final void printPage()
      throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException, 
             NoSuchMethodException, InvocationTargetException
  {
    // Look up the print service name and print manager by reflection
    String printServiceName = (String) Context.class.getDeclaredField("PRINT_SERVICE").get(null);
    Object printManager = context.getSystemService(printServiceName);
    Class<?> printDocumentAdapterClass = Class.forName("android.print.PrintDocumentAdapter");

    // Create a new print adapter
    Method createPrintDocumentAdapter = this.getClass().getMethod("createPrintDocumentAdapter");
    // getMethod finds the public no-argument createPrintDocumentAdapter that this view inherits
    // from WebView.
    Object printDocumentAdapter = createPrintDocumentAdapter.invoke(this);

    // Create the print attributes builder...  
    Class<?> printAttributesBuilderClass = Class.forName("android.print.PrintAttributes$Builder");
    Object printAttributesBuilder = printAttributesBuilderClass.getConstructor().newInstance();

    // Build the print attributes
    Method build = printAttributesBuilder.getClass().getMethod("build");
    Object printAttributes = build.invoke(printAttributesBuilder);

    // Get the print() method, passing in the arguments:
    //    - Job name
    //    - Print adapter
    //    - Print attributes
    Method print = printManager.getClass().getMethod("print", String.class, printDocumentAdapterClass, printAttributes.getClass());
 
    // The print job is named "My Document" whatever page is showing.
    print.invoke(printManager, "My Document", printDocumentAdapter, printAttributes);
  }

  /**
   * Each navigation call clears navigating and resetPending first, so game-view touch forwarding
   * stays off until setNavigating(true) is called again.
   */
  public final void navigateForward()
  {
    navigating = false;
    resetPending = false;
    goForward();
  }

  public final void reloadPage()
  {
    navigating = false;
    resetPending = false;
    reload();
  }

  public final void navigateBack()
  {
    navigating = false;
    resetPending = false;
    goBack();
  }

  public final boolean hasForwardHistory()
  {
    return canGoForward();
  }

  public final boolean hasBackHistory()
  {
    return canGoBack();
  }

  public final void setPadScroll( String mode )
  {
    String opts = mode.toLowerCase();
    // Any mode string containing padscroll, in any case, turns pad scrolling on; anything else
    // turns it off.
    if( opts.contains("padscroll") )
    {
      padScroll = true;
    }
    else
    {
      padScroll = false;
    }
  }

  public final void loadHtmlData( String data, String baseUrl, String options )
  {
    options = options.toLowerCase(Locale.ROOT);
    String htmlDir = IOIOScript.basePath;

    // Only file: base URLs have their /Sys/ and /Assets/ segments rewritten, to the APK asset root
    // and to the script base path.
    if( baseUrl.startsWith("file:") )
    {
      baseUrl = baseUrl.replace("/Sys/","/android_asset/");
      baseUrl = baseUrl.replace("/Assets/", htmlDir);
    }

		// No path - try to make something up
    if( (baseUrl.indexOf("file:") == -1) && (baseUrl.indexOf("http:") == -1) && (baseUrl.indexOf("https:") == -1) )
		{
      baseUrl = "file://" + ((ChromeClient.lastUrl != null && !options.contains("noredirect") ) ? ChromeClient.lastUrl : htmlDir) + baseUrl;
		}

    navigating = false;
    resetPending = false;
    loadDataWithBaseURL( baseUrl, data, "text/html", "UTF-8", null );
  }

  public final void loadSource( String url, String options ) throws IOException,
      InvalidKeyException,
      NoSuchAlgorithmException,
      BadPaddingException,
      IllegalBlockSizeException,
      NoSuchPaddingException
  {
    options = options.toLowerCase(Locale.ROOT);
    String htmlDir = IOIOScript.basePath;

    if( options.contains("decrypt") && (ChromeClient.isThirdPartyApp || ChromeClient.isPremium) )
    {
      String fileUrl = url.replace( "file://", "" ); 
      String encodedText = AppUtils.readAssetText( context.getAssets(), fileUrl, null, htmlDir );
      new CryptoHelper( null, "" );
      String decodedText = CryptoHelper.decrypt( 
        encodedText,
        ScriptBridge.makeUniqueName(fileUrl)
      );
      loadHtmlData( decodedText,"","" );
      return;
    }

    if( url.startsWith("file:") )
    {
      url = url.replace("/Sys/","/android_asset/");
      url = url.replace("/Assets/",htmlDir);
    }

		// No path - try to make something up
    if( (url.indexOf("file:") == -1) && (url.indexOf("http:") == -1) && (url.indexOf("https:") == -1) )
		{
      url = "file://" + ((ChromeClient.lastUrl != null && !options.contains("noredirect") ) ? ChromeClient.lastUrl : htmlDir) + url;
		}

    navigating = false;
    resetPending = false;

    // Unlike loadHtmlData, the load is posted to the view's queue as a WebViewLoadUrlTask instead
    // of being started here.
    post( new WebViewLoadUrlTask( this, this, url ) );
  }

  public final String getCurrentUrl()
  {
    return getUrl();
  }

  public final void zoomByFactor( float zoomFactor )
  {
    zoomBy(zoomFactor);
  }

  public final String getPageTitle()
  {
    return getTitle();
  }

  public final void simulateKey( String key, String modifiers, int holdTime ) throws InterruptedException
  {
    if( DebugFlags.enabled ) Log.d(logTag,"SimKey: keyName=" + key );
    int keyMods = 0;
    // Modifier names are matched as uppercase substrings and each match replaces keyMods, so the
    // last matching name in this order wins: "shift_on|ctrl_on" ends with META_CTRL_ON alone.
    modifiers = modifiers.toUpperCase(Locale.ROOT);
    if( modifiers.contains("SHIFT_ON") )                            { keyMods = KeyEvent.META_SHIFT_ON;                }
    if( modifiers.contains("SHIFT_LEFT_ON") )
    {
      keyMods = KeyEvent.META_SHIFT_LEFT_ON; 
    }
    if( modifiers.contains("SHIFT_RIGHT_ON") )   
    {
      keyMods = KeyEvent.META_SHIFT_RIGHT_ON; 
    }
    if( modifiers.contains("CTRL_ON") )                             { keyMods = KeyEvent.META_CTRL_ON;          }
    if( modifiers.contains("CTRL_LEFT_ON") )                        { keyMods = KeyEvent.META_CTRL_LEFT_ON;          }
    if( modifiers.contains("CTRL_RIGHT_ON") )                       { keyMods = KeyEvent.META_CTRL_RIGHT_ON;          }
    if( modifiers.contains("ALT_ON") )                              { keyMods = KeyEvent.META_ALT_ON;                  }
    if( modifiers.contains("ALT_LEFT_ON") )                         { keyMods = KeyEvent.META_ALT_LEFT_ON;     }
    if( modifiers.contains("ALT_RIGHT_ON") )                        { keyMods = KeyEvent.META_ALT_RIGHT_ON;     }
    if( modifiers.contains("FUNCTION_ON") )                         { keyMods = KeyEvent.META_FUNCTION_ON;             }
    if( modifiers.contains("CAPS_LOCK_ON") )                        { keyMods = KeyEvent.META_CAPS_LOCK_ON;            }
    if( modifiers.contains("NUM_LOCK_ON") )                         { keyMods = KeyEvent.META_NUM_LOCK_ON;             }
    if( modifiers.contains("SCROLL_LOCK_ON") )                      { keyMods = KeyEvent.META_SCROLL_LOCK_ON;          }
    if( modifiers.contains("SYM_ON") )                              { keyMods = KeyEvent.META_SYM_ON;                  }

    // The key name is mapped to a KEYCODE_ constant by name, e.g. "enter" becomes KEYCODE_ENTER.
    String codeName = "KEYCODE_" + (key.toUpperCase(Locale.ROOT));
    if( holdTime < 0 )
    {
      // Default hold time
      holdTime = 100; 
    }

    int code = KeyEvent.keyCodeFromString( codeName );
    // Both paths block the calling thread for holdTime milliseconds between key down and key up.
    // The basic-input path uses the connection stored by onCreateInputConnection, which stays null
    // until the system has asked for one.
    if( useBasicInput )
    {
      inputConnection.sendKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, code, 0, keyMods ) );    
      Thread.sleep(holdTime);
      inputConnection.sendKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_UP, code, 0, keyMods ) );
    }
    else
    {
      BaseInputConnection inputConnection = new BaseInputConnection( this, true );
      inputConnection.sendKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, code, 0, keyMods ) );    
      Thread.sleep(holdTime);
      inputConnection.sendKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_UP, code, 0, keyMods ) );
    }
  }

  /**
   * Renders the view at its current size into an ARGB bitmap and writes it as a JPEG at quality
   * 95. A view not yet laid out has zero size, which Bitmap.createBitmap rejects.
   */
  public final void saveScreenshot(String fileName) throws IOException
  {
    if( DebugFlags.enabled ) Log.d(logTag,"Saving jpeg: " + fileName );

    int width = getWidth();
    int height = getHeight();

    Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
    Canvas canvas = new Canvas(bitmap);
    draw(canvas);
    FileOutputStream out = new FileOutputStream(fileName);
    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
    out.close();
  }

  public final void pauseOrResume( boolean pause )
  {
    // With the nopause option this does nothing, so the WebView's onPause and onResume are never
    // called from here.
    if( pauseEnabled )
    {
      if( DebugFlags.enabled ) Log.d(logTag,"Webview: PauseResume - " + pause );
      if( pause )
      {
        onPause();
      }
      else
      {
        onResume();
      }
    }
  }

  private ActionMode createActionMode()
  {
    return new EmptyActionMode(this);
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback)
  {
    // With noactionbar, text selection gets an EmptyActionMode instead of the normal contextual
    // action bar.
    return noActionBar ? createActionMode() : super.startActionMode( callback ); 
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback, int ordinal)
  {
    return noActionBar ? createActionMode() : super.startActionMode( callback, ordinal ); 
  }

  public static boolean isShowProgress(WebViewIF webViewIF)
  {
    return webViewIF.showProgress;
  }

  public static boolean isAllProgress(WebViewIF webViewIF)
  {
    return webViewIF.allProgress;
  }

  public static boolean isCaptureEnabled(WebViewIF webViewIF)
  {
    return webViewIF.captureEnabled;
  }

  public static boolean isLocateEnabled(WebViewIF webViewIF)
  {
    return webViewIF.locateEnabled;
  }
}
