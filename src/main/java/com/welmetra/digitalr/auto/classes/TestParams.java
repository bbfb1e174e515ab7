package com.welmetra.digitalr.auto.classes;

/**
 * Limits of a fault analysis: a reflection reaching threshold is a hard fault, one reaching
 * sensitivity is seen at all.
 */
public class TestParams
{
    private final float threshold;
    private final float sensitivity;

    public TestParams(float threshold, float sensitivity)
    {
        this.threshold = threshold;
        this.sensitivity = sensitivity;
    }

    public float getThreshold()
    {
        return threshold;
    }

    public float getSensitivity()
    {
        return sensitivity;
    }
}
