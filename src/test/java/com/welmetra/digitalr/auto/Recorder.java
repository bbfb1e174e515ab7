package com.welmetra.digitalr.auto;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A callback as the app makes it, a broadcast PendingIntent, with a receiver that keeps each
 * result code and intent that arrives.
 */
public class Recorder extends BroadcastReceiver
{
    public final List<Integer> codes = new ArrayList<>();
    public final List<Intent> intents = new ArrayList<>();
    public final PendingIntent callback;

    public Recorder()
    {
        Context context = RuntimeEnvironment.getApplication();
        String action = "test.CALLBACK";
        context.registerReceiver(this, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        callback = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        codes.add(getResultCode());
        intents.add(intent);
    }

    /**
     * Waits for the nth result (from 1) and gives its code.
     */
    public int await(int n)
    {
        Waiting.until(() -> codes.size() >= n);
        return codes.get(n - 1);
    }

    /**
     * Waits a while and checks that no more than n results came.
     */
    public void assertNoMoreThan(int n)
    {
        Waiting.pause(200);
        org.junit.Assert.assertEquals(n, codes.size());
    }
}
