/*
 * List selection model that remembers a source table and a name. Giving it a table installs it as
 * that table's selection model, and the one-argument constructor takes the name from the table.
 */
package org.ixleria.Widgets;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;

public class EnhancedListSelectionModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = 1L;
	private String myName;
	private JTable mySource;

	public EnhancedListSelectionModel() {
		super();
	}

	public EnhancedListSelectionModel(JTable source) {
		super();
		setSource(source);
		setName(source.getName());
	}

	public EnhancedListSelectionModel(JTable source, String name) {
		super();
		setSource(source);
		setName(name);
	}

	public JTable getSource() {
		return mySource;
	}

	public void setSource(JTable source) {
		mySource = source;
		source.setSelectionModel(this);
	}

	public String getName() {
		return myName;
	}

	public void setName(String name) {
		myName = name;
	}
}
