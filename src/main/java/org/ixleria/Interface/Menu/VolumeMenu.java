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
 * A simple menu which will control the Volume of the Stream being output from
 * Lyra.  This control is a standard slider in a menu, with an icon shown
 * below the slider.
 */
public class VolumeMenu extends JSlider {
	
	/**
	 * The Serial Version ID for this Class
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The Menu which contains the Control, this is null at instantiation
	 */
	private JMenu menuVolume = null;
	
	/**
	 * Alternative Popup Menu when only a Mouse Click is available
	 */
	private JPopupMenu popupVolume = null;
	
	/**
	 * The Display Panel which shows the Volume Icon below the Slider
	 */
	private JPanel panelVolume = null;
	
	/**
	 * The Labels for Language Translation
	 */
	private Map<String, String> Lang;
	
	/**
	 * Instantiate the Menu, create the Volume control
	 * 
	 * @param Language Message Labels for the Control
	 */
	public VolumeMenu(Map<String, String> Language) {		
		// Slider range is 0 to 100 inclusive; a new control starts at the midpoint, 50, until
		// setState is called.
		super(0, 100);
		
		//	Store the Language Labels
		this.Lang = Language;
		
		//	Set the Tick and Dimension Values
		this.setOrientation(JSlider.VERTICAL);
		// Major ticks every 25 give labels at 0, 25, 50, 75 and 100; minor ticks fall every 5
		// steps.
		this.setMajorTickSpacing(25);
		this.setMinorTickSpacing(5);
		this.setPaintTicks(true);
		this.setPaintLabels(true);
		
		//	Set the Name
		this.setName("CONTROL.VOLUME");
	}
	
	/**
	 * Return the Menu Object if it has already been allocated, if it has
	 * not been allocated then create a new menu of this type and return that.
	 * 
	 * @return Menu Item Object
	 */
	public JMenu getMenuVolume() {
		// Built once and reused, so every call returns the same menu instance.
		if (this.menuVolume == null) {
			this.menuVolume = new JMenu();
			this.menuVolume.setText(Lang.get("Organizer.Menu.Options.Volume"));
			this.menuVolume.setName("CONTROL.VOLUME");
			// A Swing component has only one parent, so adding the slider here removes it from the
			// popup if that was built earlier; the menu and popup cannot both show it at once.
			this.menuVolume.add(this);
			this.menuVolume.addSeparator();
			// The icon panel is shared with the popup and is bound by the same one-parent rule.
			this.menuVolume.add(getPanelVolume());
		}
		return this.menuVolume;
	}
	
	/**
	 * Return the Popup Menu Object if it has already been allocated, if it has
	 * not been allocated then create a new menu of this type and return that.
	 * 
	 * @return Popup Menu Item Object
	 */
	public JPopupMenu getPopupVolume() {
		if (this.popupVolume == null) {
			this.popupVolume = new JPopupMenu();
			this.popupVolume.setName("COMPT.POPUP");
			this.popupVolume.add(this);
			this.popupVolume.addSeparator();
			this.popupVolume.add(getPanelVolume());
		}
		return this.popupVolume;
	}
	
	/**
	 * Return the Panel showing the Volume Icon
	 * 
	 * @return Panel Displaying the Volume Icon
	 */
	private JPanel getPanelVolume() { 
		if (this.panelVolume == null) {
			this.panelVolume = new JPanel();
			this.panelVolume.setLayout(new BoxLayout(this.panelVolume, BoxLayout.X_AXIS));
			this.panelVolume.setName("COMPT.PANEL");
			this.panelVolume.add(Box.createHorizontalGlue());
			this.panelVolume.add(new JLabel(new ImageIcon(Lyra.getIconByMap("Prompt-Volume"))));
			this.panelVolume.add(Box.createHorizontalGlue());
		}
		return this.panelVolume;
	}
	
	/**
	 * Set the State of this slider
	 * 
	 * @param state State to set this slider to
	 */
	public void setState(int state) {
		// Values outside 0 to 100 are clamped by the slider model rather than rejected.
		this.setValue(state);
	}
	
	/**
	 * Return the State of this slider
	 * 
	 * @return State Value of this slider
	 */
	public int getState() {
		return this.getValue();
	}
}
