package com.welmetra.digitalr.auto;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the worker threads run while the main looper, where broadcasts arrive, is idled.
 */
public class Waiting
{
    /**
     * Until the condition holds; fails after 5 s.
     */
    public static void until(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("condition not met in 5 s");
            pause(5);
        }
    }

    public static void pause(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
