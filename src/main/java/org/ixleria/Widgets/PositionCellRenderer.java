/*
 * Shows a stored zero-based position one higher, so 0 is shown as 1, and shows an empty cell for
 * null.
 */
package org.ixleria.Widgets;

import java.util.Map;

public class PositionCellRenderer extends CustomColorRenderer {
	private static final long serialVersionUID = 1L;

	public PositionCellRenderer(Map<String, String> global) {
		super(global);
	}

	@Override
	public void setValue(Object value) {
		if (value != null) {
			int position = Integer.parseInt(value.toString());
			position++;
			super.setValue(position);
		} else {
			super.setValue("");
		}
	}
}
