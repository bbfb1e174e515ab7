/*
 * Stand-in for the FTDI D2XX driver's manager, whose library and device are not to be had here:
 * it holds one loopback device (see g). Only the members the app calls.
 */
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager
{
    private static D2xxManager instance;

    private g device;

    /**
     * The manager, one for the process.
     */
    public static synchronized D2xxManager a(Context context)
    {
        if (instance == null)
            instance = new D2xxManager();
        return instance;
    }

    /**
     * The number of attached devices: the one loopback device.
     */
    public int b(Context context)
    {
        return 1;
    }

    /**
     * Opens device index; while it is open, opening it again gives a device that is not open.
     */
    public synchronized g a(Context context, int index)
    {
        if (index != 0)
            return null;
        if (device != null && device.e())
            return new g(false);
        device = new g(true);
        return device;
    }
}
