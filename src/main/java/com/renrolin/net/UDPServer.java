/*
 * A background thread binds a UDP port, receives datagrams without end and hands each message's
 * bytes, with the sender's socket address, to every registered listener in the order they were
 * added. The constructor starts the thread itself, so datagrams arriving before a listener is
 * added go to no one.
 */
package com.renrolin.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Vector;

public class UDPServer extends Thread
{
    private DatagramSocket socket;
    private Vector<NetListener> listeners = new Vector<NetListener>();

    public UDPServer(int port) throws SocketException
    {
        socket = new DatagramSocket(port);
        setName("UDPServer");
        start();
    }

    public void addNetListener(NetListener listener)
    {
        listeners.add(listener);
    }

    public void run()
    {
        // One 64 KiB buffer is reused for every receive and is large enough for any UDP payload.
        byte[] buffer = new byte[65536];
        while (true)
        {
            try
            {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Copies only the received length, so each listener gets bytes the next receive
                // cannot overwrite.
                byte[] message = Arrays.copyOf(packet.getData(), packet.getLength());
                for (NetListener listener : listeners)
                {
                    // one listener's fault must not stop the server
                    try
                    {
                        listener.messageReceived(packet.getSocketAddress(), message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (IOException e)
            {
                // A receive error is printed and the loop goes on to the next datagram.
                e.printStackTrace();
            }
        }
    }
}
