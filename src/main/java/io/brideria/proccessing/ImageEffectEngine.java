package io.brideria.proccessing;

import java.awt.image.BufferedImage;

public class ImageEffectEngine {

    // Sub-processors (singletons or reusable instances)
    private static final ColorProccessor colorProcessor = new ColorProccessor();
    private static final DenoiseProccessor denoiseProcessor = new DenoiseProccessor();
    private static final SharpnessProccessor sharpnessProcessor = new SharpnessProccessor();

    /**
     * Fixed order: color, then sharpen, then denoise. Sharpen and denoise may return a new array
     * or the same one, so always use the returned reference.
     */
    public static BufferedImage applyEffects(BufferedImage img, EffectState state, float[] currentGains) {
        if (img == null) return null;

        int w = img.getWidth();
        int h = img.getHeight();

        // extracting pixels once
        int[] processedPixels = ImageUtils.getPixels(img);

        // color & grading Processor (AWB, Temp, Tint, Sat, Shadows/Highlights)
        colorProcessor.process(processedPixels, state, currentGains);

        // detail Processor (Edge Enhance, Sharpness)
        if (state.sharpness() != 100 || state.edgeEnhance()) {
            processedPixels = sharpnessProcessor.process(processedPixels, w, h, state.sharpness(), state.edgeEnhance());
        }

        // noise processor (DNR)
        if (state.dnrEnabled()) {
            // Only the spatial value drives the blur radius here.
            processedPixels = denoiseProcessor.process(processedPixels, w, h, state.dnrSpatial());
        }

        // create final image from the processed pixel buffer
        return ImageUtils.createFromPixels(processedPixels, w, h);
    }
}
