/*
 * Polls the device every millisecond while byteMode is set and forwards each byte read in its own
 * callback intent under incomingData with code 1. Any exception clears active and ends the loop.
 */
package com.welmetra.digitalr.auto.b;

import android.content.Intent;
import android.os.SystemClock;

class UsbByteThread extends Thread
{
    final UsbService service;

    UsbByteThread(UsbService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {


        // byteMode is checked on every pass, so clearing it stops the thread after the current
        // pass.
        while (service.byteMode)
        {
            SystemClock.sleep(1);
            try
            {
                if (service.device.h() > 0)
                {
                    byte[] data = new byte[1];
                    // Takes one byte a pass, so each waiting byte is sent alone as a single byte extra.
                    service.device.a(data, 1);
                    service.callback.send(service.getApplicationContext(), 1, new Intent().putExtra("incomingData", data[0]));

                }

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
