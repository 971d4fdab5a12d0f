/*
 * Callback that receives each incoming message's bytes and an untyped sender object.
 */
package com.renrolin.net;

public interface NetListener
{
    public void messageReceived(Object host, byte[] message);
}
