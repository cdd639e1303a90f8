package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Audio output of the synth: a thread renders the input stage into 16-bit mono samples and writes
 * them to an AudioTrack. setMix sets the levels of the direct sound and of the effects' part.
 */
public class SynthPlayer {
	private SynthStage input;
	private volatile float oscMix = 1, fxMix = 1;
	private AudioTrack track;
	private Thread thread;
	private volatile boolean running;

	public void setInput(SynthStage input) {
		this.input = input;
	}

	public void setMix(float osc, float fx) {
		oscMix = osc;
		fxMix = fx;
	}

	// Fills buf with the next samples.
	void render(short[] buf, int n) {
		for (int i = 0; i < n; i++) {
			double s = input.next();
			double w = input.wet();
			// s - w is the dry part. oscMix scales the dry part and fxMix the effects' part.
			double v = oscMix * (s - w) + fxMix * w;
			// Clipped to -1..1 first, or the short cast below would wrap around.
			v = Math.max(-1, Math.min(1, v));
			buf[i] = (short) (v * 32767);
		}
	}

	public synchronized void start() {
		if (running) return;
		if (track == null) {
			// At least 4096 bytes, even when the platform minimum is smaller.
			int size = Math.max(4096, AudioTrack.getMinBufferSize(SynthStage.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
			track = new AudioTrack(AudioManager.STREAM_MUSIC, SynthStage.SAMPLE_RATE,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
		}
		track.play();
		running = true;
		thread = new Thread(new Runnable() {
			public void run() {
				short[] buf = new short[512];
				byte[] pcm = new byte[buf.length * 2];
				try {
					while (running) {
						render(buf, buf.length);
						for (int i = 0; i < buf.length; i++) {  // 16-bit little-endian
							pcm[2 * i] = (byte) buf[i];
							pcm[2 * i + 1] = (byte) (buf[i] >> 8);
						}
						// The blocking write paces rendering to the playback rate.
						track.write(pcm, 0, pcm.length);
					}
				} catch (Exception e) {
					Log.e("Nxt", "Synth output failed", e);
				}
			}
		});
		thread.start();
	}

	public synchronized void stop() {
		if (!running) return;
		running = false;
		try {
			// Waits up to one second for the render thread to see running false.
			thread.join(1000);
		} catch (InterruptedException e) {
		}
		// The track is stopped only after the render thread has stopped writing, or after the
		// one-second wait.
		track.stop();
	}

	public synchronized void release() {
		stop();
		if (track != null) track.release();
		track = null;
	}
}
