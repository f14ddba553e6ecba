package org.ixleria.Widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Image helpers for the interface.
 */
public final class GraphicsUtilities {

	private GraphicsUtilities() { }

	/**
	 * Returns a copy of img drawn at exactly width x height with the given interpolation hint. With
	 * higherQuality a larger source is halved step by step until it reaches the target, which keeps
	 * bilinear scaling smooth; a smaller source is drawn in one step. An image that failed to load
	 * has no size and throws NullPointerException.
	 */
	public static Image getScaledInstance(Image img, int width, int height, Object hint, boolean higherQuality) {
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0) {
			throw new NullPointerException("Image has no size");
		}

		Image current = img;
		// With higherQuality, scaling 800x600 to 100x75 takes three passes: 400x300, 200x150, then
		// 100x75. Each axis halves on its own and then jumps to its target.
		do {
			if (higherQuality && w / 2 >= width) { w /= 2; } else { w = width; }
			if (higherQuality && h / 2 >= height) { h /= 2; } else { h = height; }

			// ARGB keeps transparency through every pass.
			BufferedImage step = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = step.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
			g.drawImage(current, 0, 0, w, h, null);
			g.dispose();
			current = step;
		} while (w != width || h != height);

		return current;
	}
}
