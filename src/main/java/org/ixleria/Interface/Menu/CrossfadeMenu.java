package org.ixleria.Interface.Menu;

import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;

import org.ixleria.Lyra;

/**
 * A simple menu which will control the Crossfade for the Stream.
 */
public class CrossfadeMenu extends JSlider {
	
	/**
	 * The Serial Version ID for this Class
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Menu which contains the Control, this is null at instantiation
	 */
	private JMenu menuCrossfade = null;
	
	/**
	 * Swing Popup Menu which we can pop the menu up instead
	 */
	private JPopupMenu popupCrossfade = null;
	
	/**
	 * The Display Panel which shows the Crossfade Icon below the Slider
	 */
	private JPanel panelCrossfade = null;
	
	/**
	 * The Labels for Language Translation
	 */
	private Map<String, String> Lang;
	
	/**
	 * Instantiate the Menu, create the Crossfade control
	 * 
	 * @param Language The Labels which provide the language translation
	 */
	public CrossfadeMenu(Map<String, String> Language) {		
		// Slider range is 0 to 15 inclusive; the initial value is the midpoint, so a new control
		// starts at 7 until setState is called.
		super(0, 15);
		
		//	Store the Labels
		this.Lang = Language;
		
		//	Set the Tick and Dimension Values
		this.setOrientation(JSlider.VERTICAL);
		// With a span of 15, major ticks every 5 give labelled stops at 0, 5, 10 and 15, and minor
		// ticks mark each single step.
		this.setMajorTickSpacing(5);
		this.setMinorTickSpacing(1);
		this.setPaintTicks(true);
		this.setPaintLabels(true);
		
		//	Set the Name
		this.setName("CONTROL.CROSSFADE");
	}
	
	/**
	 * Return the Menu Object if it has already been allocated, if it has
	 * not been allocated then create a new menu of this type and return that.
	 * 
	 * @return Menu Item Object
	 */
	public JMenu getMenuCrossfade() { 
		// Built once and reused, so repeated calls return the same menu and the slider is never
		// added to a second menu container here.
		if (this.menuCrossfade == null) {
			this.menuCrossfade = new JMenu();
			this.menuCrossfade.setText(Lang.get("Organizer.Menu.Options.Crossfade")); 
			// A Swing component has only one parent, so adding this slider to the menu detaches it
			// from the popup if that was built first; only one of the two containers shows it at a
			// time.
			this.menuCrossfade.add(this);
			this.menuCrossfade.addSeparator();
			// The icon panel is shared with the popup under the same one-parent rule.
			this.menuCrossfade.add(getPanelCrossfade());
		}
		return this.menuCrossfade;
	}
	
	/**
	 * Return the Popup Menu Object if it has already been allocated, if it has
	 * not been allocated then create a new menu of this type and return that.
	 * 
	 * @return Popup Menu Item Object
	 */
	public JPopupMenu getPopupCrossfade() {
		if (this.popupCrossfade == null) {
			this.popupCrossfade = new JPopupMenu();
			this.popupCrossfade.setName("CONTROL.CROSSFADE");
			this.popupCrossfade.add(this);
			this.popupCrossfade.addSeparator();
			this.popupCrossfade.add(getPanelCrossfade());
		}
		return this.popupCrossfade;
	}
	
	/**
	 * Return the Panel showing the Crossfade Icon
	 * 
	 * @return Panel Displaying the Crossfade Icon
	 */
	private JPanel getPanelCrossfade() { 
		if (this.panelCrossfade == null) {
			this.panelCrossfade = new JPanel();
			this.panelCrossfade.setLayout(new BoxLayout(this.panelCrossfade, BoxLayout.X_AXIS));
			this.panelCrossfade.add(Box.createHorizontalGlue());
			this.panelCrossfade.add(new JLabel(new ImageIcon(Lyra.getIconByMap("Prompt-Crossfade"))));
			this.panelCrossfade.add(Box.createHorizontalGlue());
		}
		return this.panelCrossfade;
	}
	
	/**
	 * Set the State (Value of this Slider)
	 * 
	 * @param state State (Value) to set
	 */
	public void setState(int state) {
		// Values outside 0 to 15 are clamped by the slider model rather than rejected.
		this.setValue(state);
	}
	
	/**
	 * Return the State (Value of this Slider)
	 * 
	 * @return Slider State (Value)
	 */
	public int getState() {
		return this.getValue();
	}
}
