package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.AppUtils;
import unnamed.ButtonStyle;
import unnamed.CustomStyle;
import unnamed.DebugFlags;
import unnamed.DialogStyler;
import unnamed.HtmlImageGetter;
import unnamed.HtmlTagHandler;
import unnamed.SafeLinkMovementMethod;

/**
 * Button whose look comes from substring flags in the style string plus theme defaults, with
 * optional text scaling to fit its size.
 */
public class ButtonIF extends Button implements View.OnClickListener, 
															IBase, View.OnLongClickListener 
{
	private Context m_context;
	private IOIOScript m_app;
	private HtmlImageGetter htmlImageGetter;	//To get images inside HTML content.
	private HtmlTagHandler htmlTagHandler = new HtmlTagHandler();
	private float lastWidth = -1;
	private float lastHeight = -1;
	private String cacheText = "";


	private boolean autoSize = false;	//Resize text to fit and fill button area.
	private boolean autoScale = false;	//resize text to fit button area.
	private boolean singleLine = false;
	private boolean customStyle = false;		//Use a custom style with rounded corners.
	private boolean needsRemeasure = false;
	private float maxTextSize = 88;
	private float minTextSize = 0.1f;
	
	private String labelText;	//Orig label.
	
	private String buttonId;
	private String onClickScript;
	private String onLongClickScript;
	private String onTouchScript;

	private int baseWidth = 0;
	private int baseHeight = 0;
	
	//Configure button style.
	private String styleNames;
	
	//Constructor.
	public ButtonIF(Context ctx, String title, float width, float height, String style )
	{
		super( ctx );
		
		// Theme button options are appended after lowercasing, so theme flags behave like style
		// flags in every later check.
		styleNames = style.toLowerCase(Locale.ROOT);
		m_context = ctx;
		m_app = (IOIOScript)ctx;
		
		labelText = translateLabel(title);
		
		//Set default font size from theme.
		setTextSize( IOIOScript.defaultFontSize );
		
		//Set click listeners.
		setOnClickListener( this );
		setOnLongClickListener(this);
		
		//If a default button style applied via theme/app, apply it.
		if( ChromeClient.defaultTheme.buttonOptions!=null )
			styleNames += ChromeClient.defaultTheme.buttonOptions.toLowerCase(Locale.ROOT);
		
		//If theme specifies a default text colour, apply it.
		if( ChromeClient.defaultTheme.buttonTextColor > -1 ) {
            int color = (int)ChromeClient.defaultTheme.buttonTextColor;
            setTextColor(color);
        }
		ButtonStyle bs = ChromeClient.defaultTheme.buttonGradient;
        if (bs != null)
        {
            IOIOScript.setLinearGradient(this, bs.color1, bs.color2, bs.orientation);
        }

		
		//If silent running, disable sound effects.
		if( styleNames.contains("nosound") )
			this.setSoundEffectsEnabled(false);
				
		//If styleNames includes "link" then make linkified text clickable.
		if( styleNames.indexOf("link")>=0 )
			this.setMovementMethod(new SafeLinkMovementMethod());
		
		//Deal with special button styles.
		if( styleNames.indexOf("lego-bw")>=0 )
		{
			// Style checks run in order and only the first match applies, so "lego-bw" must be
			// tested before "lego" and "bar-gray" before "gray".
			setBackgroundDrawable( getResources().getDrawable(R.drawable.lego_bw) );
		}
		else if( styleNames.indexOf("lego-screen")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.lego_screen) );
		}
		else if( styleNames.indexOf("lego")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.lego) );
			this.setTextSize( 18 );
			this.setTextColor( 0xffffffff );
			this.setShadowLayer( 1, 0, -2, 0x66000000 );
		} 
		else if( styleNames.indexOf("grayxs")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.buttonxs) );
			this.setTextSize( 8 );
			this.setTextColor( 0xff444444 );
			this.setShadowLayer( 1, 0, 2, 0x55ffffff );
		}
		else if( styleNames.indexOf("alum")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.list_btn_alum) );
			setTextColor( 0xff333333 );
			setShadowLayer( 1, 0, 1, 0x88ffffff );
			setTypeface( null, Typeface.BOLD);
			// The alum style uses the default font size plus 4.
			setTextSize( 4+IOIOScript.defaultFontSize );
		}
		else if( styleNames.indexOf("bar-dark")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.bar_btn_dark_up) );
			setTextColor( 0xffffffff );
			setShadowLayer( 1, 0, -2, 0x66000000 );
		}
		else if( styleNames.indexOf("bar-green")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.bar_btn_green_up) );
			setTextColor( 0xffffffff );
			setShadowLayer( 1, 0, -2, 0x66000000 );
		}
		else if( styleNames.indexOf("bar-gray")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.bar_btn_gray_up) );
			setTextColor( 0xffffffff );
			setShadowLayer( 1, 0, -2, 0x66000000 );
		}
		else if( styleNames.indexOf("gray")>=0 )
		{
			setBackgroundDrawable( getResources().getDrawable(R.drawable.button) );
			this.setTextColor( 0xff444444 );
			this.setShadowLayer( 1, 0, 2, 0x55ffffff );
			setTypeface( null, Typeface.BOLD);
		}
		else if( !styleNames.contains("holo") && styleNames.contains("custom") )
		{
			customStyle = true;
			setBackgroundDrawable( getResources().getDrawable(R.drawable.custom_button) );

            //Apply custom styling.
			CustomStyle custom;
            custom = ChromeClient.defaultTheme.customStyle;
			if( custom!=null )
            	applyCustomStyle( custom.baseColor, custom.gradient, custom.cornerRadius,
            					custom.strokeColor, custom.strokeWidth, custom.shadowOpacity );
            
        	//If a default button padding is specified, then apply it.
            float[] pad = ChromeClient.defaultTheme.buttonPadding;
        	if( pad!=null )
        		m_app.setPaddingUnit( this, pad[0], pad[1], pad[2], pad[3], ChromeClient.defaultTheme.buttonPaddingUnits );
        	else
        		m_app.setPaddingUnit( this, 15, 0, 15, 7, "dip" );
		} 
		
		//If transparent button, then set alpha level.
        if (styleNames.indexOf("trans") >= 0)
        {
            this.setAlpha(0.5f);
        }
        
		//If dialog, then remove background and apply the dialog text colour.
		if( styleNames.indexOf("dialog")>=0 )
		{
			// The background must exist here; a dialog style with no background drawable throws.
			this.getBackground().setAlpha(0);
            int color = (int)ChromeClient.defaultTheme.buttonTextColor;
			if( ChromeClient.defaultTheme.buttonTextColor > -1 ) setTextColor( color );
		}
		
		//If single line, then set SingleLine property.
		if( styleNames.contains("singleline" ) ) {
            singleLine = true;
            setSingleLine(true);
        }
		
		//If monospace..
		if( styleNames.contains("monospace" ) )
			setTypeface( Typeface.MONOSPACE );

		//If nowrap..
		if( styleNames.contains("nowrap" ) )
			setHorizontallyScrolling( true );
		
		//If bold, then set Typeface accordingly.
		if( styleNames.indexOf("bold")>=0 )
			setTypeface( null, Typeface.BOLD);
		
		//Use a font icon set.
		if( styleNames.indexOf("fontawesome")>=0 ) 
		{
            // The title is converted to icon characters only after the font loads or fails;
            // conversion runs either way.
            Typeface fontAwesome = AppUtils.loadTypeface(ctx, "/android_asset/fonts/fontawesome-webfont.ttf", 
                    IOIOScript.basePath );
            if( fontAwesome!=null ) setTypeface(fontAwesome);
            title = AppUtils.expandIconCodes( ctx, title );
		}
		
		//Auto resize text to fit button.
		if( styleNames.contains("autoscale") ) autoScale = true;

		//Auto resize text to fit button.
		if( styleNames.contains("autoshrink") ) autoScale = true;
		
		//Auto resize text to fill button.
		if( styleNames.contains("autosize") ) {autoSize = true; autoScale = true;}
		
		//Set html getter for HTML text.
		htmlImageGetter = new HtmlImageGetter(ctx, getPaint(), IOIOScript.basePath );
		
		//Set button text (allowing for HTML and translation).
		if( styleNames.indexOf("html") >= 0 )
		{
			Spanned spn = Html.fromHtml(translateLabel(title), htmlImageGetter, htmlTagHandler );
			setText( spn );
		}
		else
		{
			setText( translateLabel(title) );
		}
		
		//Set layouts size.
		IOIOScript.setLayoutSizeSimple( this, styleNames );

		//Apply the original size.
        Point bounds = m_app.applySize( this, width, height, "" );
        // The applied size is kept so setTextWithUnits can fit text before the view is laid out.
        baseWidth = bounds.x;
        baseHeight = bounds.y;
	}

	
	//                  R E S I Z E   F U N C T I O N 
	// Resize the text so that everything fits within the container.
    private float fitTextSize( int mWidth, int mHeight, CharSequence text, float targetTextSize )
    {
        //Get ideal font size.
        float textSize = targetTextSize > 0 ? targetTextSize : getPaint().getTextSize();

        //If size too big, reduce size until we get smallest size
        //that fits within parent container.
        Rect textBounds = AppUtils.measureText( text, getPaint(), mWidth, textSize, singleLine );
        // Shrinks by 1 px per step, never below minTextSize, until the text fits; width only
        // limits single-line text because wrapped text is measured within mWidth.
        while( (
                 (singleLine && textBounds.width()>mWidth) 
                 || textBounds.height()>mHeight
                ) 
                 && textSize > minTextSize  )
        {
            //Reduce text size a bit for next loop.
            textSize = Math.max(textSize - 1, minTextSize);
            if( DebugFlags.enabled )Log.d( "Nxt", "yyy - targetTextSize: " + textSize );
            textBounds = AppUtils.measureText( text, getPaint(), mWidth, textSize, singleLine );
        }

        //If size too small, and autosize enabled, then increase size until it is full.
        if( autoSize )
        {
            // Autosize then grows by 1 px per step while there is more than 2 px spare in both
            // directions, capped at maxTextSize.
            while( textBounds.width() < (mWidth-2) && textBounds.height()<(mHeight-2) && textSize<maxTextSize )
            {
                textSize = Math.min(textSize + 1, maxTextSize);
                textBounds = AppUtils.measureText( text, getPaint(), mWidth, textSize, singleLine );
            }
        }

        return textSize;
    }
	
	//Resize the text so that everything fits within the parent container.
	private void resizeText( int mWidth, int mHeight, float targetTextSize)
	{    
	    //Get text to show.
	    CharSequence text = getText();

	    //If empty containers or text, then return.
	    if( text == null || text.length() == 0 || mWidth == 0 || mHeight == 0 ) return;
	    
	    //Fit text in the container.
	    float textSize = fitTextSize( mWidth, mHeight, text, targetTextSize );
	    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	    needsRemeasure = false;
	}

	private static String translateLabel( String label )
    {
        String smallLabel = label.toLowerCase(Locale.ROOT);
		// Only an exact case-insensitive "ok" or "cancel" is replaced, and only when a custom
		// label is set.
		if( 
		        ChromeClient.customOkLabel != null 
				&& smallLabel.equals("ok") 
				) label = ChromeClient.customOkLabel;
		else if( 
		        ChromeClient.customCancelLabel != null 
				&& smallLabel.equals("cancel") 
				) label = ChromeClient.customCancelLabel;
		return label;
    }

    // Called to set object Id.
    @Override
    public void SetId(String id)
    {
        buttonId = id;
    }
	
    
  //Get the text a button, 
	public final String getButtonText()
	{
		return getText().toString();
	}
	
    //Function to set button shadow.
    public final void setButtonShadow( float radius, float dx, float dy, int color )
    {
   		setShadowLayer( radius, dx, dy, color );
    }
    
    //Function to set button text.
    public final void setTextWithUnits( float size, String mode )
    {
    	if( styleNames.indexOf("html")>=0 )
		{
			Spanned spn = Html.fromHtml(labelText, htmlImageGetter, htmlTagHandler );
			setText( spn );
		}
    	
    	//If auto resize option selected, then scale the text.
    	 if ( autoScale == true )
    	 {
    		 if( DebugFlags.enabled )Log.d( "Nxt", "ToPixelsIn: " + size + " mode:" + mode );
    		 float fSize = IOIOScript.scaleWithUnit( m_context, size, mode );
    		 if( DebugFlags.enabled )Log.d( "Nxt", "ToPixelsOut: " + fSize );

    		 // Fitting uses the stored base size minus padding, clamped at 0, rather than the
    		 // current layout size.
    		 int width = baseWidth-(this.getCompoundPaddingLeft()+this.getCompoundPaddingRight());
    		 int height = baseHeight-(this.getCompoundPaddingBottom()+this.getCompoundPaddingTop());
    		 resizeText( Math.max(0, width), Math.max(0, height), fSize );
    	 }
    	 else
    	 {
    		 IOIOScript.setTextSizeUnit( this, size, mode );
		}
    }
    
    //Set button color.
    public final void setButtonColor( int color )
    {
    	// Plain styles get a flat colour; custom styles recolour layer 1 of the background, which
    	// must be a LayerDrawable holding a GradientDrawable there.
    	if( styleNames.contains("holo") || !styleNames.contains("custom")  )
    	{
    		this.setBackgroundColor( color );
    	}
    	else
    	{
			//Set the button color.
			LayerDrawable drawable = (LayerDrawable)this.getBackground().getCurrent();
			//Mutate to avoid effecting other elements using the default drawable.
			drawable.mutate();
    		GradientDrawable shape = (GradientDrawable)drawable.getDrawable(1);
            shape.setColor(color);
    	}
    }

    //Apply custom style to button.
    public final void applyCustomStyle( int color, 
    			int gradientColor, float radius, int strokeColor, int strokeWidth, float shadow )
    {
    	if( styleNames.contains("custom") )
    	{
    		DialogStyler.setButtonBackground( m_context, this, color,
        					gradientColor, radius, strokeColor, strokeWidth, shadow );
    	}
    }



    
    //Set the scripts.
    public final void setOnTouchScript( String script )
    {
	    onTouchScript =	script;
    }    
    
    //Set the button enable/disabled.
    public final void setButtonEnabled( boolean enabled )
    {
    	this.setEnabled( enabled );
    	// Disabled buttons fade to 0.8 or 0.4 alpha depending on the theme's light disabled
    	// setting.
    	setAlpha( enabled ? 1.0f :  ChromeClient.defaultTheme.lightDisabledAlpha ? 0.8f : 0.4f );
    }
    
	public final void setOnClickScript( String script )
	{
		onClickScript = script;
	}
	public final void setOnLongClickScript( String script )
	{
		onLongClickScript = script;
	}
	
	public final void setTextFromScript( String txt )
	{
		labelText = translateLabel(txt);
		// labelText keeps the plain translated text; only the displayed text gets icon conversion.
		txt = translateLabel(
				styleNames.indexOf("fontawesome")>=0 ? AppUtils.expandIconCodes( m_context, txt ) : txt );
		IOIOScript.setTextValue( this, txt );
	}
	
	public final void setHtmlText( String txt )
	{
		labelText = translateLabel(txt);
		txt = translateLabel( 
				styleNames.indexOf("fontawesome")>=0 ? AppUtils.expandIconCodes( m_context, txt ) : txt );
		
		//Linkify HTML text.
		Spanned spn = Html.fromHtml(txt, htmlImageGetter, htmlTagHandler );
		setText( spn );
	}
	
	public final float getScriptValue(String key)
	{
		return m_app.getTextSizeIn( this, key );
	}
	
    //Load font from assets folder.
    public final void setFontFromAsset( String alias )
    {
        Typeface font = AppUtils.loadTypeface(m_context, alias, IOIOScript.basePath );
        if( font != null ) setTypeface( font );
    }
    
    //Set the ellipsize mode.
    public final void setEllipsizeMode( String mode )
    {
        mode = mode.toLowerCase();
        if( mode.indexOf("start")>=0 ) 
        {
 			setEllipsize( TextUtils.TruncateAt.START );
        }
        else if( mode.indexOf("marq")>=0 ) 
        {
 			setEllipsize( TextUtils.TruncateAt.MARQUEE );
        }
        else if( mode.indexOf("middle")>=0 ) 
        {
 			setEllipsize( TextUtils.TruncateAt.MIDDLE );
        }
        else if( mode.indexOf("end")>=0 ) 
        {
 			setEllipsize( TextUtils.TruncateAt.END );
        }
    }
    
	@Override
	public void onClick(final View v)
	{
        // The button id is recorded before any script runs, even when no script is set.
        m_app.pendingUrl = buttonId;
        if(onClickScript!=null)
        {
            //Run the script.
            m_app.callJsFunction( buttonId, onClickScript, "" );
        }
	}
	
	
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom ) 
    {
        //If autoscale is enabled and our size or text has changed, then
        //resize the text to fit the container.
    	if (autoScale && (changed || needsRemeasure) ) 
        {
    	     // Layout bounds minus compound padding give the area text must fit, clamped at 0
    	     // as large padding can make it negative.
    	     int width = (right-left)-(this.getCompoundPaddingLeft()+this.getCompoundPaddingRight());
        	 int height = (bottom-top)-(this.getCompoundPaddingBottom()+this.getCompoundPaddingTop());
    	     resizeText( Math.max(0, width), Math.max(0, height), 0 );
    	}
        super.onLayout(changed, left, top, right, bottom );
    }
	
    @Override
    public boolean onLongClick(final View v)
    {
        m_app.pendingUrl = buttonId;
        if(onLongClickScript!=null)
        {
            //Run the script.
            m_app.callJsFunction( buttonId, onLongClickScript, "" );
        }
        
        // Always consumes the long click, so a normal click never follows it.
        return true;
    }	

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec ) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh ) 
    {
    	super.onSizeChanged(w, h, oldw, oldh );
    	// Size and text changes only flag a refit; the fit happens on the next layout.
    	needsRemeasure = true;
    }
    
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after )
    {
    	super.onTextChanged( text, start, before, after );
    	needsRemeasure = true;
    }

    
    @Override
    public void setWidth( int width )
    {
    	baseWidth = width;
    	
    	super.setWidth(  width );
    }

    @Override
    public void setHeight( int height )
    {
    	baseHeight = height;
    	
    	super.setHeight(  height );
    }

    @Override
    public void setText( CharSequence text, TextView.BufferType type ) 
    {
        super.setText(text, type);

	   	//If we should autoscale, then set the text size to fit the button.
	   	if( autoScale )
	   	{
		     // Before the first layout the width is 0, so resizeText returns and onLayout does the
		     // fit later.
		     int width = this.getWidth()-(this.getCompoundPaddingLeft()+this.getCompoundPaddingRight());
		     int height = this.getHeight()-(this.getCompoundPaddingBottom()+this.getCompoundPaddingTop());
	    	 resizeText(Math.max(0, width), Math.max(0, height), 0 );
	   	}
    }



}
