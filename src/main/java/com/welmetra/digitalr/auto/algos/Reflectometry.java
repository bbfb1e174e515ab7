package com.welmetra.digitalr.auto.algos;

import android.app.PendingIntent;

import com.welmetra.digitalr.auto.classes.Settings;
import com.welmetra.digitalr.auto.classes.Settings$Units;

import org.achartengine.model.XYSeries;

/**
 * Base of the reflectometry traces: the sweep settings, the trace (diff) and its baseline (base),
 * reflection markers, the chart series and the callback that reports finished work.
 */
public abstract class Reflectometry
{
    protected final Settings source;

    protected int columns;
    protected int rows;
    protected int spacing;
    protected int offset;
    protected int gain;
    protected int filterWidth;
    protected int window;
    protected boolean smoothing;
    /**
     * Propagation velocity as a fraction of the speed of light.
     */
    protected float velocity;

    protected float[] diff;
    protected float[] base;
    protected float[] markers;

    protected PendingIntent callback;

    protected XYSeries primarySeries;
    protected XYSeries fullSeries;
    protected XYSeries markerUp;
    protected XYSeries markerDown;

    public Reflectometry(Settings settings, float factor)
    {
        source = settings;
        columns = settings.getColumns();
        rows = settings.getRows();
        spacing = settings.getSpacing();
        offset = settings.getOffset();
        gain = settings.getGain();
        filterWidth = settings.getFilterWidth();
        window = settings.getWindow();
        smoothing = settings.isSmoothing();
        velocity = factor;
        markers = new float[columns * rows];
        primarySeries = new XYSeries("");
        fullSeries = new XYSeries("");
        markerUp = new XYSeries("");
        markerDown = new XYSeries("");
    }

    public abstract void updateSeries(int step, Settings$Units units, boolean showMarkers);

    public abstract void updateMarkers(int step, Settings$Units units, boolean showMarkers);

    public void setCallback(PendingIntent callback)
    {
        this.callback = callback;
    }

    public void setVelocity(float velocity)
    {
        this.velocity = velocity;
    }

    public XYSeries getPrimarySeries()
    {
        return primarySeries;
    }

    public XYSeries getFullSeries()
    {
        return fullSeries;
    }

    public XYSeries getMarkerUp()
    {
        return markerUp;
    }

    public XYSeries getMarkerDown()
    {
        return markerDown;
    }

    /**
     * Classifies the largest reflection in base (useBase) or diff. A baseline with no sample
     * reaching sensitivity means a faulty probe; a reflection within the first row of samples
     * means no cable; otherwise one reaching threshold is an open (positive) or short (negative),
     * a smaller one a soft fault. With mark, each sample reaching sensitivity is marked.
     */
    public Reflectometry$Fault startProcessing(boolean useBase, float threshold, float sensitivity, boolean mark)
    {
        float[] samples = useBase ? base : diff;

        for (int i = 0; i < markers.length; i++)
            markers[i] = 0;

        if (base != null)
        {
            boolean probeSeen = false;
            for (float value : base)
            {
                if (Math.abs(value) >= sensitivity)
                {
                    probeSeen = true;
                    break;
                }
            }
            if (!probeSeen)
                return Reflectometry$Fault.PROBEFAULTY;
        }

        boolean seen = false;
        int peak = 0;
        for (int i = 0; i < samples.length; i++)
        {
            float level = Math.abs(samples[i]);
            if (level >= sensitivity)
            {
                seen = true;
                if (mark)
                    markers[i] = level;
            }
            if (level > Math.abs(samples[peak]))
                peak = i;
        }

        if (!seen)
            return Reflectometry$Fault.NONE;
        if (peak < rows)
            return Reflectometry$Fault.NOCABLE;
        if (Math.abs(samples[peak]) >= threshold)
            return samples[peak] > 0 ? Reflectometry$Fault.OPEN : Reflectometry$Fault.SHORT;
        return Reflectometry$Fault.SOFT;
    }
}
