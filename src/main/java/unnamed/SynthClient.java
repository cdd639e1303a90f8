/*
 * Builds and drives a software synthesizer for a script. The constructor wires either a bare sine
 * oscillator into the SynthPlayer, or a chain of oscillator, envelope, amplifier, phaser and
 * delay, whose stages a SynthVoice plays with the delay as its outlet. Setters pass values to one
 * stage, scaling some on the way, and the bypass setters invert their flag into setEnabled. Each
 * play method zeroes the oscillator frequency, starts the player and then plays on a new thread,
 * so it returns at once; playNote and playMelody first replace the voice's tune.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

/**
 * Script-facing synth; builds either a plain oscillator or an oscillator, envelope, amplifier, phaser
 * and delay chain feeding a SynthVoice.
 */
public class SynthClient implements IBase
{
    private Context context;
    private IEvent eventHandler;

    private String instanceId; 

    // Client-side synth components
    private SynthPlayer controller = new SynthPlayer();
    private Oscillator oscillator = new Oscillator();
    private Phaser phaser = new Phaser();
    private DelayEffect delay = new DelayEffect();
    private EnvelopeGenerator envelope = new EnvelopeGenerator();
    private Amplifier amplifier = new Amplifier();
    /**
     * Stays null in signal mode, which makes the three play methods return at once; the play tasks
     * read it from their own threads.
     */
    SynthVoice synth;


    public SynthClient(Context context, IEvent eventHandler, String options)
    {
    	if (DebugFlags.enabled)
    		Log.d("Nxt", "Creating Synth client object");
    	
    	options = options.toLowerCase();
        this.context = context;
        this.eventHandler = eventHandler;
        
        // Any options text containing signal selects the bare oscillator; otherwise the words vcf,
        // phaser and delay switch off those stages.
        if (options.indexOf("signal") >= 0)
        {
            // Simple signal generator for arbitrary uses
            oscillator.setFrequency(440.0);
            oscillator.setWaveform(Waveform.SINE);
            controller.setInput(oscillator);
        }
        else
        {
            oscillator.setFrequency(440.0);
            oscillator.setWaveform(Waveform.SINE);

            // default ADSR
            envelope.setInput(oscillator);
            envelope.setAttack(1000);
            envelope.setDecay(100);
            envelope.setSustain(0.5);
            envelope.setRelease(1000);
            envelope.setRange(1000.0);
            envelope.setMinimumLevel(0.85);
            envelope.setResonance(2.0);
            // Bypass here means setEnabled(false) on the stage.
            if (options.indexOf("vcf") >= 0) // ability to turn bypass on
                this.envelope.setEnabled(false);

            amplifier.setInput(envelope);
            amplifier.setAttack(1);
            amplifier.setDecay(100);
            amplifier.setSustain(0.25);
            amplifier.setRelease(1000);
            amplifier.setEnabled(false); // off initially

            phaser.setInput(amplifier);
            // 60 is the value setLfoRate(0.6f) would store, since that setter multiplies by 100.
            phaser.setRate(60.0f * 1.0f);
            phaser.setDepth(2.0);
            phaser.setWaveform(7);
            phaser.setOffset(50.0);
            if (options.indexOf("phaser") >= 0)  // ability to turn bypass on
                this.phaser.setEnabled(false);

            delay.setInput(phaser);
            delay.setTime(250);
            delay.setFeedback(10.0);
            if (options.indexOf("delay") >= 0) // turn bypass on
                this.delay.setEnabled(false);

            // Setup a synth voice with the delay effect as outlet
            NoteEvent[] tune = { new NoteEvent(72, 1) };
            synth = new SynthVoice(oscillator, amplifier, envelope, tune);
            synth.setOutlet(delay);
            controller.setInput(synth);
        }
    }

    @Override
    public final void SetId(String id)
    {
    	this.instanceId = id;
    }

    /**
     * Starts the player without changing the tune or the frequency.
     */
    public final void start2()
    {
        this.controller.start();
    }

    public final void setOscillatorFrequency(float freq)
    {
        this.oscillator.setFrequency(freq);
    }

    public final void setMix(float oscVolume, float effectsVolume)
    {
        this.controller.setMix(oscVolume, effectsVolume);
    }

    /**
     * Rate and stereo offset are multiplied by 100 before storing; for example, rateHz 0.5 and
     * offset 0.25 become 50 and 25, while depth and waveform pass through unchanged.
     */
    public final void setLfoParams(float rateHz, float depth, int waveform, float stereoOffsetPercent)
    {
        this.phaser.setRate(rateHz * 100.0f);
        this.phaser.setDepth(depth);
        this.phaser.setWaveform(waveform);
        this.phaser.setOffset(stereoOffsetPercent * 100.0f);
    }

    public final void playTone(float freq, int msDuration)
    {
        if (this.synth == null) return;

        // The frequency is zeroed before the player starts; the tone's own frequency reaches the
        // voice from the worker thread through playTone.
        this.oscillator.setFrequency(0.0);
        this.controller.start(); // start the synth

        // play on a separate thread
        new Thread (new PlayToneTask(this, freq, msDuration)).start();
    }

    public final void setAmpAttack(int ms)
    {
        this.amplifier.setAttack(ms);
    }

    public final void setAmpEnvelope(int attackMs, int decayMs, float sustainLevel, int releaseMs)
    {
        this.amplifier.setAttack(attackMs);
        this.amplifier.setDecay(decayMs);
        this.amplifier.setSustain(sustainLevel);
        this.amplifier.setRelease(releaseMs);
    }

    public final void setEnvelopeParams(int attackMs, int decayMs, float sustainLevel, int releaseMs, int wnAttackMs, float wnMinRatio, float wnMaxRatio)
    {
        this.envelope.setAttack(attackMs);
        this.envelope.setDecay(decayMs);
        this.envelope.setSustain(sustainLevel);
        this.envelope.setRelease(releaseMs);
        this.envelope.setRange(wnAttackMs);
        this.envelope.setMinimumLevel(wnMinRatio);
        this.envelope.setResonance(wnMaxRatio);
    }

    public final void setWaveform(String name)
    {
        name = name.toLowerCase();

        // Matched by substring in the lower-cased name, and the first match wins, so "sawtooth"
        // selects SAW and an unknown name falls back to SINE.
        if (name.indexOf("square") >= 0)
            this.oscillator.setWaveform(Waveform.SQUARE);
        else if (name.indexOf("saw") >= 0)
            this.oscillator.setWaveform(Waveform.SAW);
        else if (name.indexOf("white") >= 0)
            this.oscillator.setWaveform(Waveform.WHITE_NOISE);
        else
            this.oscillator.setWaveform(Waveform.SINE);
    }

    public final void setAmpBypass(boolean flag)
    {
    	// A true flag bypasses the amplifier by disabling it.
    	this.amplifier.setEnabled(!flag);
    }

    public final void stop()
    {
        this.controller.stop();
    }

    public final void setVolume(float volume)
    {
        // Called on the SynthVoice class, not through this client's voice.
        SynthVoice.setVolume(volume);
    }

    public final void setAmpDecay(int ms)
    {
        this.amplifier.setDecay(ms);
    }

    public final void playNote(String pitch)
    {
        if (this.synth == null) return;

        // The pitch string is parsed with AppUtils.parseInt and given duration 2, replacing any
        // earlier tune.
        NoteEvent[] tune = { new NoteEvent(AppUtils.parseInt(pitch), 2) };
        this.synth.setTune(tune);
        this.oscillator.setFrequency(0.0);
        this.controller.start(); // start the synth

        // play on a separate thread
        new Thread (new PlayNoteTask(this)).start();
    }

    public final void setEnvelopeBypass(boolean flag)
    {
        this.envelope.setEnabled(!flag);
    }

    public final void release()
    {
        this.controller.release();
    }

    public final void setAmpSustain(float level)
    {
        this.amplifier.setSustain(level);
    }

    public final void setAmpRelease(int ms)
    {
        this.amplifier.setRelease(ms);
    }

    public final void playMelody(String melodyStr)
    {
        if (this.synth == null) return;

        // Parse comma separated "note:duration" pairs
        String[] notes = melodyStr.split(",");
        // set advances together with i, so every slot of tune is filled.
        int set = 0, count = notes.length;
        NoteEvent[] tune = new NoteEvent[count];
        String[] note;
        for (int i = 0; i < count; i++)
        {
            // Each item must contain a colon; for example "60:1,64:2" yields notes (60,1) and
            // (64,2), while an item without a colon throws ArrayIndexOutOfBoundsException.
            note = notes[i].split(":");
            if (DebugFlags.enabled)
                Log.d("Nxt", "Note:" + AppUtils.parseInt(note[0]) + " Dur:" + AppUtils.parseInt(note[1]));
            tune[set++] = new NoteEvent(AppUtils.parseInt(note[0]), AppUtils.parseInt(note[1]));
        }

        this.synth.setTune(tune);
        this.oscillator.setFrequency(0.0);
        this.controller.start(); // start the synth

        // play on a separate thread
        new Thread (new PlayMelodyTask(this)).start();
    }

    public final void setLfoBypass(boolean flag)
    {
        this.phaser.setEnabled(!flag);
    }

    public final void setEnvelopeSustain(float level)
    {
        this.envelope.setSustain(level);
    }

    public final void setEnvelopeAttack(int ms)
    {
        this.envelope.setAttack(ms);
    }

    public final void setDelayBypass(boolean flag)
    {
        this.delay.setEnabled(!flag);
    }

    public final void setEnvelopeRelease(float minimumLevel)
    {
        // Sets the envelope's minimum level, the value setEnvelopeParams passes as wnMinRatio.
        this.envelope.setMinimumLevel(minimumLevel);
    }

    public final void setEnvelopeDecay(int ms)
    {
        this.envelope.setDecay(ms);
    }

    public final void setEnvelopeResonance(float q)
    {
        this.envelope.setResonance(q);
    }

    public final void setEnvelopeHold(int ms)
    {
        // Sets the envelope's release time, the setter that setEnvelopeParams feeds with
        // releaseMs.
        this.envelope.setRelease(ms);
    }

    public final void setLfoRate(float hertz)
    {
        // Hertz are multiplied by 100, so 1.5 is stored as 150.
        this.phaser.setRate(hertz * 100.0f);
    }

    public final void setEnvelopeRange(int rangeHz)
    {
        this.envelope.setRange(rangeHz);
    }

    public final void setLfoDepth(float percent)
    {
        this.phaser.setDepth(percent);
    }

    public final void setLfoWaveform(int index)
    {
        // The index passes through unchanged; the constructor's default is 7.
        this.phaser.setWaveform(index);
    }

    public final void setLfoOffset(float offsetPercent)
    {
        // The fraction is multiplied by 100, so 0.5 gives 50.
        this.phaser.setOffset(offsetPercent * 100.0f);
    }

    public final void setDelayTime(int ms)
    {
        this.delay.setTime(ms);
    }

    public final void setDelayFeedback(float percent)
    {
        // The fraction is multiplied by 100, so 0.1 gives 10, the constructor's default feedback.
        this.delay.setFeedback(percent * 100.0f);
    }
}
