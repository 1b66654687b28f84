/*
 * Small I/O helpers: a blank test that counts null and whitespace-only text as blank, and a close
 * that ignores null and swallows IOException.
 */
package com.ea.simpsons;

import java.io.Closeable;
import java.io.IOException;

public class ScorpioIOUtils
{
    public static boolean isBlankString(String text)
    {
        return text == null || text.trim().isEmpty();
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
            }
        }
    }
}
