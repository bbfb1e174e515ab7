/*
 * Keeps the state shared between a link's subclass, which does the device I/O through the abstract
 * methods, and its clients, which reach it through the binder. startRead, setStreaming and
 * setByteMode each set their flag before calling the subclass's read, so the flag is already set
 * when that read begins. Turning a mode off only clears its flag.
 */
package com.welmetra.digitalr.auto;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A measurement link: reports through callback (code 0 connected, 2 failed, 1 data) and reads
 * once, streams or forwards single bytes while the matching flag is set.
 */
public abstract class MeasurementService extends Service
{
    public PendingIntent callback;
    public int bufferSize;

    /**
     * volatile, so a flag written on one thread is seen by the others without locking.
     */
    public volatile boolean active;
    public volatile boolean reading;
    public volatile boolean streaming;
    public volatile boolean byteMode;

    private final IBinder binder = new MeasurementBinder(this);

    protected abstract void startSingleRead();

    protected abstract void startStreamRead();

    protected abstract void startByteRead();

    protected abstract void purgeInput();

    public abstract void writeByte(int value);

    public abstract void writeBytes(byte[] commands, boolean delay);

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract String getConnectionName();

    protected void prepare()
    {
        active = false;
        reading = false;
        streaming = false;
        byteMode = false;
    }

    public void sendStatus(int status)
    {
        try
        {
            // The status travels as the broadcast's result code; the empty fill-in intent adds no
            // extras.
            callback.send(getApplicationContext(), status, new Intent());
        }
        catch (PendingIntent.CanceledException e)
        {
            // A cancelled callback is only logged, and that status is lost.
            e.printStackTrace();
        }
    }

    /**
     * Reads one block of bufferSize bytes, dropping what was waiting before.
     */
    public void startRead()
    {
        // Purging first keeps bytes left waiting from earlier from being read as part of the
        // block.
        purgeInput();
        reading = true;
        startSingleRead();
    }

    public void stopRead()
    {
        reading = false;
    }

    public void setStreaming(boolean on)
    {
        streaming = on;
        if (on)
            startStreamRead();
    }

    public void setByteMode(boolean on)
    {
        byteMode = on;
        if (on)
            startByteRead();
    }

    public boolean isActive()
    {
        return active;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
}
