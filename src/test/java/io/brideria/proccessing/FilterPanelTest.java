/*
 * Drives FilterPanel as a user would, through its combo box, sliders and buttons, and reads the
 * result from the CameraPanel it grades. CameraPanel applies its processor inside setImage, so a
 * changed setting only shows in the next frame, and each test feeds a frame again after a change.
 * Frames are flat 8x8 colours and only the centre pixel (4,4) is compared.
 */
package io.brideria.proccessing;

import static io.brideria.SwingFinder.button;
import static io.brideria.SwingFinder.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.brideria.proccessing.ui.LabeledSlider;

import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class FilterPanelTest {
    private final CameraPanel cameraPanel = new CameraPanel();
    /**
     * The filter panel grades this camera panel's frames; with default settings a frame passes
     * through unchanged, as the first test checks.
     */
    private final FilterPanel filterPanel = new FilterPanel(cameraPanel);

    private static BufferedImage flat(int r, int g, int b) {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++) img.setRGB(x, y, (r << 16) | (g << 8) | b);
        return img;
    }

    private static int[] rgb(BufferedImage img) {
        int p = img.getRGB(4, 4);
        return new int[]{(p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF};
    }

    @Test
    void pickingAPresetChangesTheLiveViewAndResetRestoresIt() {
        BufferedImage frame = flat(90, 130, 170);
        cameraPanel.setImage(frame);
        assertArrayEquals(new int[]{90, 130, 170}, rgb(cameraPanel.getCurrentProcessedImage()));

        find(filterPanel, JComboBox.class, c -> true).setSelectedItem("Vivid");
        cameraPanel.setImage(frame);
        int[] vivid = rgb(cameraPanel.getCurrentProcessedImage());
        assertFalse(java.util.Arrays.equals(new int[]{90, 130, 170}, vivid));
        // The mean of 90, 130 and 170 is 130, so more saturation drops red below 90 and lifts blue
        // above 170.
        assertTrue(vivid[0] < 90 && vivid[2] > 170, "saturation pushes channels away from the mean");
        // The grade must work on a copy of the pixels; writing into the captured frame would
        // change this reading too.
        assertArrayEquals(new int[]{90, 130, 170}, rgb(frame), "the captured frame itself is untouched");

        button(filterPanel, "Reset All Factory Settings").doClick();
        cameraPanel.setImage(frame);
        assertArrayEquals(new int[]{90, 130, 170}, rgb(cameraPanel.getCurrentProcessedImage()));
    }

    @Test
    void temperatureSliderWarmsTheNextFrame() {
        // The slider is reached through its label's parent, the LabeledSlider.
        JLabel label = find(filterPanel, JLabel.class, l -> l.getText().startsWith("Temperature"));
        ((LabeledSlider) label.getParent()).setValue(100);

        cameraPanel.setImage(flat(100, 100, 100));
        // Full warmth adds 30 to red and takes 30 from blue: 100 becomes 130 and 70.
        assertArrayEquals(new int[]{130, 100, 70}, rgb(cameraPanel.getCurrentProcessedImage()));
    }

    @Test
    void balanceNowNeutralisesTheCastOfTheCameraFrame() {
        // Balance Now stays disabled until AWB is switched on.
        assertFalse(button(filterPanel, "Balance Now").isEnabled());
        button(filterPanel, "Enable AWB").doClick();
        assertTrue(button(filterPanel, "Balance Now").isEnabled());

        BufferedImage bluish = flat(60, 120, 180);
        cameraPanel.setImage(bluish);
        button(filterPanel, "Balance Now").doClick();

        cameraPanel.setImage(bluish);
        int[] balanced = rgb(cameraPanel.getCurrentProcessedImage());
        // The frame's mean is 120, so gains of 2, 1 and about 0.67 bring every channel to 120,
        // within one for rounding.
        for (int channel : balanced) assertEquals(120, channel, 1);
    }

    @Test
    void balanceNowMeasuresTheCameraFrameNotTheGradedOne() {
        button(filterPanel, "Enable AWB").doClick();
        JLabel label = find(filterPanel, JLabel.class, l -> l.getText().startsWith("Temperature"));
        ((LabeledSlider) label.getParent()).setValue(100);

        BufferedImage bluish = flat(60, 120, 180);
        cameraPanel.setImage(bluish);
        button(filterPanel, "Balance Now").doClick();
        cameraPanel.setImage(bluish);
        // The second press follows a frame graded to 150, 120, 90; measuring that would give gains
        // that cancel the warmth. Measuring the camera frame again gives the same gains, so
        // balance to 120 and then +30 and -30 warmth yield 150, 120, 90.
        button(filterPanel, "Balance Now").doClick();

        cameraPanel.setImage(bluish);
        int[] graded = rgb(cameraPanel.getCurrentProcessedImage());
        assertArrayEquals(new int[]{150, 120, 90}, graded, "a second press keeps the balance and the warmth stays");
    }

    @Test
    void aPresetWithWhiteBalanceOffDiscardsMeasuredGains() {
        button(filterPanel, "Enable AWB").doClick();
        cameraPanel.setImage(flat(60, 120, 180));
        button(filterPanel, "Balance Now").doClick();

        // The Natural preset turns AWB off; pressing Enable AWB again then leaves the bluish frame
        // unchanged, so the gains measured before the preset were dropped.
        find(filterPanel, JComboBox.class, c -> true).setSelectedItem("Natural");
        button(filterPanel, "Enable AWB").doClick();
        cameraPanel.setImage(flat(60, 120, 180));
        assertArrayEquals(new int[]{60, 120, 180}, rgb(cameraPanel.getCurrentProcessedImage()));
    }
}
