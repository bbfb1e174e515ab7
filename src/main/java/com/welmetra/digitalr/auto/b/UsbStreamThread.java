/*
 * Reads continuously while streaming is set, cutting incoming bytes into bufferSize chunks and
 * sending each full chunk as an incomingData extra with code 1. It sleeps one millisecond only
 * when h() reports nothing. Any exception clears active and ends the thread.
 */
package com.welmetra.digitalr.auto.b;

import android.content.Intent;
import android.os.SystemClock;

class UsbStreamThread extends Thread
{
    final UsbService service;

    UsbStreamThread(UsbService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        byte[] readedData = new byte[service.bufferSize];

        int readed = 0;

        while (service.streaming)
        {
            try
            {
                int available = service.device.h();
                if (available > 0)
                {
                    // queue is sized to the requested count, so one pass can complete a chunk and
                    // start the next. With bufferSize 8192, 8000 stored and 500 read, one chunk is
                    // sent and 308 bytes carry over.
                    byte[] queue = new byte[available];
                    service.device.a(queue, available);

                    for (int i = 0; i < available; i++)
                    {
                        readedData[readed] = queue[i];
                        readed++;

                        // Hand over each completely filled buffer and start a new one
                        if (readed == service.bufferSize)
                        {
                            // streaming is checked again, so a chunk completed after it was
                            // cleared is dropped.
                            if (service.streaming)
                                service.callback.send(service.getApplicationContext(), 1, new Intent().putExtra("incomingData", readedData));

                            readed = 0;
                            // Each sent array stays with its intent, so a new one is made. A
                            // partial chunk left when streaming stops is never sent.
                            readedData = new byte[service.bufferSize];
                        }
                    }

                }
                else
                    SystemClock.sleep(1);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                service.active = false;
                break;
            }

        }
    }

}
