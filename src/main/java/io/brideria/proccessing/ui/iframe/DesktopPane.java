/*
 * Desktop that draws a colored curve from each camera frame to its effects frame, on top of the
 * internal frames. The caller owns the connections map, and this class only reads it while
 * painting. It keeps its own color for each camera frame until forgetFrame drops that color.
 */
package io.brideria.proccessing.ui.iframe;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class DesktopPane extends JDesktopPane {
	private final Map<JInternalFrame, EffectsPanelFrame> connections;
	private final Map<JInternalFrame, Color> connectionColors = new HashMap<>();

	public DesktopPane(Map<JInternalFrame, EffectsPanelFrame> connections) {
		this.connections = connections;
	}

	private Color getConnectionColor(JInternalFrame frame) {
		// A color is picked at random the first time a camera frame's link is painted and is then
		// reused, so the link keeps one color across repaints; alpha 200 leaves it slightly
		// see-through.
		return connectionColors.computeIfAbsent(frame, k -> {
			Random rand = new Random();
			return new Color(
					rand.nextInt(256),
					rand.nextInt(256),
					rand.nextInt(256),
					200
			);
		});
	}

	public void forgetFrame(JInternalFrame frame) {
		connectionColors.remove(frame);
	}

	@Override
	protected void paintChildren(Graphics g) {
		// Children are painted first so that the curves are drawn over the frames.
		super.paintChildren(g);

		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		for (Map.Entry<JInternalFrame, EffectsPanelFrame> entry : connections.entrySet()) {
			JInternalFrame camera = entry.getKey();
			EffectsPanelFrame effects = entry.getValue();

			if (camera.isVisible() && effects.isVisible() && !camera.isIcon() && !effects.isIcon()) {
				g2d.setColor(getConnectionColor(camera));
				drawBezierConnection(g2d, camera, effects);
			}
		}

		g2d.dispose();
	}

	private void drawBezierConnection(Graphics2D g2d, JInternalFrame from, JInternalFrame to) {
		Rectangle f = from.getBounds();
		Rectangle t = to.getBounds();

		int x1 = f.x + f.width;
		int y1 = f.y + f.height / 2;
		int x2 = t.x;
		int y2 = t.y + t.height / 2;
		// The control points sit this far out horizontally, at half the gap capped at 150: a 200
		// px gap gives 100, and an 800 px gap gives 150.
		int ctrlOffset = Math.min(Math.abs(x2 - x1) / 2, 150);

		CubicCurve2D curve = new CubicCurve2D.Double(
				x1, y1,
				x1 + ctrlOffset, y1,
				x2 - ctrlOffset, y2,
				x2, y2
		);
		g2d.draw(curve);
	}
}
