/*
 * Connects the USB service to the reflectometry and shows each sweep's fault as the screen's only
 * text. onCreate registers the receiver, starts the service with a mutable broadcast callback and
 * the frame size, and binds it. Streaming begins once both the connected report and the binding
 * have arrived, in either order. Data reports go to loadRawSamples, which answers with an
 * ACTION_SWEEP broadcast; code 0 there redraws the series and shows data.result. onDestroy stops
 * streaming, unbinds and unregisters.
 */
package com.welmetra.digitalr.auto;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.welmetra.digitalr.auto.algos.TimeDomainReflectometry;
import com.welmetra.digitalr.auto.b.UsbService;
import com.welmetra.digitalr.auto.classes.ReflectometryData;
import com.welmetra.digitalr.auto.classes.Settings;
import com.welmetra.digitalr.auto.classes.Settings$Units;
import com.welmetra.digitalr.auto.classes.TestParams;

/**
 * The launcher: starts and binds the USB service, streams its frames into the two-channel
 * reflectometry and shows the fault found.
 */
public class MainActivity extends Activity
{
    /**
     * Both actions are sent with setPackage to this app and are received only by the unexported
     * receiver.
     */
    static final String ACTION_USB = "com.welmetra.digitalr.auto.USB";
    static final String ACTION_SWEEP = "com.welmetra.digitalr.auto.SWEEP";

    TextView status;
    TimeDomainReflectometry reflectometry;
    final ReflectometryData data = new ReflectometryData();
    final TestParams params = new TestParams(0.5f, 0.1f);

    /**
     * service is set and cleared by MeasurementConnection, and connected is set by the code 0
     * report; startStreaming needs both.
     */
    MeasurementService service;
    boolean connected;

    private MeasurementReceiver receiver;
    private MeasurementConnection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        setContentView(status);

        Settings settings = new Settings();
        reflectometry = new TimeDomainReflectometry(settings, 0.66f);
        // Sweep results come back as ACTION_SWEEP broadcasts, and onSweep reads only their result
        // code, so this callback can stay immutable.
        reflectometry.setCallback(PendingIntent.getBroadcast(this, 1, new Intent(ACTION_SWEEP).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));

        receiver = new MeasurementReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_USB);
        filter.addAction(ACTION_SWEEP);
        registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // Mutable, so that the service's extras (incomingData) reach the receiver.
        PendingIntent callBack = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB).setPackage(getPackageName()), PendingIntent.FLAG_MUTABLE);
        // sizeData is the frame length: 8 header bytes plus two channels of columns*rows 16-bit
        // samples, 8 + 4*32*16 = 2056 with the default settings.
        Intent intent = new Intent(this, UsbService.class)
                .putExtra("callBack", callBack)
                .putExtra("sizeData", 8 + 4 * settings.getColumns() * settings.getRows());
        startService(intent);
        connection = new MeasurementConnection(this);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Streams once the device is connected and the service is bound, whichever comes last.
     */
    void startStreaming()
    {
        // Called from both the code 0 report and onServiceConnected, so whichever comes second
        // finds both conditions true.
        if (connected && service != null)
            service.setStreaming(true);
    }

    void onStatus(int code, Intent intent)
    {
        if (code == 0)
        {
            connected = true;
            startStreaming();
        }
        else if (code == 2)
        {
            status.setText("No device connected");
        }
        else if (code == 1)
        {
            // Frames arrive in the incomingData extra; the outcome reaches onSweep through the
            // sweep callback, not here.
            reflectometry.loadRawSamples(data, intent.getByteArrayExtra("incomingData"), params, false, true);
        }
    }

    void onSweep(int code)
    {
        if (code == 0)
        {
            reflectometry.updateSeries(1, Settings$Units.DISTANCE_M, true);
            // data.result was filled by loadRawSamples, and its enum name, such as OPEN, becomes
            // the text.
            status.setText(data.result.name());
        }
    }

    @Override
    protected void onDestroy()
    {
        // service is null if the binding never completed or was lost; streaming is cleared before
        // unbinding.
        if (service != null)
            service.setStreaming(false);
        unbindService(connection);
        // Unregistering keeps later broadcasts from reaching the destroyed activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
