/*
 * Wraps an Android Switch as a scriptable control. The constructor styles it from the shared
 * ChromeClient.defaultTheme. User toggles go through onCheckedChanged to the hosting IOIOScript
 * activity, which receives the control id and the new state as "true" or "false". Programmatic
 * changes can skip that callback through setCheckedSilently, which clears the listening flag
 * around setChecked. The constructed flag gates the overridden setChecked, so the track is only
 * re-tinted once the custom drawables are in place.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lanrino.androidscriptfree.R;

import unnamed.ButtonStyle;
import unnamed.ColorFilterMatrix;

/** Switch control that reports changes to a script handler. */

public class SwitchIF extends Switch implements CompoundButton.OnCheckedChangeListener, IBase{
   /**
    * The creating Context must be the IOIOScript activity, or the cast in the constructor throws.
    */
   private IOIOScript script;
   private Context context;
   private String options;
   private String controlId, changeHandler, valueName;
   private boolean listening=true, constructed=false;
//----------------------------------------------------------------------------------------------
public SwitchIF(Context context, String text, String options){
   super(context);
   this.script=(IOIOScript)context;
   // Lowercased once so every later option test is a case-insensitive substring match.
   this.options=options.toLowerCase();
   this.context = context;
   // With the non-native look, the switch hides its on/off text and uses the app's own track and
   // thumb drawables, which the later tints act on.
   if (!ChromeClient.defaultTheme.useNativeSwitch) {
      setShowText(false);
      setSwitchMinWidth(0);
      setTrackResource(R.drawable.switch_track_custom);
      setThumbResource(R.drawable.btn_round);
      // The base-color tint goes on the thumb only, because "notrack" skips the track.
      if (ChromeClient.defaultTheme.customStyle!=null && ChromeClient.defaultTheme.tintEnabled)
      applyTint(ChromeClient.defaultTheme.customStyle.baseColor, "MULTIPLY", "notrack",false);
      }
   setLabels(text);
   if (ChromeClient.defaultTheme.buttonTextColor>-1) setTextColor((int)ChromeClient.defaultTheme.buttonTextColor);
   // The track gets the highlight color through SRC_IN; with enabled false it starts as the grey
   // 0x44AAAAAA for the unchecked state, and setChecked swaps it as the state changes.
   if (ChromeClient.defaultTheme.highlightColor>-1) applyTint((int)ChromeClient.defaultTheme.highlightColor, "SRC_IN", "nothumb",false);
   ButtonStyle b=ChromeClient.defaultTheme.buttonStyle;
      if (b!=null) {
         // Contrast is raised by 20 unless it is -80 or lower: -50 becomes -30, while -90 stays
         // -90.
         int adj=b.contrast>-80?20:0;
         tintTrackAndThumb(b.hue, b.contrast+adj, b.saturation, b.brightness);
         } 
   // The listener is attached only after labels and styling are set.
   setOnCheckedChangeListener(this);  
   IOIOScript.setLayoutSizeSimple(this, this.options);      
   // From here on, setChecked may re-tint the track.
   constructed=true;
   }
//----------------------------------------------------------------------------------------------------
@Override
public void SetId(String id)  {
  this.controlId=id;
  }
//----------------------------------------------------------------------------------------------------
public final void setNumericProperty(float value, String units) {
    IOIOScript.setTextSizeUnit(this, value, units);
    }
//----------------------------------------------------------------------------------------------------
      @SuppressWarnings("deprecation")
public final void tintTrackAndThumb(int hue, int contrast, int saturation, int brightness) {
      // One matrix feeds two filter objects, so the track and thumb get the same hue, contrast,
      // saturation and brightness shift.
      ColorMatrix m=ColorFilterMatrix.createMatrix(saturation, brightness, contrast, hue);
      getTrackDrawable().setColorFilter(new ColorMatrixColorFilter(m));
      getThumbDrawable().setColorFilter(new ColorMatrixColorFilter(m));
      }
//----------------------------------------------------------------------------------------------------------
      @SuppressWarnings("deprecation")
public final void applyTint(int color, String mode, String opt, boolean enabled) {
      // mode must be an exact PorterDuff.Mode constant name such as "SRC_IN", or valueOf throws
      // IllegalArgumentException; opt is matched case-insensitively.
      if(!opt.toLowerCase().contains("notrack"))
         getTrackDrawable().setColorFilter(enabled?color:0x44AAAAAA,PorterDuff.Mode.valueOf(mode));
      if(!opt.toLowerCase().contains("nothumb")) {
         getThumbDrawable().setColorFilter(color, PorterDuff.Mode.valueOf(mode));
         }
      }
//----------------------------------------------------------------------------------------------------------
public final void setChangeHandler(String fn) {
  changeHandler=fn;
  }
//----------------------------------------------------------------------------------------------------------
public final void setCheckedSilently(boolean enabled) {
  // With listening false, onCheckedChanged skips the script call, so a script can set the state
  // without its own handler firing; the track tint still follows.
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
//------------------------------------------------------------------------------------------------
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  if (listening) {
   // The control id is recorded in pendingTitle before the handler runs, and the parent layout is
   // refreshed even when no handler is set.
   script.pendingTitle=controlId;
    if (changeHandler!=null)
       script.callJsFunction(controlId, changeHandler, "" + isChecked);
    IOIOScript.applyParentLayout(this, controlId);
    }
  }
//---------------------------------------------------------------------------------------------------
@Override
public void setChecked(boolean checked) {  //may be called before construction completes
      super.setChecked(checked);
      // The superclass constructor can call this before the flag is set, while the custom
      // drawables are not yet applied, so the tint is skipped then; the native look never re-tints
      // here.
      if(constructed && !ChromeClient.defaultTheme.useNativeSwitch) {
         if (ChromeClient.defaultTheme.highlightColor>-1) applyTint((int)ChromeClient.defaultTheme.highlightColor, "SRC_IN", "nothumb",checked);
         }
      }
}
