package com.welmetra.digitalr.auto;

import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public class MeasurementBinder extends Binder
{
    final MeasurementService service;

    MeasurementBinder(MeasurementService service)
    {
        this.service = service;
    }

    public MeasurementService getService()
    {
        return service;
    }
}
