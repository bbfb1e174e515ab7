package com.welmetra.digitalr.auto.classes;

import com.welmetra.digitalr.auto.algos.Reflectometry$Fault;

/**
 * One two-channel sweep: the scaled reference and measured channels and the fault found in them;
 * busy while a worker computes it.
 */
public class ReflectometryData
{
    public float[] reference;
    public float[] measured;
    public Reflectometry$Fault result;

    private volatile boolean busy;

    public void markBusy()
    {
        busy = true;
    }

    public void markIdle()
    {
        busy = false;
    }

    public boolean isBusy()
    {
        return busy;
    }
}
