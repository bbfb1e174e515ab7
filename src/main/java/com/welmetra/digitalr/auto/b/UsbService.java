/*
 * Provides the USB link for MeasurementService through device and deviceManager. onStartCommand
 * takes the callback and buffer size from the intent, sets up the manager, calls prepare and
 * starts UsbInitThread. Reads run on their own threads, one kind per mode: single buffer, stream
 * and byte. Write failures and disconnect clear active instead of throwing.
 */
package com.welmetra.digitalr.auto.b;

import android.content.Intent;
import android.os.SystemClock;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.g;
import com.welmetra.digitalr.auto.MeasurementService;

public class UsbService extends MeasurementService
{
    /**
     * Null until UsbInitThread assigns it, and isConnected only tests this field.
     */
    g device;
    D2xxManager deviceManager;

    @Override
    protected void startSingleRead()
    {
        UsbReadThread thread = new UsbReadThread(this);
        thread.start();
    }

    /**
     * Only the low 8 bits of value are sent, so 0x1FF goes out as 0xFF.
     */
    @Override
    public void writeByte(int value)
    {
        try
        {
            device.b(new byte[]{(byte) value}, 1);
        }
        catch (Exception e)
        {
            active = false;
            e.printStackTrace();
        }
    }

    /**
     * delay adds a 100 ms sleep on the calling thread after the write.
     */
    @Override
    public void writeBytes(byte[] commands, boolean delay)
    {
        try
        {
            device.b(commands, commands.length);
            if (delay)
                SystemClock.sleep(100);
        }
        catch (Exception e)
        {
            active = false;
            e.printStackTrace();
        }
    }

    @Override
    protected void startStreamRead()
    {
        UsbStreamThread thread = new UsbStreamThread(this);
        thread.start();
    }

    @Override
    protected void startByteRead()
    {
        UsbByteThread thread = new UsbByteThread(this);
        thread.start();
    }

    /**
     * active is cleared before f() is called, so it ends false even if f() throws.
     */
    @Override
    public void disconnect()
    {
        try
        {
            active = false;
            device.f();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the write methods, this does not catch exceptions, so they reach the caller. device
     * must be set first.
     */
    @Override
    protected void purgeInput()
    {
        device.a((byte) 0x01);
    }

    @Override
    public boolean isConnected()
    {
        return device != null;
    }

    @Override
    public String getConnectionName()
    {
        return "USB";
    }

    protected void openDevice()
    {
        UsbInitThread thread = new UsbInitThread(this);
        thread.start();
    }

    /**
     * bufferSize defaults to 8192 when the intent has no sizeData extra. A manager setup failure
     * only sends status 2, and prepare and openDevice still run.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        callback = intent.getParcelableExtra("callBack");
        bufferSize = intent.getIntExtra("sizeData", 8192);

        try
        {
            deviceManager = D2xxManager.a(getApplicationContext());
            deviceManager.b(getApplicationContext());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            sendStatus(2);
        }

        prepare();

        openDevice();


        return START_NOT_STICKY;
    }
}
