/*
 * Checks that GraphicsUtilities.getScaledInstance turns both a larger and a smaller loaded image
 * into exactly 64 by 64 pixels, and that it throws NullPointerException for an image that failed
 * to load.
 */
package org.ixleria.Widgets;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class GraphicsUtilitiesTest {
	/**
	 * Writes a blank square RGB PNG to a temporary file and reads it back through ImageIcon, so
	 * the image is already loaded.
	 */
	static Image load(int size) throws Exception {
		File file = Files.createTempFile("art", ".png").toFile();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
		return new ImageIcon(file.getPath()).getImage();
	}

	@Test
	void scalesLoadedImagesToExactlyTheSizeAskedForAndRefusesAFailedOne() throws Exception {
		// 300 needs downscaling to 64 and 20 needs upscaling, so both directions are covered.
		for (int size : new int[] { 300, 20 }) {
			Image scaled = GraphicsUtilities.getScaledInstance(load(size), 64, 64, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
			assertEquals(64, scaled.getWidth(null));
			assertEquals(64, scaled.getHeight(null));
		}
		// A path that does not exist gives an image that never loads.
		Image missing = new ImageIcon("/no/such/art.png").getImage();
		assertThrows(NullPointerException.class, () -> GraphicsUtilities.getScaledInstance(missing, 64, 64, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true));
	}
}
