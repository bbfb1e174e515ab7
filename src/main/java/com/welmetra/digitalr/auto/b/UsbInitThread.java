/*
 * Opens and configures the device on a worker thread, sending the configuration calls in this
 * fixed order. It reports status 0 when e() succeeds and 2 when it fails or any step throws.
 */
package com.welmetra.digitalr.auto.b;

class UsbInitThread extends Thread
{
    final UsbService service;

    UsbInitThread(UsbService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {

        try
        {
            // device is assigned before configuration, so isConnected returns true even if a later
            // step throws.
            service.device = service.deviceManager.a(service.getApplicationContext(), 0);
            service.device.b((byte) 0xff);
            service.device.a((byte) 0, (byte) 0);
            service.device.a(1843200 / 2);
            service.device.a((byte) 8, (byte) 2, (byte) 0);
            service.device.a((short) 0, (byte) 17, (byte) 19);
            service.active = service.device.e();
            if (!service.active)
            {
                service.sendStatus(2);
            }
            else
                service.sendStatus(0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            service.sendStatus(2);
        }
    }
}
