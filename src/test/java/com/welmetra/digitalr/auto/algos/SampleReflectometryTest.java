/*
 * Exercises SampleReflectometry's loadData through a recorded callback. Narrow input is one signed
 * byte per sample, wide input is two little-endian bytes divided by the gain of 64, and
 * differential mode subtracts a baseline sweep. Each load is awaited by its result code before
 * updateSeries rebuilds the series and they are read back.
 */
package com.welmetra.digitalr.auto.algos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.welmetra.digitalr.auto.Frames;
import com.welmetra.digitalr.auto.Recorder;
import com.welmetra.digitalr.auto.classes.Settings;
import com.welmetra.digitalr.auto.classes.Settings$Units;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SampleReflectometryTest
{
    private Recorder recorder;
    private SampleReflectometry trace;

    @Before
    public void create()
    {
        recorder = new Recorder();
        trace = new SampleReflectometry(new Settings(), 0.66f);
        trace.setCallback(recorder.callback);
    }

    private float[] load(byte[] bytes, boolean differential, boolean wide, boolean smooth)
    {
        // Counting the results so far makes await wait for this load's own result, not an earlier
        // one.
        int n = recorder.codes.size() + 1;
        trace.loadData(bytes, Settings$Units.DISTANCE_M, differential, wide, smooth);
        assertEquals(0, recorder.await(n));
        trace.updateSeries(1, Settings$Units.DISTANCE_M, false);
        return trace.getYValues();
    }

    private static byte[] narrow(int value)
    {
        byte[] bytes = new byte[Frames.SAMPLES];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void narrowSamplesAreSignedAndMedianRemovesSpikes()
    {
        assertFalse(trace.isReady());
        byte[] bytes = narrow(-3);
        bytes[200] = 100;
        // smooth false selects the median, so the lone spike of 100 among -3 is dropped.
        float[] y = load(bytes, false, false, false);
        assertTrue(trace.isReady());
        assertEquals(Frames.SAMPLES, trace.getFullSeries().getItemCount());
        assertEquals(-3, y[200], 1e-5f);

        // Smoothing averages the spike in instead: spread over 3 samples, then over 5.
        y = load(bytes, false, false, true);
        // The spike is 103 above its neighbours. Width 3 gives 103/3 at 199 to 201, and the 5-wide
        // window at 200 holds three of those, adding 103/5.
        assertEquals(-3 + 103f / 5, y[200], 1e-4f);
    }

    @Test
    public void wideSamplesAreLittleEndianOverGain()
    {
        byte[] bytes = new byte[2 * Frames.SAMPLES];
        for (int i = 0; i < Frames.SAMPLES; i++)
        {
            // 0x0140 is 320, and over the gain of 64 that gives 5.0.
            bytes[2 * i] = 0x40;
            bytes[2 * i + 1] = 0x01;
        }
        float[] y = load(bytes, false, true, true);
        assertEquals(320 / 64f, y[10], 0);
        assertEquals(0, y[272], 0);
    }

    @Test
    public void differentialShowsSweepsAgainstTheFirst()
    {
        // The first differential sweep becomes the baseline and reads 0; the next reads 7 - 5 = 2.
        float[] y = load(narrow(5), true, false, true);
        assertEquals(0, y[100], 0);
        y = load(narrow(7), true, false, true);
        assertEquals(2, y[100], 1e-5f);

        // Clearing the baseline makes the next sweep, 7, the new baseline, so 4 then reads -3.
        trace.setBaseline(null);
        y = load(narrow(7), true, false, true);
        assertEquals(0, y[100], 0);
        y = load(narrow(4), true, false, true);
        assertEquals(-3, y[100], 1e-5f);
    }

    @Test
    public void withoutFilterOnlyCodeOneFollowsAfterASecond()
    {
        trace.setFilterEnabled(false);
        long before = SystemClock.uptimeMillis();
        // With the filter off, the only report is code 1, at least a second later, and nothing is
        // stored to plot.
        trace.loadData(narrow(5), Settings$Units.DISTANCE_M, false, false, true);
        assertEquals(1, recorder.await(1));
        assertTrue(SystemClock.uptimeMillis() - before >= 1000);
        assertFalse(trace.isReady());
        trace.updateSeries(1, Settings$Units.DISTANCE_M, false);
        assertNull(trace.getYValues());
        assertEquals(0, trace.getFullSeries().getItemCount());
    }

    @Test
    public void seriesFollowUnitsVelocityAndMarkers()
    {
        load(narrow(5), false, false, true);
        // Sample 16 is 16*32/16 = 32 ns, about 3.166 m there and back at 0.66 c. Feet multiply
        // that by 3.28084, and half the velocity halves it.
        double metres = 32 * 0.299792458 * 0.66 / 2;
        assertEquals(metres, trace.getFullSeries().getX(16), 1e-4);
        trace.updateSeries(1, Settings$Units.DISTANCE_FT, false);
        assertEquals(metres * 3.28084, trace.getFullSeries().getX(16), 1e-3);
        trace.setVelocity(0.33f);
        trace.updateSeries(2, Settings$Units.DISTANCE_M, false);
        assertEquals(metres / 2, trace.getFullSeries().getX(16), 1e-4);
        // Step 2 keeps every second point of the primary series, giving 256.
        assertEquals(Frames.SAMPLES / 2, trace.getPrimarySeries().getItemCount());

        trace.startProcessing(false, 0.5f, 0.1f, true);
        trace.updateMarkers(1, Settings$Units.TIME_NS, true);
        // Every sample is 5, past sensitivity. The 86 markers fit indices 0, 6, ..., 510, with the
        // second at 6*32/16 = 12 ns and markerDown holding it at -5.
        assertEquals(Frames.SAMPLES / 6 + 1, trace.getMarkerUp().getItemCount());
        assertEquals(6 * 32 / 16, trace.getMarkerUp().getX(1), 1e-5);
        assertEquals(-5, trace.getMarkerDown().getY(1), 1e-5);
        trace.updateMarkers(1, Settings$Units.TIME_NS, false);
        assertEquals(0, trace.getMarkerUp().getItemCount());
    }
}
