/*
 * Internal window holding a FilterPanel bound to one camera panel; closing it only hides it, so
 * the same frame and its filter settings can be shown again.
 */
package io.brideria.proccessing.ui.iframe;

import io.brideria.proccessing.CameraPanel;
import io.brideria.proccessing.FilterPanel;
import io.brideria.proccessing.ui.IconSetter;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;

public class EffectsPanelFrame extends JInternalFrame {
	public EffectsPanelFrame(String title, CameraPanel cameraPanel) {
		super(title, true, true, true, true);

		IconSetter.getIcon();
		this.setFrameIcon(new ImageIcon(IconSetter.getEffectIcon()));

		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		this.add(new FilterPanel(cameraPanel));
		this.setSize(350, 600);
	}
}
