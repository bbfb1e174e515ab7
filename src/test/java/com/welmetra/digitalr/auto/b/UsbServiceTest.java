/*
 * Starts UsbService under Robolectric on the stub loopback device, where written bytes queue up
 * for reading. Each test then drives it through the MeasurementService from its binder and checks
 * the callback intents that Recorder captures. The tests cover single reads, streaming, byte mode,
 * writes, purge and disconnect. Block size is 4 bytes, from the start intent.
 */
package com.welmetra.digitalr.auto.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.ftdi.j2xx.g;
import com.welmetra.digitalr.auto.MeasurementBinder;
import com.welmetra.digitalr.auto.MeasurementService;
import com.welmetra.digitalr.auto.Recorder;
import com.welmetra.digitalr.auto.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * UsbService started as Android starts it, reached through its binder, on the loopback device:
 * what is written comes back for reading.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbServiceTest
{
    private Recorder recorder;
    private ServiceController<UsbService> controller;
    private MeasurementService service;
    /**
     * The stub device the service opened. It is shared so that tests can read back writes and
     * close it afterwards.
     */
    private g device;

    @Before
    public void connect()
    {
        recorder = new Recorder();
        Intent intent = new Intent().putExtra("callBack", recorder.callback).putExtra("sizeData", 4);
        controller = Robolectric.buildService(UsbService.class, intent).create().startCommand(0, 1);
        // The first callback is expected to report 0, a successful start.
        assertEquals(0, recorder.await(1));
        service = ((MeasurementBinder) controller.get().onBind(intent)).getService();
        device = controller.get().device;
    }

    @After
    public void close()
    {
        // D2xxManager is one per process and keeps its device, so a device left open would make
        // the next test's open return a closed device.
        device.f();
    }

    private byte[] block(int n)
    {
        // Callbacks are numbered from 1 and the list from 0. Callback 1 is the start result, so
        // data blocks begin at 2.
        return recorder.intents.get(n - 1).getByteArrayExtra("incomingData");
    }

    /**
     * A read thread ends on the pass after it sends; a read started before then would revive it.
     */
    private static void awaitReadEnd()
    {
        // Waits until no UsbReadThread is alive.
        Waiting.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof UsbReadThread));
    }

    @Test
    public void startingAgainWhileOpenFailsAndSizeDefaults()
    {
        assertTrue(service.isActive());
        // The stub device is still open, so the stub manager hands back a closed device. The
        // second start is expected to report 2, and the size falls back to 8192 because this
        // intent has no sizeData.
        controller.withIntent(new Intent().putExtra("callBack", recorder.callback)).startCommand(0, 2);
        assertEquals(2, recorder.await(2));
        assertEquals(8192, service.bufferSize);
    }

    @Test
    public void singleReadSendsOneFullBlockAndCanBeStopped()
    {
        service.startRead();
        service.writeBytes(new byte[]{1, 2, 3, 4}, false);
        assertEquals(1, recorder.await(2));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, block(2));

        awaitReadEnd();
        service.startRead();
        // Of six bytes, only one 4-byte block {5,6,7,8} is sent. Bytes 9 and 10 stay queued.
        service.writeBytes(new byte[]{5, 6, 7, 8, 9, 10}, false);
        assertEquals(1, recorder.await(3));
        assertArrayEquals(new byte[]{5, 6, 7, 8}, block(3));

        awaitReadEnd();
        service.startRead();
        service.writeBytes(new byte[]{1, 2}, false);
        // The pause lets the read thread start with just 2 bytes, short of a block. Stopping then
        // means the later 2 bytes bring no fourth callback.
        Waiting.pause(50);
        service.stopRead();
        service.writeBytes(new byte[]{3, 4}, false);
        recorder.assertNoMoreThan(3);
    }

    @Test
    public void streamingSendsEachBlockUntilStopped()
    {
        service.setStreaming(true);
        // Eight bytes split into two blocks, sent as callbacks 2 and 3.
        service.writeBytes(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, false);
        assertEquals(1, recorder.await(3));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, block(2));
        assertArrayEquals(new byte[]{5, 6, 7, 8}, block(3));

        service.setStreaming(false);
        service.writeBytes(new byte[]{1, 2, 3, 4}, false);
        recorder.assertNoMoreThan(3);
    }

    @Test
    public void byteModeSendsEachByteAlone()
    {
        service.setByteMode(true);
        service.writeByte(7);
        assertEquals(1, recorder.await(2));
        service.writeByte(-8);
        recorder.await(3);
        // Byte mode sends a single byte extra, not an array.
        assertEquals(7, recorder.intents.get(1).getByteExtra("incomingData", (byte) 0));
        assertEquals(-8, recorder.intents.get(2).getByteExtra("incomingData", (byte) 0));

        service.setByteMode(false);
        Waiting.pause(50);
        service.writeByte(9);
        recorder.assertNoMoreThan(3);
    }

    @Test
    public void writesReachTheDeviceWithOptionalPause()
    {
        service.writeByte(0x41);
        long before = SystemClock.uptimeMillis();
        service.writeBytes(new byte[]{1, 2}, false);
        assertTrue(SystemClock.uptimeMillis() - before < 100);
        service.writeBytes(new byte[]{3}, true);
        // Only the write with the pause flag is expected to take 100 ms or more.
        assertTrue(SystemClock.uptimeMillis() - before >= 100);

        byte[] written = new byte[4];
        // No read was started, so all four written bytes wait in the loopback queue, in order.
        assertEquals(4, device.a(written, 4));
        assertArrayEquals(new byte[]{0x41, 1, 2, 3}, written);
    }

    @Test
    public void purgeDisconnectAndState()
    {
        // These bytes are not in block 2. startRead is expected to drop waiting input, as the
        // stub's purge flag 1 does.
        service.writeBytes(new byte[]{9, 9}, false);
        service.startRead();
        service.writeBytes(new byte[]{1, 2, 3, 4}, false);
        recorder.await(2);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, block(2));

        service.disconnect();
        assertFalse(service.isActive());
        assertFalse(device.e());
        assertTrue(service.isConnected());
        assertEquals("USB", service.getConnectionName());

        service.active = true;
        // The stub throws when writing to a closed device. The test expects the service to go
        // inactive.
        service.writeByte(1);
        assertFalse(service.isActive());
    }
}
