/*
 * Runs the activity against a real UsbService under Robolectric. The service is created and
 * registered as the binding target before the activity starts. The start intent that the activity
 * issued is then delivered by hand, which sets off the connection and its reports. Each wait idles
 * the main looper, where the broadcasts arrive.
 */
package com.welmetra.digitalr.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.g;
import com.welmetra.digitalr.auto.b.UsbService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as its host does: the activity starts and binds the USB service, whose loopback
 * device carries the frames written here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private ActivityController<MainActivity> activity;
    private ServiceController<UsbService> service;

    @Before
    public void start()
    {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UsbService.class).create();
        // Registered before setup, because onCreate binds at once.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsbService.class), service.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop()
    {
        service.get().disconnect();
    }

    private void startService()
    {
        // Robolectric only records startService; startCommand delivers that intent together with
        // its callBack and sizeData extras.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(started).startCommand(0, 1);
    }

    @Test
    public void streamedFramesShowTheirFault()
    {
        startService();
        // streaming turns true only after the code 0 report and the binding have both reached the
        // activity.
        Waiting.until(() -> service.get().streaming);

        // A measured step up to 2.0 must read OPEN; the next frame, stepped down to 0, must read
        // SHORT.
        service.get().writeBytes(Frames.sweep(2.0f), false);
        Waiting.until(() -> "OPEN".equals(text()));
        service.get().writeBytes(Frames.sweep(0.0f), false);
        Waiting.until(() -> "SHORT".equals(text()));

        // Destroying must stop streaming, leave no receiver registered and unbind the one
        // connection.
        activity.pause().stop().destroy();
        assertFalse(service.get().streaming);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void failedConnectionShowsNoDevice()
    {
        // The device is already open, so the service's own opening fails.
        Application app = RuntimeEnvironment.getApplication();
        g device = D2xxManager.a(app).a(app, 0);
        startService();
        // The failed open reports code 2, which sets this text.
        Waiting.until(() -> "No device connected".equals(text()));
        device.f();
    }

    private String text()
    {
        return activity.get().status.getText().toString();
    }
}
