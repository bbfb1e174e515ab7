/*
 * Stand-in for the FTDI D2XX device: a loopback device. Bytes written are queued for reading;
 * the setting calls keep their values; reading or writing a closed device throws.
 */
package com.ftdi.j2xx;

import java.util.ArrayDeque;

public class g
{
    private final ArrayDeque<Byte> queue = new ArrayDeque<>();
    private boolean open;

    private byte latencyTimer;
    private byte bitMask;
    private byte bitMode;
    private int baudRate;
    private byte dataBits;
    private byte stopBits;
    private byte parity;
    private short flowControl;
    private byte xon;
    private byte xoff;

    g(boolean open)
    {
        this.open = open;
    }

    public synchronized void b(byte latency)
    {
        latencyTimer = latency;
    }

    public synchronized void a(byte mask, byte mode)
    {
        bitMask = mask;
        bitMode = mode;
    }

    public synchronized void a(int baud)
    {
        baudRate = baud;
    }

    public synchronized void a(byte bits, byte stop, byte parityMode)
    {
        dataBits = bits;
        stopBits = stop;
        parity = parityMode;
    }

    public synchronized void a(short flow, byte xonChar, byte xoffChar)
    {
        flowControl = flow;
        xon = xonChar;
        xoff = xoffChar;
    }

    /**
     * Whether the device is open.
     */
    public synchronized boolean e()
    {
        return open;
    }

    /**
     * Writes n bytes, which come back for reading.
     */
    public synchronized int b(byte[] data, int n)
    {
        checkOpen();
        for (int i = 0; i < n; i++)
            queue.add(data[i]);
        return n;
    }

    /**
     * The number of bytes waiting to be read.
     */
    public synchronized int h()
    {
        checkOpen();
        return queue.size();
    }

    /**
     * Reads up to n waiting bytes into data; returns how many were read.
     */
    public synchronized int a(byte[] data, int n)
    {
        checkOpen();
        int count = Math.min(Math.min(n, data.length), queue.size());
        for (int i = 0; i < count; i++)
            data[i] = queue.poll();
        return count;
    }

    /**
     * Purges the input (flag 1): waiting bytes are dropped.
     */
    public synchronized void a(byte flags)
    {
        if ((flags & 1) != 0)
            queue.clear();
    }

    /**
     * Closes the device.
     */
    public synchronized void f()
    {
        open = false;
        queue.clear();
    }

    private void checkOpen()
    {
        if (!open)
            throw new IllegalStateException("device not open");
    }
}
