package org.ixleria.Widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;

/**
 * Small resize grip shown at the right end of a status strip, beside a WindowSizeListener: three
 * diagonal rows of dots pointing to the bottom-right corner.
 */
public class ResizeIcon implements Icon {
	private static final int SIZE = 12;
	private static final int DOT = 2;
	private static final int STEP = 4;

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color shadow = SystemColor.controlShadow;
		Color light = SystemColor.controlLtHighlight;
		// Row r holds r + 1 dots, so the grip forms a triangle in the bottom-right corner.
		for (int row = 0; row < SIZE / STEP; row++) {
			for (int col = SIZE / STEP - 1 - row; col < SIZE / STEP; col++) {
				// Column 2 gives px 9; its light copy covers pixels 10 and 11, so the one-pixel
				// inset keeps the grip inside the 12-pixel icon.
				int px = x + col * STEP + 1;
				int py = y + row * STEP + 1;
				// Light first, shadow on top: only the lower-right edge of each dot shows the
				// highlight.
				g.setColor(light);
				g.fillRect(px + 1, py + 1, DOT, DOT);
				g.setColor(shadow);
				g.fillRect(px, py, DOT, DOT);
			}
		}
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}
