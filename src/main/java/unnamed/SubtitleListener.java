/*
 * Forwards timed-text subtitle cues from a MediaPlayer to the video view's script event, with the
 * cue text Base64-encoded so it survives inside the JavaScript expression sent to the event
 * handler.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;
import android.util.Base64;
import android.util.Log;

import com.lanrino.ioioscript.VideoViewIF;

import java.nio.charset.StandardCharsets;

public final class SubtitleListener implements MediaPlayer.OnTimedTextListener {
	private VideoViewIF videoView;
	public SubtitleListener(VideoViewIF videoView) {
		this.videoView = videoView;
	}
	@Override
	public final void onTimedText(MediaPlayer mediaPlayer, TimedText timedText) {
		if (timedText == null) {
			return;
		}
		if (DebugFlags.enabled) {
			Log.d(VideoViewIF.logTag, "subtitle: " + timedText.getText());
		}
		// A null text is the player's signal to clear the subtitle shown.
		String encoded = Base64.encodeToString((timedText.getText() == null ? "" : timedText.getText()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		// Without a subtitle event name the cue is dropped, though it is still logged when
		// debugging is on.
		if (videoView.subtitleEventName != null) {
			videoView.eventHandler.OnEvent(videoView.viewId, videoView.subtitleEventName, "decodeURIComponent(escape(atob(\\\"" + encoded + "\\\")))");
		}
	}
}
