/*
 * Entry class that flags ChromeClient as a third-party app, then runs IOIOScript's start-up.
 */
package com.lanrino.androidscript;

import android.os.Bundle;

import com.lanrino.ioioscript.ChromeClient;
import com.lanrino.ioioscript.IOIOScript;

public class AndroidScript extends IOIOScript {
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	// Set before super.onCreate so the inherited start-up already sees the flag.
    	ChromeClient.isThirdPartyApp=true;
        super.onCreate(savedInstanceState);
    }
}
