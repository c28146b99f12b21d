/*
 * Estimates per-channel white-balance gains from a sparse sample of packed RGB pixels, for
 * ColorProccessor to apply.
 */
package io.brideria.proccessing;

public class AWBProccessor {
    /**
     * Calculates auto-gains from a sample of the image.
     * Sample every 8th pixel for speed.
     */
    public float[] calculateAutoGains(int[] pixels) {
        long rSum = 0, gSum = 0, bSum = 0;
        int step = 8;
        int sampledCount = 0;

        for (int i = 0; i < pixels.length; i += step) {
            int p = pixels[i];
            rSum += (p >> 16) & 0xFF;
            gSum += (p >> 8) & 0xFF;
            bSum += p & 0xFF;
            sampledCount++;
        }

        // An empty array samples nothing and gets neutral gains instead of a division by zero.
        if (sampledCount == 0) return new float[]{1f, 1f, 1f};

        float rAvg = (float) rSum / sampledCount;
        float gAvg = (float) gSum / sampledCount;
        float bAvg = (float) bSum / sampledCount;
        float grayAvg = (rAvg + gAvg + bAvg) / 3.0f;

        if (grayAvg < 1) return new float[]{1f, 1f, 1f};

        // Each gain pulls its channel's average toward the gray mean and is capped at 2. Averages
        // 100, 120 and 140 give gray 120 and gains 1.2, 1.0 and about 0.857. A zero-average
        // channel gives infinity, which the cap turns into 2.
        return new float[]{
                Math.min(2.0f, grayAvg / rAvg),
                Math.min(2.0f, grayAvg / gAvg),
                Math.min(2.0f, grayAvg / bAvg),
        };
    }
}
