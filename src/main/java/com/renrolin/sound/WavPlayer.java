/*
 * A thread that plays an audio resource named by a URL string once when started, streaming it in 4
 * KiB chunks to a sound line opened in the stream's own format.
 */
package com.renrolin.sound;

import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class WavPlayer extends Thread
{
    private String src;

    public WavPlayer(String src)
    {
        this.src = src;
        setName("WavPlayer");
    }

    public void run()
    {
        try
        {
            AudioInputStream in = AudioSystem.getAudioInputStream(new URL(src));
            SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat());
            line.open(in.getFormat());
            line.start();
            byte[] buffer = new byte[4096];
            int read;
            // The loop ends when read reports end of stream.
            while ((read = in.read(buffer)) > 0)
                line.write(buffer, 0, read);
            // Drain blocks until queued audio has been played, so closing does not cut off the
            // tail.
            line.drain();
            line.close();
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
