/*
 * Turns one loaded sweep into a chart series on a worker thread for SampleReflectometry. rawData
 * is either filtered twice or normalized by gain into diff. It can then be made relative to a
 * stored baseline and is mapped to axis positions in the requested units. The new series replaces
 * the owner's series under a lock on the old one, then ready is set and the callback gets code 0.
 */
package com.welmetra.digitalr.auto.algos;

import android.app.PendingIntent;

import com.welmetra.digitalr.auto.classes.Settings$Units;
import com.welmetra.digitalr.auto.utils.SignalFilter;
import com.welmetra.digitalr.auto.utils.SignalMath;

import org.achartengine.model.XYSeries;

class SampleProcessor extends Thread
{
    final SampleReflectometry owner;

    private final boolean wideSamples;
    private final boolean smooth;
    private final boolean differential;
    private final Settings$Units units;

    SampleProcessor(SampleReflectometry owner, boolean wideSamples, boolean smooth, boolean differential, Settings$Units units)
    {
        this.owner = owner;
        this.wideSamples = wideSamples;
        this.smooth = smooth;
        this.differential = differential;
        this.units = units;
    }

    @Override
    public void run()
    {
        if (!wideSamples)
        {
            // Narrow samples take two filter steps: filterWidth with the smooth flag, then window
            // with the owner's smoothing setting.
            owner.diff = SignalFilter.filter(owner.rawData, owner.filterWidth, owner.columns, owner.rows, smooth);
            owner.diff = SignalFilter.filter(owner.diff, owner.window, owner.columns, owner.rows, owner.smoothing);
        }
        else
        {
            // Wide samples skip filtering and are only scaled by gain.
            owner.diff = SignalMath.normalize(owner.rawData, owner.gain);
        }

        if (differential)
        {
            // The first sweep becomes the baseline, later sweeps are shown relative to it
            if (owner.base == null)
            {
                // A null base means no baseline yet, so setBaseline(null) makes the next sweep the
                // new baseline.
                owner.base = new float[owner.columns * owner.rows];

                for (int i = 0; i < (owner.columns * owner.rows); i++)
                {
                    owner.base[i] = owner.diff[i];
                    // diff is zeroed so the baseline sweep itself plots as a flat line.
                    owner.diff[i] = 0;
                }
            }
            else
            {
                for (int i = 0; i < (owner.columns * owner.rows); i++)
                {
                    // base must hold at least columns*rows values, or this loop throws.
                    owner.diff[i] = owner.diff[i] - owner.base[i];
                }
            }
        }

        // The lock is the series object read before the swap, the same object updateSeries
        // synchronizes on.
        synchronized (owner.series)
        {
            // These record the units and velocity the stored x values were built with.
            // updateSeries compares them with its own arguments.
            owner.units = units;
            owner.velocityFactor = owner.velocity;
            XYSeries s = new XYSeries("");
            // An exception stops the loop, and the partial series still replaces the old one.
            // updateSeries then ignores it because its count is not columns*rows.
            try
            {
                for (int i = 0; i < owner.diff.length; i++)
                    s.add(SignalMath.indexToAxis(i, units, owner.rows, owner.spacing, owner.velocity, owner.offset), owner.diff[i]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            owner.series = s;
        }

        // ready turns true only after the swap, so isReady reports a series that is already in
        // place.
        owner.ready = true;

        try
        {
            owner.callback.send(0);
        }
        catch (PendingIntent.CanceledException e)
        {
            e.printStackTrace();
        }
    }
}
