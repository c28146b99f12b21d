/*
 * Builds a color grading panel of five sliders (temperature, tint, saturation, shadows,
 * highlights) and exposes their current values through getters. Each slider calls the given
 * callback once a change settles, and setState pushes a full set of values back into the sliders
 * in one call.
 */
package io.brideria.proccessing.ui.sections;

import io.brideria.proccessing.ui.FilterSection;
import io.brideria.proccessing.ui.LabeledSlider;

public class ColorSection extends FilterSection {
    private final LabeledSlider temp;
    private final LabeledSlider tint;
    private final LabeledSlider sat;
    private final LabeledSlider shadows;
    private final LabeledSlider highlights;

    public ColorSection(Runnable onUpdate) {
        super("Color Grading");
        
        temp = addSlider("Temperature", -100, 100, 0, "");
        tint = addSlider("Tint", -100, 100, 0, "");
        sat = addSlider("Saturation", 0, 200, 100, "%");
        shadows = addSlider("Shadows", -100, 100, 0, "");
        highlights = addSlider("Highlights", -100, 100, 0, "");

        // Gathering the sliders in an array lets one listener body serve all five; the adjusting
        // check skips intermediate drag events, so onUpdate runs when the knob is released rather
        // than on every step of a drag.
        LabeledSlider[] sliders = { temp, tint, sat, shadows, highlights };
        for (LabeledSlider s : sliders) {
            s.addChangeListener(e -> {
                if (!s.getSlider().getValueIsAdjusting()) onUpdate.run();
            });
        }
    }

    public int getTemp() { return temp.getValue(); }
    public int getTint() { return tint.getValue(); }
    public int getSaturation() { return sat.getValue(); }
    public int getShadows() { return shadows.getValue(); }
    public int getHighlights() { return highlights.getValue(); }

    public void setState(int t, int ti, int s, int sh, int hi) {
        temp.setValue(t);
        tint.setValue(ti);
        sat.setValue(s);
        shadows.setValue(sh);
        highlights.setValue(hi);
    }
}
