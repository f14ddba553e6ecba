/*
 * Table cell renderer that adds a tooltip of the cell text and marks the row set by setActive with
 * a changed font. When Setting.Interface.Custom is true, it paints selected rows in highlight
 * colours and other rows in alternating colours, all read from settings once in the constructor.
 */
package org.ixleria.Widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomColorRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private Color PrimaryColor;
	private Color SecondaryColor;
	private Color HighlightedColor;
	private Color PrimaryFont;
	private Color HighlightedFont;
	private boolean CustomRender;
	private Integer myCurrent;

	public CustomColorRenderer(Map<String, String> global) {
		CustomRender = Boolean.parseBoolean(global.get("Setting.Interface.Custom"));
		// Each colour setting must hold a decimal integer, which Color reads as 0xRRGGBB, so
		// 16711680 is pure red.
		PrimaryColor = new Color(Integer.parseInt(global.get("Setting.Interface.Color.Row.Primary")));
		SecondaryColor = new Color(Integer.parseInt(global.get("Setting.Interface.Color.Row.Secondary")));
		HighlightedColor = new Color(Integer.parseInt(global.get("Setting.Interface.Color.Row.Highlight")));
		PrimaryFont = new Color(Integer.parseInt(global.get("Setting.Interface.Color.Font.Primary")));
		HighlightedFont = new Color(Integer.parseInt(global.get("Setting.Interface.Color.Font.Highlight")));
	}

	public void setActive(Integer current) {
		myCurrent = current;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
		super.getTableCellRendererComponent(table, value, selected, focused, row, column);

		if (value != null) {
			setToolTipText(value.toString());
		}

		if (myCurrent != null && myCurrent == row) {
			// The superclass call above resets the font to the table's, so changes do not pile up
			// across cells: plain becomes bold, bold becomes italic, and bold italic grows one
			// point.
			Font copy = getFont();
			float size = copy.getSize();
			if (!copy.isBold()) {
				setFont(copy.deriveFont(Font.BOLD));
			} else if (!copy.isItalic()) {
				setFont(copy.deriveFont(Font.ITALIC));
			} else {
				setFont(copy.deriveFont(size + 1));
			}
		}

		if (!CustomRender) {
			return this;
		}

		if (selected) {
			setBackground(HighlightedColor);
			setForeground(HighlightedFont);
		} else {
			// Even rows (0, 2, ...) take the secondary colour and odd rows the primary.
			Color bg = row % 2 == 0 ? SecondaryColor : PrimaryColor;
			setBackground(bg);
			setForeground(PrimaryFont);
		}

		return this;
	}
}
