/*
 * Tree node that also carries a group and a name. The two-argument constructor makes a node that
 * allows children; the three-argument one makes a named node that does not.
 */
package org.ixleria.Widgets;

import javax.swing.tree.DefaultMutableTreeNode;

public class LyraMutableTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	private String myGroup;
	private String myName;

	public LyraMutableTreeNode() {
		super();
	}

	public LyraMutableTreeNode(Object userObject, String nodeGroup) {
		super(userObject, true);
		myGroup = nodeGroup;
	}

	public LyraMutableTreeNode(Object userObject, String nodeGroup, String nodeName) {
		super(userObject, false);
		myGroup = nodeGroup;
		myName = nodeName;
	}

	public void setGroup(String nodeGroup) {
		myGroup = nodeGroup;
	}

	public String getGroup() {
		return myGroup;
	}

	public void setName(String nodeName) {
		myName = nodeName;
	}

	public String getName() {
		return myName;
	}
}
