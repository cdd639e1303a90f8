/*
 * Plays the synth voice's current tune off the calling thread; any exception from play is caught
 * and logged only in debug mode.
 */
package unnamed;

import android.util.Log;

final class PlayNoteTask implements Runnable {
	
	private SynthClient client;
	
	PlayNoteTask(SynthClient client) {
		this.client = client;	
	}

    @Override
    public final void run()
    {
        try
        {
            this.client.synth.play();
        }
        catch (Exception e)
        {
        	if (DebugFlags.enabled)
        		Log.d("Nxt", "PlayNote failed: " + e.toString());
        }
    }

}
