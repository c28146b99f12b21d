/*
 * Builds the denoise panel: a checkbox gating two strength sliders. Toggling the box or settling a
 * slider calls the update callback, and while the box is unticked the sliders are disabled and the
 * getters report zero, whatever the slider positions.
 */
package io.brideria.proccessing.ui.sections;

import io.brideria.proccessing.ui.FilterSection;
import io.brideria.proccessing.ui.LabeledSlider;

import javax.swing.JCheckBox;

public class DNRSection extends FilterSection {
    private final JCheckBox enabled = new JCheckBox("Enable Temporal Denoise");
    private final LabeledSlider spatial = addSlider("Spatial Strength", 0, 100, 30, "%");
    private final LabeledSlider temporal = addSlider("Temporal Strength", 0, 100, 50, "%");

    public DNRSection(Runnable onUpdate) {
        super("3D Denoise (DNR)");
        
        enabled.addActionListener(e -> {
            updateEnabledStates();
            onUpdate.run();
        });

        spatial.addChangeListener(e -> {
            if (!spatial.getSlider().getValueIsAdjusting()) onUpdate.run();
        });
        temporal.addChangeListener(e -> {
            if (!temporal.getSlider().getValueIsAdjusting()) onUpdate.run();
        });

        // Index 0 puts the checkbox above the sliders, which addSlider already added during field
        // initialization.
        add(enabled, 0);
        updateEnabledStates();
    }

    private void updateEnabledStates() {
        boolean active = enabled.isSelected();
        spatial.getSlider().setEnabled(active);
        temporal.getSlider().setEnabled(active);
    }

    @Override
    public boolean isEnabled() { return enabled.isSelected(); }

    public int getSpatial() { return enabled.isSelected() ? spatial.getValue() : 0; }
    public int getTemporal() { return enabled.isSelected() ? temporal.getValue() : 0; }

    /**
     * The enabled states are refreshed by hand because setSelected does not fire the action
     * listener.
     */
    public void setState(boolean isEnabled, int s, int t) {
        enabled.setSelected(isEnabled);
        spatial.setValue(s);
        temporal.setValue(t);
        updateEnabledStates();
    }
}
