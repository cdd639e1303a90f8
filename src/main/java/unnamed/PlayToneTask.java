/*
 * Carries a frequency and a duration to a worker thread, where it passes them to the client's
 * synth voice playTone; exceptions are caught and logged only when debug logging is on.
 */
package unnamed;

import android.util.Log;

final class PlayToneTask implements Runnable
{
	private SynthClient client;
    private float frequency;
    private int duration;

    PlayToneTask(SynthClient client, float frequency, int duration)
    {
    	this.client = client;
        this.frequency = frequency;
        this.duration = duration;
    }

    @Override
    public final void run()
    {
        try
        {
        	this.client.synth.playTone(this.frequency, this.duration);
        }
        catch (Exception e)
        {
        	if (DebugFlags.enabled)
        		Log.d("Nxt", "PlayTone failed: " + e.toString());
        }
    }

}
