/*
 * Drives a watch through the shared SmartWatchService.instance: script-facing calls build views,
 * store callback names and forward messages, vibration, menus, screen state and restarts to that
 * service. Views sit in a FrameLayout sized to the service's control width and height. renderFrame
 * draws that FrameLayout into one reused RGB_565 bitmap and sends it. The service reports events
 * to dispatchEvent, which turns known ids into script call strings for the IEvent sink and, for
 * touches, searches the view tree for a hit image view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.SwImageView;
import com.lanrino.ioioscript.SwLinearLayout;
import com.lanrino.ioioscript.SwTextView;

public final class SonySmartWatchClient implements ISmartWatch
{
	private static String logTag = "Nxt";
	
	private Context context;
	private IEvent eventSink;
	private Handler handler = new Handler();

	/**
	 * Root of the watch's view tree: AddLayout appends to it, renderFrame draws it, and touch hit
	 * testing walks it from here.
	 */
	private FrameLayout rootLayout;
	/**
	 * One bitmap reused by every render, so each draw paints over the previous frame before it is
	 * sent.
	 */
	private Bitmap frameBitmap;

	/**
	 * Script function names set by the SetOn methods; while a name is null, dispatchEvent drops
	 * that event.
	 */
	private String onStartCallback;
	private String onStopCallback;
	private String onShowCallback;
	private String onHideCallback;
	private String onTouchCallback;
	private String onSwipeCallback;
	private String onBackCallback;
	private String onMenuCallback;
	private String onBroadcastCallback;
	
	/**
	 * Static, so the static helpers below use the service stored by the most recently constructed
	 * client and fail until one has been constructed.
	 */
	private static SmartWatchService smartWatchApi;

    public SonySmartWatchClient(Context context, IEvent callback) 
    {
    	if(DebugFlags.enabled) Log.d(logTag, "Creating Sony SmartWatch service client");
    	
		this.context = context;
		this.eventSink = callback;
		// SmartWatchService.instance must already exist here; its control size sets both the
		// bitmap and the root layout size.
		smartWatchApi = SmartWatchService.instance;
		smartWatchApi.setServiceCallback(this);
		frameBitmap = Bitmap.createBitmap(smartWatchApi.controlWidth, smartWatchApi.controlHeight, Bitmap.Config.RGB_565);
		frameBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);

		rootLayout = new FrameLayout(this.context);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(smartWatchApi.controlWidth, smartWatchApi.controlHeight));
    }
    
    private static void sendImage(Bitmap img, int xs, int ys)
	{
		smartWatchApi.sendBitmap(img, xs, ys);

	}
    
    // Callback for events from the SmartWatch service:

	public final void dispatchEvent(int id, String text, int x, int y)
	{
		// Each case turns a service event id into a script call and skips it when no name is
		// registered; ids without a case are ignored.
		switch(id)
		{
		case 24:
			if(this.onStartCallback != null)
				this.eventSink.OnEvent(this.onStartCallback + "()");
			break;

		case 25:
			if(this.onStopCallback != null)
				this.eventSink.OnEvent(this.onStopCallback + "()");
			break;

		case 21:
			if(this.onShowCallback != null)
				this.eventSink.OnEvent(this.onShowCallback + "()");
			break;

		case 22:
			if(this.onHideCallback != null)
				this.eventSink.OnEvent(this.onHideCallback + "()");
			break;

		case 23:
			// Touch coordinates are divided by the control size, so on a 128x128 control a Down
			// touch at 32,96 yields name('Down',0.25,0.75).
			if(this.onTouchCallback != null)
				this.eventSink.OnEvent(this.onTouchCallback + "('" + text + "'," + (float)x / smartWatchApi.controlWidth + "," + (float)y / smartWatchApi.controlHeight + ")");
			hitTest(rootLayout, text, x, y, 0, 0);
			break;

		case 20:
			// The literal puts a backslash and a double quote on each side of the text, giving for
			// example name(\"left\").
			if(this.onSwipeCallback != null)
				this.eventSink.OnEvent(this.onSwipeCallback + "(\\\"" + text + "\\\")");
			break;

		case 26:
			if(this.onBackCallback != null)
				this.eventSink.OnEvent(this.onBackCallback + "()");
			break;
			
		case 27:
			if (this.onMenuCallback != null)
				this.eventSink.OnEvent(this.onMenuCallback + "(\\\"" + text + "\\\")");
			break;
			
		case 32:
			// The text follows the name directly, so it must carry its own argument list, such as
			// (1,2).
			if (this.onBroadcastCallback != null)
				this.eventSink.OnEvent(this.onBroadcastCallback + text);
			break;
			
		// pass through event
		case 28:
			this.eventSink.OnEvent(text);
			break;
		}
	}
    
    /**
     * Arguments are fractions of the control size, truncated to whole pixels: left 0.1 on a
     * 128-pixel width gives 12.
     */
    public static void setScaledPadding(View view, float left, float top, float right, float bottom) 
    {
    	view.setPadding((int)(left * smartWatchApi.controlWidth), (int)(top * smartWatchApi.controlHeight),
    			(int)(right * smartWatchApi.controlWidth), (int)(bottom * smartWatchApi.controlHeight));
	}

    public static void setScaledMargins(View view, float left, float top, float right, float bottom)
    {
		// The cast requires the view's layout params to be LinearLayout.LayoutParams, as a
		// LinearLayout parent gives; other params throw ClassCastException.
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();    	
		layoutParams.setMargins((int)(left * smartWatchApi.controlWidth), (int)(top * smartWatchApi.controlHeight),
				(int)(right * smartWatchApi.controlWidth), (int)(bottom * smartWatchApi.controlHeight));
    	view.setLayoutParams(layoutParams);
	}    
	
    /**
     * Walks visible children depth first, adding each parent's left and top so bounds are in root
     * coordinates. An image view with a callback name whose bounds, edges included, contain the
     * point gets the event type, the point as fractions of its size, and its element id. For
     * example, a view at left 10 and width 40, touched at x 30, gives (30-10)/40 = 0.5. After a
     * hit, the rest of that container is skipped, but enclosing containers keep scanning.
     */
    private void hitTest(ViewGroup container, String eventType, int x, int y, int offsX, int offsY)
	{
		int nrChild = container.getChildCount();
		for(int i=0; i<nrChild; i++)
		{
			View comp = container.getChildAt(i);
			
			if(comp.getVisibility() == View.VISIBLE)
			{
				int x1 = comp.getLeft() + offsX;
				int y1 = comp.getTop() + offsY;
				int w = comp.getWidth();
				int h = comp.getHeight();
				String event = null;
				String elementId = null;
				
				if(comp instanceof SwImageView)
				{
					event = ((SwImageView)comp).callbackName;
					elementId = ((SwImageView)comp).elementId;
					if((event != null) && (x >= x1) && (x <= x1 + w) && (y >= y1) && (y <= y1 + h)) 
					{
				        this.eventSink.OnEvent(event + "('" + eventType + "',"
				        		+ (float)(x - x1)/(float)w + "," + (float)(y - y1)/(float)h + ",\\\"" + elementId + "\\\")");
				        break;
					}
				} else
				{
					if(comp instanceof ViewGroup)
					{
						hitTest((ViewGroup)comp, eventType, x, y, x1, y1);	
					}
				}
			}
		}	
	}
    
    @Override
    public final void AddLayout(ViewGroup layout)
    {
    	this.rootLayout.addView(layout);
    }

	@Override
	public final Object CreateLayout(String layoutType, String options)
	{
		SwLinearLayout layout = null;
		
		try
		{
			if(DebugFlags.enabled) Log.d(logTag, "Creating SmartWatch layout");

			// Lowercased so option matching is case-insensitive; only the linear type is built,
			// and any other type, or a thrown exception such as from null options, returns null.
			options = options.toLowerCase();
			if(layoutType.compareToIgnoreCase("linear") == 0)
			{
				layout = new SwLinearLayout(this.context, options);
				if(options.indexOf("horizontal") >= 0)
					layout.setOrientation(LinearLayout.HORIZONTAL);
				else layout.setOrientation(LinearLayout.VERTICAL);
			} 
		}
		catch (Exception e)
		{
			Log.e(SonySmartWatchClient.logTag, "Failed to create SmartWatch layout!", e);
		}
		
		return layout;
	}
	
	@Override
	public final Object CreateText(String id, float x,float y, String label)
	{
		SwTextView smartWatchText = null;
		
		try
		{
			smartWatchText = new SwTextView(this.context, id, label);
			// Sizes are fractions of the control size, so 0.5 on a 128-pixel width gives 64; -1 or
			// lower keeps the default size.
			if(x > -1) 
				smartWatchText.setWidth((int)(smartWatchApi.controlWidth * x));
			if(y > -1)
				smartWatchText.setHeight((int)(smartWatchApi.controlHeight * y));	
		}
		catch (Exception e)
		{
			Log.e(SonySmartWatchClient.logTag, "Failed to create SmartWatch Text!", e);
		}
		
		return smartWatchText;
	}
	
	@Override
	public final Object CreateSensor(String type, String properties)
	{	
		SensorProxy sensor = null;
		try
		{
			sensor = new SensorProxy(null, type, properties);
		}
		catch (Exception e)
		{
			Log.e(SonySmartWatchClient.logTag, "Failed to create SmartWatch Sensor!", e);
		}
		return sensor;
	}
	
	/**
	 * Not an overridden interface method; its arguments go unchanged to SwImageView, and null is
	 * returned if construction throws.
	 */
	public final Object createImage(String id, float x, float y, String callbackName, int width, int height)
	{
		SwImageView graphicsElement = null;
		
		try
		{
			graphicsElement = new SwImageView(this.context, id, x, y, callbackName, width, height);
		}
		catch (Exception e)
		{
			Log.e(SonySmartWatchClient.logTag, "Failed to create SmartWatch Image!", e);
		}
		return graphicsElement;		
	}
	
    @Override
    public final void SetOnStart(String callback)
	{
		this.onStartCallback = callback;
	}

	@Override
	public final void SetOnStop(String callback)
	{
		this.onStopCallback = callback;
	}
	
	@Override
	public final void SetOnShow(String callback)
	{
		this.onShowCallback = callback;
		// Unlike the other setters, this one also fires the show callback immediately, as well as
		// on later show events.
		this.eventSink.OnEvent(this.onShowCallback + "()");
	}
	
	@Override
	public final void SetOnHide(String callback)
	{
		this.onHideCallback = callback;
	}
	
	@Override
	public final void SetOnTouch(String callback)
	{
		this.onTouchCallback = callback;
	}
	
	@Override
	public final void SetOnSwipe(String callback)
	{
		this.onSwipeCallback = callback;
	}
	
	@Override
	public final void SetOnBack(String callback)
	{
		this.onBackCallback = callback;
	}
	
	@Override
	public final void SetOnMenu(String callback)
	{
		this.onMenuCallback = callback;
	}

	@Override
	public final void SetOnBroadcast(String callback)
	{
		this.onBroadcastCallback = callback;
	}

	@Override
	public final float GetVersion()
	{
	    return 2;
	}

	@Override
	public final void SetMenu(String menus, String icons)
	{
		smartWatchApi.setMenus(menus);
	}	

	@Override
	public final void ShowMessage(String message)
	{
		smartWatchApi.showMessage(message);
	}

	@Override
	public final void Vibrate(int duration, int pause, int cnt)
	{
		smartWatchApi.vibrate(duration, pause, cnt);
	}

	@Override
	public final void ShowImage(String file, int xs, int ys)
	{
		try 
		{
			// The file is resolved against IOIOScript.basePath; a load failure is logged and
			// nothing is sent.
			BitmapDrawable drawable = AppUtils.loadBitmapDrawable(this.context, file, IOIOScript.basePath);
			sendImage(drawable.getBitmap(), xs, ys);
		}
		catch (Exception e)
		{
			Log.e(SonySmartWatchClient.logTag, "Failed to load image: file" + e);
		}
	}

	@Override
	public final void ShowImage(ViewGroup layout, int x, int y)
	{
		if(layout != null)
		{
	        // The tree is forced to exactly the control size, laid out at the origin, drawn into
	        // the shared bitmap and sent at x, y.
	        layout.measure(View.MeasureSpec.makeMeasureSpec(smartWatchApi.controlWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(smartWatchApi.controlHeight, View.MeasureSpec.EXACTLY));
			layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
						
	        Canvas canvas = new Canvas(frameBitmap);
	        layout.draw(canvas);
	
	        sendImage(frameBitmap, x, y);
		}
	}

	@Override
	public final void SetScreenState(String state)
	{
		smartWatchApi.setScreenState(state);		
	}
	
	@Override
	public final void StopApp()
	{
		smartWatchApi.restart();
	}

    /**
     * Draws the whole root tree at full control size and sends it at 0,0; call it after changing
     * views so the watch shows them.
     */
    public final void renderFrame() 
    {
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(smartWatchApi.controlWidth, View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(smartWatchApi.controlHeight, View.MeasureSpec.EXACTLY);
        
        rootLayout.measure(measuredWidth, measuredHeight);
        rootLayout.layout(0, 0, smartWatchApi.controlWidth, smartWatchApi.controlHeight);
        Canvas canvas = new Canvas(frameBitmap);
        rootLayout.draw(canvas);
        
        sendImage(frameBitmap, 0, 0);
    }
}
