/*
 * Wraps an Android ToggleButton as a scriptable control whose on, off and normal labels all use
 * one script-given text. The constructor merges the theme's button options into its own, styles
 * the button, then attaches itself as the listener. State changes reach the hosting IOIOScript
 * through onCheckedChanged unless they come through setCheckedSilently, which clears the listening
 * flag around setChecked.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lanrino.androidscriptfree.R;

import java.util.Locale;

import unnamed.CustomStyle;
import unnamed.DialogStyler;

/** Toggle button that reports changes to a script handler. */
  public class ToggleButtonIF extends ToggleButton implements CompoundButton.OnCheckedChangeListener, IBase{
   private IOIOScript script;
   private Context context;
   private String options, controlId, changeHandler, valueName;
   private boolean listening=true;

  //----------------------------------------------------------------------------------------------
public ToggleButtonIF(Context context, String text, String options) {
  super(context);
  this.script=(IOIOScript)context;
  this.options=options.toLowerCase();
  this.context = context;
  
  setLabels(text);
  // Theme options are appended without a separator, so they take part in every later substring
  // check, including the layout sizing below.
  if (ChromeClient.defaultTheme.buttonOptions!=null) this.options+=ChromeClient.defaultTheme.buttonOptions.toLowerCase(Locale.ROOT);   
  if(ChromeClient.defaultTheme.buttonTextColor>-1) setTextColor((int)ChromeClient.defaultTheme.buttonTextColor);  
  if (this.options.indexOf("nosound")>=0) setSoundEffectsEnabled(false);
  if (this.options.indexOf("custom")>=0) {
     setBackgroundDrawable(this.getResources().getDrawable(R.drawable.custom_toggle)); 
     CustomStyle t=ChromeClient.defaultTheme.customStyle;
     // A missing border color (-1) in the theme's custom style is filled with the highlight color.
     // t is the theme's own object, so the change stays for later controls.
     if (t!=null && t.borderColor==-1 && ChromeClient.defaultTheme.highlightColor>-1) t.borderColor=(int)ChromeClient.defaultTheme.highlightColor;
     if(t!=null) applyCustomStyle(t.baseColor,t.gradient,t.cornerRadius,t.strokeColor,t.strokeWidth,t.shadowOpacity,t.borderColor);
      }
  setOnCheckedChangeListener(this);  
  IOIOScript.setLayoutSizeSimple(this, this.options);      
  }
//----------------------------------------------------------------------------------------------------
@Override
public void SetId(String id) {
  this.controlId=id;
  }
//----------------------------------------------------------------------------------------------------
public final void setNumericProperty(float value, String units) {
   IOIOScript.setTextSizeUnit(this, value, units);
   }
//----------------------------------------------------------------------------------------------------
public final void applyCustomStyle(int color, int gradientColor, float radius, int strokeColor, int strokeWidth, float shadow, int borderColor) {
   // The background is only styled for "custom" buttons, but the padding below is applied in every
   // case.
   if(options.contains("custom")) 
      DialogStyler.setToggleBackground(context, this, color, gradientColor, radius, strokeColor, strokeWidth, shadow, borderColor, options.contains("vertical"));
      float[] pad= ChromeClient.defaultTheme.buttonPadding;
   if (pad!=null) {
      // Horizontal buttons get 16 extra left padding in the theme's units, so theme padding 10
      // becomes 26. Without theme padding, 15, 0, 15, 7 dip is used.
      int adj=options.contains("vertical")? 0: 16;
      script.setPaddingUnit(this, pad[0]+adj, pad[1], pad[2], pad[3], ChromeClient.defaultTheme.buttonPaddingUnits);
      }
    else
      script.setPaddingUnit(this, 15,0,15,7,"dip");
   }
//----------------------------------------------------------------------------------------------------------
public final void setChangeHandler(String fn) {
    changeHandler=fn;
    }
//----------------------------------------------------------------------------------------------------------
public final void setCheckedSilently(boolean enabled) {
    // With listening false, onCheckedChanged does not call the script for this programmatic
    // change.
    listening=false;
    setChecked(enabled);
    listening=true;
    }
//---------------------------------------------------------------------------------------------
public final boolean isOn() {
     return isChecked();
     }
//----------------------------------------------------------------------------------------------------
public final String getLabel() {
    return (String) super.getText();
    }
//--------------------------------------------------------------------------------------------------
public final void setValueName(String s) {
    valueName=s;
    }
//--------------------------------------------------------------------------------------------------
public final void setLabels(String text) {
   setText(text);
   setTextOn(text);   
   setTextOff(text);
   }
//----------------------------------------------------------------------------------------------------
public final float getScriptFloat(String key) {
  return script.getTextSizeIn(this, key);
  }
//-------------------------------------------------------------------------------------------------------------------
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  if (listening && changeHandler!=null) {  
    // The control id goes to pendingSource before the handler receives "true" or "false"; with no
    // handler, nothing is recorded.
    script.pendingSource=controlId;
    script.callJsFunction(controlId, changeHandler, "" + isChecked);
    }
  }
}
