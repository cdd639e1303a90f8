package com.lanrino.ioioscript;

import android.content.Context;
import android.support.v4.view.LayoutInflaterCompatHC;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import unnamed.AppUtils;
import unnamed.DebugFlags;
import unnamed.DelayEffect;
import unnamed.LayoutAnimator;

/**
 * A card view driven by scripts. The options string sets size, gravity and touch modes, and touch
 * events are forwarded to script callbacks as an object literal built as text.
 */
public class CardLayoutIF extends CardView implements IBase
{
	private static String logTag = "Nxt";
	// Constructor
	public CardLayoutIF(Context context, String options)
	{
		super(context);
		
		this.context = context;
		
		//Save reference to main activity.
		if (context instanceof IOIOScript) script = (IOIOScript)context;

		//Set initial size and gravity.
		IOIOScript.setLayoutSize(this, options, "Wrap");
		// Lowercased so option keywords match in any case. setLayoutSize above still receives the
		// string as passed.
		options = options.toLowerCase();
		// Keywords are matched as substrings anywhere in the options. When both "left" and "right"
		// appear, "left" wins.
		if (options.indexOf("left") >= 0) setForegroundGravity(Gravity.LEFT);
		else if (options.indexOf("right") >= 0) setForegroundGravity(Gravity.RIGHT);
		else setForegroundGravity(Gravity.CENTER_HORIZONTAL);
		
		// "bottom" wins over "vcenter". With neither keyword, top is used. The horizontal gravity
		// set above is kept.
		int h = getForegroundGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (options.indexOf("bottom") >= 0) setForegroundGravity(h | Gravity.BOTTOM);
		else if (options.indexOf("vcenter") >= 0) setForegroundGravity(h | Gravity.CENTER_VERTICAL);
		else setForegroundGravity(h | Gravity.TOP);

		// These flags are only ever turned on here. An absent keyword leaves the field default.
		if (options.indexOf("smartwatch") >= 0) smartwatch = true;
		if (options.indexOf("touchthrough") >= 0) touchThrough = true;
		if (options.indexOf("touchspy") >= 0) touchSpy = true;
		
		setPersistentDrawingCache(PERSISTENT_ANIMATION_CACHE);
		
	}
	
	//Override save ID
	@Override
	public void SetId(String id)
	{ sourceId = id; }

	//Set the corner-radius (Corner shape)
	public final void setCornerRadius(float dp)
	{
		// setRadius takes pixels, so the dp value is converted first.
		float px = AppUtils.dipToPixels(dp,context);
		setRadius(px);
	}
	
	//Set the card color
	public final void setBackColor(final int hexColor)
	{ setCardBackgroundColor(hexColor); }
	
	// Add a registered control as a child.
	public final void addChild(LayoutInflaterCompatHC self, LayoutInflaterCompatHC child, final int index)
	{ IOIOScript.addChildView(this, self, child, index); }
	
	// Remove a child.
	public final void removeChild(View view)
	{ IOIOScript.removeViewFromGroup(this, view, false); }
	
	/**
	 * Use this for setting single function for touch event. Will override
	 * setOnTouchDown, setOnTouchUp and setOnTouchMove
	 * 
	 * @param anyTouchCallback name of the callback function
	 */
	public final void setOnTouch(String anyTouchCallback)
	{ anyTouchCode = anyTouchCallback; }

	/**
	 * Runs an animation through the layout animator; the callback runs when it ends.
	 */
	public final void animate(final String type, final String callback, final int ms)
	{
		// The animator is created on the first call and reused for later calls.
		if (animator == null) { animator = new LayoutAnimator(); }
		animator.animate(script, this, type, callback, ms);
	}
	
	public final void setTouchable(final boolean enable)
	{ touchable = enable; }

	public final void applyElevation(final float elevation) {
		float px = AppUtils.dipToPixels(elevation,context);
		setCardElevation(px);
	}
	
	// Remove a child and release its objects.
	public final void destroyChild(View view)
	{ IOIOScript.removeViewFromGroup(this, view, true); }

	public final void setOnTouchUp(String cb)
	{ upCode = cb; }

	public final void setTouchThrough(final boolean touchThrough)
	{ this.touchThrough = touchThrough; }

	public final void childToFront(View view)
	{ bringChildToFront(view); requestLayout(); invalidate();}
	
	public final void setOnTouchMove(String cb)
	{ moveCode = cb; }

	public final int getChildOrder(View view)
	{ return indexOfChild(view); }

	public final void setOnTouchDown(String cb)
	{ downCode = cb; }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Smartwatch mode skips all the handling below and uses plain view dispatch.
		if (!smartwatch){
			// Touch spy sees every event before it is dispatched.
			if(touchSpy){
				// Runs the callbacks before dispatch, so they fire even when a child then consumes
				// the event; the view's own onTouchEvent in the dispatch below does not run them again.
				spyCall = true;
				onTouchEvent(event);
				spyCall = false;
			}
			
			// Returning true marks the event handled, so neither children nor this view's
			// onTouchEvent receive it.
			if (!touchable || getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)
			{
				if(DebugFlags.enabled){
					Log.d(logTag, "Blocking touch event for invisible child");
				}
				return true; //Do not allow the event to reach child views.
			}
		}
		return super.dispatchTouchEvent(event);
	}

	//Set a callback function for cancel event
	public final void setCancelCode(String cb)
	{ cancelCode = cb; }

	// Set callback function for long press
	public final void setOnLongTouch(String lpCode)
	{ longPressCode = lpCode; }

	// Set the child change callback; fireMapEvent runs it with the child's map entry.
	public final void setOnChildChange(String cb)
	{ mapCode = cb; }

	public final void fireMapEvent(String childId)
	{ if (mapCode != null) ((IOIOScript)context).callJsFunction(sourceId, mapCode, "_map[\\\"" + childId + "\\\"]"); }

	/**
	 * Builds the touch payload and calls the chosen script callback, then decides whether the
	 * event counts as consumed.
	 */
	@Override
	public synchronized boolean onTouchEvent(
			android.view.MotionEvent event)
	{
		String type = "";
		//Check which event interested...
		// The any-touch callback replaces the per-action callbacks.
		if ((anyTouchCode != null || upCode != null || moveCode != null || downCode != null) && (!touchSpy || spyCall))
		{
			String code = null;
			// The raw action is compared without masking. Pointer down/up, cancel and other
			// actions leave type empty, so no callback runs, not even the any-touch one.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					code = downCode;
					type = "Down";
					break;
				case MotionEvent.ACTION_UP: code = upCode; type = "Up"; break;
				case MotionEvent.ACTION_MOVE: code = moveCode; type = "Move"; break;
			}
			// Coordinates are fractions of the view size. For example, x = 50 in a 200 px wide
			// view gives 0.25. Pointers 0 to 2 fill the x and y arrays.
			float x = DelayEffect.getX(event, 0) / getWidth();
			float y = DelayEffect.getY(event, 0) / getHeight();
			float x1 = DelayEffect.getX(event, 1) / getWidth();
			float y1 = DelayEffect.getY(event, 1) / getHeight();
			float x2 = DelayEffect.getX(event, 2) / getWidth();
			float y2 = DelayEffect.getY(event, 2) / getHeight();
			int c = DelayEffect.getPointerCount(event);
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			// Fraction of the screen. For example, rawX 540 on a 1080 px wide screen gives 0.5.
			float scX = rawX / IOIOScript.screenWidth;
			float scY = rawY / IOIOScript.screenHeight;
			// The any-touch callback replaces the per-action one, but type must still be set for
			// it to fire.
			code = anyTouchCode != null ? anyTouchCode:code;
			if (code != null && type.length() > 0)
			{
				// The quotes are written as backslash-quote pairs, so the output contains \"
				// rather than bare quotes.
				StringBuilder js = new StringBuilder("{source:_map[\\\"")
						.append(sourceId).append("\\\"],action:\\\"")
						.append(type).append("\\\",count:").append(c)
						.append(",X:").append(x)
						.append(",Y:").append(y)
						.append(",screenX:").append(scX)
						.append(",screenY:").append(scY)
						.append(",rawX:").append(rawX)
						.append(",rawY:").append(rawY)
						.append(",x:[").append(x).append(",").append(x1).append(",").append(x2).append("]")
						.append(",y:[").append(y).append(",").append(y1).append(",").append(y2).append("]}");
				((IOIOScript)context).callJsFunction(sourceId, code, js.toString());
			}
				
		}
		
		// Only pass the event on when not spying and touch-through or hidden.
		boolean blockTouch;
		// Returning true keeps this view as the gesture target, so later move and up events still
		// arrive here.
		if(!touchSpy && (touchThrough || getVisibility() == View.INVISIBLE || getVisibility() == View.GONE)){
			blockTouch = super.onTouchEvent(event);
		}
		else{
			blockTouch = true;
		}
		
		return blockTouch;
	}
	
	//Members
	private LayoutAnimator animator;
	/**
	 * This stays null when the context is no IOIOScript, and animate then passes null on.
	 */
	private IOIOScript script;
	private Context context;
	private String sourceId;
	private String anyTouchCode;
	private String downCode, upCode, moveCode, cancelCode, longPressCode, mapCode;
	/**
	 * Defaults to true. Clearing it makes dispatchTouchEvent swallow every event when not in
	 * smartwatch mode.
	 */
	private boolean touchable = true;
	private boolean smartwatch;
	private boolean touchThrough = false;
	private boolean touchSpy = false;
	private boolean spyCall = false;
	private boolean unusedFlag = false;
}
