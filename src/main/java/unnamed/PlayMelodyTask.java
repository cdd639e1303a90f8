/*
 * Plays the client's synth voice on a worker thread by calling its play method, and logs any
 * exception only when debug logging is on.
 */
package unnamed;

import android.util.Log;

final class PlayMelodyTask implements Runnable
{
	private SynthClient client;
    
    PlayMelodyTask(SynthClient client)
    {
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
