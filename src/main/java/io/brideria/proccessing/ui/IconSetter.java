/*
 * Lazily loads the window icons from classpath resources and caches them in static fields, so each
 * image is looked up once and then shared by every caller. The artwork image is cached twice, once
 * as an AWT Image and once as an ImageIcon.
 */
package io.brideria.proccessing.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Objects;

import javax.swing.ImageIcon;

public class IconSetter {
	private static Image ICON_IMAGE;
	private static ImageIcon ICON_ICON;
	private static Image effects_icon;

	//Gets the Icon Required for the Internal Frames
	public static Image getIcon() {
		if (ICON_IMAGE == null) {
			// A missing artwork resource is fatal here: the RuntimeException propagates to
			// whatever is building the frame.
			URL url = IconSetter.class.getResource("/icons/artwork.png");
			if (url == null)
				throw new RuntimeException("Icon not found: /icons/artwork.png");
			ICON_IMAGE = Toolkit.getDefaultToolkit().getImage(url);
		}
		return ICON_IMAGE;
	}

	// Effect Icon
	public static Image getEffectIcon() {
		if (Objects.isNull(effects_icon)) {
			URL url = IconSetter.class.getResource("/icons/effectsframe.png");
			if (Objects.isNull(url)) {
				ShowError.error(null, "Error", "Icon not found");
			}
			effects_icon = Toolkit.getDefaultToolkit().getImage(url);
		}
		return effects_icon;
	}

	//Image rendored as a JIcon
	public static ImageIcon getIconAsImageIcon() {
		if (ICON_ICON == null) {
			URL url = IconSetter.class.getResource("/icons/artwork.png");
			if (url == null)
				throw new RuntimeException("Icon not found: /icons/artwork.png");
			ICON_ICON = new ImageIcon(url);
		}
		return ICON_ICON;
	}
}
