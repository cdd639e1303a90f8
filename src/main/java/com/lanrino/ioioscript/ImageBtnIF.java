/*
 * A frame layout that is its own click listener and calls a named script function on click; data
 * and the id are only stored.
 */
package com.lanrino.ioioscript;

import android.view.View;
import android.widget.FrameLayout;

public class ImageBtnIF extends FrameLayout 
	implements View.OnClickListener, IBase {

	private String data = null;
	private String callbackName = null;
	private String elementId = null;
	
	@Override
	public void SetId(String id)
	{
		elementId = id;
	}

	public final void setData(String data)
	{
		this.data = data;
	}
	
	public final void setCallbackName(String name)
	{
		callbackName = name;
	}
			
	@Override
	public void onClick(View v) 
	{
		// With callbackName "OnTouch" this fires "OnTouch()"; when no name is set, the click does
		// nothing.
		if(callbackName != null)
			IOIOScript.instance.fireEventDirect(callbackName + "()");
	}

	protected ImageBtnIF()
	{
		super(null);
	}

}
