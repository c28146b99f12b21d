/*
 * Swing panel that edits image adjustments and drives the live camera feed. Each section calls
 * applyToCamera on change, which snapshots all section values into an EffectState and installs a
 * processor on the camera panel that runs ImageEffectEngine on every frame. White-balance gains
 * are measured once on demand and kept in currentGains. Presets and reset push a full EffectState
 * into the sections and reapply it.
 */
package io.brideria.proccessing;

import io.brideria.proccessing.ui.UIFactory;
import io.brideria.proccessing.ui.sections.ColorSection;
import io.brideria.proccessing.ui.sections.DNRSection;
import io.brideria.proccessing.ui.sections.DetailSection;
import io.brideria.proccessing.ui.sections.PresetSection;
import io.brideria.proccessing.ui.sections.WhiteBalanceSection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FilterPanel extends JPanel {

    // Logic Components
    private final CameraPanel cameraPanel;
    private final AWBProccessor awbProcessor;
    private final PresetLibrary presetLibrary;

    // UI Sections
    private WhiteBalanceSection awbSection;
    private DNRSection dnrSection;
    private ColorSection colorSection;
    private DetailSection detailSection;

    // State buffer
    private float[] currentGains = {1f, 1f, 1f};

    /**
     * Order matters here: the layout is set before buildUI adds children at BorderLayout
     * positions, and buildUI must create the sections before anything calls getCurrentState.
     */
    public FilterPanel(CameraPanel cameraPanel) {
        this.cameraPanel = cameraPanel;
        this.awbProcessor = new AWBProccessor();
        this.presetLibrary = new PresetLibrary();

        initializePanel();
        buildUI();
        initGlobalListeners();
    }

    private void initializePanel() {
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    private void buildUI() {
        // Preset Section
        PresetSection presetSection = new PresetSection(
                presetLibrary,
                this::applyPresetToUI,
                this::getCurrentState
        );
        add(presetSection, BorderLayout.NORTH);

        // Main Controls Container
        JPanel scrollContainer = new JPanel();
        scrollContainer.setLayout(new BoxLayout(scrollContainer, BoxLayout.Y_AXIS));

        // Initialize Sections
        awbSection = new WhiteBalanceSection(this::performOneTimeBalance, this::applyToCamera);
        dnrSection = new DNRSection(this::applyToCamera);
        colorSection = new ColorSection(this::applyToCamera);
        detailSection = new DetailSection(this::applyToCamera);

        // Add Panels with Gaps
        scrollContainer.add(awbSection);
        scrollContainer.add(Box.createRigidArea(new Dimension(0, 10)));
        scrollContainer.add(dnrSection);
        scrollContainer.add(Box.createRigidArea(new Dimension(0, 10)));
        scrollContainer.add(colorSection);
        scrollContainer.add(Box.createRigidArea(new Dimension(0, 10)));
        scrollContainer.add(detailSection);

        // Only the stack of sections scrolls; presets stay at the top and the reset button stays
        // at the bottom.
        add(UIFactory.createTransparentScrollPane(scrollContainer), BorderLayout.CENTER);

        // Footer: Global Actions (Reset All)
        JPanel footer = new JPanel(new GridLayout(1, 1, 5, 5));
        footer.setBorder(new EmptyBorder(10, 0, 0, 0));
        footer.add(UIFactory.createActionButton("Reset All Factory Settings", e -> resetUI()));

        add(footer, BorderLayout.SOUTH);
    }

    /**
     * Collects current values from all sections into an EffectState object.
     */
    public EffectState getCurrentState() {
        // Every section is read on each call. The arguments must follow the record's component
        // order, because the constructor is positional.
        return new EffectState(
                awbSection.isEnabled(),
                awbSection.getStrength(),
                dnrSection.isEnabled(),
                dnrSection.getSpatial(),
                dnrSection.getTemporal(),
                colorSection.getTemp(),
                colorSection.getTint(),
                colorSection.getSaturation(),
                colorSection.getShadows(),
                colorSection.getHighlights(),
                detailSection.getSharpness(),
                detailSection.isEdgeEnhanceEnabled()
        );
    }

    /**
     * Pushes current UI state to the camera panel's image processor.
     */
    private void applyToCamera() {
        if (cameraPanel == null) return;

        // The state is captured once here, so the installed processor keeps these values until the
        // next call. currentGains is read through this panel on every frame, so it picks up a
        // later measurement.
        EffectState state = getCurrentState();
        // plug current AWB gains into the processor pipeline for the live feed
        cameraPanel.setImageProcessor(img -> ImageEffectEngine.applyEffects(img, state, currentGains));
    }

    private void performOneTimeBalance() {
        if (cameraPanel == null) return;
        // The camera's own frame is measured, so gains and grading already applied do not skew it.
        BufferedImage img = cameraPanel.getCurrentImage();
        // With no frame yet, nothing is measured and the old gains stay.
        if (img != null) {
            // Copy the pixels of the current frame to measure the color balance
            int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
            currentGains = awbProcessor.calculateAutoGains(pixels);
            applyToCamera();
        }
    }

    private void applyPresetToUI(EffectState s) {
        awbSection.setState(s.awbEnabled(), s.awbStrength());
        dnrSection.setState(s.dnrEnabled(), s.dnrSpatial(), s.dnrTemporal());
        colorSection.setState(s.temperature(), s.tint(), s.saturation(), s.shadows(), s.highlights());
        detailSection.setState(s.sharpness(), s.edgeEnhance());

        // Gains go back to neutral only when the preset turns AWB off; a preset that enables AWB
        // keeps the last measured gains.
        if (!s.awbEnabled()) currentGains = new float[]{1f, 1f, 1f};
        applyToCamera();
    }

    private void resetUI() {
        // These values leave every stage neutral. AWB and DNR are off, and zero grading with
        // saturation 100 skips the color steps. Sharpness 100 with edge enhance off skips
        // sharpening.
        applyPresetToUI(new EffectState(false, 100, false, 30, 50, 0, 0, 100, 0, 0, 100, false));
    }

    private void initGlobalListeners() {
        ComponentAdapter repaintListener = new ComponentAdapter() {
            @Override public void componentMoved(ComponentEvent e) { updateOverlay(); }
            @Override public void componentResized(ComponentEvent e) { updateOverlay(); }
        };
        addComponentListener(repaintListener);
        // Moving or resizing either this panel or the camera panel repaints the window's glass
        // pane, so whatever is drawn there follows the layout.
        if (cameraPanel != null) cameraPanel.addComponentListener(repaintListener);
    }

    private void updateOverlay() {
        // Before the panel is placed in a window the ancestor is null, and nothing is repainted.
        RootPaneContainer root = (RootPaneContainer) SwingUtilities.getWindowAncestor(this);
        if (root != null) root.getGlassPane().repaint();
    }
}
