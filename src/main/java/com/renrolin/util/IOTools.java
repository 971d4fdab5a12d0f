/*
 * Reads a whole stream into a string in the platform's default charset, closing the stream even on
 * failure.
 */
package com.renrolin.util;

import java.io.IOException;
import java.io.InputStream;

public class IOTools
{
    public static String readStreamAsString(InputStream in) throws IOException
    {
        try
        {
            return new String(in.readAllBytes());
        }
        finally
        {
            in.close();
        }
    }
}
