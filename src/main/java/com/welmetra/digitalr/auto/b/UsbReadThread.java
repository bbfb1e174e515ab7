/*
 * Collects bufferSize bytes from the device for one read, polling every millisecond until the
 * buffer is full or reading is cleared. The full buffer goes out once as an incomingData extra
 * with code 1. reading is then set false, so the next pass exits. A device exception clears
 * reading and active and disconnects the service.
 */
package com.welmetra.digitalr.auto.b;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

class UsbReadThread extends Thread
{
    final UsbService service;

    UsbReadThread(UsbService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        // bufferSize is read once here, so a later change does not resize this buffer.
        byte[] readedData = new byte[service.bufferSize];

        int readed = 0;

        while (true)
        {
            SystemClock.sleep(1);

            if (!service.reading)
            {
                break;
            }

            try
            {
                // Each request is capped at the space left, so the total never passes bufferSize.
                // bufferSize 8192 with 8000 bytes stored asks for at most 192.
                int available = Math.min(service.device.h(), service.bufferSize - readed);
                if (available > 0)
                {
                    byte[] queue = new byte[service.bufferSize];

                    service.device.a(queue, available);

                    for (int i = 0; i < available; i++)
                    {
                        readedData[i + readed] = queue[i];
                    }

                    readed += available;
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                service.reading = false;
                service.active = false;
                service.disconnect();
                break;
            }

            // A stop through reading=false before the buffer fills sends nothing. Only a full
            // buffer reaches the callback.
            if (readed == service.bufferSize)
            {
                service.reading = false;
                try
                {
                    service.callback.send(service.getApplicationContext(), 1, new Intent().putExtra("incomingData", readedData));
                }
                catch (PendingIntent.CanceledException e)
                {
                    // A cancelled callback marks the service inactive.
                    service.active = false;
                    e.printStackTrace();
                }

            }
        }
    }
}
