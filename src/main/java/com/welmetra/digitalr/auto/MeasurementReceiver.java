package com.welmetra.digitalr.auto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the service's reports and the sweep results, by their result code, to the activity.
 */
class MeasurementReceiver extends BroadcastReceiver
{
    final MainActivity owner;

    MeasurementReceiver(MainActivity owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (MainActivity.ACTION_USB.equals(intent.getAction()))
            owner.onStatus(getResultCode(), intent);
        else
            owner.onSweep(getResultCode());
    }
}
