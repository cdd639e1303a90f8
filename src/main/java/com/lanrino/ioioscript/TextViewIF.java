/*
 * Shows plain, html or icon-font text for scripts and reports touches and long presses to the
 * hosting IOIOScript activity. The constructor turns the lowercased option string into display
 * settings. Optional auto-scaling keeps the font fitted to the padded content area: text and size
 * changes set needsResize, then onLayout and setText call autoSizeText, which uses fitTextSize to
 * step the size down one pixel at a time (and, with "autosize", also up). appendLog keeps a
 * rolling list of html lines trimmed to the visible line count and redraws the whole list on each
 * call. Touch positions reach the script as fractions of the view size.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrino.androidscriptfree.R;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.DelayEffect;
import unnamed.HtmlImageGetter;
import unnamed.HtmlTagHandler;
import unnamed.SafeLinkMovementMethod;

/**Displays plain or html text and handles touch */

public class TextViewIF extends TextView implements View.OnLongClickListener, IBase{
   private String options, controlId;
   private HtmlImageGetter imageGetter;
   private Context context;
   private String touchHandler, moveHandler, upHandler, downHandler,longClickHandler;
   private boolean longPressed=false;
   private boolean singleLine=false;
   private boolean autoScale=false, autoSizeToFit=false, needsResize=false;
   private int zoomFactor=1;
   /**
    * Fitting bounds are in pixels; the fixed sizes start at -1.
    */
   private float maxTextSize = 88, minTextSize = 0.1F, fixedWidth=-1,fixedHeight=-1;
   private Typeface typeface;
   private HtmlTagHandler tagHandler=new HtmlTagHandler();
   private String fixedSizeUnits="";
   /**
    * Html fragments, one per logged line and each ending in <br>, oldest first.
    */
   private ArrayList lines=new ArrayList();
   /**
    * 0 means not known yet, in which case appendLog derives the limit from the view height.
    */
   private int lineLimit=0;
   private String textHandler;
//--------------------------------------------------------------------------------------------------
   public TextViewIF(Context context, String text, String options) {
      super(context);
      this.context=context;
      this.options=options.toLowerCase();
      // Options are matched as substrings, so "link" also turns on touch-through, which leaves
      // long clicks unregistered and touches to the link movement method.
      if(this.options.indexOf("link")>=0) {
         setMovementMethod(new SafeLinkMovementMethod());
         this.options+="multiline";
         touchThrough=true;
         }
    	// A log view is forced to multiple left-aligned lines without wrapping.
    	if (this.options.indexOf("log")>=0) this.options+=",multiline,left,nowrap";
      if(ChromeClient.defaultTheme.textColor>-1) setTextColor((int)ChromeClient.defaultTheme.textColor);
      IOIOScript.setLayoutSizeSimple(this, this.options);
      // Alignment precedence is left, then right, else centered.
      if(this.options.indexOf("left")>=0)
         setGravity(Gravity.LEFT);
      else if(this.options.indexOf("right")>=0)
         setGravity(Gravity.RIGHT);
      else
         setGravity(Gravity.CENTER_HORIZONTAL);
      
      if(this.options.indexOf("monospace")>=0) setTypeface(Typeface.MONOSPACE);
      if(this.options.contains("nowrap")) setHorizontallyScrolling(true);
      // Without "multiline" the view is single line, and fitTextSize then also checks the width.
      if(this.options.indexOf("multiline")==-1) {
         setSingleLine(true);
         singleLine=true;
         }
      if(this.options.indexOf("bold")>=0) setTypeface(null, Typeface.BOLD);
      if(this.options.indexOf("lego")>=0) {
         setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lego_textbox));
         setTextColor(Color.DKGRAY);
      }
    
      if(this.options.indexOf("touchthrough")>=0) touchThrough=true;
      if(this.options.indexOf("fontawesome")>=0){
         // The icon font is loaded from the app assets; icon codes in the text are expanded even
         // if loading returns null.
         typeface= AppUtils.loadTypeface(context, "/android_asset/fonts/fontawesome-webfont.ttf",IOIOScript.basePath);
         if (typeface!=null) setTypeface(typeface);
         text= AppUtils.expandIconCodes(context, text);
         }
      // "autoscale" and "autoshrink" only shrink oversized text; "autosize" also grows it to fill
      // the box.
      if(this.options.contains("autoscale")) autoScale=true;
      if(this.options.contains("autoshrink")) autoScale=true;
      if (this.options.contains("autosize")) {autoSizeToFit=true; autoScale=true;}
      // Long clicks are only wired up when touches are not passed through.
      if(!touchThrough) {
         this.setLongClickable(true);
         setOnLongClickListener(this);
         }
      // The first match wins, so "x2" beats "x3"; the factor goes to the image getter used for
      // html images.
      if (this.options.contains("x2")) zoomFactor=2; else if (this.options.contains("x3")) zoomFactor=3; else if (this.options.contains("x4")) zoomFactor=4;
      // Created before the text is set because the html parsing below uses it.
      imageGetter=new HtmlImageGetter(context, this.getPaint(), IOIOScript.basePath,zoomFactor); 
      if (this.options.indexOf("html")>=0)
         setText(Html.fromHtml(text,imageGetter,tagHandler) );
      else
         setText(text);
    	}
//----------------------------------------------------------------------------------------------------------
      private float fitTextSize(int width, int height, CharSequence text, float textSize) {
      // A size of zero or less falls back to the paint's current size, which onLayout and setText
      // rely on when they pass 0.
      if (!(textSize > 0 )) textSize=getPaint().getTextSize();
      Rect frame = AppUtils.measureText(text, getPaint(), width, textSize, singleLine);
      // Shrink step, for example: at 30px, a measured box 50 high in a 40px area drops the size to
      // 29, 28 and so on until it fits or minTextSize 0.1 is reached. Width only counts for
      // single-line text, because multi-line text wraps at the width.
      while (((singleLine && frame.width() > width) || frame.height() > height) && textSize > minTextSize) {
         textSize = Math.max(textSize - 1, minTextSize);
         frame = AppUtils.measureText(text, getPaint(), width, textSize, singleLine);
         
         }
      // Grow step, only with "autosize": the size rises by 1px while the box is more than 2px
      // smaller than the area in both directions, capped at maxTextSize 88.
      if (autoSizeToFit) while ((frame.width() < (width-2)) && (frame.height() < (height-2)) && (textSize < maxTextSize)) {
         textSize = Math.min(textSize +1, maxTextSize);
         frame = AppUtils.measureText(text, getPaint(), width, textSize, singleLine);
         }
      return textSize;
    }
//----------------------------------------------------------------------------------------------------------
   private void autoSizeText(int width, int height, float textSize) {
      CharSequence text = getText();
      // Nothing happens for empty text or a zero-sized area, as in a view not yet laid out, so
      // needsResize stays set for the next onLayout.
      if (text == null || text.length() == 0 || width == 0 || height == 0) return;
      textSize=fitTextSize(width, height, text, textSize);
      // Applied as raw pixels, because the fitted size is in paint pixels.
      setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize); //set right away
      needsResize=false;
    	}
//--------------------------------------------------------------------------------------------------------
   @Override
   public void SetId(String id) {
     this.controlId=id;
     }
//-------------------------------------------------------------------------------------------------------
public final float getScaledLineTop(int line) {
   // Gives the line's top as a fraction of IOIOScript.contentHeight: a top of 120px with
   // contentHeight 1200 gives 0.1. Before layout it is 0.
   return getLayout()!=null? (float)getLayout().getLineTop(line)/IOIOScript.contentHeight : 0;
   }
//----------------------------------------------------------------------
public final String getHtml() {
      // Wrapping the text in a SpannableString keeps its styling spans for Html.toHtml.
      Spanned e=new SpannableString(getText());
      return Html.toHtml(e);
      }
//----------------------------------------------------------------------------------------------
public final void applyShadow(float radius, float dx, float dy, int color) {
      setShadowLayer(radius, dx, dy, color);
      }
//----------------------------------------------------------------------------------------------
public final void setFixedSize(float fixedWidth, float fixedHeight, String units) {
   this.fixedWidth=fixedWidth;
   this.fixedHeight= fixedHeight;
   fixedSizeUnits = units;
   }
//--------------------------------------------------------------------------------------------------------
public final void setAutoSizedText(float size, String units) {
   if(autoScale) {
      // With auto-scaling, the requested size is only the starting point for fitting into the
      // padded content area; otherwise it is applied directly.
      float pixels=IOIOScript.scaleWithUnit(this.context,size,units);
      int w=getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
      int h=getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
      this.autoSizeText(Math.max(0,w),Math.max(0,h), pixels);
      }
   else
   IOIOScript.setTextSizeUnit(this, size, units);
   }
//--------------------------------------------------------------------------------------------------------
public final void setTextHandler(String fn) {
   textHandler=fn;
   }
//-------------------------------------------------------------------------------------------------------
public final void appendLog(String text, String options) {
   options=options.toLowerCase();
   // "clear" empties the buffer before appending, so empty text with "clear" blanks the view.
   if (options.indexOf("clear")>=0) this.lines.clear(); 
   if (text.length()>0) {
      // Each line is escaped and, by option precedence red, then green, then blue, wrapped in a
      // font tag.
      String[] splitlines=text.split("\n");
      String escaped, line;
      for (int j=0; j<splitlines.length; j++) {
         line = splitlines[j];
         escaped= DelayEffect.escapeText(line,false);
         if (options.indexOf("red")>=0) 
            this.lines.add("<font face='Arial' color='#dd2222'>"+escaped+"</font><br>");
         else if (options.indexOf("green")>=0)
            this.lines.add("<font face='Arial' color='#009900'>"+escaped+"</font><br>");
         else if (options.indexOf("blue")>=0)
            this.lines.add("<font face='Arial' color='#5055ff'>"+escaped+"</font><br>");
         else
            this.lines.add(escaped + "<br>");
         // The limit is worked out lazily from the current height. While the view has no height it
         // stays 0, no trimming happens, and it is tried again on the next line.
         if (lineLimit==0) lineLimit=
               getVisibleLineCount();
         // One line is dropped per line added, so with a limit of 3 and three stored lines, a
         // fourth pushes out the first.
         if (lineLimit>0 && this.lines.size()>lineLimit) this.lines.remove(0);//get rid of the oldest line
         }
      }
   // The whole buffer is rebuilt and parsed as html on every call.
   StringBuilder sb=new StringBuilder();
   for (Object a: this.lines) sb.append(a);
   setHtmlText(sb.toString());
   }
//-------------------------------------------------------------------------------------------------------
public final void setTouchEnabled(boolean enabled) {
      touchEnabled=enabled;
      }
private boolean touchEnabled=true, touchThrough=false; 
//----------------------------------------------------------------------------------------------
public final int getLineStartOffset(int line) {
      return getLayout()!=null? getLayout().getLineStart(line) : 0;
      }
//----------------------------------------------------------------------------------------
public final String getPlainText() {
      return getText().toString();
      }
//------------------------------------------------------------------------------------------------------------------------
public final void setIconText(String text) {
   // Icon codes are expanded only for views created with "fontawesome".
   if (options.indexOf("fontawesome")>=0) text= AppUtils.expandIconCodes(context, text);
   IOIOScript.setTextValue(this, text);
   }
//----------------------------------------------------------------------------------------------
public final int countLines() {
      return getLineCount();
      }
//----------------------------------------------------------------------------------------------
public final void setLineLimit(int limit) {
      lineLimit=limit;
      }
//----------------------------------------------------------------------------------------------
public final void setHtmlText(String text) {
      if (options.indexOf("fontawesome")>=0) text= AppUtils.expandIconCodes(context, text);
      setText(Html.fromHtml(text,imageGetter,tagHandler));
      }
//--------------------------------------------------------------------------------------------------------
public final float getScriptFloat(String name) {
      return ((IOIOScript)context).getTextSizeIn(this, name);
      }
//-----------------------------------------------------------------------------------------------
public final int getVisibleLineCount() {
    // Integer division: a 200px view with 36px lines gives 5.
    return getHeight()/getLineHeight();
    }
//----------------------------------------------------------------------------------------------
public final void setTouchHandler(String touchHandler) {
      this.touchHandler=touchHandler;
      }
//----------------------------------------------------------------------------------------------
public final void setUpHandler(String fn) {
      this.upHandler=fn;
      }
//----------------------------------------------------------------------------------------------
public final void setMoveHandler(String fn) {
      this.moveHandler=fn;
      }
//----------------------------------------------------------------------------------------------
public final void setDownHandler(String fn) {
      this.downHandler=fn;
      }
//----------------------------------------------------------------------------------------
public final void setLongClickHandler(String fn) {
      this.longClickHandler=fn;  
      }
//---------------------------------------------------------------------------------------
public final void setEllipsizeMode(String mode) {
     mode=mode.toLowerCase();
     // Substring match with precedence start, marquee ("marq"), middle, end; any other mode leaves
     // ellipsizing unchanged.
     if (mode.indexOf("start")>=0) {
        setEllipsize(android.text.TextUtils.TruncateAt.START);
        }
     else if (mode.indexOf("marq")>=0) {
        setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        }
     else if (mode.indexOf("middle")>=0) {
        setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);      
        }
     else if (mode.indexOf("end")>=0) {
        setEllipsize(android.text.TextUtils.TruncateAt.END);  
        }
     }
//------------------------------------------------------------------------------------------------
   public final void loadTypeface(String path) {
      typeface= AppUtils.loadTypeface(context, path, IOIOScript.basePath);
      if (typeface!=null) setTypeface(typeface);      
      }
//------------------------------------------------------------------------------------------------------
@Override
protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
	   // Refits only when the bounds changed or a text or size change flagged it. This runs before
	   // super.onLayout so the new size is used in this pass; 0 makes fitting start from the
	   // current size.
	   if(autoScale) {
	      if(changed ||needsResize) {
	         int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
	         int height = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
	         autoSizeText(Math.max(0, width), Math.max(0, height), 0);
	         }
	      }
	   super.onLayout(changed, left, top, right, bottom);
    }
//----------------------------------------------------------------------------------------------------------
@Override
public boolean onLongClick(View v) {
  // longPressed lets onTouchEvent drop the up event that ends this press. The payload names the
  // source as the script's _map entry for this id.
  if (longClickHandler!=null) {
	  ((IOIOScript)context).callJsFunction(controlId, longClickHandler, "{source:_map[\\\"" + controlId + "\\\"]}");
	   longPressed=true;
	   }
  // The long press is consumed even when no handler is set.
  return true;
  }
//----------------------------------------------------------------------------------------
@Override
protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
//----------------------------------------------------------------------------------------
@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh) { 
   //called when the size changes
   super.onSizeChanged(w, h, oldw, oldh);
   // Marks the font for refitting on the next onLayout.
   needsResize=true;
   }
//------------------------------------------------------------------------------------------
@Override
protected void onTextChanged(CharSequence text, int start,int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // Text changes also mark the font for refitting.
    needsResize=true;
}
//----------------------------------------------------------------------------------------
   @Override
   public void setText(CharSequence text, BufferType type) {
      super.setText(text, type);
      // Refits at once against the current size. TextView's constructor sets text while autoScale
      // is still false, so nothing is fitted then.
      if (autoScale) {
         int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
         int height = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
         autoSizeText(Math.max(0, width), Math.max(0, height),0);
      }
   }
 //----------------------------------------------------------------------------------------
@Override
public synchronized boolean onTouchEvent(MotionEvent event) {
      String handler=null;
      boolean result = false;
      // Touch-through hands events to TextView and returns its result, so links and parent views
      // can act on them.
      if (touchThrough)
         result = super.onTouchEvent(event);
      else if (! touchEnabled || getVisibility()==View.INVISIBLE || getVisibility()==View.GONE) {
         longPressed=false;
         }
      else {
         // TextView still sees the event, which long-click detection needs, but the event is
         // always consumed here.
         super.onTouchEvent(event);
         result = true;
         if(touchHandler==null && upHandler==null && moveHandler==null && downHandler==null) return result; 
         String action="";
         // Only down, move and up map to an action; other actions leave it empty and are not
         // reported.
         switch (event.getAction()) {
           case MotionEvent.ACTION_DOWN:
             action="Down";
             handler=downHandler;
             break;
           case MotionEvent.ACTION_MOVE:
              action="Move";
              handler=moveHandler;
              break;
           case MotionEvent.ACTION_UP:
            action="Up";
            handler=upHandler;
            break;
            }
         // Coordinates become fractions of the view size: x 150 on a 300px-wide view gives 0.5.
         // The first three pointers are read.
         float x0 = DelayEffect.getX(event, 0) / getWidth();
         float y0 = DelayEffect.getY(event, 0) / getHeight();
         float x1 = DelayEffect.getX(event, 1) / getWidth();
         float y1 = DelayEffect.getY(event, 1) / getHeight();
         float x2 = DelayEffect.getX(event, 2) / getWidth();
         float y2 = DelayEffect.getY(event, 2) / getHeight();
         int c = DelayEffect.getPointerCount(event);
         // A general touch handler takes over every action from the per-action handlers.
         if (touchHandler!=null) handler=touchHandler;
         // After a long press, the first event whose handler matches upHandler is swallowed and
         // clears the flag, so the release that ends the press is not reported.
         if (longPressed && handler==upHandler)  //skip the up event that ends a long press
            longPressed=false;
         else if (handler!=null && action.length()>0) 
            ((IOIOScript)context).callJsFunction(controlId, handler, "{source:_map[\\\"" + controlId + "\\\"],action:\\\"" + action + "\\\",count:" + c + ",X:" + x0 + ",Y:" + y0 + ",x:[" + x0 + ","+x1+","+x2 +"],y:[" + y0 + "," +y1+","+y2+"]}");
         }
      return result;
   }
   }
