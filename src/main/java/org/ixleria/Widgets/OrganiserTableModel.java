/*
 * Table model with a chosen set of editable columns that forwards edits to a Comptroller when one
 * is given and supports type-to-find over a column. charFindFirst, chopFindFirst and
 * clearFindFirst share myFilter, the prefix typed so far.
 */
package org.ixleria.Widgets;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.DefaultTableModel;

import org.ixleria.Database.Comptroller;

public class OrganiserTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	private Comptroller Manager = null;
	/**
	 * Column indices that may be edited in any row; duplicates among the constructor arguments
	 * collapse into one.
	 */
	private Set<Integer> myEdits = new TreeSet<Integer>();
	private String myFilter = "";

	private static final int FILE_COLUMN = 8;

	public OrganiserTableModel(Comptroller manager, Object[][] dataset, int cols, Integer... editable) {
		super(dataset, new Object[cols]);
		Manager = manager;

		for (int count = 0; count < editable.length; count++) {
			myEdits.add(editable[count]);
		}
	}

	public OrganiserTableModel(Comptroller manager, Object[][] dataset, Object[] titles, Integer... editable) {
		super(dataset, titles);
		Manager = manager;

		for (int count = 0; count < editable.length; count++) {
			myEdits.add(editable[count]);
		}
	}

	public OrganiserTableModel(Object[][] dataset, int cols, Integer... editable) {
		super(dataset, new Object[cols]);

		for (int count = 0; count < editable.length; count++) {
			myEdits.add(editable[count]);
		}
	}

	public OrganiserTableModel(Object[][] dataset, Object[] titles, Integer... editable) {
		super(dataset, titles);

		for (int count = 0; count < editable.length; count++) {
			myEdits.add(editable[count]);
		}
	}

	/******************************************************************************/

	public void addCellEditable(int column) {
		myEdits.add(column);
	}

	public void removeCellEditable(int column) {
		myEdits.remove(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return myEdits.contains(column);
	}

	/******************************************************************************/

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column);
		// Any non-null edit, in whatever column, is passed on with the text of the row's column 8,
		// so that column must exist whenever a Comptroller is set.
		if (Manager != null && aValue != null && getValueAt(row, FILE_COLUMN) != null) {
			String file = getValueAt(row, FILE_COLUMN).toString();
			Manager.updateSongRating(file, aValue.toString());
		}
	}

	/******************************************************************************/

	public int charFindFirst(int col, char key) {
		// The first row whose value starts with the prefix, ignoring case, wins. With rows Abba,
		// Beatles and Blur, typing b gives row 1, then l gives row 2, then x finds nothing, clears
		// the prefix and gives 0.
		myFilter += key;

		// -1 until a row matches, so a match in the first row keeps the typed prefix.
		int pass = -1;
		for (int row = 0; row < getRowCount(); row++) {
			if (getValueAt(row, col) != null) {
				String current = getValueAt(row, col).toString();
				if (current.toUpperCase().startsWith(myFilter.toUpperCase())) {
					pass = row;
					break;
				}
			}
		}

		if (pass == -1) {
			myFilter = "";
			pass = 0;
		}

		return pass;
	}

	public int chopFindFirst(int col) {
		int pass = 0;

		if (myFilter.length() > 0) {
			// Drops the last typed character and searches again. Once the prefix is empty, every
			// non-null value matches and the first such row is returned; with nothing to drop, the
			// result is 0.
			myFilter = myFilter.substring(0, myFilter.length() - 1);

			for (int row = 0; row < getRowCount(); row++) {
				if (getValueAt(row, col) != null) {
					String current = getValueAt(row, col).toString();
					if (current.toUpperCase().startsWith(myFilter.toUpperCase())) {
						pass = row;
						break;
					}
				}
			}
		}

		return pass;
	}

	public void clearFindFirst() {
		myFilter = "";
	}
}
