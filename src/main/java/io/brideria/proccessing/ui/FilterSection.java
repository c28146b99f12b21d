/*
 * Base panel for filter controls: subclasses pass a title for the etched border, then call
 * addSlider and addPadding, which stack components top to bottom in call order.
 */
package io.brideria.proccessing.ui;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

// FilterSection Component (The Baseplate for setting up the Frames(Image Filters Frames))
public abstract class FilterSection extends JPanel {
    public FilterSection(String title) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), title));
    }

    /**
     * Returns the slider so the subclass can read its value or attach listeners to it.
     */
    protected LabeledSlider addSlider(String label, int min, int max, int val, String unit) {
        LabeledSlider ls = new LabeledSlider(label, min, max, val, unit);
        add(ls);
        return ls;
    }

    protected void addPadding(int height) {
        this.add(Box.createRigidArea(new Dimension(0, height)));
    }
}
