/*
 * Opens the inherited activity in transparent mode, setting the flag before the parent's onCreate
 * runs.
 */
package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

import unnamed.DebugFlags;

public class TransActivity extends NewActivity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
    if (DebugFlags.enabled) Log.d(logTag, "Starting TransActivity");
    transparent=true;
    super.onCreate(savedInstanceState);
    }
}
