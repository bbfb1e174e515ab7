/*
 * Passes the bound service's object to the activity and calls startStreaming, which streams at
 * once if the connected report came first. A lost connection clears the field, so later
 * startStreaming calls do nothing.
 */
package com.welmetra.digitalr.auto;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps the bound service for the activity.
 */
class MeasurementConnection implements ServiceConnection
{
    final MainActivity owner;

    MeasurementConnection(MainActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        owner.service = ((MeasurementBinder) binder).getService();
        owner.startStreaming();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        owner.service = null;
    }
}
