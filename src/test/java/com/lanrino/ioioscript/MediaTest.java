/*
 * Drives media, graphics, the code editor and the web view from scripts, with Robolectric shadows
 * standing in for the Android services. A typical test starts a script with Apps.start, pushes a
 * device event through a shadow or listener, pumps the app with Apps.idle and reads globals back
 * through Apps.eval. Some state is static and shared between tests: heard and EAR capture synth
 * audio, FakeMedia keeps the album-art file, its cursors and the last descriptor, and
 * ShadowBusyCamera.busy counts failing opens. A test therefore sets or clears these before
 * starting its script.
 */
package com.lanrino.ioioscript;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.adobe.plugins.FastCanvasJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SubtitleListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Media, graphics, the code editor and the web view control, each driven from a script. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Test
	public void speakHandsTextPitchAndRateToTheEngineAndTheDoneCallbackRuns() throws Exception {
		Apps.start("Speak", "function OnStart() { app.TextToSpeech('Hello there', 1.5, 0.8, function() { spoken = 'done'; }); }");
		Apps.idle(300);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine only reports readiness when the test calls onInit, and the spoken text
		// is checked only after that.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);  // the engine is bound
		assertEquals("Hello there", shadowOf(tts).getLastSpokenText());
		// The parameters Bundle is read from the private mParams field: pitch 1.5 is stored as 150
		// and rate 0.8 as 80, that is, the factor times 100 as an int.
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(150, params.getInt("pitch"));
		assertEquals(80, params.getInt("rate"));
		// Finishing the utterance with id "done" is what makes the script's done callback set
		// spoken.
		shadowOf(tts).getUtteranceProgressListener().onDone("done");
		Apps.idle(300);
		assertEquals("done", Apps.eval("spoken"));
	}

	@Test
	public void aSecondSpeechUsesTheSameEngineAndNoCallbackIsNoError() throws Exception {
		Apps.start("Speak2", "function OnStart() { app.TextToSpeech('One', 1, 1); }");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(tts).getUtteranceProgressListener().onDone("done");
		Apps.eval("app.TextToSpeech('Two', 1, 1)");
		Apps.idle(300);
		// The second call reuses the first engine instead of creating a new one, and both texts
		// land in its spoken list.
		assertEquals(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("[One, Two]", shadowOf(tts).getSpokenTextList().toString());
		// An empty dialog text means that speaking with no callback raised no error dialog.
		assertEquals("", StartTest.dialogText());
	}

	@Test
	public void aRecognisedPhraseReachesTheResultCallback() throws Exception {
		Apps.start("Listen", "function OnStart() { rec = app.CreateSpeechRec('');"
				+ " rec.SetOnError(function(e) { failed = e; });"
				+ " rec.SetOnResult(function(list, partial) { lastList = list; heard = list[0] + '|' + list.length + '|' + partial; }); rec.Recognize(); }");
		Bundle b = new Bundle();
		ArrayList<String> words = new ArrayList<>();
		words.add("open the door");
		// The quote and the accented letter check that result strings are escaped properly on
		// their way into the script.
		words.add("it's \"café\"");
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, words);
		ShadowSpeechRecognizer rec = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// The RMS value 6f reads back in the script as "6".
		rec.triggerOnRmsChanged(6f);
		assertEquals("6", Apps.eval("rec.GetRMS()"));
		rec.triggerOnResults(b);
		Apps.idle(300);
		// Final results report partial as false; the list keeps both phrases, so its length is 2.
		assertEquals("open the door|2|false", Apps.eval("heard"));
		assertEquals("it's \"café\"", Apps.eval("lastList[1]"));
		rec.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		Apps.idle(300);
		// The numeric ERROR_NO_MATCH reaches the script as the name 'NoMatch'.
		assertEquals("NoMatch", Apps.eval("failed"));
	}

	// What the synth writes to the audio output, from its first sound on.
	static final List<Short> heard = new ArrayList<>();
	/**
	 * Collects the synth's output into heard, which play also reads, so both hold its lock. Each
	 * sample is a 16-bit little-endian pair: the low byte is masked to 0..255 and the high byte
	 * keeps its sign, so 0x34,0x12 gives 0x1234. Leading zero samples are dropped until the first
	 * sound, and the list is capped at 100000 samples.
	 */
	static final ShadowAudioTrack.OnAudioDataWrittenListener EAR = (track, pcm, format) -> {
		synchronized (heard) {
			for (int i = 0; i + 1 < pcm.length && heard.size() < 100000; i += 2) {
				short v = (short) ((pcm[i] & 255) | (pcm[i + 1] << 8));
				if (v != 0 || !heard.isEmpty()) heard.add(v);
			}
		}
	};

	// Runs script code that plays something; answers the samples from the first sound to the last.
	static short[] play(String js) throws Exception {
		// Clearing before the script plays means only this sound is measured; the fixed 1500 ms
		// sleep gives the synth's thread time to write.
		synchronized (heard) { heard.clear(); }
		Apps.eval(js);
		Thread.sleep(1500);
		synchronized (heard) {
			// Trailing zeros are trimmed, so the length runs from the first sound to the last.
			int end = heard.size();
			while (end > 0 && heard.get(end - 1) == 0) end--;
			short[] out = new short[end];
			for (int i = 0; i < end; i++) out[i] = heard.get(i);
			return out;
		}
	}

	// Zero crossings per second in samples [from, to) at the synth's 22050 Hz.
	static double crossings(short[] s, int from, int to) {
		int n = 0;
		for (int i = from + 1; i < to; i++) if ((s[i - 1] < 0) != (s[i] < 0)) n++;
		// The crossing count is scaled to a rate: n crossings over (to − from) samples, times
		// 22050. A 440 Hz tone crosses zero twice per cycle, so about 880 is expected.
		return n * 22050.0 / (to - from);
	}

	@Test
	public void aMelodysPitchFollowsItsNotesAndTheDelayAddsAnEcho() throws Exception {
		// The listener is registered before the synth exists and removed in finally, so later
		// tests get no audio callbacks.
		ShadowAudioTrack.addAudioDataListener(EAR);
		try {
			// The delay is bypassed first, so the melody and the first tone are dry.
			Apps.start("Synth", "function OnStart() { syn = app.CreateSynth(''); syn.SetDelayBypass(true); }");
			// Two beats of 250 ms: C4 (261.6 Hz), then C5 (523.3 Hz); a tone crosses zero twice a cycle.
			short[] melody = play("syn.PlayMelody('60:1,72:1')");
			// Two 250 ms beats at 22050 Hz make 11025 samples; the upper bound leaves room for the
			// filters' tail.
			assertTrue("" + melody.length, melody.length > 11025 && melody.length < 11700);
			// Samples 500–5000 lie inside the first beat (0–5512): C4 at 261.6 Hz gives about 523
			// crossings, and 6000–10500 in C5 gives 2 × 523.3 ≈ 1047.
			assertEquals(523, crossings(melody, 500, 5000), 20);
			assertEquals(1047, crossings(melody, 6000, 10500), 40);
			short[] dry = play("syn.PlayTone(440, 200)");
			// 200 ms is 0.2 × 22050 = 4410 samples.
			assertTrue("" + dry.length, dry.length > 4410 && dry.length < 5100);  // 200 ms, and the filters' ringing
			assertEquals(880, crossings(dry, 500, 4000), 30);
			// A 100 ms delay is 2205 samples, so the echo pushes the sound past 4410 + 2205.
			short[] echoed = play("syn.SetDelay(100); syn.SetDelayBypass(false); syn.PlayTone(440, 200)");
			// The echo 100 ms later, and its fading repeats, sound on after the tone.
			assertTrue("" + echoed.length, echoed.length > 4410 + 2205);
		} finally {
			ShadowAudioTrack.removeAudioDataListener(EAR);
			// The synth is stopped even if an assertion failed, so it does not keep playing into
			// later tests.
			Apps.eval("syn.Stop()");
		}
	}

	/** The media store's audio tables: rows the test inserts, answered to queries of their table. */
	public static class FakeMedia extends ContentProvider {
		/**
		 * Robolectric.setupContentProvider registers this provider under the authority "media", so
		 * the MediaStore audio URIs resolve to it. The static fields are shared by every instance,
		 * while rows belongs to one instance.
		 */
		static File art;  // every album's art
		static final List<Cursor> cursors = new ArrayList<>();  // each answered, to see it closed
		static ParcelFileDescriptor lastArt;
		final Map<Uri, List<ContentValues>> rows = new HashMap<>();
		public boolean onCreate() { return true; }
		/**
		 * Projection, selection and sort are ignored. Every answer has the same fourteen columns,
		 * and a column the inserted row lacks comes back null. Each cursor is kept so the test can
		 * check that the caller closed it.
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			String[] cols = {"_id", "title", "album_id", "album", "artist_id", "artist", "duration", "_size",
					"number_of_albums", "number_of_tracks", "numsongs", "minyear", "maxyear", "album_art"};
			MatrixCursor c = new MatrixCursor(cols);
			// A table with no inserted rows yields an empty cursor; the empty song query relies on
			// this (s0).
			for (ContentValues v : rows.getOrDefault(uri, new ArrayList<>())) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) row[i] = v.get(cols[i]);
				c.addRow(row);
			}
			cursors.add(c);
			return c;
		}
		public String getType(Uri uri) { return null; }
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Any URI opens the art file read-only. The descriptor is kept in lastArt so the test
			// can check afterwards that the caller closed it.
			return lastArt = ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public Uri insert(Uri uri, ContentValues v) {
			rows.computeIfAbsent(uri, k -> new ArrayList<>()).add(v);
			// The returned URI ends in the table's new row count, so the first insert gives …/1.
			return Uri.withAppendedPath(uri, "" + rows.get(uri).size());
		}
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aSongQueryReturnsTheRowsInTheMediaStore() throws Exception {
		// The song row is inserted through the resolver before the script starts, so the script's
		// query finds it in FakeMedia.
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		ContentValues v = new ContentValues();
		v.put("_id", 7); v.put("title", "Blue \"Moon\""); v.put("album_id", 3); v.put("album", "Nights");
		v.put("artist_id", 2); v.put("artist", "Ann"); v.put("duration", 180000); v.put("_size", 4096);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		Apps.start("Songs", "function OnStart() { ms = app.CreateMediaStore();"
				+ " ms.SetOnSongsResult(function(list) { songs = list.length + '|' + list[0].id + '|' + list[0].title + '|' + list[0].artist; });"
				+ " ms.QuerySongs('', 'title', 'external'); }");
		// The query answers asynchronously, so the loop polls up to 20 times at 50 ms while songs
		// is still undefined.
		for (int i = 0; i < 20 && "undefined".equals(Apps.eval("typeof songs")); i++) { Thread.sleep(50); Apps.idle(50); }
		// One row is found; the quotes in the title survive the trip into the script.
		assertEquals("1|7|Blue \"Moon\"|Ann", Apps.eval("songs"));
		// The most recent cursor must have been closed by the query code.
		assertTrue(FakeMedia.cursors.get(FakeMedia.cursors.size() - 1).isClosed());
		// Album art: the picture the media store keeps for album 3, painted into an image.
		FakeMedia.art = new File(RuntimeEnvironment.getApplication().getCacheDir(), "art.png");
		Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(FakeMedia.art)) { green.compress(Bitmap.CompressFormat.PNG, 100, out); }
		// A song id of −1 with album 3 asks for the album's art, which is painted into an 8×8
		// image.
		assertEquals("true", Apps.eval("img = app.CreateImage(null, 0.2, 0.2, 'fix', 8, 8); ms.GetAlbumArt(img, -1, 3, 'external')"));
		// The registry entry under the script image's id holds the view in its object field; the
		// cast is needed to reach it.
		ImageViewIF img = (ImageViewIF) ((android.support.v4.view.LayoutInflaterCompatHC) ChromeClient.objectRegistry.get(Apps.eval("img.id"))).object;
		// Pixel 4,4 of the 8×8 image is green, so the 4×4 art was drawn across the image.
		assertEquals(Color.GREEN, img.getDrawableBitmap().getPixel(4, 4));
		// An invalid descriptor shows that the art file was closed after reading.
		assertFalse(FakeMedia.lastArt.getFileDescriptor().valid());
	}

	@Test
	public void artistAndAlbumQueriesAndAnEmptySongQueryCloseTheirCursorsAndASongsArtFileIsClosed() throws Exception {
		Robolectric.setupContentProvider(FakeMedia.class, "media");
		// cursors is static, so it is cleared here to count only this test's three queries.
		FakeMedia.cursors.clear();
		ContentValues artist = new ContentValues();
		artist.put("_id", 2); artist.put("artist", "Ann"); artist.put("number_of_albums", 1); artist.put("number_of_tracks", 9);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artist);
		ContentValues album = new ContentValues();
		album.put("_id", 3); album.put("album", "Nights"); album.put("artist", "Ann"); album.put("numsongs", 9);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
		Apps.start("NoSongs", "var got = ''; function OnStart() { ms = app.CreateMediaStore();"
				+ " ms.SetOnSongsResult(function(l) { got += 's' + l.length; }); ms.SetOnArtistsResult(function(l) { got += 'r' + l[0].numTracks; });"
				+ " ms.SetOnAlbumsResult(function(l) { got += 'a' + l[0].album; });"
				+ " ms.QuerySongs('', 'title', 'external'); ms.QueryArtists('', 'artist', 'external'); ms.QueryAlbums('', 'album', 'external'); }");
		// "s0r9aNights" is 11 characters, so the loop polls until all three answers have arrived.
		for (int i = 0; i < 20 && Apps.eval("got").length() < 11; i++) { Thread.sleep(50); Apps.idle(50); }
		// The three callbacks can arrive in any order, so the pattern accepts the pieces in any
		// order.
		assertTrue(Apps.eval("got"), Apps.eval("got").matches("(s0|r9|aNights){3}"));
		assertEquals(3, FakeMedia.cursors.size());
		for (Cursor c : FakeMedia.cursors) assertTrue(c.isClosed());
		FakeMedia.art = new File(RuntimeEnvironment.getApplication().getCacheDir(), "art.png");
		try (FileOutputStream out = new FileOutputStream(FakeMedia.art)) { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out); }
		// This time the art is asked for by song 7 with no album, and the file must still be
		// closed afterwards.
		assertEquals("true", Apps.eval("img = app.CreateImage(null, 0.2, 0.2, 'fix', 8, 8); ms.GetAlbumArt(img, 7, -1, 'external')"));
		assertFalse(FakeMedia.lastArt.getFileDescriptor().valid());
	}

	@Test
	public void aPreviewFrameIsConvertedAndMotionInTheNextFrameIsReported() throws Exception {
		ChromeActivity a = Apps.start("Cam", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " cam = app.CreateCameraView(1, 0.5, 'QVGA'); lay.AddChild(cam);"
				+ " img = app.CreateImage(null, 0.5, 0.5, 'fix', 320, 240); lay.AddChild(img); app.AddLayout(lay);"
				+ " cam.SetDuplicateImage(img); cam.MotionMosaic(2, 2, 20, 0); cam.SetOnMotion(function(cells) { motion = cells.join(); });"
				+ " cam.ReportColors('0.9,0.5', function(c) { colour = c[0][2] > 200 && c[0][0] < 60; }, 1, 0); }");
		CamView cam = StartTest.find(a.getWindow().getDecorView(), CamView.class).get(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cam).getFakeSurfaceHolder();
		// Robolectric makes no real surface, so the test calls the surface callbacks itself; this
		// lets the view open the camera and start its preview.
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 320, 240);
		}
		// The preview size is taken from the view's private camera, so the frames match whatever
		// size it chose.
		Camera camera = ReflectionHelpers.getField(cam, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// A frame of pure red (Y 82, U 90, V 240), then one whose top left quarter is black.
		byte[] frame = new byte[w * h * 3 / 2];
		// NV21 layout: a Y plane of w×h bytes, then interleaved V,U pairs. Y 82, V 240, U 90 is
		// pure red in BT.601.
		java.util.Arrays.fill(frame, 0, w * h, (byte) 82);
		for (int i = w * h; i < frame.length; i += 2) { frame[i] = (byte) 240; frame[i + 1] = (byte) 90; }
		shadowOf(camera).invokePreviewCallback(frame);
		Bitmap shown = StartTest.find(a.getWindow().getDecorView(), ImageViewIF.class).get(0).getDrawableBitmap();
		// The duplicate image shows the converted frame: the centre pixel is opaque and red.
		int px = shown.getPixel(w / 2, h / 2);
		assertEquals(255, Color.alpha(px));
		assertTrue(Integer.toHexString(px), Color.red(px) > 200 && Color.blue(px) < 60 && Color.green(px) < 60);
		byte[] moved = frame.clone();
		// Rows 0 to h/2, columns 0 to w/2 are set to Y 16, which is black, so only the top-left
		// cell of the 2×2 mosaic changes.
		for (int y = 0; y < h / 2; y++) java.util.Arrays.fill(moved, y * w, y * w + w / 2, (byte) 16);
		shadowOf(camera).invokePreviewCallback(moved);
		Apps.idle(300);
		// The top-left cell reports 66, the drop from Y 82 to Y 16; the three unchanged cells
		// report 0.
		assertEquals("66,0,0,0", Apps.eval("motion"));
		// The point at 0.9,0.5 lies outside the blackened quarter, so the colour callback still
		// sees the red frame.
		assertEquals("true", Apps.eval("colour"));
	}

	@Test
	public void aStreamGoesToItsNewTargetAtTheNewPreviewSizeAndAFailedRecordingReleasesItsRecorder() throws Exception {
		ChromeActivity a = Apps.start("Stream", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " cam = app.CreateCameraView(1, 0.5, ''); lay.AddChild(cam); app.AddLayout(lay); }");
		CamView cam = StartTest.find(a.getWindow().getDecorView(), CamView.class).get(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cam).getFakeSurfaceHolder();
		java.util.Set<String> sizes = new java.util.HashSet<>();
		try (DatagramSocket first = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
				DatagramSocket second = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// surfaceCreated runs only on the first pass; the second pass only changes the size,
			// to 640×480.
			int[][] asked = {{320, 240}, {640, 480}};
			DatagramSocket[] targets = {first, second};
			for (int k = 0; k < 2; k++) {
				for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
					if (k == 0) cb.surfaceCreated(holder);
					cb.surfaceChanged(holder, 0, asked[k][0], asked[k][1]);
				}
				Camera camera = ReflectionHelpers.getField(cam, "camera");
				Camera.Size size = camera.getParameters().getPreviewSize();
				// Each pass points the stream at that pass's own local socket.
				Apps.eval("cam.Stream('127.0.0.1', " + targets[k].getLocalPort() + ", 50, 10, 8800)");
				Thread.sleep(150); // past the frame rate's interval
				// An all-zero frame of the current preview size is enough to trigger one packet.
				shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
				DatagramPacket got = new DatagramPacket(new byte[9000], 9000);
				targets[k].setSoTimeout(3000);
				targets[k].receive(got);
				byte[] b = got.getData();
				// The header's frame width and height: the preview size, turned with the display.
				int w = (b[4] & 0xFF) | (b[5] & 0xFF) << 8, h = (b[6] & 0xFF) | (b[7] & 0xFF) << 8;
				// The header holds the width at bytes 4–5 and the height at bytes 6–7,
				// little-endian (0x40,0x01 is 320). Only the product is compared because turning
				// with the display can swap the two.
				assertEquals(size.width * size.height, w * h);
				sizes.add(w + "x" + h);
			}
		}
		// Two distinct sizes show that the second stream used the new preview size.
		assertEquals(sizes.toString(), 2, sizes.size());
		// The camcorder here has no profile, so the recorder's setup fails.
		Apps.eval("cam.Record('/sdcard/clip.mp4')");
		// After the failed setup, the recorder must be released and IsRecording must answer false.
		android.media.MediaRecorder recorder = ReflectionHelpers.getField(cam, "recorder");
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertEquals("false", Apps.eval("cam.IsRecording()"));
	}

	// A camera that another app holds at the first open; its pictures are a small JPEG.
	@Implements(Camera.class)
	public static class ShadowBusyCamera extends ShadowCamera {
		/**
		 * busy is the number of opens that fail before one succeeds. It is decremented after the
		 * test: with busy at 1, the first open throws and leaves 0, and the second sees 0 > 0
		 * false and opens.
		 */
		static int busy;

		@Implementation
		protected static Camera open(int id) {
			if (busy-- > 0) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(id);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Only the JPEG callback is called, with a real 4×3 JPEG; the shutter and raw
			// callbacks are never invoked.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * The Config annotation installs the busy-camera shadow for this test only.
	 */
	@Test
	@Config(shadows = ShadowBusyCamera.class)
	public void aBusyCameraOpensOnRetryAndAPictureAskedTooEarlyBlocksNoLaterOne() throws Exception {
		ShadowBusyCamera.busy = 1;
		File dir = new File(System.getProperty("java.io.tmpdir"), "apps/Busy");
		ChromeActivity a = Apps.start("Busy", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " cam = app.CreateCameraView(1, 0.5, 'QVGA'); lay.AddChild(cam); app.AddLayout(lay);"
				+ " cam.SetOnReady(function() { ready = true; }); cam.SetOnPicture(function(file) { shot = file; });"
				+ " cam.TakePicture('" + dir + "/early.jpg'); }");
		CamView cam = StartTest.find(a.getWindow().getDecorView(), CamView.class).get(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(cam).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			cb.surfaceChanged(holder, 0, 320, 240);
		}
		Apps.idle(300);
		assertEquals("true", Apps.eval("ready"));
		Apps.eval("cam.TakePicture('" + dir + "/later.jpg')");
		Apps.idle(300);
		// shot names the later file, and that file has content.
		assertEquals(dir + "/later.jpg", Apps.eval("shot"));
		assertTrue(new File(dir, "later.jpg").length() > 0);
	}

	@Test
	public void aVolumeSetWhileANewVideoLoadsReachesItsPlayer() throws Exception {
		ChromeActivity a = Apps.start("Vid", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " vid = app.CreateVideoView(1, 0.5, ''); lay.AddChild(vid); app.AddLayout(lay); vid.SetFile('/sdcard/a.mp4'); }");
		VideoViewIF view = StartTest.find(a.getWindow().getDecorView(), VideoViewIF.class).get(0);
		// Android's part: the first video is ready; a new file releases its player, and a new one gets ready.
		MediaPlayer first = new MediaPlayer();
		// EMULATE makes calls on a player in the wrong state fail as they would on a device, so
		// using the released player would surface as an error.
		shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		view.onPrepared(first);
		Apps.eval("vid.SetFile('/sdcard/b.mp4')");
		// The old player is released after the new file is set, so SetVolume arrives while no
		// prepared player exists.
		first.release();
		Apps.eval("vid.SetVolume(0.2, 0.3)");
		Apps.idle(100);
		// An empty dialog text means the volume call raised no error.
		assertTrue(StartTest.dialogText(), StartTest.dialogText().isEmpty());
		MediaPlayer next = new MediaPlayer();
		view.onPrepared(next);
		// The stored volume is applied to the new player when it becomes prepared.
		assertEquals(0.2f, shadowOf(next).getLeftVolume(), 0);
	}

	@Test
	public void anImageShowsWhatTheScriptDrawsAndReportsTouches() throws Exception {
		// On the 100×100 image, the rectangle 0..0.5 fills the red top-left 50×50 square over a
		// blue background, and the 4-pixel line lies at y = 0.9 × 100 = 90.
		ChromeActivity a = Apps.start("Draw", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " img = app.CreateImage(null, 0.5, 0.5, 'fix', 100, 100); lay.AddChild(img); app.AddLayout(lay);"
				+ " img.SetColor('#0000ff'); img.SetPaintColor('#ff0000'); img.DrawRectangle(0, 0, 0.5, 0.5);"
				+ " img.SetPaintStyle('line'); img.SetLineWidth(4); img.DrawLine(0, 0.9, 1, 0.9); img.Update();"
				+ " img.SetOnTouch(function(ev) { touched = ev.action + '|' + ev.X + '|' + ev.Y; }); }");
		ImageViewIF img = StartTest.find(a.getWindow().getDecorView(), ImageViewIF.class).get(0);
		Bitmap b = img.getDrawableBitmap();
		assertEquals(Color.RED, b.getPixel(25, 25));
		assertEquals(Color.BLUE, b.getPixel(75, 25));
		assertEquals(Color.RED, b.getPixel(50, 90));
		// A touch at half the width and a quarter of the height reaches the script as the
		// fractions 0.5 and 0.25, with the action named Down.
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, img.getWidth() / 2f, img.getHeight() / 4f, 0));
		Apps.idle(300);
		assertEquals("Down|0.5|0.25", Apps.eval("touched"));
	}

	@Test
	public void aGlViewsDrawCommandsReachTheRenderer() throws Exception {
		Apps.start("Gl", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " glv = app.CreateGLView(1, 1, 'fast2d'); lay.AddChild(glv); app.AddLayout(lay);"
				+ " _gfx.Exec('FastCanvas', '', 'setBackgroundColor', JSON.stringify(['#203040']));"
				+ " _gfx.Exec('FastCanvas', '', 'render', JSON.stringify(['d1,0,0,10,10;']));"
				+ " glv.SetOnTouchDown(function(ev) { touched = ev.action + '|' + ev.X + '|' + ev.count + '|' + (ev.source == glv); }); }");
		Apps.idle(100);
		// The view is reached through the static instance field, not found in the view tree.
		GLViewIF glv = GLViewIF.instance;
		// One pointer at a quarter of the width gives X 0.25 and count 1; source is the script's
		// own view object.
		glv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, glv.getWidth() / 4f, 1, 0));
		Apps.idle(300);
		assertEquals("Down|0.25|1|true", Apps.eval("touched"));
		// FastCanvasJNI keeps the last background and draw commands in static fields, which shows
		// what reached the renderer.
		assertEquals("#203040", FastCanvasJNI.backgroundColor);
		assertEquals("d1,0,0,10,10;", FastCanvasJNI.lastDrawCommands);
	}

	@Test
	public void aNewGlViewStillDrawsOnceTheOldOneIsRemoved() throws Exception {
		Apps.start("Gl2", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " glv = app.CreateGLView(1, 0.5, 'fast2d'); lay.AddChild(glv); app.AddLayout(lay); }");
		Apps.idle(100);
		// The new view is added before the old one is removed, and rendering must still reach the
		// renderer afterwards.
		Apps.eval("glv2 = app.CreateGLView(1, 0.5, 'fast2d'); lay.AddChild(glv2); lay.RemoveChild(glv)");
		Apps.idle(100);
		Apps.eval("_gfx.Exec('FastCanvas', '', 'render', JSON.stringify(['d2,0,0,5,5;']))");
		Apps.idle(100);
		assertEquals("d2,0,0,5,5;", FastCanvasJNI.lastDrawCommands);
	}

	@Test
	public void theCodeEditorFindsReplacesAndUndoes() throws Exception {
		ChromeActivity a = Apps.start("Code", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " edit = app.CreateCodeEdit(1, 1, 'x.js'); lay.AddChild(edit); app.AddLayout(lay);"
				+ " edit.SetText('old text'); edit.SetText('var a = 1;\\nvar b = a + a;\\n'); }");
		Apps.eval("edit.Search('a', 'forward', false, false)");
		Apps.idle(100);
		// The caret starts at 0 and a forward search begins one after it: the 'a' of "var", caret after it.
		assertEquals("a|2", Apps.eval("edit.GetSelectedText() + '|' + edit.GetCursorPos()"));
		// ' a' occurs three times ("var a", "= a", "+ a"), which matches the toast's count.
		Apps.eval("edit.ReplaceAll(' a', ' x', true, false)");
		Apps.idle(100);
		assertEquals("var x = 1;\nvar b = x + x;\n", Apps.eval("edit.GetText()"));
		assertEquals("Replacements: 3", ShadowToast.getTextOfLatestToast());
		Apps.eval("edit.Search('zz', 'back', false, false)");
		Apps.idle(100);
		// A search with no match reports it through a toast.
		assertEquals("No results found", ShadowToast.getTextOfLatestToast());
		// The user types: the change callback hears of it.
		Apps.eval("edit.SetOnChange(function(what) { changed = what; })");
		CodeEditIF field = StartTest.find(a.getWindow().getDecorView(), CodeEditIF.class).get(0);
		// Inserting into the Editable simulates typing, which must fire the change callback.
		field.getText().insert(0, "x");
		Apps.idle(300);
		assertEquals("change", Apps.eval("changed"));
		// Undo takes back the typing, then the replace-all; redo puts the typing back.
		Apps.eval("edit.Undo(); edit.Undo()");
		// Two undos remove the typing and then the replace-all, stopping before the earlier
		// SetText calls.
		assertEquals("var a = 1;\nvar b = a + a;\n", Apps.eval("edit.GetText()"));
		Apps.eval("edit.Redo(); edit.Redo()");
		// Two redos reapply the replace-all and then the typed "x".
		assertEquals("xvar x = 1;\nvar b = x + x;\n", Apps.eval("edit.GetText()"));		// Pasting over the text from an empty clipboard leaves the text as it is.
		field.pasteClipboardText();
		assertEquals("xvar x = 1;\nvar b = x + x;\n", Apps.eval("edit.GetText()"));
	}

	@Test
	public void aWebViewControlLoadsAPageAndItsProgressCallbackReachesTheEnd() throws Exception {
		ChromeActivity a = Apps.start("Web", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " web = app.CreateWebView(1, 1, '', 100); lay.AddChild(web); app.AddLayout(lay);"
				+ " web.SetOnProgress(function(p) { progress = (typeof progress == 'string' ? progress + ',' : '') + p; });"
				+ " web.SetOnError(function(text, code, url) { failed = text + '|' + code + '|' + url; }); }");
		WebView web = StartTest.find(a.getWindow().getDecorView(), WebViewIF.class).get(0);
		// From here on, loads report success through the client callbacks, which is what drives
		// progress.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();  // loads succeed, with the clients' calls
		Apps.eval("web.LoadUrl('http://127.0.0.1/page.html', '')");
		Apps.idle(300);
		assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
		// The first callback stores p alone and later ones append it after a comma, giving
		// 10,40,80,100.
		assertEquals("10,40,80,100", Apps.eval("progress"));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://nowhere.invalid/");
		Apps.idle(300);
		// The description reaches the script without its "net::" prefix, alongside the code and
		// the failing URL.
		assertEquals("ERR_NAME_NOT_RESOLVED|-2|http://nowhere.invalid/", Apps.eval("failed"));
		// Script for the page: with the headless engine the activity has no evaluateJavascript, so it goes as a URL.
		Apps.eval("web.Execute('document.title = 1', '')");
		Apps.idle(100);
		assertEquals("javascript:document.title = 1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aWebViewControlsFilePagesReadNoOtherOriginAndMixedContentIsCompatibilityMode() throws Exception {
		ChromeActivity a = Apps.start("WebSet", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " web = app.CreateWebView(1, 1, '', 100); lay.AddChild(web); app.AddLayout(lay); }");
		android.webkit.WebSettings set = StartTest.find(a.getWindow().getDecorView(), WebViewIF.class).get(0).getSettings();
		// File pages may read other file URLs but no other origin, and mixed content runs in
		// compatibility mode.
		assertEquals(false, set.getAllowUniversalAccessFromFileURLs());
		assertEquals(true, set.getAllowFileAccessFromFileURLs());
		assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, set.getMixedContentMode());
	}

	@Test
	public void aPageConsoleMessageReachesSetOnConsoleWithItsSourceAsGiven() throws Exception {
		ChromeActivity a = Apps.start("WebLog", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " web = app.CreateWebView(1, 1, '', 100); lay.AddChild(web); app.AddLayout(lay);"
				+ " web.SetOnConsole(function(msg, line, src, err) { logged = msg + '|' + line + '|' + src + '|' + err; }); }");
		WebView web = StartTest.find(a.getWindow().getDecorView(), WebViewIF.class).get(0);
		// A source containing both kinds of quote checks escaping into the script; a LOG-level
		// message reports err as false.
		shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Hi", "http://127.0.0.1/a\"b'c.js", 3, ConsoleMessage.MessageLevel.LOG));
		Apps.idle(300);
		assertEquals("Hi|3|http://127.0.0.1/a\"b'c.js|false", Apps.eval("logged"));
		shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("caf\u00e9", "a.js", 4, ConsoleMessage.MessageLevel.LOG));
		Apps.idle(300);
		assertEquals("caf\u00e9|4|a.js|false", Apps.eval("logged"));
	}

	@Test
	public void aSubtitleAndThePlayersClearingOfItReachTheScript() throws Exception {
		ChromeActivity a = Apps.start("Subs", "function OnStart() { lay = app.CreateLayout('linear', 'FillXY');"
				+ " vid = app.CreateVideoView(1, 0.5, ''); lay.AddChild(vid); app.AddLayout(lay); }\n"
				+ "function OnSub(text) { subtitle = text; }");
		VideoViewIF vid = StartTest.find(a.getWindow().getDecorView(), VideoViewIF.class).get(0);
		// The name given by setExtra is the script function that receives subtitles.
		vid.setExtra("OnSub");
		// The listener is built directly on the view and called with no player.
		new SubtitleListener(vid).onTimedText(null, new TimedText("Hello", null));
		Apps.idle(300);
		assertEquals("Hello", Apps.eval("subtitle"));
		new SubtitleListener(vid).onTimedText(null, new TimedText("Caf\u00e9", null));
		Apps.idle(300);
		assertEquals("Caf\u00e9", Apps.eval("subtitle"));
		// A cue with no text reaches the script as an empty string, which clears the subtitle.
		new SubtitleListener(vid).onTimedText(null, new TimedText(null, null));  // no characters: clear it
		Apps.idle(300);
		assertEquals("", Apps.eval("subtitle"));
	}
}
