/*
 * Entry class that runs IOIOScript's start-up unchanged and leaves ChromeClient's third-party flag
 * alone.
 */
package com.lanrino.androidscriptfree;

import android.os.Bundle;

import com.lanrino.ioioscript.IOIOScript;

public class AndroidScriptFree extends IOIOScript {
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
}
