/*
 * Drives TimeDomainReflectometry with two-channel frames from Frames and a recorded callback.
 * loadRawSamples scales and filters both channels into the data object, classifies the fault into
 * data.result and reports code 0. requestSweep redraws stored data and reports code 3. The series
 * are then checked for thinning by step, units and markers.
 */
package com.welmetra.digitalr.auto.algos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welmetra.digitalr.auto.Frames;
import com.welmetra.digitalr.auto.Recorder;
import com.welmetra.digitalr.auto.classes.ReflectometryData;
import com.welmetra.digitalr.auto.classes.Settings;
import com.welmetra.digitalr.auto.classes.Settings$Units;
import com.welmetra.digitalr.auto.classes.TestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeDomainReflectometryTest
{
    private final TestParams params = new TestParams(0.5f, 0.1f);
    private Recorder recorder;
    private TimeDomainReflectometry tdr;

    @Before
    public void create()
    {
        recorder = new Recorder();
        tdr = new TimeDomainReflectometry(new Settings(), 0.66f);
        tdr.setCallback(recorder.callback);
    }

    @Test
    public void sweepScalesSplitsAndClassifiesAndDropsRequestsWhileBusy()
    {
        ReflectometryData data = new ReflectometryData();
        // Every sample is 256, read as 1.0, and measured steps to 2.0 from index 100.
        tdr.loadRawSamples(data, Frames.sweep(2.0f), params, false, true);
        assertEquals(0, recorder.await(1));

        // A sample of 256 is 1.0; the filters keep a flat channel flat, up to its ends.
        assertEquals(1.0f, data.reference[0], 1e-5f);
        assertEquals(1.0f, data.reference[511 - 240], 1e-5f);
        assertEquals(1.0f, data.measured[50], 1e-5f);
        assertEquals(2.0f, data.measured[200], 1e-5f);
        assertEquals(0.0f, data.measured[272], 0);
        // OPEN is returned only for a positive largest reflection that reaches threshold 0.5.
        assertEquals(Reflectometry$Fault.OPEN, data.result);

        tdr.updateSeries(1, Settings$Units.TIME_NS, false);
        assertEquals(Frames.SAMPLES, tdr.getPrimarySeries().getItemCount());
        assertEquals(1.0, tdr.getPrimarySeries().getY(200), 1e-5);
        assertEquals(1.0, tdr.getMeasuredSeries().getY(200), 1e-5);

        // Once the data last filled is marked busy, a request with another data object brings no
        // callback within 200 ms and no result.
        data.markBusy();
        ReflectometryData other = new ReflectometryData();
        tdr.loadRawSamples(other, Frames.sweep(0.0f), params, false, true);
        recorder.assertNoMoreThan(1);
        assertNull(other.result);
    }

    @Test
    public void requestSweepRedrawsStoredDataAndKeepsResult()
    {
        ReflectometryData data = new ReflectometryData();
        data.reference = new float[Frames.SAMPLES];
        data.measured = new float[Frames.SAMPLES];
        data.measured[40] = 0.25f;
        data.result = Reflectometry$Fault.SOFT;

        // requestSweep reports code 3, plots the stored measured 0.25 at 40 and leaves SOFT
        // untouched.
        tdr.requestSweep(data, params, false, true);
        assertEquals(3, recorder.await(1));
        tdr.updateSeries(1, Settings$Units.TIME_NS, false);
        assertEquals(0.25, tdr.getFullSeries().getY(40), 0);
        assertEquals(Reflectometry$Fault.SOFT, data.result);
    }

    @Test
    public void seriesThinByStepConvertUnitsAndMarkReflections()
    {
        tdr.loadRawSamples(new ReflectometryData(), Frames.sweep(2.0f), params, false, true);
        recorder.await(1);

        // Step 2 halves the primary series to 256 points, while the full series keeps all 512.
        tdr.updateSeries(2, Settings$Units.DISTANCE_M, true);
        assertEquals(Frames.SAMPLES / 2, tdr.getPrimarySeries().getItemCount());
        assertEquals(Frames.SAMPLES, tdr.getFullSeries().getItemCount());
        // Sample 16 is one column, 32 ns: there and back at 0.66 c.
        assertEquals(32 * 0.299792458 * 0.66 / 2, tdr.getFullSeries().getX(16), 1e-4);
        // The step from sample 100 to 271 reaches sensitivity; markers every 12th sample.
        assertEquals(14, tdr.getMarkerUp().getItemCount());
        // x grows in proportion to the index with offset 0, so the ratio gives index 108, the
        // first multiple of 12 from 100. Counting 108 to 264 by 12 gives 14 markers.
        assertEquals(108, tdr.getMarkerUp().getX(0) / tdr.getFullSeries().getX(1), 1e-3);
        // markerDown holds the level below zero, here -1.0.
        assertEquals(-1.0, tdr.getMarkerDown().getY(1), 1e-5);

        // Redrawing without markers empties them, and in TIME_NS sample 16 sits at 32 ns.
        tdr.updateSeries(1, Settings$Units.TIME_NS, false);
        assertEquals(0, tdr.getMarkerUp().getItemCount());
        assertEquals(32, tdr.getFullSeries().getX(16), 1e-5);
    }
}
