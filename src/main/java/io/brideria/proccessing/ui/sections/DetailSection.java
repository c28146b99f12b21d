/*
 * Builds a sharpness panel with a percent slider (default 100) and an edge enhancement checkbox
 * below it. The update callback runs when the slider settles or the box is clicked, and setState
 * restores both values.
 */
package io.brideria.proccessing.ui.sections;

import io.brideria.proccessing.ui.FilterSection;
import io.brideria.proccessing.ui.LabeledSlider;

import javax.swing.JCheckBox;

public class DetailSection extends FilterSection {
    private final LabeledSlider sharpness = addSlider("Sharpness", 0, 200, 100, "%");
    private final JCheckBox edgeEnhance = new JCheckBox("Edge Enhancement");

    public DetailSection(Runnable onUpdate) {
        super("Detail & Sharpness");
        
        sharpness.addChangeListener(e -> {
            if (!sharpness.getSlider().getValueIsAdjusting()) onUpdate.run();
        });

        edgeEnhance.addActionListener(e -> onUpdate.run());

        add(edgeEnhance);
    }

    public int getSharpness() { return sharpness.getValue(); }
    public boolean isEdgeEnhanceEnabled() { return edgeEnhance != null && edgeEnhance.isSelected(); }

    /**
     * Unlike a click, setSelected here does not fire the action listener.
     */
    public void setState(int sharpVal, boolean edgeActive) {
        sharpness.setValue(sharpVal);
        edgeEnhance.setSelected(edgeActive);
    }
}
