package io.brideria.proccessing;

import java.util.stream.IntStream;

public class SharpnessProccessor {
    public int[] process(int[] srcPixels, int width, int height, float amount, boolean edgeEnhance) {
        // The same array is returned here, not a copy.
        if (amount == 0 && !edgeEnhance) return srcPixels;

        // Border pixels are not filtered, so start from a copy of the source
        int[] dstPixels = srcPixels.clone();

        // Central weight balancing the neighbors, so the scaled kernel sums to 0
        float centerWeight = edgeEnhance ? 4.0f : 8.0f;
        float neighborWeight = -1.0f;

        // Kernel effectiveness scaling
        float weightFactor = ((amount / 100f) - 1f) / 8f;

        // Parallel range
        IntStream.range(1, height - 1).parallel().forEach(y -> {
            int yOffset = y * width;
            for (int x = 1; x < width - 1; x++) {
                int i = yOffset + x;
                float rAcc = 0, gAcc = 0, bAcc = 0;

                // Process Center Pixel
                int pC = srcPixels[i];
                // Center and neighbor weights sum to 1, so flat areas keep their brightness.
                float wC = (centerWeight * weightFactor + 1.0f);
                rAcc += ((pC >> 16) & 0xFF) * wC;
                gAcc += ((pC >> 8) & 0xFF) * wC;
                bAcc += (pC & 0xFF) * wC;

                // Orthogonal Neighbors (Top, Bottom, Left, Right)
                // Indices: i-width, i+width, i-1, i+1
                int[] neighbors = {
                    srcPixels[i - width], srcPixels[i + width], 
                    srcPixels[i - 1],     srcPixels[i + 1]
                };

                float wN = neighborWeight * weightFactor;
                for (int p : neighbors) {
                    rAcc += ((p >> 16) & 0xFF) * wN;
                    gAcc += ((p >> 8) & 0xFF) * wN;
                    bAcc += (p & 0xFF) * wN;
                }

                // Diagonal Neighbors (Only if not edgeEnhance)
                if (!edgeEnhance) {
                    int[] diags = {
                        srcPixels[i - width - 1], srcPixels[i - width + 1],
                        srcPixels[i + width - 1], srcPixels[i + width + 1]
                    };
                    for (int p : diags) {
                        rAcc += ((p >> 16) & 0xFF) * wN;
                        gAcc += ((p >> 8) & 0xFF) * wN;
                        bAcc += (p & 0xFF) * wN;
                    }
                }

                // Casting truncates toward zero before clamping to 0..255; alpha is dropped.
                dstPixels[i] = (ImageUtils.clamp((int) rAcc) << 16) | 
                               (ImageUtils.clamp((int) gAcc) << 8) | 
                               ImageUtils.clamp((int) bAcc);
            }
        });
        
        return dstPixels;
    }
}
