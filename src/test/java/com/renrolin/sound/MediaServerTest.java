/*
 * Drives one shared MediaServer over UDP port 32500 and judges playback by counting loud samples
 * in the raw sound files under target. Setup builds a four-note MIDI song and a half-second WAV;
 * each test then sends commands and waits for the server to echo them before checking whether the
 * matching sound files grow, stop growing or multiply.
 */
package com.renrolin.sound;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

// The sound lands in target/sound-RATE-CHANNELS-PID.raw (stubs/asound.conf):
// tone.mp3 is 48000-2, beep.mp3 44100-1, chime.mp3 32000-1, MIDI 44100-2 and
// the sfx WAV 32000-2. The playlist test's loop goes on to the end: its songs
// are heard nowhere else.
public class MediaServerTest
{
    private static MediaServer server;
    private static String tone, beep, chime, midi, wav;

    @BeforeClass
    public static void start() throws Exception
    {
        server = new MediaServer();
        tone = MediaServerTest.class.getResource("/tone.mp3").toString();
        beep = MediaServerTest.class.getResource("/beep.mp3").toString();
        chime = MediaServerTest.class.getResource("/chime.mp3").toString();
        // At 4 ticks per quarter note each note sounds 3 ticks and rests 1, rising one semitone
        // from middle C.
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track track = sequence.createTrack();
        for (int i = 0; i < 4; i++)
        {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60 + i, 100), i * 4));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60 + i, 0), i * 4 + 3));
        }
        File file = new File("target/song.mid");
        MidiSystem.write(sequence, 0, file);
        midi = file.toURI().toString();
        byte[] samples = new byte[64000];
        // Odd bytes are the high bytes of little-endian 16-bit samples, so every sample is 20 ×
        // 256 = 5120, well above the 2000 threshold in sound.
        for (int i = 1; i < samples.length; i += 2)
            samples[i] = 20;
        file = new File("target/fx.wav");
        AudioFormat format = new AudioFormat(32000, 16, 2, true, false);
        // 16000 frames of 4 bytes use all 64000 bytes: half a second at 32000 Hz stereo.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, 16000),
            AudioFileFormat.Type.WAVE, file);
        wav = file.toURI().toString();
    }

    // sends a datagram to the server and sees it at the top of the window's text
    private static void send(String command) throws Exception
    {
        DatagramSocket socket = new DatagramSocket();
        socket.send(new DatagramPacket(command.getBytes(), command.length(), InetAddress.getLoopbackAddress(), 32500));
        socket.close();
        // Polls for the echo up to 50 times at 20 ms, about one second, before asserting.
        for (int i = 0; i < 50 && !server.text.getText().startsWith(command + "\n"); i++)
            Thread.sleep(20);
        assertTrue(server.text.getText().startsWith(command + "\n"));
    }

    private static File[] files(String format)
    {
        // Format is the rate-channels pair, so 48000-2 matches every sound-48000-2- file whatever
        // its PID.
        return new File("target").listFiles((dir, name) -> name.startsWith("sound-" + format + "-"));
    }

    // loud samples in the sound files of a format, past the synthesizer's reverb
    private static long sound(String format) throws Exception
    {
        long count = 0;
        for (File file : files(format))
        {
            byte[] data = Files.readAllBytes(file.toPath());
            for (int i = 0; i + 1 < data.length; i += 2)
                if (Math.abs((short) (data[i + 1] << 8 | data[i] & 0xff)) > 2000) count++;
        }
        return count;
    }

    // whether that sound grows within two seconds
    private static boolean sounding(String format) throws Exception
    {
        // Compares against a baseline so only loud samples added during the wait count.
        long before = sound(format);
        for (int i = 0; i < 20; i++)
        {
            Thread.sleep(100);
            if (sound(format) > before) return true;
        }
        return false;
    }

    // whether that sound has stopped, once what was played before has drained
    private static boolean stopped(String format) throws Exception
    {
        // The 1.5 s wait lets already buffered audio reach the file before checking that nothing
        // more arrives.
        Thread.sleep(1500);
        return !sounding(format);
    }

    // waits for a song's pass number n, each pass opening a sound file of its own
    private static void awaitPass(String format, int n) throws Exception
    {
        // Waits up to 80 × 100 ms; assertEquals then fails on too many files as well as too few.
        for (int i = 0; i < 80 && files(format).length < n; i++)
            Thread.sleep(100);
        assertEquals(n, files(format).length);
    }

    @Test
    public void mp3LoopsUntilStopped() throws Exception
    {
        // Counts existing files first, since earlier tests may have left some; two new files mean
        // the song started over at least once.
        int passes = files("48000-2").length;
        send("play:" + tone);
        awaitPass("48000-2", passes + 2);
        send("stop");
        assertTrue(stopped("48000-2"));
        // Playing again after a stop must still sound.
        send("play:" + tone);
        assertTrue(sounding("48000-2"));
        send("stop");
    }

    @Test
    public void midiLoopsUntilStoppedAndSfxPlaysOnceOverIt() throws Exception
    {
        send("play:" + midi);
        assertTrue(sounding("44100-2"));
        // Baseline for the WAV's format taken before the effect is sent.
        long before = sound("32000-2");
        send("sfx:" + wav);
        assertTrue(sounding("44100-2"));
        Thread.sleep(1500);
        // The WAV's 32000 samples, 16000 frames × 2 channels at 5120 each, must count exactly
        // once: the effect played fully and only one time.
        assertEquals(before + 32000, sound("32000-2"));
        send("stop");
        assertTrue(stopped("44100-2"));
    }

    @Test
    public void newSongSilencesTheMidiSong() throws Exception
    {
        send("play:" + midi);
        Thread.sleep(500);
        send("play:" + tone);
        // Starting the MP3 must silence the MIDI song.
        assertTrue(stopped("44100-2"));
        assertTrue(sounding("48000-2"));
        send("stop");
    }

    @Test
    public void faultyCommandsLeaveTheServerAnswering() throws Exception
    {
        // Replaces the server's player with one stopped straight after construction, then checks
        // the server still echoes stop and an sfx with an empty URL.
        server.mediaplayer = new MediaPlayer();
        server.mediaplayer.stop();
        send("stop");
        send("sfx:");
    }

    @Test
    public void pausedMpegPlayerHoldsItsPlace() throws Exception
    {
        MpegPlayer player = new MpegPlayer();
        player.load(new java.net.URL(tone));
        player.play();
        Thread.sleep(500);
        player.pauseAudio();
        // Pausing must silence output yet leave the player not ended.
        assertTrue(stopped("48000-2"));
        assertFalse(player.isEnded());
        player.resumeAudio();
        assertTrue(sounding("48000-2"));
        // After resuming, the song must reach its end within about three seconds.
        for (int i = 0; i < 30 && !player.isEnded(); i++)
            Thread.sleep(100);
        assertTrue(player.isEnded());
    }

    @Test
    public void playListFlattensNestedListsSkipsMissingSongsAndWraps() throws Exception
    {
        File nested = new File("target/nested.m3u");
        Files.writeString(nested.toPath(), beep + "\n");
        File list = new File("target/list.m3u");
        // The list holds a comment line, a nested list naming beep, chime, and a file that does
        // not exist.
        Files.writeString(list.toPath(), "#songs\n" + nested.toURI() + "\n" + chime + "\n"
            + new File("target/missing.mp3").toURI() + "\n");
        MediaPlayer player = new MediaPlayer();
        player.loadPlayList(list.toURI().toString());
        int beeps = files("44100-1").length, chimes = files("32000-1").length;
        // The test expects the flattened list to be beep then chime, so index 1 plays chime first.
        player.play(1);
        awaitPass("32000-1", ++chimes);
        player.loopPlayList();
        // With looping on, the missing file is skipped and the list wraps: beep, chime, beep.
        awaitPass("44100-1", ++beeps);
        awaitPass("32000-1", ++chimes);
        awaitPass("44100-1", ++beeps);
        // No extra chime pass may start before the last beep.
        assertEquals(chimes, files("32000-1").length);
        player.stop();
    }
}
