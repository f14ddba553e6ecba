/*
 * Renders a rating cell as a new static star bar at the cell's level, in the colors this renderer
 * holds after its superclass call.
 */
package org.ixleria.Widgets;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.ixleria.Interface.Constants;

public class RatingCellRenderer extends CustomColorRenderer {
	private static final long serialVersionUID = 1L;
	
	public RatingCellRenderer(Map<String, String> global) {
		super(global);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row,
			int column) {
		
		super.getTableCellRendererComponent(table, value, selected, focused, row, column);
		
		int actual = 0;
		if (value != null) {
			actual = Integer.parseInt(value.toString());
			if (actual > Constants.getMaxRating()) {
				actual = 0;
			}
		}
		
		JPanel panelRating = RatingBar.getStatic(actual);
		
		Color bg = getBackground();
		panelRating.setForeground(getForeground());
		// Rebuilt from only the red, green and blue parts, so the bar background is fully opaque
		// whatever alpha the source color had.
		panelRating.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue()));
		panelRating.setOpaque(true);
		
		// Glue after the labels takes the spare width, keeping the stars at the left of the cell.
		panelRating.add(Box.createHorizontalGlue());
		
		return panelRating;
		
	}
}
