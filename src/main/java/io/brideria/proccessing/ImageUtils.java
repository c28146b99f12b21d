package io.brideria.proccessing;

import java.awt.image.BufferedImage;

/**
 * Pixel helpers shared by the processors; pixels are packed RGB ints, row by row.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    public static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * Always a fresh array, so a processor may rewrite it in place without touching the image.
     */
    public static int[] getPixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    public static BufferedImage createFromPixels(int[] pixels, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        img.getRaster().setDataElements(0, 0, width, height, pixels);
        return img;
    }
}
