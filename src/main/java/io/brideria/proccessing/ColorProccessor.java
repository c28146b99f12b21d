/*
 * Grades packed RGB pixels in place, one pixel per parallel task, in a fixed order: white balance,
 * temperature, tint, saturation, then shadows and highlights. Each step is skipped at its neutral
 * setting and works on the previous step's result.
 */
package io.brideria.proccessing;

import java.util.stream.IntStream;

public class ColorProccessor {
    /**
     * When AWB is off the gains are ignored; with AWB on but no gains, neutral gains make the
     * white-balance step change nothing.
     */
    public void process(int[] pixels, EffectState state, float[] awbGains) {
        // If not enabled, use 1.0f (no change)
        float[] effectiveGains = (!state.awbEnabled() || awbGains == null)
                ? new float[]{1f, 1f, 1f}
                : awbGains;

        IntStream.range(0, pixels.length).parallel().forEach(i -> {
            int rgb = pixels[i];
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;

            // 1. White Balance
            if (state.awbEnabled()) {
                // Strength blends each gain toward 1, so gain 1.2 at strength 50 becomes 1.1.
                float s = state.awbStrength() / 100f;
                r = Math.min(255, (int) (r * (1.0f + (effectiveGains[0] - 1.0f) * s)));
                g = Math.min(255, (int) (g * (1.0f + (effectiveGains[1] - 1.0f) * s)));
                b = Math.min(255, (int) (b * (1.0f + (effectiveGains[2] - 1.0f) * s)));
            }

            // 2. Temperature (Warm/Cool)
            if (state.temperature() != 0) {
                float factor = state.temperature() / 100f;
                // Temperature 50 adds 15 to red and takes 15 from blue; negative values shift the
                // other way.
                r = ImageUtils.clamp(r + (int) (factor * 30));
                b = ImageUtils.clamp(b - (int) (factor * 30));
            }

            // 3. Tint (Magenta/Green)
            if (state.tint() != 0) {
                g = ImageUtils.clamp(g + (int) ((state.tint() / 100f) * 20));
            }

            // 4. Saturation
            if (state.saturation() != 100) {
                // Channels move away from their mean by the factor: at 130, the pixel (100, 120,
                // 140) becomes (94, 120, 146).
                float factor = state.saturation() / 100f;
                float gray = (r + g + b) / 3f;
                r = ImageUtils.clamp((int) (gray + (r - gray) * factor));
                g = ImageUtils.clamp((int) (gray + (g - gray) * factor));
                b = ImageUtils.clamp((int) (gray + (b - gray) * factor));
            }

            // 5. Shadows & Highlights
            if (state.shadows() != 0 || state.highlights() != 0) {
                float lum = (r + g + b) / 765f; // 0.0 to 1.0
                // At most one branch applies per pixel, and the push fades to zero at mid-gray.
                // Shadows 100 on a black pixel adds 50, and a pixel at exactly half brightness is
                // left alone.
                if (lum < 0.5f && state.shadows() != 0) {
                    int adj = (int) ((state.shadows() / 100f) * (1.0f - lum * 2.0f) * 50);
                    r = ImageUtils.clamp(r + adj);
                    g = ImageUtils.clamp(g + adj);
                    b = ImageUtils.clamp(b + adj);
                } else if (lum > 0.5f && state.highlights() != 0) {
                    int adj = (int) ((state.highlights() / 100f) * (lum * 2.0f - 1.0f) * 50);
                    r = ImageUtils.clamp(r + adj);
                    g = ImageUtils.clamp(g + adj);
                    b = ImageUtils.clamp(b + adj);
                }
            }

            // Each index is written only by its own task, and the top byte, where alpha was, comes
            // out zero.
            pixels[i] = (r << 16) | (g << 8) | b;
        });
    }
}
