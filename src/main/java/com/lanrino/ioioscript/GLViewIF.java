/*
 * Bridges script commands and touch input to a native canvas view. exec parses a JSON argument
 * string, and executeAction turns each known action into a FastCanvasMessage on a static queue
 * that drainMessages empties in one pass. The most recently constructed view becomes the static
 * instance and gets a fresh queue. releaseCanvas frees the native canvas and nulls that queue, so
 * later commands are dropped and draining reports false. Touches become normalized coordinates
 * sent as script events under names set through the setters.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.adobe.plugins.FastCanvasJNI;
import com.adobe.plugins.FastCanvasMessage;
import com.adobe.plugins.FastCanvasView;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DelayEffect;
import unnamed.DebugFlags;
import unnamed.ScriptCallback;
import unnamed.ScriptEventSender;
import unnamed.CallbackResult;
import unnamed.CallbackStatus;

public class GLViewIF extends FastCanvasView implements IBase {
	
	/**
	 * Set to the latest constructed view; JsObject.Exec routes commands through it, and detaching
	 * releases the canvas only while it still points at that view.
	 */
	public static GLViewIF instance;
	private boolean touchEnabled = true;
	private IEvent script = null;
	private ScriptEventSender eventSender = null;
	private String name = null;
	/**
	 * When set, this name replaces the per-action names below for every down, up and move event.
	 */
	private String allEventName = null;
	private String upEventName = null;
	private String moveEventName = null;
	private String downEventName = null;
	/**
	 * Shared by all views and replaced on each construction; it is null after releaseCanvas, which
	 * turns executeAction into a no-op and makes drainMessages return false.
	 */
	private static BlockingQueue messageQueue;
	private Context context = null; 
	private static String tag = "Nxt";
	private String id = null;

	@Override
	public void SetId(String id) {
		this.id = id;
	}

	/**
	 * Registers itself as the static instance and starts a new empty queue, so messages queued for
	 * an earlier view are no longer drained.
	 */
	public GLViewIF(Context context, IEvent script, String viewName) {
		super(context);
		instance = this;
		this.context = context;
		name = viewName.toLowerCase();
		this.script = script;
		eventSender = new ScriptEventSender(script);
		isGLView = true;
		m_activity = IOIOScript.instance;
		messageQueue = new LinkedBlockingQueue();
	}
	
	public static void releaseCanvas(){
		if(DebugFlags.enabled)
			Log.d(tag, "!!!!!!!!!!! RELEASING !!!!!!!!!!!!!");
		FastCanvasJNI.release();
		messageQueue = null;
	}
	
	// drain all messages from messageQueue
	public static boolean drainMessages(LinkedList allMessages) {
		// poll never blocks, so the loop stops at the first empty read and appends in queue order;
		// false means the queue was released.
		if (messageQueue != null) {
			FastCanvasMessage curMessage = null;
			while (null != (curMessage = (FastCanvasMessage) messageQueue.poll())) {
				allMessages.add(curMessage);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false only for an unknown action or when reading the arguments throws; a released
	 * queue, a failed capture directory and every queued action return true.
	 */
	private static boolean executeAction(String action, JSONArray data,
			ScriptCallback callbackContext) {
		boolean status = true;
		String arguments = "";
		if (messageQueue == null) {
			if (DebugFlags.enabled)
				Log.i(tag, "FastCanvas messageQueue is NULL in execute.");
			return true;
		}
		try {
			if (action.equals("setBackgroundColor")) {

				FastCanvasMessage m = new FastCanvasMessage(
						FastCanvasMessage.Type.SET_BACKGROUND);
				m.drawCommands = data.getString(0);
				if (DebugFlags.enabled)
					Log.i(tag, "FastCanvas queueing set background color " + m.drawCommands);
				messageQueue.add(m);

			} else if (action.equals("loadTexture")) {
				FastCanvasMessage m = new FastCanvasMessage(
						FastCanvasMessage.Type.LOAD);
				m.url = data.getString(0);
				m.textureID = data.getInt(1);
				m.callbackContext = callbackContext;
				if (DebugFlags.enabled)
					Log.i(tag, "FastCanvas queueing load texture " + m.textureID + ", " + m.url);
				messageQueue.add(m);

			} else if (action.equals("unloadTexture")) {
				FastCanvasMessage m = new FastCanvasMessage(
						FastCanvasMessage.Type.UNLOAD);
				m.textureID = data.getInt(0);
				if (DebugFlags.enabled)
					Log.i(tag, "FastCanvas queueing unload texture " + m.textureID);
				messageQueue.add(m);

			} else if (action.equals("render")) {
				if (DebugFlags.enabled)
					Log.i(tag, "Adding render command");
				FastCanvasMessage m = new FastCanvasMessage(
						FastCanvasMessage.Type.RENDER);
				m.drawCommands = data.getString(0);
				messageQueue.add(m);
				
			} else if (action.equals("setOrtho")) {
				FastCanvasMessage m = new FastCanvasMessage(
						FastCanvasMessage.Type.SET_ORTHO);
				int width = data.getInt(0);
				int height = data.getInt(1);
				m.width = width;
				m.height = height;
				if (DebugFlags.enabled)
					Log.i(tag, "FastCanvas queueing setOrtho, width=" + m.width + ", height=" + m.height);
				messageQueue.add(m);

			} else if (action.equals("capture")) {
				// The fifth argument is appended to the external storage root, e.g. "/shots/a.png"
				// gives <root>/shots/a.png, and everything before the last '/' is the directory to
				// ensure.
				String resolvedUrl = 
					Environment.getExternalStorageDirectory() + data.getString(4);
				String path = resolvedUrl.substring(0, resolvedUrl.lastIndexOf('/'));
				File d = new File(path);
				// mkdirs is tried only when the directory is missing; if it fails, the error goes
				// back through the callback and no capture is queued.
				if(!d.isDirectory() && !d.mkdirs())
				{
					callbackContext.sendResult(new CallbackResult(CallbackStatus.ERROR, "Could not create directory"));
					return true;
				}
				FastCanvasMessage m = new FastCanvasMessage(
						FastCanvasMessage.Type.CAPTURE);
				m.x = data.optInt(0, 0);
				m.y = data.optInt(1, 0);
				m.width = data.optInt(2, -1);
				m.height = data.optInt(3, -1);
				m.url = resolvedUrl;
				if (DebugFlags.enabled)
					Log.i(tag, "FastCanvas queueing capture");
				m.callbackContext = callbackContext;
				messageQueue.add(m);
			} else if (action.equals("isAvailable")) {
				callbackContext.sendResult(new CallbackResult(CallbackStatus.OK, true));
			} else {
				status = false;
				if (DebugFlags.enabled)
					Log.i(tag, "FastCanvas unknown execute action " + action);
			}
		} catch (Exception e) {
			try {
				arguments = data.join(",");
			} catch (Exception ex) {
			}
			Log.e(tag, "Unexpected error parsing execute parameters for action "
					+ action + "(" + arguments + ")", e);
			return false;
		}
		return status;
	}

	public final void setAllEventName(String event)
	{
		this.allEventName = event;
	}

	/**
	 * The callback pairs the caller's id with this view's event sender. An empty args string
	 * becomes an empty array, malformed JSON throws to the caller, and executeAction's result is
	 * discarded.
	 */
	public final void exec(String callbackId, String action, String args)throws JSONException
	{
		
		if(DebugFlags.enabled)
			Log.d(tag, "Execute:" +  action + " " + args);
		
		ScriptCallback callBack = new ScriptCallback( callbackId, eventSender );
		
		JSONArray obj = null;

		if(args.length() > 0)
			obj = new JSONArray(args);
		else
			obj = new JSONArray();
		
		executeAction(action, obj, callBack);
	}

	public final void setTouchEnabled(boolean enable)
	{
		this.touchEnabled = enable;
	}

	public final void setUpEventName(String event){
		this.upEventName = event;
	}
	
	public final void setMoveEventName(String event){
		this.moveEventName = event;
	}
	
	public final void setDownEventName(String event){
		this.downEventName = event;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching releases the native canvas and the shared queue, unless a newer view has
		// already replaced this one and uses them.
		if (instance == this) releaseCanvas();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean retVal;	
		synchronized(this)
		{
			// Returns true, consuming the gesture, whenever touch is enabled and the view is
			// visible, even if no event name is set; otherwise it returns false.
			if(touchEnabled && getVisibility() != GONE && getVisibility() != INVISIBLE){
								
				if(allEventName != null || upEventName != null || moveEventName != null || downEventName != null){
				
				String action = "";
				String eventName = null;
				
				// Only down, up and move set an action; any other action code leaves it empty, and
				// the check below then sends nothing.
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						action="Down";
						eventName = downEventName;
						break;
					case MotionEvent.ACTION_UP:
						action="Up";
						eventName = upEventName;
						break;
					case MotionEvent.ACTION_MOVE:
						action="Move";
						eventName = moveEventName;
						break;
				}
				
				
				
				// Each value is divided by the view width or height, e.g. 100 on a 400-pixel-wide
				// view gives 0.25; x and y always hold three entries, with count sent separately.
				float x1 =DelayEffect.getX(event, 0) / getWidth();
				float y1 = DelayEffect.getY(event, 0) / getHeight();
				float x2 = DelayEffect.getX(event, 1) / getWidth();
				float y2 = DelayEffect.getY(event, 1) / getHeight();
				float x3 = DelayEffect.getX(event, 2) / getWidth();
				float y3 = DelayEffect.getY(event, 2) / getHeight();
				int numPoints = DelayEffect.getPointerCount(event);
				
				// Built as escaped script text rather than JSON.
				String obj = 
						"{" 
							+ "source:_map[\\\"" + id + "\\\"]"
							+ ",action:\\\"" + action + "\\\""
							+ ",count:" + numPoints
							+ ",X:" + x1
							+ ",Y:" + y1
							+ ",x:[" + x1 + "," + x2 + "," + x3 + "]"
							+ ",y:[" + y1 + "," + y2 + "," + y3 + "]"
						+	"}";
			
				// allEventName takes precedence, so one handler receives all three actions and
				// tells them apart by the action field.
				if (allEventName != null)
					eventName = allEventName;

				// Sends the object text, in which every quote appears backslash-escaped as in
				// action:\"Down\", to the script under this view's id.
				if(eventName != null && action.length() > 0 ) 
					script.OnEvent(id, eventName, obj);
				
				}

				retVal = true;
			}else{
				retVal = false;
			}
		}
		
		return retVal;
		
	}
}
