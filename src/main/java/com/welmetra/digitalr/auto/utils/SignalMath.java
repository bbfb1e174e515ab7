package com.welmetra.digitalr.auto.utils;

import com.welmetra.digitalr.auto.classes.Settings$Units;

/**
 * Array and unit helpers of the sweep computations.
 */
public class SignalMath
{
    /**
     * Speed of light in metres a nanosecond.
     */
    private static final float LIGHT_M_PER_NS = 0.299792458f;
    private static final float FEET_PER_METRE = 3.28084f;

    /**
     * The samples from index from to index to, both included.
     */
    public static float[] copyRange(float[] a, int from, int to)
    {
        float[] result = new float[to - from + 1];
        System.arraycopy(a, from, result, 0, result.length);
        return result;
    }

    public static float[] concat(float[] a, float[] b)
    {
        float[] result = new float[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static float[] normalize(float[] a, float gain)
    {
        float[] result = new float[a.length];
        for (int i = 0; i < a.length; i++)
            result[i] = a[i] / gain;
        return result;
    }

    /**
     * A signed 16-bit little-endian sample: b0 is the low byte.
     */
    public static float toSample(byte b0, byte b1)
    {
        return (short) ((b0 & 0xff) | (b1 << 8));
    }

    /**
     * The x of sample index i in units: time (i - offset) * spacing / rows ns, or the distance a
     * pulse at velocity (a fraction of light speed) travels there and back in that time.
     */
    public static float indexToAxis(int i, Settings$Units units, int rows, float spacing, float velocity, int offset)
    {
        float time = (i - offset) * spacing / rows;
        if (units == Settings$Units.TIME_NS)
            return time;
        float metres = time * LIGHT_M_PER_NS * velocity / 2;
        if (units == Settings$Units.DISTANCE_FT)
            return metres * FEET_PER_METRE;
        return metres;
    }
}
