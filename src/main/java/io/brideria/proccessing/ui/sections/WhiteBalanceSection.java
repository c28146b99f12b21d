/*
 * Builds the auto white balance panel: an enable checkbox at the top, a strength slider, and a
 * Balance Now button at the bottom. The checkbox enables or disables both the slider and the
 * button. Toggling it or settling the slider calls the update callback, while the button calls its
 * own callback. When unticked, getStrength reports zero.
 */
package io.brideria.proccessing.ui.sections;

import io.brideria.proccessing.ui.FilterSection;
import io.brideria.proccessing.ui.LabeledSlider;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class WhiteBalanceSection extends FilterSection {
    private final JCheckBox enabled = new JCheckBox("Enable AWB");
    private final LabeledSlider strength = addSlider("Strength", 0, 100, 100, "%");
    private final JButton balanceBtn = new JButton("Balance Now");

    public WhiteBalanceSection(Runnable onBalanceNow, Runnable onUpdate) {
        super("White Balance");
        
        enabled.addActionListener(e -> {
            updateEnabledStates();
            onUpdate.run();
        });

        strength.addChangeListener(e -> {
            if (!strength.getSlider().getValueIsAdjusting()) onUpdate.run();
        });

        balanceBtn.addActionListener(e -> onBalanceNow.run());

        add(enabled, 0);
        add(balanceBtn);

        updateEnabledStates();
    }

    private void updateEnabledStates() {
        boolean active = enabled.isSelected();
        strength.getSlider().setEnabled(active);
        balanceBtn.setEnabled(active);
    }

    @Override
    public boolean isEnabled() { return enabled != null && enabled.isSelected(); }

    public int getStrength() { return enabled.isSelected() ? strength.getValue() : 0; }

    public void setState(boolean isEnabled, int str) {
        enabled.setSelected(isEnabled);
        strength.setValue(str);
        updateEnabledStates();
    }
}
