/*
 * Base class for a player that runs on its own low-priority thread. Subclasses supply
 * importSource, which prepares a URL, and codec, which advances playback one step and returns
 * false at the end. play and loop set flags and start the thread on the first call only. run calls
 * codec until it returns false, then reloads the same URL when looping or sets ended otherwise.
 * pauseAudio, resumeAudio and destroy only flip flags that run polls, so they take effect within
 * about 10 ms.
 */
package com.renrolin.sound.core;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractSoundPlayer extends Thread
{
    private String src;
    private boolean ended = false;
    private boolean isAlive = true;
    protected boolean isPaused = false;
    private boolean isLooped = false;
    private boolean isStarted = false;
    
    public AbstractSoundPlayer()
    {
        super();
        setPriority(Thread.MIN_PRIORITY);
    }

    public void load(URL src) throws MalformedURLException
    {
        // Kept as a string so run can rebuild the URL for each pass of a loop.
        this.src = src.toString();
        importSource(new URL(this.src));
    }
    
    public boolean isEnded()
    {
        return ended;
    }

    public abstract void importSource(URL src);

    protected abstract boolean codec();

    public void play()
    {
        isAlive = true;
        isPaused = false;
        isLooped = false;
        // isStarted guards start(), which throws IllegalThreadStateException on a second call;
        // later calls only change the flags.
        if (!isStarted)
        {
            isStarted = true;
            this.start();
        }
    }

    public void loop()
    {
        isAlive = true;
        isPaused = false;
        isLooped = true;
        if (!isStarted)
        {
            isStarted = true;
            this.start();
        }
    }

    public void pauseAudio()
    {
        isPaused = true;
    }

    public void resumeAudio()
    {
        isPaused = false;
    }

    public void destroy()
    {
        isAlive = false;
    }

    public void run()
    {
        while (isAlive)
        {
            try
            {
                // While paused here, a pass does nothing but sleep 100 ms.
                if (!isPaused)
                {
                    // a pause holds the song where it is
                    while (isPaused || codec())
                    {
                        // destroy during playback returns without setting ended, so isEnded stays
                        // false.
                        if (!isAlive) return;
                        sleep(10);
                    }

                    // Looping re-imports the same URL and the next pass plays it again; otherwise
                    // ended is set, and the next pass calls codec again, so what happens after the
                    // end is left to the subclass.
                    if (isLooped)
                        load(new URL(src));
                    else
                        ended = true;
                }
                sleep(100);
            }
            catch (Exception e)
            {
                // Exceptions, including an interrupted sleep, are printed, and the loop continues
                // while isAlive holds.
                e.printStackTrace();
            }
        }
        System.out.println("ending thread...");
    }
    
    public void sleep(int ms) throws InterruptedException
    {
        Thread.sleep(ms);
    }
    
    public String toString()
    {
        // Null until load has been called.
        return src;
    }
}
