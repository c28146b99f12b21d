package io.brideria.proccessing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.function.UnaryOperator;

import javax.swing.JPanel;

/**
 * The live view: every frame given to setImage runs through the installed processor, is kept as
 * the current processed image and is painted scaled to the panel.
 */
public class CameraPanel extends JPanel {
    private volatile UnaryOperator<BufferedImage> imageProcessor;
    /**
     * Volatile because the recorder reads it from its own thread; null until the first frame.
     */
    private volatile BufferedImage currentProcessedImage;
    /**
     * The last frame as the camera gave it, before the processor.
     */
    private volatile BufferedImage currentImage;

    public void setImageProcessor(UnaryOperator<BufferedImage> imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    public void setImage(BufferedImage img) {
        UnaryOperator<BufferedImage> processor = imageProcessor;
        currentImage = img;
        currentProcessedImage = processor == null ? img : processor.apply(img);
        repaint();
    }

    public BufferedImage getCurrentImage() {
        return currentImage;
    }

    public BufferedImage getCurrentProcessedImage() {
        return currentProcessedImage;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        BufferedImage img = currentProcessedImage;
        if (img != null) {
            g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
        }
    }
}
