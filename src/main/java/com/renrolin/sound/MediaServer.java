/*
 * Listens for UDP datagrams on port 32500 and turns their text into commands on a single
 * MediaPlayer. It shows each received message in a small Swing window, newest first. main only
 * constructs the server; the constructor registers it as the listener and shows the window.
 */
package com.renrolin.sound;

import com.renrolin.net.NetListener;
import com.renrolin.net.UDPServer;

import java.net.SocketException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MediaServer implements NetListener
{
    protected UDPServer server;
    protected MediaPlayer mediaplayer = new MediaPlayer();
    protected JFrame frame = new JFrame("SE Media Server");
    protected JTextArea text = new JTextArea();
    
    public MediaServer() throws SocketException
    {
        // A SocketException from here reaches main, which prints it and exits with status 0.
        server = new UDPServer(32500);
        server.addNetListener(this);
        frame.add(new JScrollPane(text));
        frame.setSize(300,200);
        frame.setVisible(true);
    }
    
    public static void main(String[] args)
    {
        try
        {
            new MediaServer();                        
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(0);
        }
    }

    /* (non-Javadoc)
     * @see com.renrolin.net.NetListener#messageReceived(java.lang.Object, byte[])
     */
    public void messageReceived(Object host, byte[] message)
    {
        // Decoded with the platform default charset; prepending keeps the newest message at the
        // top.
        String packet = new String(message);
        text.setText(packet + "\n" + text.getText());
        // Prefixes are tried in order: "play:song.mid" loops "song.mid", "stop" pauses, "sfx:"
        // starts a WavPlayer thread for the rest of the text, and "close" exits. Any other message
        // is only logged.
        if (packet.startsWith("play:"))
        {
            packet = packet.substring(5, packet.length());
            mediaplayer.loop(packet);
        }
        else if (packet.startsWith("stop"))
        {
            packet = packet.substring(4, packet.length());
            mediaplayer.stop();
        }
        else if (packet.startsWith("sfx:"))
        {
            packet = packet.substring(4, packet.length());
            new WavPlayer(packet).start();
        }
        else if (packet.startsWith("close"))
        {
            packet = packet.substring(5, packet.length());
            System.exit(0);
        }
    }
}
