package com.welmetra.digitalr.auto;

/**
 * Two-channel frames as the device sends them: 8 header bytes, then reference and measured
 * channels of 32*16 samples, 16-bit little-endian.
 */
public class Frames
{
    public static final int SAMPLES = 32 * 16;

    /**
     * Reference 1.0 throughout; measured 1.0 up to sample 99, then stepped to the given level
     * (a sample of 256 reads 1.0 after scaling by the default gain).
     */
    public static byte[] sweep(float stepLevel)
    {
        byte[] frame = new byte[8 + 4 * SAMPLES];
        for (int i = 0; i < SAMPLES; i++)
        {
            put(frame, i, 256);
            put(frame, SAMPLES + i, i < 100 ? 256 : Math.round(stepLevel * 256));
        }
        return frame;
    }

    private static void put(byte[] frame, int sample, int value)
    {
        frame[8 + 2 * sample] = (byte) value;
        frame[8 + 2 * sample + 1] = (byte) (value >> 8);
    }
}
