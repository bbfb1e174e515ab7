package com.welmetra.digitalr.auto.classes;

/**
 * Sweep settings: a sweep has columns*rows samples, spacing ns a column, offset samples before
 * zero; gain scales raw samples, filterWidth and window are the two filter passes.
 */
public class Settings
{
    private final int columns = 32;
    private final int rows = 16;
    private final int spacing = 32;
    private final int offset = 0;
    private final int gain = 64;
    private final int filterWidth = 3;
    private final int window = 5;
    private final boolean smoothing = true;

    public int getColumns()
    {
        return columns;
    }

    public int getRows()
    {
        return rows;
    }

    public int getSpacing()
    {
        return spacing;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getGain()
    {
        return gain;
    }

    public int getFilterWidth()
    {
        return filterWidth;
    }

    public int getWindow()
    {
        return window;
    }

    public boolean isSmoothing()
    {
        return smoothing;
    }
}
