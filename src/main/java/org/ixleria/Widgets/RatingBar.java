/*
 * A row of star labels that shows a rating level and, in interactive mode, lets the user pick one.
 * The factory methods choose the mode. Interactive bars get an extra leading zero label and one
 * shared mouse listener, which repaints the stars on hover and stores the clicked label's name as
 * the value. When a table editor is attached, a click also ends editing so the table can read
 * fetchRating.
 */
package org.ixleria.Widgets;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;

import org.ixleria.Interface.Constants;
import org.ixleria.Lyra;

public class RatingBar extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private JLabel labelZero;
	private JLabel labelFirst;
	private JLabel labelSecond;
	private JLabel labelThird;
	private JLabel labelFourth;
	private JLabel labelFifth;
	
	private ImageIcon iconFull =
		new ImageIcon(Lyra.getIconByMap("Rating-Full"));
	private ImageIcon iconEmpty =
		new ImageIcon(Lyra.getIconByMap("Rating-Empty"));
	private ImageIcon iconZero =
		new ImageIcon(Lyra.getIconByMap("Rating-None"));
	
	private String myValue = null;
	
	/**
	 * Null for static bars; addMouseListener ignores a null listener, so their labels react to
	 * nothing.
	 */
	private Interact Interface = null;
	
	private boolean Interactive = false;
	
	private TableCellEditor Editor = null;
	
	private RatingBar(boolean interactive, int level) {
		Interactive = interactive;
		Interface = interactive ? new Interact() : null;
		initPanel();
		updateRating(level);
		myValue = Integer.toString(level);
	}
	
	public static RatingBar getStatic() {
		return new RatingBar(false, 0);
	}
	
	public static RatingBar getStatic(int level) {
		return new RatingBar(false, level);
	}
	
	public static RatingBar getDynamic() {
		return new RatingBar(true, 0);
	}
	
	public static RatingBar getDynamic(int level) {
		return new RatingBar(true, level);
	}
	
	/**
	 * The zero label is added only in interactive mode, so a static bar shows five labels and its
	 * labelZero stays null.
	 */
	private void initPanel() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		if (Interactive)
			add(getLabelZero(), null);
		add(getLabelFirst(), null);
		add(getLabelSecond(), null);
		add(getLabelThird(), null);
		add(getLabelFourth(), null);
		add(getLabelFifth(), null);
	}
	
	/**
	 * Each label getter creates its label once and names it with its level, which the listener
	 * parses. This one's name "0" lets a click reset the value, and updateRating never changes its
	 * icon.
	 */
	private JLabel getLabelZero() {
		if (labelZero == null) {
			labelZero = new JLabel(iconZero);
			labelZero.setName("0");
			labelZero.addMouseListener(Interface);
		}
		return labelZero;
	}
	
	private JLabel getLabelFirst() {
		if (labelFirst == null) {
			labelFirst = new JLabel(iconEmpty);
			labelFirst.setName("1");
			labelFirst.addMouseListener(Interface);
		}
		return labelFirst;
	}
	
	private JLabel getLabelSecond() {
		if (labelSecond == null) {
			labelSecond = new JLabel(iconEmpty);
			labelSecond.setName("2");
			labelSecond.addMouseListener(Interface);
		}
		return labelSecond;
	}
	
	private JLabel getLabelThird() {
		if (labelThird == null) {
			labelThird = new JLabel(iconEmpty);
			labelThird.setName("3");
			labelThird.addMouseListener(Interface);
		}
		return labelThird;
	}
	
	private JLabel getLabelFourth() {
		if (labelFourth == null) {
			labelFourth = new JLabel(iconEmpty);
			labelFourth.setName("4");
			labelFourth.addMouseListener(Interface);
		}
		return labelFourth;
	}
	
	private JLabel getLabelFifth() {
		if (labelFifth == null) {
			labelFifth = new JLabel(iconEmpty);
			labelFifth.setName("5");
			labelFifth.addMouseListener(Interface);
		}
		return labelFifth;
	}
	
	public void updateEditor(TableCellEditor editor) {
		Editor = editor;
	}
	
	/**
	 * Fills slots 1 to the maximum with full or empty icons by comparing each slot to the rating,
	 * then applies slots 1 to 5. For rating 3 the first three labels are full and the last two
	 * empty; 0 or less leaves all empty. Reading slots 1 to 5 needs a maximum of at least 5.
	 */
	public void updateRating(int rating) {
		ImageIcon[] state = new ImageIcon[Constants.getMaxRating() + 1];
		for (int count = 1; count <= Constants.getMaxRating(); count++) {
			state[count] = (count <= rating) ? iconFull : iconEmpty;
		}
		getLabelFirst().setIcon(state[1]);
		getLabelSecond().setIcon(state[2]);
		getLabelThird().setIcon(state[3]);
		getLabelFourth().setIcon(state[4]);
		getLabelFifth().setIcon(state[5]);
	}
	
	/**
	 * myValue starts at the level the bar was built with and changes only on a click.
	 */
	public int fetchRating() {
		return Integer.parseInt(myValue);
	}
	
	private class Interact implements MouseListener {
		
		/**
		 * Only a click changes the value; stopCellEditing then makes the table read the new level
		 * back.
		 */
		@Override
		public void mouseClicked(MouseEvent evt) {
			if (evt.getSource() instanceof JLabel) {
				JLabel source = (JLabel) evt.getSource();
				if (source.getName() != null) myValue = source.getName();
				if (Editor != null) Editor.stopCellEditing();
			}
		}
		@Override
		public void mouseEntered(MouseEvent evt) {
			if (evt.getSource() instanceof JLabel) {
				JLabel source = (JLabel) evt.getSource();
				updateRating(Integer.parseInt(source.getName()));
			}
		}
		@Override
		public void mouseExited(MouseEvent e) {}
		@Override
		public void mousePressed(MouseEvent e) {}
		@Override
		public void mouseReleased(MouseEvent e) {}
	}
	
}
