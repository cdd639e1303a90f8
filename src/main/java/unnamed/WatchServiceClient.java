/*
 * Talks to a separate bound service through Messengers. The constructor picks the screen size from
 * the version, registers a broadcast receiver and binds to SampleExtensionService;
 * WatchServiceConnection then stores the service Messenger and sets the static bound flag. Images,
 * messages, vibration, screen state and stop requests become Message ids with bundle data, and
 * each is dropped without notice while unbound. Replies arrive at clientMessenger and are handled
 * by WatchMessageHandler. The bound flag, service Messenger and screen size are static, so every
 * instance shares them.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.ISmartWatch;
import com.lanrino.ioioscript.SampleExtensionService;

import java.io.ByteArrayOutputStream;

public class WatchServiceClient implements ISmartWatch
{
	static String logTag = "Nxt";
	
	private int version = 1;
	Context context;
	private Handler handler = new Handler();

	/**
	 * Set true only by WatchServiceConnection when the service connects, and set false on
	 * construction, connect, disconnect and service loss; every send checks it.
	 */
	static boolean bound;
	public static Messenger serviceMessenger;
	private Bitmap frameBitmap;
	/**
	 * Shared with WatchBroadcastReceiver and WatchMessageHandler, which redraw it on hello and
	 * show events and replay touches on it.
	 */
	ViewGroup rootLayout;

	public String onStartCallback;
	public String onStopCallback;
	public String onShowCallback;
	public String onHideCallback;
	public String onTouchCallback;
	public String onSwipeCallback;
	public String onBackCallback;
	public String onMenuCallback;
	
	IEvent eventSink;
	
	/**
	 * Sent as replyTo when registering with the service, so service replies reach
	 * WatchMessageHandler.
	 */
	Messenger clientMessenger = new Messenger(new WatchMessageHandler(this));
	private ServiceConnection serviceConnection = new WatchServiceConnection(this);
	private final BroadcastReceiver intentReceiver = new WatchBroadcastReceiver(this);

    public WatchServiceClient(Context context, IEvent callback, int version) 
    {
		this.context = context;
		this.eventSink = callback;
		bound = false;
		this.version = version;
		
		if(version > 1)
		{
			if(DebugFlags.enabled) Log.d(logTag, "SmartWatch 2 detected!");
			// This changes the static size for every instance, and it does not revert to 128x128
			// if a later client is built with version 1.
			screenWidth = 220;
			screenHeight = 176;
		}

        if(DebugFlags.enabled) Log.d(logTag, "SmartWatch Size = " + screenWidth + "x" + screenHeight);

		// The context must be an IOIOScript, since its smartWatchLayout becomes the root layout.
		rootLayout = ((IOIOScript)this.context).smartWatchLayout;

		// Listens on appName plus _SWS, while sendBroadcastType sends on appName plus _SWA.
		IntentFilter intFilt = new IntentFilter(IOIOScript.appName +  "_SWS");
		context.registerReceiver(intentReceiver, intFilt);
		frameBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
		frameBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		connect();
    }

    @Override
    public void AddLayout(ViewGroup layout)
    {

    }

    @Override
    public float GetVersion()
    {
    	return this.version;
    }

	@Override
	public Object CreateLayout(String layoutType, String options)
	{
		// Layouts are not built by this client; the root layout comes from the IOIOScript context
		// instead.
		return null;
	}

	@Override
	public Object CreateText(String message, float font,float size, String template)
	{
		return null;
	}
	
	@Override
	public Object CreateSensor(String name, String properties)
	{	
		SensorProxy sensor = null;
		try
		{
			sensor = new SensorProxy(this, name, properties);
		}
		catch (Exception e)
		{
			Log.e(WatchServiceClient.logTag, "Failed to create SmartWatch Sensor!", e);
		}
		return sensor;
	}
	
	@Override
	public void ShowMessage(String message)
	{
		if(WatchServiceClient.bound)
		{
			// Id 6 carries the text under the key Msg.
			Message msg = Message.obtain(null, 6,  0, 0);
			Bundle bundle = new Bundle();
			bundle.putString("Msg", message);
			msg.setData(bundle);
			try
			{
				WatchServiceClient.serviceMessenger.send(msg);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

    // Image on SmartWatch1 = 128x128
	// Image on SmartWatch2 = 220x176
	private static int screenWidth = 128;
	private static int screenHeight = 128;

	@Override
	public void ShowImage(String file, int xs, int ys)
	{
		try 
		{
			// Ask for loading image.
			BitmapDrawable drawable = ((IOIOScript)context).loadBitmapDrawable(file);
			// xs and ys are not used: sendImage scales the whole bitmap to the screen size.
			sendImage(drawable.getBitmap());
		}
		catch (Exception e) 
		{
			Log.e(WatchServiceClient.logTag, "Failed to load image: file" + e);
		}
	}

	@Override
	public void ShowImage(ViewGroup layout, int x, int y)
	{
		if(layout != null)
		{
	        // Measured at exactly the screen size, so the frame bitmap already matches the size
	        // sendImage scales to.
	        layout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.EXACTLY));
			layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
						
	        Canvas canvas = new Canvas(frameBitmap);
	        layout.draw(canvas);
	
	        sendImage(frameBitmap);
		}
	}

	public final void sendBroadcastType(String type)
	{
		// The type goes in the same Type extra that WatchBroadcastReceiver reads on its own
		// action.
		Intent sendIntent = new Intent(IOIOScript.appName +  "_SWA");
		sendIntent.putExtra("Type", type);
		context.sendBroadcast(sendIntent);
	}
	
	@Override
	public void SetOnStart(String callback)
	{
		onStartCallback = callback;
	}

	@Override
	public void SetOnStop(String callback)
	{
		onStopCallback = callback;
	}
	
	@Override
	public void SetOnShow(String callback)
	{
		onShowCallback = callback;
	}
	
	@Override
	public void SetOnHide(String callback)
	{
		onHideCallback = callback;
	}
	
	@Override
	public void SetOnTouch(String callback)
	{
		onTouchCallback = callback;
	}
	
	@Override
	public void SetOnSwipe(String callback)
	{
		onSwipeCallback = callback;
	}
	
	@Override
	public void SetOnBack(String callback)
	{
		onBackCallback = callback;
	}
	
	@Override
	public void SetOnMenu(String callback)
	{
		onMenuCallback = callback;
	}

	@Override
	public void SetOnBroadcast(String callback)
	{
	}
	
	@Override
	public void Vibrate(int durationMs, int pauseMs, int cnt)
	{
		if(bound)
		{
			// Id 4 carries the on and off durations and the repeat count.
			Message msg = Message.obtain(null, 4,  0, 0);
			Bundle bundle = new Bundle();
			bundle.putInt("onDuration", durationMs);
			bundle.putInt("offDuration", pauseMs);
			bundle.putInt("repeats", cnt);
			msg.setData(bundle);			
			try
			{
				serviceMessenger.send(msg);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void SetScreenState(String state)
	{
		if(WatchServiceClient.bound) 
		{
			Message msg = Message.obtain(null, 5,  0, 0);
			Bundle bundle = new Bundle();
			bundle.putString("state", state);
			msg.setData(bundle);
			try
			{
				serviceMessenger.send(msg);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void StopApp()
	{
		if(bound)
		{
			Message msg = Message.obtain(null, 7, 0, 0);
			try
			{
				serviceMessenger.send(msg);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public void SetMenu(String menu, String path)
	{
	}
	
	/**
	 * Scales any bitmap to the screen size without keeping its aspect ratio, so a 256x128 image
	 * becomes 128x128 on the first watch. It then encodes the result as PNG, which is lossless, so
	 * the quality value of 100 has no effect, and sends the bytes under Img in message id 3.
	 * Nothing happens while unbound.
	 */
	public static void sendImage(Bitmap img)
	{
		if(DebugFlags.enabled) Log.d(logTag, "ShowImage");
		
		if (WatchServiceClient.bound) 
		{
			if(DebugFlags.enabled) Log.d(logTag, ".");

			// Scale image to screen size
			Bitmap scaledImg = Bitmap.createScaledBitmap(img, screenWidth, screenHeight, true);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			scaledImg.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] image = stream.toByteArray();
			Message msg = Message.obtain(null, 3, 0, 0);
			Bundle bundle = new Bundle();
			bundle.putByteArray("Img", image);			
			msg.setData(bundle);
			try 
			{
				WatchServiceClient.serviceMessenger.send(msg);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the types Up and Down produce a MotionEvent, and any other type is ignored; x and y are
	 * used as given, with down time and event time both set to now.
	 */
	public static void simulateTouch(View comp, String eventType, float x, float y)
	{
		if(comp != null)
		{
			if(DebugFlags.enabled) Log.d(logTag, "SimulateTouch: View=" + comp + " dir=" + eventType + " x=" + x + " y=" + y);	
			
			if(eventType.equals("Up"))
			{
				MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
				comp.dispatchTouchEvent(ev);
			}
			else if(eventType.equals("Down"))
			{
				MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0);
				comp.dispatchTouchEvent(ev);				
			}
		}
	}	

	/**
	 * Drops any existing binding, clears bound, then binds with flags 0, which does not create the
	 * service, so the connection comes only once the service exists; bound turns true later in
	 * onServiceConnected.
	 */
	final void connect() 
	{	
		if(DebugFlags.enabled) Log.d(logTag, "Connecting to service");
		if (bound)
		{
			context.unbindService(serviceConnection);
		}
		
		if(DebugFlags.enabled) Log.d(logTag, "Binding to service...");	
		
		bound = false;
		// Bind to the service
		Intent ex = new Intent(context, SampleExtensionService.class);
		context.bindService(ex, serviceConnection, 0);
	}

	/**
	 * Does nothing when unbound; the broadcast receiver stays registered.
	 */
	public final void disconnect() 
	{
		if (bound) 
		{
			if(DebugFlags.enabled) Log.d(logTag, "Unbinding from service");
			context.unbindService(serviceConnection);
		    bound = false;

		}
	}
}
