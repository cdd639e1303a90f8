/*
 * Wraps Android's SpeechRecognizer for a script. startListening sends a free-form recognition
 * request, and the recognizer's listener callbacks update the listening flag and the last RMS
 * level and pass results and errors to named script callbacks through the IEvent handler. The
 * nobeep option mutes the music stream while in use, which release undoes, and makes each error
 * rebuild the recognizer. The partial option both asks for partial results and lets them be
 * delivered. Callback names can be set at any time and are read when each event arrives.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.ArrayList;
import java.util.Locale;

public final class SpeechInput implements RecognitionListener, IBase {

	private SpeechRecognizer recognizer;
	private AudioManager audioManager;
	private Context context;
	private IEvent events;
	
	/**
	 * Sent as the maximum number of alternatives in each request.
	 */
	private int maxResults = 5;
	/**
	 * Last level from onRmsChanged; reset to 0 on start, on results and on error.
	 */
	private float rmsLevel = 0;
	
	private String startCallback;
	private String resultCallback;
	private String errorCallback;

	private String options;
    /**
     * Set by startListening and cleared by stopListening, cancel, end of speech and error.
     */
    private boolean listening;
	private String instanceId;
	
    public final boolean isListening()
    {
        return this.listening;
    }

    public final float getRmsLevel()
    {
        return this.rmsLevel;
    }

    public final void setErrorCallback(String functionName)
    {
        this.errorCallback = functionName;
    }

    public final void setStartCallback(String functionName)
    {
        this.startCallback = functionName;
    }

    public final void setResultCallback(String functionName)
    {
        this.resultCallback = functionName;
    }

    public SpeechInput(Context context, IEvent events, String options)
    {
        this.context = context;
        this.events = events;
        // A null options string throws here.
        this.options = options.toLowerCase();
        this.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        this.recognizer.setRecognitionListener(this);
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public final void SetId(String id)
    {
    	this.instanceId = id;
    }
    
    public final void startListening()
    {
    	// Mute the music stream when beeps are not wanted
        if (this.options.indexOf("nobeep") >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	// The same nobeep and API-level test is repeated in unmute and onError, so all three
        	// must change together.
        	this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        // Passes the app's package name under the calling_package extra key.
        intent.putExtra("calling_package", context.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, this.maxResults);
        // This only requests partial results; onPartialResults checks the option again before
        // delivering them.
        if (this.options.contains("partial"))
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        
        this.recognizer.startListening(intent);
        this.rmsLevel = 0;
        this.listening = true;
    }

    public final void stopListening()
    {
        if (this.recognizer != null)
            this.recognizer.stopListening();
        
        this.listening = false;
    }

    
    public final void cancel()
    {
        if (this.recognizer != null)
        	this.recognizer.cancel();
        
        this.listening = false;
    }

    /**
     * Restores the music stream and then destroys the recognizer, which nothing here recreates, so
     * this object cannot listen again.
     */
    public final void release()
    {
    	if (DebugFlags.enabled)
    		Log.d(logTag, "Releasing speech recognizer");
    	
        unmute();
        recognizer.destroy();
    }

    private void unmute()
    {
    	if (DebugFlags.enabled)
    		Log.d(logTag, "Releasing mute");
    	
	    if (this.options.indexOf("nobeep") >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
	
	/**
	 * Builds the callback argument as a list of escaped, backslash-quoted strings followed by the
	 * partial flag; for results a and b with partial false, it passes [\"a\",\"b\"],false.
	 */
	private void deliverResults(Bundle bundle, Boolean partial) {
        String list = new String();
        ArrayList<String> arr = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        for (int i = 0; i < arr.size(); ++i) {
            if (DebugFlags.enabled)
            	Log.d(logTag, "result " + arr.get(i));
            // A comma goes before every entry except the first.
            if (i > 0) list += ",";
            list += "\\\"" + escapeText(arr.get(i)) + "\\\"";
        }
        if (this.resultCallback != null)
        	this.events.OnEvent(instanceId, this.resultCallback, "[" + list + "]," + partial);
    }

	/**
	 * Keeps ASCII letters, digits and spaces and writes any other character as two backslashes
	 * followed by u and four hex digits; for example '!' (0x21) becomes two backslashes then
	 * u0021. A null text gives an empty string.
	 */
	private static String escapeText(String text) {
		if (text == null) return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == ' ')
				sb.append(ch);
			else
				sb.append(String.format(Locale.ROOT, "\\\\u%04x", (int) ch));
		}
		return sb.toString();
	}
	private static String logTag = "Nxt";

	@Override
	public final void onBeginningOfSpeech()
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onBeginningOfSpeech");
	}

	@Override
	public final void onBufferReceived(byte[] buffer)
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onBufferReceived");
	}

	@Override
	public final void onEndOfSpeech()
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onEndofSpeech");
		
		// Only the flag changes here; results may still arrive afterwards.
		this.listening = false;
	}

	@Override
	public final void onError(int errorCode)
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "ERROR: " + errorCode);
		
		// Codes other than no-match and speech timeout are reported with an empty name.
		String errorName = "";
        if (errorCode == SpeechRecognizer.ERROR_NO_MATCH)
        	errorName = "NoMatch";
        else if (errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        	errorName = "TimeOut";

        if (this.errorCallback != null)
        	this.events.OnEvent(this.instanceId, this.errorCallback, "\\\"" + errorName + "\\\"");
        
        this.rmsLevel = 0;
        this.listening = false;

        // In nobeep mode the recognizer is recreated after an error
        if (this.options.indexOf("nobeep") >= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
        	// The old recognizer is destroyed first, then a new one is bound to this same
        	// listener, so later startListening calls use the new one.
        	this.recognizer.destroy();
        	this.recognizer = SpeechRecognizer.createSpeechRecognizer(this.context);
        	this.recognizer.setRecognitionListener(this);
        }
	}

	@Override
	public final void onEvent(int eventType, Bundle params)
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onEvent " + eventType);
	}

	@Override
	public final void onPartialResults(Bundle bundle)
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onPartialResults");
		
		// Partial results are dropped unless the partial option was given.
		if (this.options.contains("partial"))
			deliverResults(bundle, true);
		
		this.rmsLevel = 0;
	}

	@Override
	public final void onReadyForSpeech(Bundle params)
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onReadyForSpeech");
		
		// Signals readiness with an empty argument.
		if (this.startCallback != null)
	        this.events.OnEvent(this.instanceId, this.startCallback, "");
	}

	@Override
	public final void onResults(Bundle bundle)
	{
		if (DebugFlags.enabled)
			Log.d(logTag, "onResults " + bundle);
		
		deliverResults(bundle, false);
		this.rmsLevel = 0;
	}

	@Override
	public final void onRmsChanged(float rmsdB)
	{
		// Stored as reported, in decibels, for getRmsLevel to poll.
		this.rmsLevel = rmsdB;
	}

}
