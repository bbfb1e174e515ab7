/*
 * Holds one-channel reflectometry sweeps and turns them into chart series. loadData decodes bytes
 * into rawData. It then either starts a SampleProcessor thread or, when filtering is off or source
 * is null, a DelayedNotifier that only fires the callback after a second. updateSeries copies the
 * processed series into the inherited display series, thinning points by step, adding markers and
 * caching the y values for getYValues. The worker swaps the shared series field and this class
 * reads it, both under a lock on it.
 */
package com.welmetra.digitalr.auto.algos;

import com.welmetra.digitalr.auto.classes.Settings;
import com.welmetra.digitalr.auto.classes.Settings$Units;
import com.welmetra.digitalr.auto.utils.SignalMath;

import org.achartengine.model.XYSeries;

public class SampleReflectometry extends Reflectometry
{
    /**
     * These hold the units and velocity used for the x values in series. They start at DISTANCE_M
     * and 0.66 until a SampleProcessor run overwrites them.
     */
    Settings$Units units = Settings$Units.DISTANCE_M;
    float velocityFactor = 0.66f;
    /**
     * Processed sweep, replaced as a whole by SampleProcessor. It is also the lock object for
     * reading and swapping it.
     */
    XYSeries series;

    /**
     * y values cached by the last updateSeries that found a full series, null until then.
     */
    private float[] yValues;
    private boolean filterEnabled = true;

    /**
     * Set true by SampleProcessor after a swap and never cleared in this class.
     */
    boolean ready = false;

    /**
     * Decoded samples, columns*rows long, refilled in place by each loadData.
     */
    float[] rawData = new float[columns * rows];

    public SampleReflectometry(Settings settings, float factor)
    {
        super(settings, factor);
        diff = new float[columns * rows];
        series = new XYSeries("");
    }

    private void startFilter(Settings$Units targetUnits, boolean differential, boolean wideSamples, boolean smooth)
    {
        SampleProcessor proc = new SampleProcessor(this, wideSamples, smooth, differential, targetUnits);
        proc.start();
    }

    private void notifyAfterDelay()
    {
        DelayedNotifier notifier = new DelayedNotifier(this);
        notifier.start();
    }

    /**
     * Rebuilds primary, full and marker series from the processed series and caches its y values.
     * step must be positive, or the modulo throws.
     */
    @Override
    public void updateSeries(int step, Settings$Units targetUnits, boolean showMarkers)
    {
        synchronized (series)
        {
            // A partial series leaves every display series untouched, so the last full picture
            // stays shown.
            if (series.getItemCount() == columns * rows)
            {
                yValues = new float[series.getItemCount()];
                primarySeries.clear();
                fullSeries.clear();
                markerUp.clear();
                markerDown.clear();

                // x values are recomputed only when the units or velocity differ from those the
                // series was built with. Otherwise the stored x values are reused.
                if (targetUnits != units || velocity != velocityFactor)
                {
                    for (int i = 0; i < series.getItemCount(); i++)
                    {
                        float x = SignalMath.indexToAxis(i, targetUnits, rows, spacing, velocity, offset);
                        // Every step-th point goes to primarySeries, so step 4 keeps indices 0, 4
                        // and 8. fullSeries keeps all points.
                        if (i % step == 0)
                        {
                            primarySeries.add(x, series.getY(i));
                        }
                        // Markers are taken at each multiple of 6*step with a positive value and
                        // mirrored above and below zero. With step 4, indices 0, 24 and 48 are
                        // checked.
                        if ((i % (step * 6) == 0) && (markers[i] > 0) && showMarkers)
                        {
                            markerUp.add(x, markers[i]);
                            markerDown.add(x, -markers[i]);
                        }

                        fullSeries.add(x, series.getY(i));
                        yValues[i] = (float) series.getY(i);
                    }
                }
                else
                {
                    for (int i = 0; i < series.getItemCount(); i++)
                    {
                        if (i % step == 0)
                        {
                            primarySeries.add(series.getX(i), series.getY(i));
                        }
                        if ((i % (step * 6) == 0) && (markers[i] > 0) && showMarkers)
                        {
                            markerUp.add(series.getX(i), markers[i]);
                            markerDown.add(series.getX(i), -markers[i]);

                        }

                        fullSeries.add(series.getX(i), series.getY(i));
                        yValues[i] = (float) series.getY(i);
                    }
                }
            }
        }
    }

    public void setFilterEnabled(boolean enabled)
    {
        filterEnabled = enabled;
    }

    /**
     * Fills rawData from bytes and starts the processing chosen by the filter setting and source.
     */
    public void loadData(byte[] bytes, Settings$Units targetUnits, boolean differential, boolean wideSamples, boolean smooth)
    {
        if (wideSamples)
        {
            for (int i = 0; i < (columns * rows); i++)
            {
                // Wide mode reads two bytes per sample only for indices 0 to 271, so bytes needs
                // at least 544 entries. Higher indices are zeroed.
                if (i <= 271)
                    rawData[i] = SignalMath.toSample(bytes[i * 2], bytes[(i * 2) + 1]);
                else
                    rawData[i] = 0;
            }
        }
        else
        {
            for (int i = 0; i < (columns * rows); i++)
            {
                // Narrow mode takes each byte as a signed value, from -128 to 127, and needs
                // columns*rows bytes.
                rawData[i] = bytes[i];
            }
        }


        // On this branch diff and series keep their previous contents, and only the delayed
        // callback fires.
        if (!filterEnabled || source == null)
        {
            notifyAfterDelay();
        }
        else
        {
            // wideSamples chooses gain normalisation over filtering;
            // smoothing is only requested for narrow samples.
            startFilter(targetUnits, differential, wideSamples, !wideSamples && smooth);
        }
    }

    /**
     * Stores the array itself, not a copy. Null makes the next differential sweep the new
     * baseline.
     */
    public void setBaseline(float[] baseline)
    {
        base = baseline;
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     * Rebuilds only the marker series, with the same 6*step spacing as updateSeries. x is computed
     * from the given units, and the curve series are left alone.
     */
    @Override
    public void updateMarkers(int step, Settings$Units targetUnits, boolean showMarkers)
    {
        markerUp.clear();
        markerDown.clear();

        if (showMarkers)
        {
            for (int i = 0; i < markers.length; i++)
            {
                float x = SignalMath.indexToAxis(i, targetUnits, rows, spacing, velocity, offset);

                if ((i % (step * 6) == 0) && (markers[i] > 0))
                {
                    markerUp.add(x, markers[i]);
                    markerDown.add(x, -markers[i]);

                }
            }
        }
    }

    /**
     * Returns the cached array itself, which is null until updateSeries has seen a full series.
     */
    public float[] getYValues()
    {
        return yValues;
    }
}
