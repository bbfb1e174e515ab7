/*
 * Checks startProcessing with threshold 0.5 and sensitivity 0.1 on a zeroed 512-sample trace.
 * analyse replaces diff on each call, while base keeps whatever a test set.
 */
package com.welmetra.digitalr.auto.algos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welmetra.digitalr.auto.Frames;
import com.welmetra.digitalr.auto.classes.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of startProcessing, on a trace with one reflection at a chosen index.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectometryTest
{
    private final SampleReflectometry trace = new SampleReflectometry(new Settings(), 0.66f);

    private Reflectometry$Fault analyse(int index, float value)
    {
        trace.diff = new float[Frames.SAMPLES];
        trace.diff[index] = value;
        return trace.startProcessing(false, 0.5f, 0.1f, true);
    }

    @Test
    public void faultClassFollowsTheLargestReflection()
    {
        // 0.09 falls below sensitivity and 0.3 only reaches it. 0.5 counts as reaching threshold
        // because the test is >=, and the sign of -0.8 makes it a short.
        assertEquals(Reflectometry$Fault.NONE, analyse(100, 0.09f));
        assertEquals(Reflectometry$Fault.SOFT, analyse(100, 0.3f));
        assertEquals(Reflectometry$Fault.OPEN, analyse(100, 0.5f));
        assertEquals(Reflectometry$Fault.SHORT, analyse(100, -0.8f));
        // Within the first row of samples (16) the pulse has not left the probe.
        assertEquals(Reflectometry$Fault.NOCABLE, analyse(15, 0.8f));
        // Index 16 equals rows, so it is no longer below it.
        assertEquals(Reflectometry$Fault.OPEN, analyse(16, 0.8f));

        // diff still holds 0.8 at 16; -0.9 at 40 is larger in size, so it decides the result.
        trace.diff[40] = -0.9f;
        assertEquals(Reflectometry$Fault.SHORT, trace.startProcessing(false, 0.5f, 0.1f, true));
    }

    @Test
    public void markersOnlyWhereSensitivityIsReached()
    {
        // Markers keep the absolute level: -0.1 reaches sensitivity and is marked 0.1, while 0.09
        // is not marked.
        analyse(100, 0.3f);
        trace.diff[101] = -0.1f;
        trace.diff[102] = 0.09f;
        trace.startProcessing(false, 0.5f, 0.1f, true);
        float[] expected = new float[Frames.SAMPLES];
        expected[100] = 0.3f;
        expected[101] = 0.1f;
        assertArrayEquals(expected, trace.markers, 0);

        // With mark false every marker is cleared rather than left over from the last call.
        trace.startProcessing(false, 0.5f, 0.1f, false);
        assertArrayEquals(new float[Frames.SAMPLES], trace.markers, 0);
    }

    @Test
    public void baselineWithoutSignalMeansFaultyProbe()
    {
        // An all-zero baseline fails the probe check before diff is looked at.
        trace.base = new float[Frames.SAMPLES];
        assertEquals(Reflectometry$Fault.PROBEFAULTY, analyse(100, 0.8f));

        trace.base[20] = -0.6f;
        assertEquals(Reflectometry$Fault.OPEN, trace.startProcessing(false, 0.5f, 0.1f, true));
        // The -0.6 at 20 passes the probe check. diff's 0.8 reads OPEN, while base itself, at
        // index 20 and past threshold, reads SHORT.
        assertEquals(Reflectometry$Fault.SHORT, trace.startProcessing(true, 0.5f, 0.1f, true));
    }
}
