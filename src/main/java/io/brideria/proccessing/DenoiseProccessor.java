/*
 * Smooths packed RGB pixels with a box average done in two passes, with each line handled in
 * parallel. Rows are averaged into a scratch buffer, then columns into a new output array.
 */
package io.brideria.proccessing;

import java.util.stream.IntStream;

public class DenoiseProccessor {
    /**
     * Techincaly its seperable box blur
     */
    public int[] process(int[] srcPixels, int width, int height, float strength) {
        // Zero or negative strength returns the same array, not a copy.
        if (strength <= 0) return srcPixels;

        int[] dstPixels = new int[srcPixels.length];
        int[] tempPixels = new int[srcPixels.length];

        // Scale strength to a radius (1 to 3)
        int radius = (int) ((strength / 100f) * 2) + 1;

        // Radius is (int)(strength / 50) + 1, so 30 gives 1, 50 gives 2 and 100 gives 3. The
        // column pass starts only after every row is done, because forEach returns only when all
        // lines have finished.
        IntStream.range(0, height).parallel().forEach(y -> blurLine(srcPixels, tempPixels, width, height, y, radius, true));
        IntStream.range(0, width).parallel().forEach(x -> blurLine(tempPixels, dstPixels, width, height, x, radius, false));

        return dstPixels;
    }

    private void blurLine(int[] src, int[] dest, int w, int h, int lineIndex, int radius, boolean horizontal) {
        int length = horizontal ? w : h;

        // precalculate the limit
        int limit = length - 1;

        for (int i = 0; i < length; i++) {
            long rSum = 0, gSum = 0, bSum = 0;
            int count = 0;

            // use Math.max/Math.min but cache the limits
            int start = Math.max(0, i - radius);
            // Near the edges the window is cut to the image and count shrinks to match, so the
            // average covers only real pixels: at i = 0 with radius 2, that is three pixels.
            int end = Math.min(limit, i + radius);

            // tight inner loop for simple addition
            for (int k = start; k <= end; k++) {
                int idx = horizontal ? (lineIndex * w + k) : (k * w + lineIndex);
                int p = src[idx];

                rSum += (p >> 16) & 0xFF;
                gSum += (p >> 8) & 0xFF;
                bSum += p & 0xFF;
                count++;
            }

            int targetIdx = horizontal ? (lineIndex * w + i) : (i * w + lineIndex);
            // inline the RGB construction
            dest[targetIdx] = ((int) (rSum / count) << 16) |
                    ((int) (gSum / count) << 8) |
                    (int) (bSum / count);
        }
    }
}
