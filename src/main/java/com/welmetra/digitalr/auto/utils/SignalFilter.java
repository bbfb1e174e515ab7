package com.welmetra.digitalr.auto.utils;

import java.util.Arrays;

/**
 * Centred filters over a sweep of columns*rows samples, the window clipped at the ends.
 */
public class SignalFilter
{
    /**
     * smooth: moving average over width samples; otherwise running median over width samples,
     * which removes spikes. A width of 1 or less copies the samples.
     */
    public static float[] filter(float[] data, int width, int columns, int rows, boolean smooth)
    {
        int length = columns * rows;
        float[] result = new float[length];
        if (width <= 1)
        {
            System.arraycopy(data, 0, result, 0, length);
            return result;
        }

        for (int i = 0; i < length; i++)
        {
            int from = Math.max(0, i - width / 2);
            int to = Math.min(length, i - width / 2 + width);
            if (smooth)
            {
                float sum = 0;
                for (int j = from; j < to; j++)
                    sum += data[j];
                result[i] = sum / (to - from);
            }
            else
            {
                float[] window = Arrays.copyOfRange(data, from, to);
                Arrays.sort(window);
                result[i] = window[window.length / 2];
            }
        }
        return result;
    }
}
