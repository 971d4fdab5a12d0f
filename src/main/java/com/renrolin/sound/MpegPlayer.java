/*
 * Decodes MP3 audio from a URL stream with the JLayer Player, ten frames per codec call. Between
 * calls the base class thread can check for pause and destroy. importSource opens the stream, and
 * codec reports whether more audio remains.
 */
package com.renrolin.sound;

import com.renrolin.sound.core.AbstractSoundPlayer;

import java.net.URL;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

public final class MpegPlayer extends AbstractSoundPlayer
{
    private Player jPlayer;
    
    public MpegPlayer()
    {
        setName("MPEGPlayer");
    }

    protected final synchronized boolean codec()
    {
        // a song that can't be opened ends its player
        if (jPlayer == null)
        {
            destroy();
            return false;
        }
        try
        {
            jPlayer.play(10);
            // Once the stream is exhausted, returning false tells the base loop the song has
            // ended.
            if(jPlayer.isComplete()) return false;
            return true;
        }
        catch (JavaLayerException e)
        {
            e.printStackTrace();
        }
        // A decode error is treated like the end of the song.
        return false;
    }

    public final synchronized void importSource(URL src)
    {
        try
        {
            jPlayer = new Player(src.openStream());
        }
        catch (Exception e)
        {
            // Clearing jPlayer is what lets codec detect a source that failed to open.
            jPlayer = null;
            e.printStackTrace();
        }
    }

    public final synchronized void destroy()
    {
        super.destroy();
        if (jPlayer != null) jPlayer.close();
    }
}
