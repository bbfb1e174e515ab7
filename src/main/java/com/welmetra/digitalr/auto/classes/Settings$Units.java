package com.welmetra.digitalr.auto.classes;

/**
 * Units of the chart's x axis.
 */
public enum Settings$Units
{
    DISTANCE_M, DISTANCE_FT, TIME_NS;
}
