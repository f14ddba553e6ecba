/*
 * Edits a rating cell by building a fresh interactive bar at the cell's level for each edit and
 * registering itself, so a star click stops editing and yields the clicked level.
 */
package org.ixleria.Widgets;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.ixleria.Interface.Constants;

public class RatingCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;
	
	private RatingBar myRating;
	
	@Override
	public Object getCellEditorValue() {
		return myRating.fetchRating();
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		int actual = 0;
		if (value != null) {
			actual = Integer.parseInt(value.toString());
			// Levels above the maximum fall back to 0, so 7 with a maximum of 5 opens at 0;
			// non-integer text throws NumberFormatException.
			if (actual > Constants.getMaxRating()) {
				actual = 0;
			}
		}
		myRating = RatingBar.getDynamic(actual);
		myRating.updateEditor(this);
		
		return myRating;
	}
}
