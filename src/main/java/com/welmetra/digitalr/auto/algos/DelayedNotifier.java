/*
 * Waits one second on its own thread and then fires the owner's callback with code 1. A cancelled
 * callback is only printed. SampleReflectometry uses it when a sweep is not filtered.
 */
package com.welmetra.digitalr.auto.algos;

import android.app.PendingIntent;
import android.os.SystemClock;

class DelayedNotifier extends Thread
{
    final SampleReflectometry owner;

    DelayedNotifier(SampleReflectometry owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        SystemClock.sleep(1000);

        try
        {
            owner.callback.send(1);
        }
        catch (PendingIntent.CanceledException ex)
        {
            ex.printStackTrace();
        }
    }
}
