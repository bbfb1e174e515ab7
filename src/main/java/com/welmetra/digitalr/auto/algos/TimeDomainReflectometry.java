/*
 * Handles two-channel time-domain sweeps. loadRawSamples decodes a byte frame into rawSamples and
 * starts a PulseProcessor that splits, filters and scales it. requestSweep instead reprocesses the
 * arrays already in a ReflectometryData. Both go through tryAcquire first, which refuses new data
 * while the current object is busy, so such a request is dropped. updateSeries builds display
 * series from diffSeries and baseSeries, which the worker fills under the diffSeries lock.
 */
package com.welmetra.digitalr.auto.algos;

import com.welmetra.digitalr.auto.classes.ReflectometryData;
import com.welmetra.digitalr.auto.classes.Settings;
import com.welmetra.digitalr.auto.classes.Settings$Units;
import com.welmetra.digitalr.auto.classes.TestParams;
import com.welmetra.digitalr.auto.utils.SignalMath;

import org.achartengine.model.XYSeries;

public class TimeDomainReflectometry extends Reflectometry
{
    /**
     * The current sweep's data object. PulseProcessor reads and writes its arrays and busy state.
     */
    ReflectometryData data;
    /**
     * Two channels back to back, columns*rows samples each.
     */
    float[] rawSamples = new float[columns * 2 * rows];

    XYSeries diffSeries;
    XYSeries baseSeries;
    /**
     * Filled from baseSeries, the reference values, at the same thinning as primarySeries.
     */
    private XYSeries measuredSeries;

    public TimeDomainReflectometry(Settings settings, float factor)
    {
        super(settings, factor);
        diff = new float[columns * rows];
        base = new float[columns * rows];
        diffSeries = new XYSeries("");
        baseSeries = new XYSeries("");
        measuredSeries = new XYSeries("");
    }

    private void startPulseProcessor(TestParams params, boolean useExisting, int resultCode, boolean skipFilter, boolean smooth)
    {
        PulseProcessor proc = new PulseProcessor(this, useExisting, skipFilter, smooth, params, resultCode);
        proc.start();
    }

    public XYSeries getMeasuredSeries()
    {
        return measuredSeries;
    }

    /**
     * Draws only after the worker has filled all columns*rows points. Unlike SampleReflectometry,
     * it always recomputes x from units.
     */
    @Override
    public void updateSeries(int step, Settings$Units units, boolean showMarkers)
    {
        synchronized (diffSeries)
        {
            if (diffSeries.getItemCount() == columns * rows)
            {
                primarySeries.clear();
                measuredSeries.clear();
                fullSeries.clear();
                markerUp.clear();
                markerDown.clear();

                for (int i = 0; i < diffSeries.getItemCount(); i++)
                {
                    float x = SignalMath.indexToAxis(i, units, rows, spacing, velocity, offset);

                    if (i % step == 0)
                    {
                        primarySeries.add(x, diffSeries.getY(i));
                        measuredSeries.add(x, baseSeries.getY(i));
                    }

                    if ((i % (step * 6) == 0) && (markers[i] > 0) && showMarkers)
                    {
                        markerUp.add(x, markers[i]);
                        markerDown.add(x, -markers[i]);
                    }

                    fullSeries.add(x, diffSeries.getY(i));
                }
            }
        }
    }

    /**
     * The marker-only refresh does nothing here, so markers change only through updateSeries.
     */
    @Override
    public void updateMarkers(int step, Settings$Units units, boolean showMarkers)
    {

    }

    /**
     * Reprocesses the reference and measured arrays already in newData and reports code 3. The
     * call is silently ignored if the current sweep is still busy.
     */
    public void requestSweep(ReflectometryData newData, TestParams params, boolean skipFilter, boolean smooth)
    {
        if (tryAcquire(newData))
        {
            // useExisting true bypasses filtering entirely, so skipFilter and smooth have no
            // effect on this path.
            startPulseProcessor(params, true, 3, skipFilter, !skipFilter && smooth);
        }
    }

    public void loadRawSamples(ReflectometryData newData, byte[] bytes, TestParams params, boolean skipFilter, boolean smooth)
    {
        if (tryAcquire(newData))
        {
            // With filtering, each sample is multiplied by gain/256 before the filter.
            // PulseProcessor's later division by gain leaves a net 1/256, so gain 2 gives 1/128
            // here and then 1/256. Without filtering the only scaling is that later division by
            // gain.
            float divider = skipFilter ? 1 : 256.0f / gain;

            // Sample data starts at byte offset 8, two bytes per sample
            for (int i = 0; i < (columns * 2 * rows); i++)
            {
                // bytes needs 8 + 4*columns*rows entries, so columns*rows 512 needs 2056.
                rawSamples[i] = SignalMath.toSample(bytes[8 + (i * 2)], bytes[8 + (i * 2) + 1]) / divider;
            }

            // Fresh samples report code 0 through the callback once processed.
            startPulseProcessor(params, false, 0, skipFilter, !skipFilter && smooth);
        }
    }

    /**
     * Takes newData only when there is no current data or it is not busy. On false the current
     * data object stays in place.
     */
    public boolean tryAcquire(ReflectometryData newData)
    {
        if (data == null || !data.isBusy())
        {
            data = newData;
            return true;
        }

        return false;
    }
}
