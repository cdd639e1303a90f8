package com.lanrino.ioioscript;

import android.os.Bundle;
import android.util.Log;

import unnamed.DebugFlags;

/**
 * Activity variant of IOIOScript that reports its process id.
 */
public class SwActivity extends IOIOScript {
    /**
     * Overrides activity creation method.
     *
     * @param savedInstanceState Saved instance parameters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DebugFlags.enabled)
            Log.d(logTag, "Starting SwActivity");

        // A null scriptPath and debug mode are set before super.onCreate, which reads them during
        // startup.
        scriptPath = null;
        standAlone = true;
        super.onCreate(savedInstanceState);
        // Sent after super.onCreate, once the script engine exists, so the script learns the
        // process id.
        runJs("SetData", "PID,"+android.os.Process.myPid());
    }
}
