/*
 * Plays MIDI through the system default sequencer, which importSource obtains, opens and fills
 * with the sequence from a URL. The player is marked loaded only on success. The base class thread
 * calls codec repeatedly, and codec keeps the sequencer running. The methods are synchronized, so
 * that thread and outside callers take turns.
 */
package com.renrolin.sound;

import com.renrolin.sound.core.AbstractSoundPlayer;

import java.net.URL;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;

public final class MidiPlayer extends AbstractSoundPlayer
{
    private Sequencer midiSequencer;
    private boolean loaded = false;

    public MidiPlayer()
    {
        setName("MidiPlayer");
    }

    private final synchronized void init()
    {
        try
        {
            midiSequencer = MidiSystem.getSequencer();
            // A sequencer that is already open or running is used as it is, without a new loop
            // count or reopening.
            if ((midiSequencer.isOpen()) || (midiSequencer.isRunning())) return;
            // Integer.MAX_VALUE as the loop count makes the sequence repeat instead of stopping at
            // its end.
            midiSequencer.setLoopCount(Integer.MAX_VALUE);
            midiSequencer.open();
        }
        catch (MidiUnavailableException e)
        {
            e.printStackTrace();
        }
    }

    protected final synchronized boolean codec()
    {
        // Unloaded or paused counts as still playing, so the base loop waits instead of ending the
        // song.
        if (!loaded || isPaused) return true;
        
        // Starting here also resumes after pauseAudio has stopped the sequencer.
        if (!midiSequencer.isRunning())
            midiSequencer.start();
        
        if (midiSequencer.isRunning())
            return true;
        
        // A sequencer that won't run ends this song once; with loaded cleared, later calls return
        // true and the player idles.
        loaded = false;
        return false;
    }

    public final synchronized void importSource(URL src)
    {
        try
        {
            init();
            midiSequencer.setSequence(MidiSystem.getSequence(src));
        }
        catch (Exception e)
        {
            // Any failure returns before loaded is set, which keeps codec idle.
            return;
        }
        loaded = true;
    }

    public final synchronized void pauseAudio()
    {
        super.pauseAudio();
        if (loaded) midiSequencer.stop();
    }

    public final synchronized void destroy()
    {
        super.destroy();
        loaded = false;
        if (midiSequencer != null) midiSequencer.close();
    }
}
