/*
 * Builds a TabHost whose tab strip and content area are created in code, then gives each named tab
 * its own LinearLayoutIF for scripts to fill through getTabLayout. The layouts live in a map keyed
 * by tab name. The host acts as its own content factory and hands back the stored layout when the
 * TabHost asks for a tab's content. Tab changes are sent to the script as a call string that names
 * the new tab.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.DebugFlags;

/** Tab host whose tabs each hold a LinearLayout for content. */
public class TabHostIF extends TabHost implements TabHost.OnTabChangeListener, TabHost.TabContentFactory, IBase{
   private static String logTag="Nxt";
   private IOIOScript script;
   private String options, controlId, addTabHandler, firstTabName;
   private Context context;
   private TabWidget tabWidget;
   private FrameLayout tabContent;
   private LinearLayout rootLayout;
   private HashMap tabLayouts= new HashMap();
   private String tabClickHandler, tabChangeHandler;

//----------------------------------------------------------------------------------------------
public TabHostIF(Context context, String options) {
   super(context);
   this.script=(IOIOScript)context;
   this.options=options.toLowerCase();
   this.context = context;
   IOIOScript.setLayoutSizeSimple(this, this.options);
   rootLayout=new LinearLayout(context);  
   rootLayout.setOrientation(LinearLayout.VERTICAL); 
   tabWidget=new TabWidget(context); //tab widget
   // TabHost.setup() finds the strip and the content frame by these framework ids, so both ids and
   // both addView calls must come before setup().
   tabWidget.setId(android.R.id.tabs);
   android.widget.LinearLayout.LayoutParams tabsParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
   rootLayout.addView(tabWidget,tabsParams); //add tabs at the top
   tabContent =new FrameLayout(context); //content area (contains other layouts)
   tabContent.setId(android.R.id.tabcontent); //id must be tabcontent
   tabContent.setPadding(0, 4, 0, 0);
   android.widget.LinearLayout.LayoutParams contentParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
   rootLayout.addView(tabContent,contentParams); //content area below the tabs
   // Weight 1 lets the tab column take the host's remaining space.
   android.widget.LinearLayout.LayoutParams rootParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,1);
   addView(rootLayout,rootParams); //add to TabHostIF
   setup();
   setOnTabChangedListener(this);
   }
//----------------------------------------------------------------------------------------------------
@Override
public void SetId(String id) {
  this.controlId=id;
  }
//----------------------------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------------------------
public final void setAddTabHandler(String fn) {
    addTabHandler=fn;
    }
//--------------------------------------------------------------------------------------------------
public final void addTab(String name) {
    if (DebugFlags.enabled) Log.d(logTag, "AddTab");
    // Remembered so setTabClickHandler can name the first tab.
    if (firstTabName ==null) firstTabName =name;
    LinearLayout layout=new LinearLayoutIF(context, "fillxy,left");
    // Each tab layout follows the host's options: "vertical" stacks its children and "center"
    // centers them horizontally.
    if (options.indexOf("vertical")>= 0) layout.setOrientation(LinearLayout.VERTICAL);
    if (options.indexOf("center")>= 0) layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    // Stored before the spec is added, because the TabHost asks createTabContent for this layout
    // by tag. A repeated name replaces the earlier map entry, so getTabLayout then returns the
    // newer layout.
    tabLayouts.put(name, layout);
    TabHost.TabSpec ts = newTabSpec(name);
    ts.setIndicator(name);
    ts.setContent(this);
    addTab(ts); 
   }
//--------------------------------------------------------------------------------------------------
public final Object getTabLayout(String name) {
   return tabLayouts.get(name);
   }
//-------------------------------------------------------------------------------------------------
@Override
public View createTabContent(String tag) {
   // Returns null for a tag with no stored layout.
   return (View)tabLayouts.get(tag);
   }
//--------------------------------------------------------------------------------------------------
public final void setTabChangeHandler(String fn) {
   tabChangeHandler=fn;
   }
//--------------------------------------------------------------------------------------------------
public final void setTabClickHandler(String fn) {
   tabClickHandler=fn;
   // Fires at once with the first tab's name, building a string such as handler(\"Home\") with
   // escaped quotes. Before any addTab, the name reads "null".
   script.fireEventDirect(tabClickHandler + "(\\\"" + firstTabName + "\\\")");
   }
//--------------------------------------------------------------------------------------------------
@Override
public void onTabChanged(String tab) { //fires when the selected tab changes
   // Nothing is sent when no change handler is set.
   if (tabChangeHandler!=null) 
         script.fireEventDirect(tabChangeHandler + "(\\\"" + tab + "\\\")");
      }
   }
