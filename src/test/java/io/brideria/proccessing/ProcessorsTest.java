/*
 * Pins the pixel stages one by one: AWBProccessor's gain measurement, ColorProccessor grading a
 * single packed pixel, the denoise and sharpness passes on small impulse images, and
 * ImageEffectEngine deciding whether to denoise. Expected values are worked out by hand, so a
 * change to any formula shows up as a changed number.
 */
package io.brideria.proccessing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ProcessorsTest {

    private static int px(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Varies only the white balance and colour arguments; the other positions stay fixed at false,
     * 0, 0 and 100, false, as in the engine test where the third argument switches denoise.
     */
    private static EffectState state(boolean awb, int awbStrength, int temperature, int tint, int saturation,
                                     int shadows, int highlights) {
        return new EffectState(awb, awbStrength, false, 0, 0, temperature, tint, saturation, shadows, highlights, 100, false);
    }

    @Nested
    class WhiteBalanceGains {
        private final AWBProccessor awb = new AWBProccessor();

        @Test
        void gainsPullEachChannelToTheGrayMean() {
            // The grey mean of 100, 150 and 200 is 150, giving 150/100, 150/150 and 150/200.
            assertArrayEquals(new float[]{1.5f, 1.0f, 0.75f}, awb.calculateAutoGains(new int[]{px(100, 150, 200)}), 1e-6f);
        }

        @Test
        void gainsAreCappedAtTwo() {
            // The mean is about 136.7, so red's gain would be about 13.7; it is held at 2.
            assertEquals(2.0f, awb.calculateAutoGains(new int[]{px(10, 200, 200)})[0], 1e-6f);
        }

        @Test
        void emptyOrBlackFramesGiveUnitGains() {
            assertArrayEquals(new float[]{1f, 1f, 1f}, awb.calculateAutoGains(new int[0]));
            // With nothing sampled or a zero mean no scale can be derived, so every gain stays 1.
            assertArrayEquals(new float[]{1f, 1f, 1f}, awb.calculateAutoGains(new int[]{0, 0, 0}));
        }

        @Test
        void onlyEveryEighthPixelIsSampled() {
            int[] pixels = new int[9];
            java.util.Arrays.fill(pixels, px(255, 0, 0));
            pixels[0] = px(100, 150, 200);
            pixels[8] = px(100, 150, 200);
            // Only indices 0 and 8 are read; the seven pure red pixels between them would shift
            // the gains if they were sampled.
            assertArrayEquals(new float[]{1.5f, 1.0f, 0.75f}, awb.calculateAutoGains(pixels), 1e-6f);
        }
    }

    @Nested
    class ColorGrading {
        private final ColorProccessor color = new ColorProccessor();

        private int apply(int pixel, EffectState s, float[] gains) {
            int[] pixels = {pixel};
            color.process(pixels, s, gains);
            return pixels[0];
        }

        @Test
        void whiteBalanceStrengthBlendsTheGain() {
            float[] gains = {1.5f, 1f, 1f};
            // Strength 50 moves the gain halfway from 1 to 1.5, so red becomes 100 × 1.25 = 125;
            // with AWB off the gains are ignored.
            assertEquals(px(125, 100, 100), apply(px(100, 100, 100), state(true, 50, 0, 0, 100, 0, 0), gains));
            assertEquals(px(100, 100, 100), apply(px(100, 100, 100), state(false, 50, 0, 0, 100, 0, 0), gains));
        }

        @Test
        void temperatureAndTintShiftChannelsWithinRange() {
            // Full warmth adds 30 red and removes 30 blue, clamped: 270 becomes 255 and -10
            // becomes 0. Full negative tint takes 20 from green.
            assertEquals(px(255, 100, 0), apply(px(240, 100, 20), state(false, 0, 100, 0, 100, 0, 0), null));
            assertEquals(px(100, 80, 100), apply(px(100, 100, 100), state(false, 0, 0, -100, 100, 0, 0), null));
        }

        @Test
        void saturationZeroIsGray() {
            assertEquals(px(150, 150, 150), apply(px(100, 150, 200), state(false, 0, 0, 0, 0, 0, 0), null));
        }

        @Test
        void shadowsLiftDarksAndHighlightsPullBrights() {
            // Shadows at 100 lift black to 50 and highlights at -100 pull white to 205, while
            // shadows leave white as it is.
            assertEquals(px(50, 50, 50), apply(px(0, 0, 0), state(false, 0, 0, 0, 100, 100, 0), null));
            assertEquals(px(205, 205, 205), apply(px(255, 255, 255), state(false, 0, 0, 0, 100, 0, -100), null));
            assertEquals(px(255, 255, 255), apply(px(255, 255, 255), state(false, 0, 0, 0, 100, 100, 0), null));
        }
    }

    @Nested
    class DenoiseAndSharpness {
        private int[] impulse(int size, int value, int background) {
            int[] pixels = new int[size * size];
            java.util.Arrays.fill(pixels, px(background, background, background));
            pixels[size * (size / 2) + size / 2] = px(value, value, value);
            return pixels;
        }

        @Test
        void denoiseSpreadsAnImpulseOverItsRadius() {
            int[] src = impulse(5, 90, 0);
            // Argument 0 hands back the input array itself.
            assertSame(src, new DenoiseProccessor().process(src, 5, 5, 0));

            int[] out = new DenoiseProccessor().process(src, 5, 5, 10);
            // The 90 spread evenly over the nine pixels of the centre's 3x3 neighbourhood gives 10
            // at (1,1) and at the centre; the corner (0,0) lies outside it and stays 0.
            assertEquals(px(10, 10, 10), out[6]);
            assertEquals(px(10, 10, 10), out[12]);
            assertEquals(0, out[0]);
        }

        @Test
        void neutralSharpnessKeepsPixelsAndMoreRaisesContrast() {
            int[] src = impulse(3, 200, 100);
            // Amount 100 keeps every value and amount 0 returns the input array itself.
            assertArrayEquals(src, new SharpnessProccessor().process(src, 3, 3, 100, false));
            assertSame(src, new SharpnessProccessor().process(src, 3, 3, 0, false));

            int[] sharp = new SharpnessProccessor().process(src, 3, 3, 200, false);
            // At 200 the centre, already 100 above its neighbours, is pushed past 255 and clamped.
            assertEquals(px(255, 255, 255), sharp[4]);
            assertEquals(src[0], sharp[0], "border pixels are not filtered");
        }

        @Test
        void sharpeningKeepsTheBrightnessOfFlatAreas() {
            int[] flat = impulse(3, 100, 100);
            // A flat patch has no edge to amplify, so the centre keeps 100 whatever the amount or
            // flag.
            assertEquals(px(100, 100, 100), new SharpnessProccessor().process(flat, 3, 3, 200, false)[4]);
            assertEquals(px(100, 100, 100), new SharpnessProccessor().process(flat, 3, 3, 50, true)[4]);
        }

        @Test
        void engineRunsDenoiseOnlyWhenEnabled() {
            BufferedImage img = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
            img.setRGB(2, 2, px(90, 90, 90));
            EffectState off = new EffectState(false, 0, false, 10, 0, 0, 0, 100, 0, 0, 100, false);
            EffectState on = new EffectState(false, 0, true, 10, 0, 0, 0, 100, 0, 0, 100, false);

            // The mask drops the alpha byte getRGB adds; (1,1) turning 10 shows the denoise pass
            // ran.
            assertEquals(px(90, 90, 90), ImageEffectEngine.applyEffects(img, off, null).getRGB(2, 2) & 0xFFFFFF);
            assertEquals(px(10, 10, 10), ImageEffectEngine.applyEffects(img, on, null).getRGB(1, 1) & 0xFFFFFF);
        }
    }
}
