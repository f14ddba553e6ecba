package org.ixleria.Interface.Options;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Interface.Constants;
import org.ixleria.Ledger;

/**
 * Class will setup controls for the Interface Group. Allows users to amend themes and set
 * custom colours where each group of components for that are handled slightly differently.
 */
public class InterfacePanel extends JPanel {

	// Local vars that store the parameter objects
	private Map<String, String> Lang;    // Language Map
	private Map<String, String> Global;  // Global Map
	private Ledger Logger;				 // Ledger instance		
	private Component Parent;            // Parent frame
	private Interact  Interface; 		 // Interface listener

	private static final long serialVersionUID = 1L;

	// Panel for storing theme options
	private JPanel groupTheme = null;
	private JLabel labelTheme = null;
	private JComboBox comboTheme = null;  
	private JLabel labelBlock = null;
	private JComboBox comboBlock = null;
	private JLabel labelSmooth = null;
	private JCheckBox checkSmooth = null;
	private JLabel labelTray = null;
	private JCheckBox checkTray = null;

	// Panel for storing Icon options
	private JLabel labelIcons = null;
	private JPanel panelOptions = null;

	// Panel that is used to store the blue icon set options
	private JPanel panelOptionsBlue = null;
	private JRadioButton radioBlue = null;
	private JLabel labelBlue = null;

	// Panel that is used to store the green icon set options
	private JPanel panelOptionsGreen = null;
	private JRadioButton radioGreen = null;
	private JLabel labelGreen = null;

	// Panel that stores the orange icon options
	private JPanel panelOptionsOrange = null;
	private JRadioButton radioOrange = null;
	private JLabel labelOrange = null;

	// Group for organiser display
	private JPanel groupDisplay = null;
	private JLabel labelPlaylists = null;
	private JCheckBox checkPlaylists = null;
	private JLabel labelArtist = null;
	private JCheckBox checkArtist = null;
	private JLabel labelAlbum = null;
	private JCheckBox checkAlbum = null;
	private JLabel labelGenre = null;
	private JCheckBox checkGenre = null;

	// Panel for storing our colour options
	private JPanel groupColors = null;
	private JLabel labelManage = null;
	private JCheckBox checkCustom = null;
	private JLabel labelPrimaryFont = null;
	private JButton buttonPrimaryFont = null;
	private JLabel labelPrimaryColor = null;
	private JButton buttonPrimaryColor = null;
	private JLabel labelSecondaryColor = null;
	private JButton buttonSecondaryColor = null;
	private JLabel labelHighlightColor = null;
	private JButton buttonHighlightColor = null;
	private JLabel labelHighlightFont = null;
	private JButton buttonHighlightFont = null;

	/**
	 * This is created lazily in getPanelOptions, not at declaration.
	 */
	private ButtonGroup ColorGroup;      // Button group that ensures radio buttons are mutually exclusive


	/**
	 * Constructor will setup the instance of our language, and settings maps
	 * that can be used within the GUI.
	 * 
	 */
	public InterfacePanel() {

		// Initialise an instance of language map
		this.Lang = new HashMap<String, String> () {{
			put("Options.Interface.Theme",          "Java Theme");
			put("Options.Interface.Icons",          "Icon Set");
			put("Options.Interface.Playlists",      "Playlist Display");
			put("Options.Interface.Artist",         "Artist Filtering");
			put("Options.Interface.Album",          "Album Filtering");
			put("Options.Interface.Genre",          "Genre Filtering");
			put("Options.Interface.Manage",         "Use Custom Colours");
			put("Options.Interface.PrimaryFont",    "Primary Font");
			put("Options.Interface.PrimaryColor",   "Primary Row");
			put("Options.Interface.SecondaryColor", "Secondary Row");
			put("Options.Interface.HighlightColor", "Highlighted Row");
			put("Options.Interface.HighlightFont",  "Highlighted Font");
			put("Options.Interface.Icons.Blue",     "Blue Set"); 
			put("Options.Interface.Icons.Green",    "Green Set");
			put("Options.Interface.Icons.Orange",   "Orange Set");
			put("Options.Interface.Group.Color",    "Custom Colours");
			put("Options.Interface.Group.Theme",    "General");
			put("Options.Interface.Group.Display",  "Organiser Component Display");
			put("Options.Interface.Smooth",         "Smooth Ticker Display");
			put("Options.Interface.Block",          "Block Mechanism");
			put("Options.Interface.Block.Dialog",   "Dialog");
			put("Options.Interface.Block.Pane",     "Pane");
		}};

		// Initialise an instance of the settings map to store UI config data
		this.Global = new HashMap<String, String> () {{
			put("Setting.Interface.Theme",            "Nimbus");
			put("Setting.Interface.Icons",            "BLUE");
			put("Setting.Interface.Album",            "true");
			put("Setting.Interface.Artist",           "true");
			put("Setting.Interface.Genre",            "true");
			put("Setting.Interface.Playlist",         "true");
			put("Setting.Interface.Custom",           "true");
			put("Setting.Interface.Color.Font.Primary",  Integer.toString(Color.BLACK.getRGB()));
			put("Setting.Interface.Color.Row.Primary",   Integer.toString(Color.BLACK.getRGB()));
			put("Setting.Interface.Color.Row.Secondary", Integer.toString(Color.BLACK.getRGB()));
			put("Setting.Interface.Color.Row.Highlight", Integer.toString(Color.BLACK.getRGB()));
			put("Setting.Interface.Color.Font.Highlight", Integer.toString(Color.BLACK.getRGB()));
		}};

		// This path never calls setState, and it leaves Logger, Parent and Interface unset. The
		// controls keep their defaults, and the colour buttons, the custom box and the smooth box
		// are built with no listener. The Lang map here also lacks the Select and Log keys, so
		// those messages are null.
		this.initFrame();								// Setup our UI
	}


	/**
	 * Constructor will call initialise the frame when the object is instanced.
	 * 
	 * @param Logger 	   instance of the Ledger object
	 * @param Lang   Map instance of dynamic language map
	 * @param Global Map instance of application settings
	 * @param Parent 	   instance of calling frame
	 */
	public InterfacePanel (Ledger Logger,  Map<String, String> Lang, Map<String, String> Global, Component Parent) {
		this.Logger = Logger;
		this.Lang   = Lang;
		this.Global = Global;		
		this.Parent = Parent;

		// Add our listener and call the initialiser
		this.Interface = new Interact();
		this.initFrame();

		// Amend the current state as per our settings
		this.setState();
	}


	/**
	 * Method initialises the UI by laying out all our visual controls. 
	 * 
	 */
	private void initFrame() {

		// Set our outer layout for the panel itself
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// Create our groups and push to panel
		this.add(this.getGroupTheme(), null);
		this.add(this.getGroupDisplay(), null);
		this.add(this.getGroupColors(), null);
		this.add(Box.createVerticalGlue());
	}


	/**
	 * Method will return the general theme grouping and will re-used if already created. The group 
	 * contains the theme, icon set, block display and ticker rows. 
	 * 
	 * @return JPanel object will be our GUI theme group
	 */
	private JPanel getGroupTheme() {

		// Only create if the panel is null
		if (this.groupTheme == null) {

			// Create the layout for the panel
			GridLayout themeLayout=new GridLayout();
			// There are four rows: theme, icon set, block display and smooth ticker, and a fifth for
			// the tray when SystemTray.isSupported(). The order must match the add calls below.
			themeLayout.setRows(SystemTray.isSupported() ? 5 : 4);
			themeLayout.setColumns(1);
			themeLayout.setVgap(Constants.getRowGap());

			this.groupTheme = new JPanel();
			this.groupTheme.setLayout(themeLayout);
			this.groupTheme.setBorder(BorderFactory.createTitledBorder(
					null, this.Lang.get("Options.Interface.Group.Theme"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

			// Add each record					
			this.groupTheme.add(this.getPanelRow(this.getLabelTheme(), this.getComboTheme()));			
			this.groupTheme.add(this.getPanelRow(this.getLabelIcons(), this.getPanelOptions()));      	
			this.groupTheme.add(this.getPanelRow(this.getLabelBlock(), this.getComboBlock()));
			this.groupTheme.add(this.getPanelRow(this.getLabelSmooth(), this.getCheckSmooth()));
			if (SystemTray.isSupported()) {
				this.groupTheme.add(this.getPanelRow(this.getLabelTray(), this.getCheckTray()));
			}
		}

		return this.groupTheme;  // Return our object
	}


	/**
	 * Method will return the grouping box that enables users to control visual elements 
	 * of the application makeup. 
	 * 
	 * @return JPanel instance of the display grouping
	 */
	private JPanel getGroupDisplay() {

		// Only create if the panel is null
		if (this.groupDisplay == null) {

			// Create the layout for the panel
			GridLayout displayLayout=new GridLayout();
			displayLayout.setRows(4);
			displayLayout.setColumns(1);
			displayLayout.setVgap(Constants.getRowGap());

			this.groupDisplay = new JPanel();
			this.groupDisplay.setLayout(displayLayout);
			this.groupDisplay.setBorder(BorderFactory.createTitledBorder(
					null, this.Lang.get("Options.Interface.Group.Display"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

			// Add each record					
			this.groupDisplay.add(this.getPanelRow(this.getLabelPlaylists(), this.getCheckPlaylists()));			
			this.groupDisplay.add(this.getPanelRow(this.getLabelArtist(), this.getCheckArtist()));
			this.groupDisplay.add(this.getPanelRow(this.getLabelAlbum(), this.getCheckAlbum()));
			this.groupDisplay.add(this.getPanelRow(this.getLabelGenre(), this.getCheckGenre()));
		}

		return this.groupDisplay;  // Return our object
	}


	/**
	 * Method will return the grouping panel that stores our control elements for colour and font
	 * settings for the application. The group is laid out in six rows. The group is disabled
	 * if custom colours are not selected.
	 * 
	 * @return JPanel instance containing our GUI elements
	 */
	private JPanel getGroupColors() {

		// Only create if the panel is null
		if (this.groupColors == null) {

			// Create the layout for the panel
			GridLayout colourLayout=new GridLayout();
			// There are six rows: the custom box plus five colour buttons, matching the add calls
			// below.
			colourLayout.setRows(6);
			colourLayout.setColumns(1);
			colourLayout.setVgap(Constants.getRowGap());

			this.groupColors = new JPanel();
			this.groupColors.setLayout(colourLayout);
			this.groupColors.setBorder(BorderFactory.createTitledBorder(
					null, this.Lang.get("Options.Interface.Group.Color"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, 
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

			// Add each record					
			this.groupColors.add(this.getPanelRow(this.getLabelManage(), this.getCheckCustom()));			
			this.groupColors.add(this.getPanelRow(this.getLabelPrimaryFont(), this.getButtonPrimaryFont()));
			this.groupColors.add(this.getPanelRow(this.getLabelPrimaryColor(), this.getButtonPrimaryColor()));
			this.groupColors.add(this.getPanelRow(this.getLabelSecondaryColor(), this.getButtonSecondaryColor()));
			this.groupColors.add(this.getPanelRow(this.getLabelHighlightColor(), this.getButtonHighlightColor()));
			this.groupColors.add(this.getPanelRow(this.getLabelHighlightFont(), this.getButtonHighlightFont()));

			// Disable if required; the buttons start disabled too, as a saved setting that leaves
			// the box unticked fires no change event to disable them later.
			if (!this.getCheckCustom().isSelected()) {
				this.groupColors.setEnabled(false);
				this.setColourButtonsEnabled(false);
			}
		}

		return this.groupColors;  // Return our object
	}

	/**
	 * Enables or disables the five colour and font buttons together.
	 */
	private void setColourButtonsEnabled(boolean state) {
		this.getButtonPrimaryFont().setEnabled(state);
		this.getButtonPrimaryColor().setEnabled(state);
		this.getButtonSecondaryColor().setEnabled(state);
		this.getButtonHighlightColor().setEnabled(state);
		this.getButtonHighlightFont().setEnabled(state);
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Theme. 
	 * 
	 * @return JLabel instance of Theme interaction
	 */
	private JLabel getLabelTheme() {      
		if (this.labelTheme == null) {       
			this.labelTheme = new JLabel();
			this.labelTheme.setText(this.Lang.get("Options.Interface.Theme"));
		}
		return this.labelTheme;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Block. 
	 * 
	 * @return JLabel instance of Block interaction
	 */
	private JLabel getLabelBlock() {      
		if (this.labelBlock == null) {      
			this.labelBlock = new JLabel();
			this.labelBlock.setText(this.Lang.get("Options.Interface.Block"));
		}
		return this.labelBlock;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as smooth ticker. 
	 * 
	 * @return JLabel instance of smooth ticker interaction
	 */
	private JLabel getLabelSmooth() {      
		if (this.labelSmooth == null) {      
			this.labelSmooth = new JLabel();
			this.labelSmooth.setText(this.Lang.get("Options.Interface.Smooth"));
		}
		return this.labelSmooth;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as tray. 
	 * 
	 * @return JLabel instance of tray interaction
	 */
	private JLabel getLabelTray() {      
		if (this.labelTray == null) {      
			this.labelTray = new JLabel();
			this.labelTray.setText(this.Lang.get("Options.Interface.Tray"));
		}
		return this.labelTray;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Icons. 
	 * 
	 * @return JLabel instance of Icons interaction
	 */
	private JLabel getLabelIcons() {      
		if (this.labelIcons == null) {     
			this.labelIcons = new JLabel();
			this.labelIcons.setText(this.Lang.get("Options.Interface.Icons"));
		}
		return this.labelIcons;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Playlists. 
	 * 
	 * @return JLabel instance of Playlists interaction
	 */
	private JLabel getLabelPlaylists() {      
		if (this.labelPlaylists == null) {      
			this.labelPlaylists = new JLabel();
			this.labelPlaylists.setText(this.Lang.get("Options.Interface.Playlists"));
		}
		return this.labelPlaylists;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Artist. 
	 * 
	 * @return JLabel instance of Artist interaction
	 */
	private JLabel getLabelArtist() {      
		if (this.labelArtist == null) {      
			this.labelArtist = new JLabel();
			this.labelArtist.setText(this.Lang.get("Options.Interface.Artist"));
		}
		return this.labelArtist;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Album. 
	 * 
	 * @return JLabel instance of Album interaction
	 */
	private JLabel getLabelAlbum() {      
		if (this.labelAlbum == null) {       
			this.labelAlbum = new JLabel();
			this.labelAlbum.setText(this.Lang.get("Options.Interface.Album"));
		}
		return this.labelAlbum;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Genre. 
	 * 
	 * @return JLabel instance of Genre interaction
	 */
	private JLabel getLabelGenre() {      
		if (this.labelGenre == null) {      
			this.labelGenre = new JLabel();
			this.labelGenre.setText(this.Lang.get("Options.Interface.Genre"));
		}
		return this.labelGenre;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as Manage. 
	 * 
	 * @return JLabel instance of Manage interaction
	 */
	private JLabel getLabelManage() {      
		if (this.labelManage == null) {      
			this.labelManage = new JLabel();
			this.labelManage.setText(this.Lang.get("Options.Interface.Manage"));
		}
		return this.labelManage;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as PrimaryFont. 
	 * 
	 * @return JLabel instance of PrimaryFont interaction
	 */
	private JLabel getLabelPrimaryFont() {      
		if (this.labelPrimaryFont == null) {      
			this.labelPrimaryFont = new JLabel();
			this.labelPrimaryFont.setText(this.Lang.get("Options.Interface.PrimaryFont"));
		}
		return this.labelPrimaryFont;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as PrimaryColor. 
	 * 
	 * @return JLabel instance of PrimaryColor interaction
	 */
	private JLabel getLabelPrimaryColor() {      
		if (this.labelPrimaryColor == null) {     
			this.labelPrimaryColor = new JLabel();
			this.labelPrimaryColor.setText(this.Lang.get("Options.Interface.PrimaryColor"));
		}
		return this.labelPrimaryColor;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as SecondaryColor. 
	 * 
	 * @return JLabel instance of SecondaryColor interaction
	 */
	private JLabel getLabelSecondaryColor() {      
		if (this.labelSecondaryColor == null) {     
			this.labelSecondaryColor = new JLabel();
			this.labelSecondaryColor.setText(this.Lang.get("Options.Interface.SecondaryColor"));
		}
		return this.labelSecondaryColor;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as HighlightColor. 
	 * 
	 * @return JLabel instance of HighlightColor interaction
	 */
	private JLabel getLabelHighlightColor() {      
		if (this.labelHighlightColor == null) {   
			this.labelHighlightColor = new JLabel();
			this.labelHighlightColor.setText(this.Lang.get("Options.Interface.HighlightColor"));
		}
		return this.labelHighlightColor;
	}


	/**
	 * Method gets the singleton instance of the label internally identified as HighlightFont. 
	 * 
	 * @return JLabel instance of HighlightFont interaction
	 */
	private JLabel getLabelHighlightFont() {      
		if (this.labelHighlightFont == null) {   
			this.labelHighlightFont = new JLabel();
			this.labelHighlightFont.setText(this.Lang.get("Options.Interface.HighlightFont"));
		}
		return this.labelHighlightFont;
	}


	/**
	 * Method gets the singleton instance of the combo object listing the installed themes. 
	 * 
	 * @return JComboBox instance of theme selection
	 */
	private JComboBox getComboTheme() {
		if (this.comboTheme == null) {        

			// Setup our combo array
			List<String> themes = new LinkedList<String>();				
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				themes.add(info.getName()); 
			}

			// The combo lists look-and-feel display names, so a saved theme setting is compared by
			// name, not by class name.
			this.comboTheme = new JComboBox(themes.toArray(new String[0]));
		}
		return this.comboTheme;
	}


	/**
	 * Method gets the singleton instance of the combo object for storing block configuration. 
	 * 
	 * @return JComboBox instance of block selection
	 */
	private JComboBox getComboBlock() {
		if (this.comboBlock == null) {        
			String[] selections = new String[] {
					this.Lang.get("Options.Interface.Block.Dialog"), 
					this.Lang.get("Options.Interface.Block.Pane")
			};

			// The item texts come from the language map, and getState maps them back by comparing
			// against the Pane label.
			this.comboBlock = new JComboBox(selections);
		}
		return this.comboBlock;
	}


	/**
	 * Method gets the singleton instance of the checkbox object for Playlist display. 
	 * 
	 * @return JCheckBox instance of Playlist interaction
	 */
	private JCheckBox getCheckPlaylists() {
		if (this.checkPlaylists == null) {        
			this.checkPlaylists = new JCheckBox();
			this.checkPlaylists.setName("SHOW.PLAYLISTS");          
		}
		return this.checkPlaylists;
	}

	
	/**
	 * Method gets the singleton instance of the checkbox object for Artist display. 
	 * 
	 * @return JCheckBox instance of Artist interaction
	 */
	private JCheckBox getCheckArtist() {
		if (this.checkArtist == null) {        
			this.checkArtist = new JCheckBox();
			this.checkArtist.setName("SHOW.ARTIST");          
		}
		return this.checkArtist;
	}
	
	
	/**
	 * Method gets the singleton instance of the checkbox object for Album display. 
	 * 
	 * @return JCheckBox instance of Album interaction
	 */
	private JCheckBox getCheckAlbum() {
		if (this.checkAlbum == null) {        
			this.checkAlbum = new JCheckBox();
			this.checkAlbum.setName("SHOW.ALBUM");          
		}
		return this.checkAlbum;
	}
	
	
	/**
	 * Method gets the singleton instance of the checkbox object for Genre display. 
	 * 
	 * @return JCheckBox instance of Genre interaction
	 */
	private JCheckBox getCheckGenre() {
		if (this.checkGenre == null) {        
			this.checkGenre = new JCheckBox();
			this.checkGenre.setName("SHOW.GENRE");          
		}
		return this.checkGenre;
	}
	
	
	/**
	 * Method gets the singleton instance of the checkbox object for custom color setup. The object will 
	 * have its name set along with a link to the change listener. 
	 * 
	 * @return JCheckBox instance of custom colour interaction
	 */
	private JCheckBox getCheckCustom() {
		if (this.checkCustom == null) {        
			this.checkCustom = new JCheckBox();
			this.checkCustom.setName("SHOW.COLOR");  
			
			// Add listener
			this.checkCustom.addChangeListener(this.Interface);
		}
		return this.checkCustom;
	}
	
	
	/**
	 * Method gets the singleton instance of the checkbox object for smooth ticker display. The object will 
	 * have its name set along with a link to the change listener. 
	 * 
	 * @return JCheckBox instance of smooth ticker interaction
	 */
	private JCheckBox getCheckSmooth() {
		if (this.checkSmooth == null) {        
			this.checkSmooth = new JCheckBox();
			this.checkSmooth.setName("SHOW.SMOOTH");  
			
			// Add listener
			this.checkSmooth.addChangeListener(this.Interface);
		}
		return this.checkSmooth;
	}


	/**
	 * Method gets the singleton instance of JCheckBox for the tray icon. 
	 * 
	 * @return JCheckBox instance of tray interaction
	 */
	private JCheckBox getCheckTray() {
		if (this.checkTray == null) {        
			this.checkTray = new JCheckBox();
			this.checkTray.setName("SHOW.TRAY");  
			
			// Add listener
			this.checkTray.addChangeListener(this.Interface);
		}
		return this.checkTray;
	}

	
	/**
	 * Method gets the singleton instance of JButton for selecting primary font. The selected 
	 * colour is held as the button background. 
	 * 
	 * @return JButton instance of component named COLOR.PFONT
	 */
	private JButton getButtonPrimaryFont() {
		if (this.buttonPrimaryFont == null) {        
			this.buttonPrimaryFont = new JButton();
			this.buttonPrimaryFont.setName("COLOR.PFONT");  
			
			// Add listener
			this.buttonPrimaryFont.addActionListener(this.Interface);
		}
		return this.buttonPrimaryFont;
	}
	
	
	/**
	 * Method gets the singleton instance of JButton for selecting primary color. The selected 
	 * colour is held as the button background. 
	 * 
	 * @return JButton instance of component named COLOR.PROW
	 */
	private JButton getButtonPrimaryColor() {
		if (this.buttonPrimaryColor == null) {        
			this.buttonPrimaryColor = new JButton();
			this.buttonPrimaryColor.setName("COLOR.PROW");  
			
			// Add listener
			this.buttonPrimaryColor.addActionListener(this.Interface);
		}
		return this.buttonPrimaryColor;
	}
	
	
	/**
	 * Method gets the singleton instance of JButton for selecting secondary color. The selected 
	 * colour is held as the button background. 
	 * 
	 * @return JButton instance of component named COLOR.SROW
	 */
	private JButton getButtonSecondaryColor() {
		if (this.buttonSecondaryColor == null) {        
			this.buttonSecondaryColor = new JButton();
			this.buttonSecondaryColor.setName("COLOR.SROW");  
			
			// Add listener
			this.buttonSecondaryColor.addActionListener(this.Interface);
		}
		return this.buttonSecondaryColor;
	}
	
	
	/**
	 * Method gets the singleton instance of JButton for selecting highlight color. The selected 
	 * colour is held as the button background. 
	 * 
	 * @return JButton instance of component named COLOR.HROW
	 */
	private JButton getButtonHighlightColor() {
		if (this.buttonHighlightColor == null) {        
			this.buttonHighlightColor = new JButton();
			this.buttonHighlightColor.setName("COLOR.HROW");  
			
			// Add listener
			this.buttonHighlightColor.addActionListener(this.Interface);
		}
		return this.buttonHighlightColor;
	}
	
	
	/**
	 * Method gets the singleton instance of JButton for selecting highlight font. The selected 
	 * colour is held as the button background. 
	 * 
	 * @return JButton instance of component named COLOR.SFONT
	 */
	private JButton getButtonHighlightFont() {
		if (this.buttonHighlightFont == null) {        
			this.buttonHighlightFont = new JButton();
			this.buttonHighlightFont.setName("COLOR.SFONT");  
			
			// Add listener
			this.buttonHighlightFont.addActionListener(this.Interface);
		}
		return this.buttonHighlightFont;
	}
	

	/**
	 * Method gets the singleton instance of the Panel object for containing the three radio 
	 * button objects. The radio buttons are also placed in a shared button group.
	 * 
	 * @return JPanel instance of Icon options
	 */
	private JPanel getPanelOptions() {
		if (this.panelOptions == null) {
			this.panelOptions = new JPanel();
			// The recursive call is safe at this point: the field is already assigned, so the
			// getter returns the new panel and the BoxLayout binds to it. Creating the layout
			// before the field is set would recurse without end.
			this.panelOptions.setLayout(new BoxLayout(this.getPanelOptions(), BoxLayout.Y_AXIS));
			this.panelOptions.add(this.getPanelOptionsBlue(), null);
			this.panelOptions.add(this.getPanelOptionsGreen(), null);
			this.panelOptions.add(this.getPanelOptionsOrange(), null);

			// Push our radio buttons into our group
			this.ColorGroup = new ButtonGroup();
			this.ColorGroup.add(this.getRadioBlue());
			this.ColorGroup.add(this.getRadioGreen());
			this.ColorGroup.add(this.getRadioOrange());
		}
		return this.panelOptions;
	}


	/**
	 * Method gets the singleton instance of Panel for housing the blue theme set option. The panel 
	 * will contain the radio button and its label.
	 * 
	 * @return JPanel instance housing blue theme option
	 */
	private JPanel getPanelOptionsBlue() {
		if (this.panelOptionsBlue == null) {
			this.panelOptionsBlue = new JPanel();
			// As in getPanelOptions, the field is assigned before the getter is called again, so
			// this returns the new panel instead of recursing.
			this.panelOptionsBlue.setLayout(new BoxLayout(this.getPanelOptionsBlue(), BoxLayout.X_AXIS));
			this.panelOptionsBlue.add(this.getRadioBlue(), null);
			this.panelOptionsBlue.add(this.getLabelBlue(), null);
			this.panelOptionsBlue.add(Box.createHorizontalGlue());
		}
		return this.panelOptionsBlue;
	}


	/**
	 * Getter method will return the JLabel instance for blue radio button.
	 * 
	 * @return JLabel instance of Blue label
	 */
	private JLabel getLabelBlue() {      
		if (this.labelBlue == null) {        
			this.labelBlue = new JLabel();
			this.labelBlue.setText(this.Lang.get("Options.Interface.Icons.Blue"));
		}
		return this.labelBlue;
	}


	/**
	 * Method gets the singleton instance of Panel for housing the green theme set option. The panel 
	 * will contain the radio button and its label.
	 * 
	 * @return JPanel instance housing green theme option
	 */
	private JPanel getPanelOptionsGreen() {
		if (this.panelOptionsGreen == null) {
			this.panelOptionsGreen = new JPanel();
			this.panelOptionsGreen.setLayout(new BoxLayout(this.getPanelOptionsGreen(), BoxLayout.X_AXIS));
			this.panelOptionsGreen.add(this.getRadioGreen(), null);
			this.panelOptionsGreen.add(this.getLabelGreen(), null);
			this.panelOptionsGreen.add(Box.createHorizontalGlue());
		}
		return this.panelOptionsGreen;
	}


	/**
	 * Getter method will return the JLabel instance for green radio button.
	 * 
	 * @return JLabel instance of Green label
	 */
	private JLabel getLabelGreen() {      
		if (this.labelGreen == null) {       
			this.labelGreen = new JLabel();
			this.labelGreen.setText(this.Lang.get("Options.Interface.Icons.Green"));
		}
		return this.labelGreen;
	}


	/**
	 * Method gets the singleton instance of Panel for housing the orange theme set option. The panel 
	 * will contain the radio button and its label.
	 * 
	 * @return JPanel instance housing orange theme option
	 */
	private JPanel getPanelOptionsOrange() {
		if (this.panelOptionsOrange == null) {
			this.panelOptionsOrange = new JPanel();
			this.panelOptionsOrange.setLayout(new BoxLayout(this.getPanelOptionsOrange(), BoxLayout.X_AXIS));
			this.panelOptionsOrange.add(this.getRadioOrange(), null);
			this.panelOptionsOrange.add(this.getLabelOrange(), null);
			this.panelOptionsOrange.add(Box.createHorizontalGlue());
		}
		return this.panelOptionsOrange;
	}


	/**
	 * Getter method will return the JLabel instance for orange radio button.
	 * 
	 * @return JLabel instance of orange label
	 */
	private JLabel getLabelOrange() {      
		if (this.labelOrange == null) {        
			this.labelOrange = new JLabel();
			this.labelOrange.setText(this.Lang.get("Options.Interface.Icons.Orange"));
		}
		return this.labelOrange;
	}


	/**
	 * Method gets the singleton instance of the JRadioButton that is used to determine the use of the 
	 * blue icon set. 
	 * 
	 * @return JRadioButton instance of blue select
	 */
	private JRadioButton getRadioBlue() {
		if (this.radioBlue == null) {        
			this.radioBlue = new JRadioButton();
			this.radioBlue.setName("ICONS.BLUE");
		}
		return this.radioBlue;
	}


	/**
	 * Method gets the singleton instance of the JRadioButton that is used to determine the use of the 
	 * green icon set. 
	 * 
	 * @return JRadioButton instance of green select
	 */
	private JRadioButton getRadioGreen() {
		if (this.radioGreen == null) {        
			this.radioGreen = new JRadioButton();
			this.radioGreen.setName("ICONS.GREEN");
		}
		return this.radioGreen;
	}


	/**
	 * Method gets the singleton instance of the JRadioButton that is used to determine the use of the 
	 * orange icon set. 
	 * 
	 * @return JRadioButton instance of orange select
	 */
	private JRadioButton getRadioOrange() {
		if (this.radioOrange == null) {       
			this.radioOrange = new JRadioButton();
			this.radioOrange.setName("ICONS.ORANGE");
		}
		return this.radioOrange;
	}


	/**
	 * Method will create a new JPanel and set it's layout. The label is given a uniform width 
	 * and the widget's maximum height is limited to its preferred height plus padding.
	 * 
	 * @param label JLabel instance of row label
	 * @param widget JComponent instance of row selector.
	 * @return JPanel object that contains a row of text label and data input object
	 */
	private JPanel getPanelRow(JLabel label, JComponent widget) {     

		// Set label and widget dimensions
		label.setPreferredSize(new Dimension(Constants.getLabelWidth(), label.getPreferredSize().height));
		// The widget keeps its own maximum width but is capped at its preferred height plus
		// padding. This stops BoxLayout from stretching combos and buttons to fill the grid cell
		// vertically.
		widget.setMaximumSize(new Dimension(widget.getMaximumSize().width, widget.getPreferredSize().height+Constants.getPaddingHeight()));

		// Setup our new panel for storage of row details
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));

		// Add the label and selector object
		row.add(label);	
		row.add(Box.createHorizontalStrut(Constants.getLabelSpacer()));
		row.add(widget);
		// Trailing glue pushes the label and widget to the left of the row.
		row.add(Box.createHorizontalGlue());

		return row;
	}


	/**
	 * Method reads the current state of the panel checkboxes, radio buttons, combo boxes and 
	 * colour buttons and returns them as a new settings map. 
	 * 
	 * @return HashMap object of settings data
	 */
	public Map<String, String> getState() {

		// Load our data into temporary map 
		Map<String, String> state = new HashMap<String, String>();

		// Extract our theme settings
		state.put("Setting.Interface.Theme", this.getComboTheme().getSelectedItem().toString());

		// Extract our block settings
		String selected = this.getComboBlock().getSelectedItem().toString().equals(this.Lang.get("Options.Interface.Block.Pane")) ? "pane":"dialog";
		state.put("Setting.Interface.Block", selected);

		// Determine the check box states - Smooth Ticker
		state.put("Setting.Interface.Smooth", Boolean.toString(this.getCheckSmooth().isSelected()));
		// Written even when the tray row is not shown
		state.put("Setting.Interface.Tray", Boolean.toString(this.getCheckTray().isSelected()));

		// Determine the check box states - Organiser component display
		state.put("Setting.Interface.Album",   Boolean.toString(this.getCheckAlbum().isSelected()));
		state.put("Setting.Interface.Artist",  Boolean.toString(this.getCheckArtist().isSelected()));
		state.put("Setting.Interface.Genre",   Boolean.toString(this.getCheckGenre().isSelected()));
		state.put("Setting.Interface.Playlist", Boolean.toString(this.getCheckPlaylists().isSelected()));
		state.put("Setting.Interface.Custom",  Boolean.toString(this.getCheckCustom().isSelected()));
		
		// Determine the colour settings
		state.put("Setting.Interface.Color.Font.Primary",   Integer.toString(this.getButtonPrimaryFont().getBackground().getRGB()));		
		state.put("Setting.Interface.Color.Row.Primary",    Integer.toString(this.getButtonPrimaryColor().getBackground().getRGB()));
		state.put("Setting.Interface.Color.Row.Secondary",  Integer.toString(this.getButtonSecondaryColor().getBackground().getRGB()));
		state.put("Setting.Interface.Color.Row.Highlight",  Integer.toString(this.getButtonHighlightColor().getBackground().getRGB()));
		state.put("Setting.Interface.Color.Font.Highlight",  Integer.toString(this.getButtonHighlightFont().getBackground().getRGB()));
		
		// Green is checked first, then orange, and blue is the fallback. This means a panel with
		// no radio selected still reports a valid icon set.
		if (this.getRadioGreen().isSelected()) {
			state.put("Setting.Interface.Icons", "GREEN");
		}
		else if (this.getRadioOrange().isSelected()) {
			state.put("Setting.Interface.Icons", "ORANGE");
		}
		else {
			state.put("Setting.Interface.Icons", "BLUE");
		}

		return state;
	}


	/**
	 * Method will setup the state of the panel components as per the transient 
	 * settings map. 
	 * 
	 */
	public void setState() {
		this.Interface.setState();
	}


	/**
	 * Inner class will setup listeners for buttons and other controls. 
	 */
	private class Interact implements ActionListener, ChangeListener {
		/**
		 * This is the class identifier passed to the Logger with every entry.
		 */
		private static final String CLASS = "org.ixleria.Interface.Options.InterfacePanel.Interact";

		/**
		 * Empty constructor; the state is applied separately via setState.
		 * 
		 */
		public Interact() { }

		/**
		 * Method sets up the state of the panel components from the settings store. Method 
		 * will load the records from the transient settings store and parse the results through 
		 * to amend the panels components.
		 *
		 */
		public void setState() {

			// Amend the theme combo as per settings
			InterfacePanel.this.getComboTheme().setSelectedItem(Global.get("Setting.Interface.Theme"));

			// Amend the block combo as per settings
			String selected = Global.get("Setting.Interface.Block").equals("pane") ? Lang.get("Options.Interface.Block.Pane"):Lang.get("Options.Interface.Block.Dialog");
			InterfacePanel.this.getComboBlock().setSelectedItem(selected);

			// Determine which of the radio buttons should be selected
			Enumeration <AbstractButton> e = ColorGroup.getElements();
			while (e.hasMoreElements()) {
				AbstractButton cur = e.nextElement();

				// Check for match
				if (cur.getName().endsWith(Global.get("Setting.Interface.Icons"))) {
					cur.setSelected(true);       
					break;
				}
			}

			// Amend the colour jButtons as per settings
			InterfacePanel.this.getButtonPrimaryColor().setBackground(new Color(Integer.parseInt(Global.get("Setting.Interface.Color.Row.Primary"))));
			InterfacePanel.this.getButtonSecondaryColor().setBackground(new Color(Integer.parseInt(Global.get("Setting.Interface.Color.Row.Secondary"))));
			InterfacePanel.this.getButtonHighlightColor().setBackground(new Color(Integer.parseInt(Global.get("Setting.Interface.Color.Row.Highlight"))));
			InterfacePanel.this.getButtonPrimaryFont().setBackground(new Color(Integer.parseInt(Global.get("Setting.Interface.Color.Font.Primary"))));
			InterfacePanel.this.getButtonHighlightFont().setBackground(new Color(Integer.parseInt(Global.get("Setting.Interface.Color.Font.Highlight"))));
			
			// Set boolean field states
			InterfacePanel.this.getCheckSmooth().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Smooth")));
			InterfacePanel.this.getCheckTray().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Tray")));
			InterfacePanel.this.getCheckAlbum().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Album")));
			InterfacePanel.this.getCheckArtist().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Artist")));
			InterfacePanel.this.getCheckGenre().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Genre")));
			InterfacePanel.this.getCheckPlaylists().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Playlist")));
			InterfacePanel.this.getCheckCustom().setSelected(Boolean.parseBoolean(Global.get("Setting.Interface.Custom")));
		}

		/**
		 * Method will respond to the colour JButton components within the panel by showing a 
		 * colour chooser and storing the chosen colour as the button background.
		 * 
		 */
		@Override
		public void actionPerformed (ActionEvent evt) {
			String fn = "actionPerformed";

			// Check the source of the call
			if (evt.getSource() instanceof JButton) {

				// Only buttons whose names start with COLOR open the chooser, and all five colour
				// buttons follow that naming. Other buttons wired to this listener are ignored.
				JButton source = (JButton)evt.getSource();
				String name =  source.getName();

				// Check for color dialog
				if (name.startsWith("COLOR")) {

					// A null result means the dialog was cancelled, so the button keeps its
					// previous colour and nothing is logged.
					Color choice = JColorChooser.showDialog(Parent, Lang.get("Options.Interface.Select"), source.getBackground());

					// Verify our response
					if (choice != null) {
						source.setBackground(choice);

						// Log our activity
						Logger.Info(CLASS, fn, Lang.get("Options.Log.Interface.Color").replaceAll("MTYPE", source.getName()).replaceAll("MCOLOR", choice.toString()));
					}				
				}
			}
		}


		/**
		 * Method responds to check box state changes. When the custom colour check box changes, 
		 * the colour buttons are enabled or disabled to match and the change is logged. 
		 * 
		 */
		@Override
		public void stateChanged(ChangeEvent evt) {
			String fn   = "stateChanged";

			// Check the source of the call is the checkbox
			if (evt.getSource() instanceof JCheckBox) {

				JCheckBox source = (JCheckBox)evt.getSource();

				// Check for the appropriate branching
				if (source.getName().equals(InterfacePanel.this.getCheckCustom().getName())) {
					// The enabled state is applied on the event thread after the listener returns,
					// so each button reads the box's settled selection rather than the state
					// mid-change. A ChangeListener fires on arming and rollover as well as
					// selection, so this block can run several times per click, and each run logs
					// a line.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {   
							InterfacePanel.this.setColourButtonsEnabled(InterfacePanel.this.getCheckCustom().isSelected());
						}
					});
					
					// Log our state change
					Logger.Info(CLASS, fn, Lang.get("Options.Log.Interface.Custom").replaceAll("MSTATE", Boolean.toString((source.isSelected()))));
				}				
			}
		}
	}
}
