/*
 * Hosts one internal frame per opened camera, each paired with a hidden effects frame. The pairs
 * are kept in a map that is also handed to the DesktopPane. Closing a camera frame removes and
 * disposes its effects frame. A shared right-click popup and the F11, F12 and B keys switch
 * between windowed mode, single-screen fullscreen, fullscreen across all monitors and background
 * colours. Both fullscreen toggles share one flag and one set of saved windowed bounds.
 */
package io.brideria;

import com.github.sarxos.webcam.Webcam;

import io.brideria.proccessing.ui.IconSetter;
import io.brideria.proccessing.ui.iframe.CameraInternalFrame;
import io.brideria.proccessing.ui.iframe.DesktopPane;
import io.brideria.proccessing.ui.iframe.EffectsPanelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SwingIFrame {
    private final JFrame mainFrame;
    private final DesktopPane desktopPane;
    /**
     * The same map object is passed to DesktopPane, so the entries added and removed here are the
     * ones it sees.
     */
    private final Map<JInternalFrame, EffectsPanelFrame> cameraToEffects = new HashMap<>();
    /**
     * Set by either fullscreen mode and cleared only in toggleFullscreen.
     */
    private boolean fullscreen = false;
    /**
     * Saved when entering either fullscreen mode and restored when leaving.
     */
    private Rectangle windowedBounds;
    /**
     * True while the calmer colour is showing.
     */
    private boolean calmerBg = false;
    private final Color calmerBgColor = Color.decode("#336B6A");
    private final Color defDesktopBg = Color.WHITE;
    /**
     * One menu instance, shown over the desktop and over every camera and effects frame.
     */
    private final JPopupMenu popupMenu = new JPopupMenu();

    public SwingIFrame() {
        mainFrame = new JFrame("Viewer");
        mainFrame.setSize(1280, 720);
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setIconImage(IconSetter.getIcon());

        desktopPane = new DesktopPane(cameraToEffects);
        desktopPane.setBackground(defDesktopBg);
        mainFrame.add(desktopPane, BorderLayout.CENTER);

        setupFullscreenToggle();
        setupBackgroundToggle();
        initPopupMenu();
        // Only the desktop is attached here; each camera and effects frame gets its own listener
        // in addCameraInternalFrame.
        desktopPane.addMouseListener(popupListener());
    }

    /**
     * Pairs a camera frame, whose effects callback is handleEffectsRequest, with an effects frame
     * bound to that camera's panel, and records the pair before either frame is added.
     */
    public void addCameraInternalFrame(Webcam webcam) {
        CameraInternalFrame cameraFrame = new CameraInternalFrame(
                webcam,
                this::handleEffectsRequest
        );

        EffectsPanelFrame effectsFrame = new EffectsPanelFrame(
                "Effects - " + webcam.getName(),
                cameraFrame.getCameraPanel()
        );

        cameraToEffects.put(cameraFrame, effectsFrame);
        // Cascades 15 px per frame already on the desktop. With two frames present the offset is
        // 30, so the camera frame goes to 80,80 and its effects frame to 730,80.
        int offset = desktopPane.getAllFrames().length * 15;
        cameraFrame.setLocation(50 + offset, 50 + offset);
        effectsFrame.setLocation(700 + offset, 50 + offset);
        effectsFrame.setVisible(false);

        cameraFrame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                // Removed first, so a later effects request for this frame finds no entry and does
                // nothing.
                EffectsPanelFrame ef = cameraToEffects.remove(cameraFrame);
                if (ef != null) ef.dispose();
                desktopPane.forgetFrame(cameraFrame);
                cameraFrame.dispose();
            }
        });

        desktopPane.add(cameraFrame);
        desktopPane.add(effectsFrame);

        MouseAdapter popup = popupListener();
        cameraFrame.addMouseListener(popup);
        cameraFrame.getContentPane().addMouseListener(popup);
        effectsFrame.addMouseListener(popup);
        effectsFrame.getContentPane().addMouseListener(popup);

        cameraFrame.setVisible(true);
    }

    /**
     * Frames missing from the map are ignored. If selection is vetoed, an error dialog appears and
     * the frame stays visible.
     */
    private void handleEffectsRequest(CameraInternalFrame source) {
        EffectsPanelFrame effectsFrame = cameraToEffects.get(source);
        if (effectsFrame != null) {
            effectsFrame.setVisible(true);
            try {
                effectsFrame.setSelected(true);
                effectsFrame.toFront();
            } catch (PropertyVetoException ex) {
                JOptionPane.showMessageDialog(null,
                        "Focus Error: " + ex.getMessage(),
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private MouseAdapter popupListener() {
        return new MouseAdapter() {
            private void showPopup(MouseEvent e) {
                // Checked on both press and release, because platforms differ in which event is
                // the popup trigger.
                if (e.isPopupTrigger()) {
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
            @Override public void mousePressed(MouseEvent e) { showPopup(e); }
            @Override public void mouseReleased(MouseEvent e) { showPopup(e); }
        };
    }

    private void initPopupMenu() {
        // Clearing first means a repeated call rebuilds the menu without duplicate items.
        popupMenu.removeAll();
        JCheckBoxMenuItem fullscreenItem = new JCheckBoxMenuItem("Fullscreen");
        JCheckBoxMenuItem mmfullscreenItem = new JCheckBoxMenuItem("Multi Monitor Fullscreen");
        JCheckBoxMenuItem backgroundcolor = new JCheckBoxMenuItem("Calmer Background");
        JMenuItem colorpicker = new JMenuItem("Set background color");

        fullscreenItem.addActionListener(e -> toggleFullscreen());
        mmfullscreenItem.addActionListener(e -> toggleMMFullscreen());
        backgroundcolor.addActionListener(e -> toggleBackground());
        colorpicker.addActionListener(e -> chooseBgColor());

        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            // Re-synced from the flag on each opening because F11 and F12 can change it; the other
            // check items are not updated here.
            @Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) { fullscreenItem.setState(fullscreen); }
            @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            @Override public void popupMenuCanceled(PopupMenuEvent e) {}
        });

        popupMenu.add(fullscreenItem);
        popupMenu.add(mmfullscreenItem);
        popupMenu.add(backgroundcolor);
        popupMenu.add(colorpicker);
    }

    private void chooseBgColor() {
        // The dialog starts from the current colour, and a cancel (null) leaves it unchanged;
        // calmerBg is not touched.
        Color selected = JColorChooser.showDialog(mainFrame, "Select Background Color", desktopPane.getBackground());
        if (!Objects.isNull(selected)) {
            desktopPane.setBackground(selected);
            desktopPane.repaint();
        }
    }

    private void setupBackgroundToggle() {
        JRootPane root = mainFrame.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes the key work whichever component in the window has focus.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("B"), "toggleBackground");
        root.getActionMap().put("toggleBackground", new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { toggleBackground(); }
        });
    }

    private void setupFullscreenToggle() {
        JRootPane root = mainFrame.getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("F11"), "toggleFullscreen");
        root.getActionMap().put("toggleFullscreen", new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { toggleFullscreen(); }
        });
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke("F12"), "toggleMMFullscreen");
        root.getActionMap().put("toggleMMFullscreen", new AbstractAction() {
            @Override public void actionPerformed(ActionEvent e) { toggleMMFullscreen(); }
        });
    }

    private void toggleBackground() {
        // When calmerBg is true the calmer colour is showing, and each toggle switches between it
        // and white. A colour picked in chooseBgColor is replaced on the next toggle.
        desktopPane.setBackground(calmerBg ? defDesktopBg : calmerBgColor);
        calmerBg = !calmerBg;
        desktopPane.repaint();
    }

    /**
     * Spans the union of every configuration's bounds. For example, two 1920x1080 screens side by
     * side give 0,0 3840x1080. When already fullscreen, it delegates to toggleFullscreen, which
     * restores the window.
     */
    private void toggleMMFullscreen() {
        if (!fullscreen) {
            windowedBounds = mainFrame.getBounds();
            Rectangle virtualBounds = new Rectangle();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            for (GraphicsDevice gd : gs) {
                GraphicsConfiguration[] gc = gd.getConfigurations();
                for (GraphicsConfiguration configuration : gc) {
                    virtualBounds = virtualBounds.union(configuration.getBounds());
                }
            }
            // The frame is disposed first because decoration can only change while it is not
            // displayable.
            mainFrame.dispose();
            mainFrame.setUndecorated(true);
            mainFrame.setBounds(virtualBounds);
            mainFrame.setVisible(true);
            fullscreen = true;
        } else {
            toggleFullscreen();
        }
    }

    private void toggleFullscreen() {
        if (!fullscreen) {
            windowedBounds = mainFrame.getBounds();
            // Disposed for the same reason before the frame is undecorated and maximized on its
            // current screen.
            mainFrame.dispose();
            mainFrame.setUndecorated(true);
            mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
            mainFrame.setVisible(true);
        } else {
            mainFrame.dispose();
            mainFrame.setUndecorated(false);
            mainFrame.setExtendedState(JFrame.NORMAL);
            // Restores whatever bounds either fullscreen toggle saved on the way in.
            mainFrame.setBounds(windowedBounds);
            mainFrame.setVisible(true);
        }
        // Flipping here also ends the multi-monitor mode, since that mode leaves through this
        // branch.
        fullscreen = !fullscreen;
    }

    public void show() {
        // Centers the viewer on screen before showing it.
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
    }
}
