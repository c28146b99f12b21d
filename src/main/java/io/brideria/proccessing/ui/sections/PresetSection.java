/*
 * Shows a preset dropdown and a Save button in a titled panel backed by the given PresetLibrary.
 * Picking an entry looks up its stored state and hands it to the selection callback. Saving asks
 * for a name, stores the supplier's current state under it, then lists and selects that name.
 */
package io.brideria.proccessing.ui.sections;

import io.brideria.proccessing.EffectState;
import io.brideria.proccessing.PresetLibrary;

import java.awt.BorderLayout;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PresetSection extends JPanel {
    private final JComboBox<String> presetCombo;
    private final JButton saveBtn;

    public PresetSection(PresetLibrary library, Consumer<EffectState> onPresetSelected, Supplier<EffectState> stateSupplier) {
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Presets"));

        presetCombo = new JComboBox<>(new String[]{"Custom", "Natural", "Vivid", "Portrait", "Low Light", "Cinematic"});
        saveBtn = new JButton("Save");

        presetCombo.addActionListener(e -> {
            String selected = (String) presetCombo.getSelectedItem();
            // Entries the library returns null for are ignored, leaving the current settings
            // untouched.
            EffectState state = library.get(selected);
            if (state != null) {
                onPresetSelected.accept(state);
            }
        });

        saveBtn.addActionListener(e -> {
            String name = JOptionPane.showInputDialog(this, "Preset Name:");
            // Cancel yields null and blank input is rejected; the name is stored as typed, without
            // trimming.
            if (name != null && !name.trim().isEmpty()) {
                library.savePreset(name, stateSupplier.get());
                // A name already listed is only overwritten in the library, not listed twice.
                if (((DefaultComboBoxModel<String>) presetCombo.getModel()).getIndexOf(name) == -1) presetCombo.addItem(name);
                // Selecting the name fires the combo's action listener, which passes the library's
                // state for it to the selection callback if one is found.
                presetCombo.setSelectedItem(name);
            }
        });

        add(presetCombo, BorderLayout.CENTER);
        add(saveBtn, BorderLayout.EAST);
    }
}
