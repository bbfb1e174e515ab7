/*
 * Processes one time-domain sweep on a worker thread for TimeDomainReflectometry. With fresh
 * samples it can filter both channels, then splits the raw buffer into reference and measured
 * arrays scaled by gain, fills the owner's base and diff arrays and stores the result of
 * startProcessing. With existing data it only rebuilds base and diff from the stored arrays. The
 * data object is marked busy for that span, and the owner's tryAcquire checks isBusy on it.
 * Afterwards the chart series are rebuilt under the diffSeries lock and resultCode goes out
 * through the owner's callback.
 */
package com.welmetra.digitalr.auto.algos;

import android.app.PendingIntent;

import com.welmetra.digitalr.auto.classes.TestParams;
import com.welmetra.digitalr.auto.utils.SignalFilter;
import com.welmetra.digitalr.auto.utils.SignalMath;

class PulseProcessor extends Thread
{
    final TimeDomainReflectometry owner;

    private final boolean useExisting;
    private final boolean skipFilter;
    private final boolean smooth;
    private final TestParams config;
    private final int resultCode;

    PulseProcessor(TimeDomainReflectometry owner, boolean useExisting, boolean skipFilter, boolean smooth, TestParams config, int resultCode)
    {
        this.owner = owner;
        this.useExisting = useExisting;
        this.skipFilter = skipFilter;
        this.smooth = smooth;
        this.config = config;
        this.resultCode = resultCode;
    }

    @Override
    public void run()
    {

        owner.data.markBusy();
        if (!useExisting)
        {
            if (!skipFilter)
            {
                // The raw buffer holds two channels one after the other; filter each separately
                float[] channelA = SignalMath.copyRange(owner.rawSamples, 0, owner.columns * owner.rows - 1);
                // The end arguments are one less than the next start, so they act as inclusive
                // bounds. With columns*rows 512, channel A is 0..511 and channel B is 512..1023.
                float[] channelB = SignalMath.copyRange(owner.rawSamples, owner.columns * owner.rows, owner.columns * 2 * owner.rows - 1);

                // Each channel goes through two filter steps: first filterWidth with the smooth
                // flag, then window with the owner's smoothing setting.
                channelA = SignalFilter.filter(channelA, owner.filterWidth, owner.columns, owner.rows, smooth);
                channelA = SignalFilter.filter(channelA, owner.window, owner.columns, owner.rows, owner.smoothing);

                channelB = SignalFilter.filter(channelB, owner.filterWidth, owner.columns, owner.rows, smooth);
                channelB = SignalFilter.filter(channelB, owner.window, owner.columns, owner.rows, owner.smoothing);

                // concat restores the A-then-B layout the split read from, so the index math below
                // still holds.
                owner.rawSamples = SignalMath.concat(channelA, channelB);
            }


            // New arrays replace whatever this data object held before.
            owner.data.reference = new float[owner.columns * owner.rows];
            owner.data.measured = new float[owner.columns * owner.rows];

            for (int i = 0; i < (owner.columns * owner.rows); i++)
            {
                // Only indices 0 through 271 take samples, each divided by gain, and higher
                // indices are zeroed. The measured value comes from the second half of rawSamples
                // at the same offset.
                if (i <= 271)
                {
                    owner.data.reference[i] = owner.rawSamples[i] / owner.gain;
                    owner.data.measured[i] = (owner.rawSamples[(owner.columns * owner.rows) + i] / owner.gain);
                }
                else
                {
                    owner.data.reference[i] = 0;
                    owner.data.measured[i] = 0;
                }

                // base mirrors reference and diff is measured minus reference, so a point where
                // both channels agree plots as zero.
                owner.base[i] = owner.data.reference[i];
                owner.diff[i] = owner.data.measured[i] - owner.data.reference[i];
            }

            // startProcessing runs after the arrays are in place, and its return value becomes the
            // data's result.
            owner.data.result = owner.startProcessing(false, config.getThreshold(), config.getSensitivity(), true);
        }
        else
        {
            // Reuse path: reference and measured already sit in the data object taken by
            // tryAcquire. Only base and diff are recomputed, and result is left as it was.
            for (int i = 0; i < (owner.columns * owner.rows); i++)
            {
                owner.base[i] = owner.data.reference[i];
                owner.diff[i] = owner.data.measured[i] - owner.data.reference[i];
            }
        }

        // markIdle comes before the series rebuild, so a new tryAcquire can succeed while the
        // chart series below are still being filled.
        owner.data.markIdle();

        // updateSeries reads diffSeries and baseSeries under this same lock and draws only once
        // the item count equals columns*rows.
        synchronized (owner.diffSeries)
        {
            owner.diffSeries.clear();
            owner.baseSeries.clear();
            for (int i = 0; i < owner.diff.length; i++)
            {
                owner.diffSeries.add(i, owner.diff[i]);
                owner.baseSeries.add(i, owner.base[i]);
            }

        }

        try
        {
            // resultCode is 0 after fresh samples and 3 after requestSweep, so the receiver can
            // tell which path ran.
            owner.callback.send(resultCode);
        }
        catch (PendingIntent.CanceledException ex)
        {
            ex.printStackTrace();
        }
    }
}
