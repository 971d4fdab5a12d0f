/*
 * Plays songs from URLs by loading each one into a MIDI player and an MPEG player at once. Each
 * player sets itself up only if it can read the URL. A playlist is fetched as text; lines starting
 * with '#' are skipped and nested .m3u entries are expanded in place. playIndex is shared by
 * playNext and the background thread that loopPlayList starts, which plays the entries in order
 * and wraps to the first one after the last. loadSong must run before play or loop, because those
 * call both players without null checks.
 */
package com.renrolin.sound;

import com.renrolin.util.IOTools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class MediaPlayer implements Runnable
{
    private MidiPlayer midiCodec;
    private MpegPlayer mpegCodec;
    private Vector<String> playList = new Vector<String>();
    private int playIndex = 0;
    private boolean loopPlayList = false;

    public MediaPlayer()
    {
    }

    /**
     * Replaces the list wholesale without resetting playIndex, so playNext carries on from the old
     * position and wraps to 0 if that position is now past the end.
     */
    public void loadPlayList(String playList) throws IOException
    {
        this.playList = parsePlayList(playList);
    }

    /**
     * Splits the fetched text on "\n" and recurses into any line ending in .m3u (any case),
     * splicing its entries in at that point; for example, "#x\na.mid\nsub.m3u", where sub.m3u
     * holds "b.mp3", gives [a.mid, b.mp3].
     */
    private Vector<String> parsePlayList(String playList) throws IOException
    {
        String songList = IOTools.readStreamAsString(new URL(playList).openStream());
        String[] songs = songList.split("\n");
        Vector<String> vPlayList = new Vector<String>();
        if (songs == null) {return null;}

        for (String song : songs)
        {
            // A comment line falls into this empty branch and is dropped.
            if (song.startsWith("#"));
            else
            {
                if (song.toLowerCase().endsWith(".m3u"))
                {
                    Vector<String> iPlayList = parsePlayList(song);
                    for (String ipSong : iPlayList)
                        vPlayList.add(ipSong);
                }
                else
                    vPlayList.add(song);
            }
        }

        return vPlayList;
    }

    /**
     * Fresh players are built for every song because each one is a Thread, and a Thread can only
     * be started once.
     */
    public void loadSong(String song) throws MalformedURLException
    {
        if (midiCodec != null)
            midiCodec.destroy();
        if (mpegCodec != null)
            mpegCodec.destroy();
        midiCodec = new MidiPlayer();
        mpegCodec = new MpegPlayer();
        midiCodec.load(new URL(song));
        mpegCodec.load(new URL(song));
    }

    public void play()
    {
        midiCodec.play();
        mpegCodec.play();
    }

    public void loop()
    {
        midiCodec.loop();
        mpegCodec.loop();
    }

    /**
     * With three entries, successive calls play 0, 1, 2, 0 and so on; the early return on an empty
     * list keeps the wrap-around recursion from running forever.
     */
    public void playNext() throws MalformedURLException
    {
        if (playList.size() == 0) return;

        if (playIndex < playList.size())
        {
            loadSong(playList.elementAt(playIndex));
            System.out.println("playing: " + playIndex);
            play();
            ++playIndex;
        }
        else
        {
            playIndex = 0;
            playNext();
        }
    }

    /**
     * Leaves playIndex alone; an index at or past the end is ignored, while a negative one makes
     * elementAt throw.
     */
    public void play(int playListIndex) throws MalformedURLException
    {
        if (playListIndex < playList.size())
        {
            loadSong(playList.elementAt(playListIndex));
            play();
        }
    }

    /**
     * Each call starts another low-priority thread running run().
     */
    public void loopPlayList()
    {
        loopPlayList = true;
        Thread t = new Thread(this);
        t.setName("playlist");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }
    
    /**
     * A malformed URL is printed rather than thrown, so a bad network command doesn't propagate
     * out of the caller.
     */
    public void loop(String song)
    {
        try
        {
            loadSong(song);
            loop();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pauses instead of destroying, so the players stay loaded until the next loadSong.
     */
    public void stop()
    {
        if (midiCodec != null)
            midiCodec.pauseAudio();
        if (mpegCodec != null)
            mpegCodec.pauseAudio();
    }

    public void run()
    {
        try
        {
            while (loopPlayList)
            {
                playNext();
                // Polls every 100 ms until either player reports ended, then moves to the next
                // entry; any exception ends this loop for good.
                while ((!midiCodec.isEnded()) && (!mpegCodec.isEnded()))
                {
                    Thread.sleep(100);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
