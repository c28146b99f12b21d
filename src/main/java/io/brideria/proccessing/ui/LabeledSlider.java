/*
 * Pairs a JSlider with a label above it that shows the title, current value and unit; for example,
 * title Contrast, value 40 and unit "%" show "Contrast: 40%".
 */
package io.brideria.proccessing.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;

// The Snipper Tool For Controls
public class LabeledSlider extends JPanel {
    private final JSlider slider;
    private final JLabel label;
    private final String title;
    private final String unit;

    public LabeledSlider(String title, int min, int max, int value, String unit) {
        this.title = title;
        this.unit = unit;  // store the unit
        setLayout(new BorderLayout());

        label = new JLabel(title + ": " + value + unit);
        slider = new JSlider(min, max, value);
        // Keeps the label in step with every value change, whether it comes from dragging or from
        // setValue.
        slider.addChangeListener(e -> updateLabel());

        add(label, BorderLayout.NORTH);
        add(slider, BorderLayout.CENTER);
        setBorder(new EmptyBorder(5, 0, 5, 0));
    }

    private void updateLabel() {
        label.setText(title + ": " + slider.getValue() + unit);
    }

    public int getValue() { return slider.getValue(); }
    /**
     * Refreshes the label directly because the slider fires no change event when the new value
     * equals the current one.
     */
    public void setValue(int val) { slider.setValue(val); updateLabel(); }
    public JSlider getSlider() { return slider; }
    public void addChangeListener(ChangeListener cl) { slider.addChangeListener(cl); }
}
