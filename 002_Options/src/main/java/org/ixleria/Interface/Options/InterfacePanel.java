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
 * Options panel for interface settings. It reads its initial values from the global map and
 * reports the user's choices through getState as a map using the same "Setting.Interface.*" keys.
 * The primary constructor builds every component before restoring state, because the restore step
 * walks ColorGroup, which only exists once the icon options panel has been built.
 */
public class InterfacePanel extends JPanel
{
    
    /**
     * Serial Version Unique ID
     */
    private static final long serialVersionUID = 1L;
    
    // Interface Components
    
    private JPanel groupTheme = null;
    private JLabel labelTheme = null;
    /**
     * Items are the names of the installed look-and-feels. setState selects the entry equal to the
     * stored name, so a name that is not installed leaves the selection unchanged.
     */
    private JComboBox comboTheme = null;
    private JLabel labelBlock = null;
    private JComboBox comboBlock = null;
    private JLabel labelSmooth = null;
    private JCheckBox checkSmooth = null;
    private JLabel labelTray = null;
    private JCheckBox checkTray = null;
    private JLabel labelIcons = null;
    private JPanel panelOptions = null;
    private JPanel panelOptionsBlue = null;
    private JRadioButton radioBlue = null;
    private JLabel labelBlue = null;
    private JPanel panelOptionsGreen = null;
    private JRadioButton radioGreen = null;
    private JLabel labelGreen = null;
    private JPanel panelOptionsOrange = null;
    private JRadioButton radioOrange = null;
    private JLabel labelOrange = null;
    
    private JPanel groupDisplay = null;
    private JLabel labelPlaylists = null;
    private JCheckBox checkPlaylists = null;
    private JLabel labelArtist = null;
    private JCheckBox checkArtist = null;
    private JLabel labelAlbum = null;
    private JCheckBox checkAlbum = null;
    private JLabel labelGenre = null;
    private JCheckBox checkGenre = null;
    private JLabel labelManage = null;
    private JCheckBox checkCustom = null;
    
    private JPanel groupColors = null;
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
     * Localisation Map
     */
    private Map<String, String> Lang;
    
    /**
     * Global Map
     */
    private Map<String, String> Global;
    
    /**
     * Ledger
     */
    private Ledger Logger;
    
    /**
     * Parent Component
     */
    private Component Parent;
    
    /**
     * Interface Action Class
     */
    private Interact Interface;
    
    /**
     * Icon Set Button Group
     */
    private ButtonGroup ColorGroup;
    
    /**
     * Default Class Constructor
     */
    public InterfacePanel()
    {
        // Set the default localisation map
        this.Lang = new HashMap<String, String>()
        {{ put("Options.Interface.Theme", "Java Theme");
           put("Options.Interface.Icons", "Icon Set");
           put("Options.Interface.Playlists", "Playlist Display");
           put("Options.Interface.Artist", "Artist Filtering");
           put("Options.Interface.Album", "Album Filtering");
           put("Options.Interface.Genre", "Genre Filtering");
           put("Options.Interface.Manage", "Use Custom Colours");
           put("Options.Interface.PrimaryFont", "Primary Font");
           put("Options.Interface.PrimaryColor", "Primary Row");
           put("Options.Interface.SecondaryColor", "Primary Row");
           put("Options.Interface.HighlightColor", "Highlighted Row");
           put("Options.Interface.HighlightFont", "Highlighted Font");
           put("Options.Interface.Icons.Blue", "Blue Set");
           put("Options.Interface.Icons.Green", "Green Set");
           put("Options.Interface.Icons.Orange", "Orange Set");
           put("Options.Interface.Group.Color", "Custom Colours");
           put("Options.Interface.Group.Theme", "General");
           put("Options.Interface.Group.Display", "Organiser Component Display");
           put("Options.Interface.Smooth", "Smooth Ticker Display");
        }};
        
        // Set the default global map
        this.Global = new HashMap<String, String>()
        {{ put("Setting.Interface.Theme", "Nimbus");
           put("Setting.Interface.Icons", "BLUE");
           put("Setting.Interface.Album", "true");
           put("Setting.Interface.Artist", "true");
           put("Setting.Interface.Genre", "true");
           put("Setting.Interface.Playlist", "true");
           put("Setting.Interface.Custom", "true");
           // -16777216 is 0xFF000000 as a signed int, which decodes to opaque black through new
           // Color(int). All five colour settings default to it.
           put("Setting.Interface.Color.Font.Primary", "-16777216");
           put("Setting.Interface.Color.Row.Primary", "-16777216");
           put("Setting.Interface.Color.Row.Secondary", "-16777216");
           put("Setting.Interface.Color.Row.Highlight", "-16777216");
           put("Setting.Interface.Color.Font.Highlight", "-16777216");
        }};
        
        // Configure the control frame
        this.initFrame();
    }
    
    /**
     * Primary Class Constructor
     * 
     * @param logger The application Ledger instance.
     * @param lang The interface localisation map.
     * @param global The global configuration map.
     * @param parent The parent Component instance.
     */
    public InterfacePanel(Ledger logger, Map<String, String> lang, Map<String, String> global, Component parent)
    {
        // Record the ledger
        this.Logger = logger;
        
        // Record the localisation map
        this.Lang = lang;
        
        // Record the global map
        this.Global = global;
        
        // Record the parent component
        this.Parent = parent;
        
        // Initialise the Interface class
        this.Interface = new Interact();
        
        // Configure the control frame
        this.initFrame();
        
        // Restore the component state
        this.Interface.setState();
    }
    
    /**
     * Method set the panel layout.
     */
    private void initFrame()
    {   
        // Set the box layout manager
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Add the component containers
        this.add(this.getGroupTheme(), null);
        // Groups are stacked top to bottom in the order they are added. The vertical glue added
        // after them keeps them packed at the top.
        this.add(this.getGroupDisplay(), null);
        this.add(this.getGroupColors(), null);
        
        // Stack the components with a vertical glue
        this.add(Box.createVerticalGlue());
    }
    
    /**
     * Method returns the group component as a JPanel.
     * 
     * @return This returns the group component as a JPanel.
     */
    private JPanel getGroupTheme()
    {
        // Check the component
        if (this.groupTheme == null)
        {
            // Initialise the row count
            int rows = 4;
            
            // Determine if the system tray component must be added
            if (SystemTray.isSupported())
            { 
                // Increment the row count
                rows = 5;
            }
            
            // Construct the grid layout
            GridLayout themeLayout = new GridLayout();
            
            // Configure the grid layout
            themeLayout.setRows(rows);
            // A one-column grid gives every row the same height. The row count must match the
            // number of rows added below, which includes the tray row only when
            // SystemTray.isSupported().
            themeLayout.setColumns(1);
            themeLayout.setVgap(Constants.getRowGap());
            
            // Construct the component
            this.groupTheme = new JPanel();
            
            // Configure the component
            this.groupTheme.setLayout(themeLayout);
            // The group titles come from the localisation map. A missing key gives a null title.
            this.groupTheme.setBorder(BorderFactory.createTitledBorder(null, this.Lang.get("Options.Interface.Group.Theme"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            
            // Insert the components
            this.groupTheme.add(this.getPanelRow(this.getLabelTheme(), this.getComboTheme()));
            this.groupTheme.add(this.getPanelRow(this.getLabelBlock(), this.getComboBlock()));
            // This grid cell holds a vertical stack of three radio sub-rows, sized the same as the
            // single-widget rows.
            this.groupTheme.add(this.getPanelRow(this.getLabelIcons(), this.getPanelOptions()));
            this.groupTheme.add(this.getPanelRow(this.getLabelSmooth(), this.getCheckSmooth()));
            
            // Determine if the system tray component must be added
            if (SystemTray.isSupported())
            {
                // Insert the components
                this.groupTheme.add(this.getPanelRow(this.getLabelTray(), this.getCheckTray()));
            }
        }
        
        // Return the panel
        return this.groupTheme;
    }
    
    /**
     * Method returns the group JPanel component.
     * 
     * @return This returns the group component as a JPanel.
     */
    private JPanel getGroupDisplay()
    {
        // Check the component
        if (this.groupDisplay == null)
        {
            // Initialise the layout manager
            GridLayout displayLayout = new GridLayout();
            
            // Configure the grid layout
            displayLayout.setRows(4);
            // Four rows, matching the four checkbox rows added below.
            displayLayout.setColumns(1);
            displayLayout.setVgap(Constants.getRowGap());
            
            // Construct the component
            this.groupDisplay = new JPanel();
            
            // Configure the component
            this.groupDisplay.setLayout(displayLayout);
            this.groupDisplay.setBorder(BorderFactory.createTitledBorder(null, this.Lang.get("Options.Interface.Group.Display"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
        
            // Add the components
            this.groupDisplay.add(this.getPanelRow(this.getLabelPlaylists(), this.getCheckPlaylists()));
            this.groupDisplay.add(this.getPanelRow(this.getLabelArtist(), this.getCheckArtist()));
            this.groupDisplay.add(this.getPanelRow(this.getLabelAlbum(), this.getCheckAlbum()));
            this.groupDisplay.add(this.getPanelRow(this.getLabelGenre(), this.getCheckGenre()));
        }
        
        // Return the panel
        return this.groupDisplay;
    }
    
    /**
     * Method returns the group JPanel component.
     * 
     * @return This returns the group component as a JPanel.
     */
    private JPanel getGroupColors()
    {
        // Check the component
        if (this.groupColors == null)
        {
            // Initialise the layout manager
            GridLayout colourLayout = new GridLayout();
            
            // Configure the grid layout
            colourLayout.setRows(6);
            // Six rows, matching the six label and widget rows added below.
            colourLayout.setColumns(1);
            colourLayout.setVgap(Constants.getRowGap());
            
            // Initialise the component
            this.groupColors = new JPanel();
            
            // Configure the panel
            this.groupColors.setLayout(colourLayout);
            this.groupColors.setBorder(BorderFactory.createTitledBorder(null, this.Lang.get("Options.Interface.Group.Color"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            
            // Insert the components
            this.groupColors.add(this.getPanelRow(this.getLabelManage(), this.getCheckCustom()));
            this.groupColors.add(this.getPanelRow(this.getLabelPrimaryFont(), this.getButtonPrimaryFont()));
            this.groupColors.add(this.getPanelRow(this.getLabelPrimaryColor(), this.getButtonPrimaryColor()));
            this.groupColors.add(this.getPanelRow(this.getLabelSecondaryColor(), this.getButtonSecondaryColor()));
            this.groupColors.add(this.getPanelRow(this.getLabelHighlightColor(), this.getButtonHighlightColor()));
            this.groupColors.add(this.getPanelRow(this.getLabelHighlightFont(), this.getButtonHighlightFont()));
            
            // Check if the custom color list is enabled
            if (!this.getCheckCustom().isSelected())
            {
                // This runs once, when the group is first built. In the primary constructor the
                // checkbox has not been restored yet at that point, so it is still unselected.
                this.groupColors.setEnabled(false);
            }
        }
        
        // Return the Panel
        return this.groupColors;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelTheme()
    {
        // Check the component
        if (this.labelTheme == null)
        {
            // Construct the component
            this.labelTheme = new JLabel();
            
            // Configure the component
            this.labelTheme.setText(this.Lang.get("Options.Interface.Theme"));
        }
        
        // Return the component
        return this.labelTheme;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelBlock()
    {
        // Check the component
        if (this.labelBlock == null)
        {
            // Construct the component
            this.labelBlock = new JLabel();
            
            // Configure the component
            this.labelBlock.setText(this.Lang.get("Options.Interface.Block"));
        }
        
        // Return the component
        return this.labelBlock;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelSmooth()
    {
        // Check the component
        if (this.labelSmooth == null)
        {
            // Construct the component
            this.labelSmooth = new JLabel();
            
            // Configure the component
            this.labelSmooth.setText(this.Lang.get("Options.Interface.Smooth"));
        }
        
        // Return the component
        return this.labelSmooth;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelTray()
    {
        // Check the component
        if (this.labelTray == null)
        {
            // Construct the component
            this.labelTray = new JLabel();
            
            // Configure the component
            this.labelTray.setText(this.Lang.get("Options.Interface.Tray"));
        }
        
        // Return the component
        return this.labelTray;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelIcons()
    {
        // Check the component
        if (this.labelIcons == null)
        {
            // Construct the component
            this.labelIcons = new JLabel();
            
            // Configure the component
            this.labelIcons.setText(this.Lang.get("Options.Interface.Icons"));
        }
        
        // Return the JLabel
        return this.labelIcons;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelPlaylists()
    {
        // Check the component
        if (this.labelPlaylists == null)
        {
            // Construct the component
            this.labelPlaylists = new JLabel();
            
            // Configure the component
            this.labelPlaylists.setText(this.Lang.get("Options.Interface.Playlists"));
        }
        
        // Return the component
        return this.labelPlaylists;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelArtist()
    {
        // Check the component
        if (this.labelArtist == null)
        {
            // Construct the component
            this.labelArtist = new JLabel();
            
            // Configure the component
            this.labelArtist.setText(this.Lang.get("Options.Interface.Artist"));
        }
        
        // Return the component
        return this.labelArtist;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelAlbum()
    {
        // Check the component
        if (this.labelAlbum == null)
        {
            // Construct the component
            this.labelAlbum = new JLabel();
            
            // Configure the component
            this.labelAlbum.setText(this.Lang.get("Options.Interface.Album"));
        }
        
        // Return the component
        return this.labelAlbum;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelGenre()
    {
        // Check the component
        if (this.labelGenre == null)
        {
            // Construct the component
            this.labelGenre = new JLabel();
            
            // Configure the component
            this.labelGenre.setText(this.Lang.get("Options.Interface.Genre"));
        }
        
        // Return the component
        return this.labelGenre;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelManage()
    {
        // Check the component
        if (this.labelManage == null)
        {
            // Construct the component
            this.labelManage = new JLabel();
            
            // Configure the component
            this.labelManage.setText(this.Lang.get("Options.Interface.Manage"));
        }
        
        // Return the component
        return this.labelManage;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelPrimaryFont()
    {
        // Check the component
        if (this.labelPrimaryFont == null)
        {
            // Construct the component
            this.labelPrimaryFont = new JLabel();
            
            // Configure the component
            this.labelPrimaryFont.setText(this.Lang.get("Options.Interface.PrimaryFont"));
        }
        
        // Return the component
        return this.labelPrimaryFont;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelPrimaryColor()
    {
        // Check the component
        if (this.labelPrimaryColor == null)
        {
            // Construct the component
            this.labelPrimaryColor = new JLabel();
            
            // Configure the component
            this.labelPrimaryColor.setText(this.Lang.get("Options.Interface.PrimaryColor"));
        }
        
        // Return the component
        return this.labelPrimaryColor;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelSecondaryColor()
    {
        // Check the component
        if (this.labelSecondaryColor == null)
        {
            // Construct the component
            this.labelSecondaryColor = new JLabel();
            
            // Configure the component
            this.labelSecondaryColor.setText(this.Lang.get("Options.Interface.SecondaryColor"));
        }
        
        // Return the component
        return this.labelSecondaryColor;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelHighlightColor()
    {
        // Check the component
        if (this.labelHighlightColor == null)
        {
            // Construct the component
            this.labelHighlightColor = new JLabel();
            
            // Configure the component
            this.labelHighlightColor.setText(this.Lang.get("Options.Interface.HighlightColor"));
        }
        
        // Return the component
        return this.labelHighlightColor;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the label component as a JLabel.
     */
    private JLabel getLabelHighlightFont()
    {
        // Check the component
        if (this.labelHighlightFont == null)
        {
            // Construct the component
            this.labelHighlightFont = new JLabel();
            
            // Configure the component
            this.labelHighlightFont.setText(this.Lang.get("Options.Interface.HighlightFont"));
        }
        
        // Return the component
        return this.labelHighlightFont;
    }
    
    /**
     * Method returns the combo box component.
     * 
     * @return This returns the JComboBox component.
     */
    private JComboBox getComboTheme()
    {
        // Check the component
        if (this.comboTheme == null)
        {
            // Declare the theme list
            List<String> themes = new LinkedList<String>();
            
            // Parse the list of themes
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                // Add the theme
                themes.add(info.getName());
            }
            
            // Construct the component
            this.comboTheme = new JComboBox<String>(themes.toArray(new String[0]));
        }
        
        // Return the combo box
        return this.comboTheme;
    }
    
    /**
     * Method returns the combo box component.
     * 
     * @return This returns the JComboBox component.
     */
    private JComboBox getComboBlock()
    {
        // Check the component
        if (this.comboBlock == null)
        {
            // Declare the selections
            String[] selections = { this.Lang.get("Options.Interface.Block.Dialog"), this.Lang.get("Options.Interface.Block.Pane") };
            
            // Construct the component
            this.comboBlock = new JComboBox<String>(selections);
        }
        
        // Return the combo box
        return this.comboBlock;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckPlaylists()
    {
        // Check the component
        if (this.checkPlaylists == null)
        {
            // Construct the component
            this.checkPlaylists = new JCheckBox();
            
            // Configure the component
            this.checkPlaylists.setName("SHOW.PLAYLISTS");
        }
        
        // Return the component
        return this.checkPlaylists;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckArtist()
    {
        // Check the component
        if (this.checkArtist == null)
        {
            // Construct the component
            this.checkArtist = new JCheckBox();
            
            // Configure the component
            this.checkArtist.setName("SHOW.ARTIST");
        }
        
        // Return the component
        return this.checkArtist;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckAlbum()
    {
        // Check the component
        if (this.checkAlbum == null)
        {
            // Construct the component
            this.checkAlbum = new JCheckBox();
            
            // Configure the component
            this.checkAlbum.setName("SHOW.ALBUM");
        }
        
        // Return the component
        return this.checkAlbum;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckGenre()
    {
        // Check the component
        if (this.checkGenre == null)
        {
            // Construct the component
            this.checkGenre = new JCheckBox();
            
            // Configure the component
            this.checkGenre.setName("SHOW.GENRE");
        }
        
        // Return the component
        return this.checkGenre;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckCustom()
    {
        // Check the component
        if (this.checkCustom == null)
        {
            // Construct the component
            this.checkCustom = new JCheckBox();
            
            // Configure the component
            this.checkCustom.setName("SHOW.COLOR");
            // stateChanged only acts when the source's name equals this checkbox's name. Events
            // from the other checkboxes that share this listener reach it but are ignored.
            this.checkCustom.addChangeListener(this.Interface);
        }
        
        // Return the component
        return this.checkCustom;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckSmooth()
    {
        // Check the component
        if (this.checkSmooth == null)
        {
            // Construct the component
            this.checkSmooth = new JCheckBox();
            
            // Configure the component
            this.checkSmooth.setName("SHOW.SMOOTH");
            // The shared listener takes no action for this checkbox, because its name is not
            // "SHOW.COLOR".
            this.checkSmooth.addChangeListener(this.Interface);
        }
        
        // Return the component
        return this.checkSmooth;
    }
    
    /**
     * Method returns the component as a JCheckBox.
     * 
     * @return This returns the JCheckBox component.
     */
    private JCheckBox getCheckTray()
    {
        // Check the component
        if (this.checkTray == null)
        {
            // Construct the component
            this.checkTray = new JCheckBox();
            
            // Configure the component
            this.checkTray.setName("SHOW.TRAY");
            this.checkTray.addChangeListener(this.Interface);
        }
        
        // Return the component
        return this.checkTray;
    }
    
    /**
     * Method returns the component as a JButton.
     * 
     * @return This returns the JButton component.
     */
    private JButton getButtonPrimaryFont()
    {
        // Check the component
        if (this.buttonPrimaryFont == null)
        {
            // Construct the component
            this.buttonPrimaryFont = new JButton();
            
            // Configure the component
            this.buttonPrimaryFont.setName("COLOR.PFONT");
            // actionPerformed only handles buttons whose names start with "COLOR". All five colour
            // and font buttons follow that prefix.
            this.buttonPrimaryFont.addActionListener(this.Interface);
        }
        
        // Return the component
        return this.buttonPrimaryFont;
    }
    
    /**
     * Method returns the component as a JButton.
     * 
     * @return This returns the JButton component.
     */
    private JButton getButtonPrimaryColor()
    {
        // Check the component
        if (this.buttonPrimaryColor == null)
        {
            // Construct the component
            this.buttonPrimaryColor = new JButton();
            
            // Configure the component
            this.buttonPrimaryColor.setName("COLOR.PROW");
            this.buttonPrimaryColor.addActionListener(this.Interface);
        }
        
        // Return the component
        return this.buttonPrimaryColor;
    }
    
    /**
     * Method returns the component as a JButton.
     * 
     * @return This returns the JButton component.
     */
    private JButton getButtonSecondaryColor()
    {
        // Check the component
        if (this.buttonSecondaryColor == null)
        {
            // Construct the component
            this.buttonSecondaryColor = new JButton();
            
            // Configure the component
            this.buttonSecondaryColor.setName("COLOR.SROW");
            this.buttonSecondaryColor.addActionListener(this.Interface);
        }
        
        // Return the component
        return this.buttonSecondaryColor;
    }
    
    /**
     * Method returns the component as a JButton.
     * 
     * @return This returns the JButton component.
     */
    private JButton getButtonHighlightColor()
    {
        // Check the component
        if (this.buttonHighlightColor == null)
        {
            // Construct the component
            this.buttonHighlightColor = new JButton();
            
            // Configure the component
            this.buttonHighlightColor.setName("COLOR.HROW");
            this.buttonHighlightColor.addActionListener(this.Interface);
        }
        
        // Return the component
        return this.buttonHighlightColor;
    }
    
    /**
     * Method returns the component as a JButton.
     * 
     * @return This returns the JButton component.
     */
    private JButton getButtonHighlightFont()
    {
        // Check the component
        if (this.buttonHighlightFont == null)
        {
            // Construct the component
            this.buttonHighlightFont = new JButton();
            
            // Configure the component
            this.buttonHighlightFont.setName("COLOR.SFONT");
            // The button's background colour is the stored value for this setting. Picking a
            // colour in the chooser replaces it, and cancelling leaves it unchanged.
            this.buttonHighlightFont.addActionListener(this.Interface);
        }
        
        // Return the component
        return this.buttonHighlightFont;
    }
    
    /**
     * Method returns the component as a JPanel.
     * 
     * @return This returns the JPanel container.
     */
    private JPanel getPanelOptions()
    {   
        // Check the component
        if (this.panelOptions == null)
        {
            // Construct the component
            this.panelOptions = new JPanel();
            
            // Configure the panel
            this.panelOptions.setLayout(new BoxLayout(this.getPanelOptions(), BoxLayout.Y_AXIS));
            
            // Add the radio button panels to the options panel
            this.panelOptions.add(this.getPanelOptionsBlue(), null);
            // The order of these calls sets the on-screen order of the choices, from top to
            // bottom.
            this.panelOptions.add(this.getPanelOptionsGreen(), null);
            this.panelOptions.add(this.getPanelOptionsOrange(), null);
            
            // Configure the button group
            this.ColorGroup = new ButtonGroup();
            
            // Add the radio buttons to the group
            this.ColorGroup.add(this.getRadioBlue());
            // The ButtonGroup makes the three icon choices mutually exclusive. setState enumerates
            // this group, so it must exist before state is restored.
            this.ColorGroup.add(this.getRadioGreen());
            this.ColorGroup.add(this.getRadioOrange());
        }
        
        // Return the component
        return this.panelOptions;
    }
    
    /**
     * Method returns the component as a JPanel.
     * 
     * @return This returns the JPanel container.
     */
    private JPanel getPanelOptionsBlue()
    {
        // Check the component
        if (this.panelOptionsBlue == null)
        {
            // Construct the component
            this.panelOptionsBlue = new JPanel();
            
            // Configure the panel
            this.panelOptionsBlue.setLayout(new BoxLayout(this.getPanelOptionsBlue(), BoxLayout.X_AXIS));
            
            // Add the features
            this.panelOptionsBlue.add(this.getRadioBlue(), null);
            // Glue pushes the radio button and its label to the left edge of the sub-row.
            this.panelOptionsBlue.add(this.getLabelBlue(), null);
            this.panelOptionsBlue.add(Box.createHorizontalGlue());
        }
        
        // Return the panel
        return this.panelOptionsBlue;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the JLabel component.
     */
    private JLabel getLabelBlue()
    {
        // Check the component
        if (this.labelBlue == null)
        {
            // Construct the component
            this.labelBlue = new JLabel();
            
            // Configure the component
            this.labelBlue.setText(this.Lang.get("Options.Interface.Icons.Blue"));
        }
        
        // Return the component
        return this.labelBlue;
    }
    
    /**
     * Method returns the component as a JPanel.
     * 
     * @return This returns the JPanel component.
     */
    private JPanel getPanelOptionsGreen()
    {
        // Check the component
        if (this.panelOptionsGreen == null)
        {
            // Construct the component
            this.panelOptionsGreen = new JPanel();
            
            // Configure the panel
            this.panelOptionsGreen.setLayout(new BoxLayout(this.getPanelOptionsGreen(), BoxLayout.X_AXIS));
            
            // Add the features
            this.panelOptionsGreen.add(this.getRadioGreen(), null);
            this.panelOptionsGreen.add(this.getLabelGreen(), null);
            this.panelOptionsGreen.add(Box.createHorizontalGlue());
        }
        
        // Return the panel
        return this.panelOptionsGreen;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the JLabel component.
     */
    private JLabel getLabelGreen()
    {
        // Check the component
        if (this.labelGreen == null)
        {
            // Construct the component
            this.labelGreen = new JLabel();
            
            // Configure the component
            this.labelGreen.setText(this.Lang.get("Options.Interface.Icons.Green"));
        }
        
        // Return the component
        return this.labelGreen;
    }
    
    /**
     * Method returns the component as a JPanel.
     * 
     * @return This returns the JPanel component.
     */
    private JPanel getPanelOptionsOrange()
    {
        // Check the component
        if (this.panelOptionsOrange == null)
        {
            // Construct the component
            this.panelOptionsOrange = new JPanel();
            
            // Configure the panel
            this.panelOptionsOrange.setLayout(new BoxLayout(this.getPanelOptionsOrange(), BoxLayout.X_AXIS));
            
            // Add the features
            this.panelOptionsOrange.add(this.getRadioOrange(), null);
            this.panelOptionsOrange.add(this.getLabelOrange(), null);
            this.panelOptionsOrange.add(Box.createHorizontalGlue());
        }
        
        // Return the panel
        return this.panelOptionsOrange;
    }
    
    /**
     * Method returns the component as a JLabel.
     * 
     * @return This returns the JLabel component.
     */
    private JLabel getLabelOrange()
    {
        // Check the component
        if (this.labelOrange == null)
        {
            // Construct the component
            this.labelOrange = new JLabel();
            
            // Configure the component
            this.labelOrange.setText(this.Lang.get("Options.Interface.Icons.Orange"));
        }
        
        // Return the component
        return this.labelOrange;
    }
    
    /**
     * Method returns the component as a JRadioButton.
     * 
     * @return This returns the JRadioButton component.
     */
    private JRadioButton getRadioBlue()
    {
        // Check the component
        if (this.radioBlue == null)
        {
            // Construct the component
            this.radioBlue = new JRadioButton();
            
            // Configure the component
            this.radioBlue.setName("ICONS.BLUE");
        }
        
        // Return the component
        return this.radioBlue;
    }
    
    /**
     * Method returns the component as a JRadioButton.
     * 
     * @return This returns the JRadioButton component.
     */
    private JRadioButton getRadioGreen()
    {
        // Check the component
        if (this.radioGreen == null)
        {
            // Construct the component
            this.radioGreen = new JRadioButton();
            
            // Configure the component
            this.radioGreen.setName("ICONS.GREEN");
        }
        
        // Return the component
        return this.radioGreen;
    }
    
    /**
     * Method returns the component as a JRadioButton.
     * 
     * @return This returns the JRadioButton component.
     */
    private JRadioButton getRadioOrange()
    {
        // Check the component
        if (this.radioOrange == null)
        {
            // Construct the component
            this.radioOrange = new JRadioButton();
            
            // Configure the component
            this.radioOrange.setName("ICONS.ORANGE");
        }
        
        // Return the component
        return this.radioOrange;
    }
    
    /**
     * Constructs a Panel with a specified label and widget.
     * 
     * @param label JLabel - The Panel label.
     * @param widget JComponent - The Panel component.
     * @return JPanel - This returns the constructed Panel.
     */
    private JPanel getPanelRow(JLabel label, JComponent widget) 
    {
        // Configure the label dimensions
        label.setPreferredSize(new Dimension(Constants.getLabelWidth(), label.getPreferredSize().height));
        // Caps the widget's height at its preferred height plus padding, so the row's BoxLayout
        // does not stretch it to fill the grid cell. The existing maximum width is kept, so it can
        // still widen horizontally.
        widget.setMaximumSize(new Dimension(widget.getMaximumSize().width, (widget.getPreferredSize().height + Constants.getPaddingHeight())));
        
        // Construct the Panel
        JPanel row = new JPanel();
        
        // Configure the panel for horizontal use
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        
        // Add the elements
        row.add(label);
        // Every label gets the same preferred width in the line above, and the gap here is fixed,
        // so widgets in all rows start at the same horizontal offset.
        row.add(Box.createHorizontalStrut(Constants.getLabelSpacer()));
        row.add(widget);
        // The glue takes up any leftover width, so the label and widget stay packed to the left
        // instead of spreading across the row.
        row.add(Box.createHorizontalGlue());

        // Return the panel
        return row;
    }
    
    /**
     * Method returns the component state.
     * 
     * @return The component state as a Map Object.
     */
    public Map<String, String> getState()
    {
        // Declare the state object
        Map<String, String> state = new HashMap<String, String>();
        
        // Collect the states
        state.put("Setting.Interface.Theme", this.getComboTheme().getSelectedItem().toString());
        
        // Initialise the tag
        String selected = (this.getComboBlock().getSelectedItem().toString().equals(this.Lang.get("Options.Interface.Block.Pane"))) ? "pane" : "dialog";
        
        // Add the state
        state.put("Setting.Interface.Block", selected);
        // Boolean values are stored as the strings "true" or "false", which setState reads back
        // with Boolean.parseBoolean.
        state.put("Setting.Interface.Smooth", Boolean.toString(this.getCheckSmooth().isSelected()));
        // Written even when the tray row is not shown. The checkbox is created lazily here and
        // keeps whatever value setState gave it.
        state.put("Setting.Interface.Tray", Boolean.toString(this.getCheckTray().isSelected()));
        state.put("Setting.Interface.Album", Boolean.toString(this.getCheckAlbum().isSelected()));
        state.put("Setting.Interface.Artist", Boolean.toString(this.getCheckArtist().isSelected()));
        state.put("Setting.Interface.Genre", Boolean.toString(this.getCheckGenre().isSelected()));
        state.put("Setting.Interface.Playlist", Boolean.toString(this.getCheckPlaylists().isSelected()));
        state.put("Setting.Interface.Custom", Boolean.toString(this.getCheckCustom().isSelected()));
        
        // Colours are stored as the signed int from getRGB, which includes the alpha byte. Opaque
        // black is 0xFF000000, which is -16777216. setState reads the value back with
        // Integer.parseInt and new Color(int), which ignores alpha, so a restored colour is always
        // opaque.
        state.put("Setting.Interface.Color.Font.Primary",Integer.toString(this.getButtonPrimaryFont().getBackground().getRGB()));
        state.put("Setting.Interface.Color.Row.Primary",Integer.toString(this.getButtonPrimaryColor().getBackground().getRGB()));
        state.put("Setting.Interface.Color.Row.Secondary",Integer.toString(this.getButtonSecondaryColor().getBackground().getRGB()));
        state.put("Setting.Interface.Color.Row.Highlight",Integer.toString(this.getButtonHighlightColor().getBackground().getRGB()));
        state.put("Setting.Interface.Color.Font.Highlight",Integer.toString(this.getButtonHighlightFont().getBackground().getRGB()));
        
        // Determine the button state
        if (this.getRadioGreen().isSelected())
        {
            // These values are upper case to match the suffix of the radio button names. setState
            // selects a button by checking whether its name ends with the stored value.
            state.put("Setting.Interface.Icons","GREEN");
        }
        else if (this.getRadioOrange().isSelected())
        {
            state.put("Setting.Interface.Icons","ORANGE");
        }
        else
        {
            // If no radio button is selected, the icon setting falls back to "BLUE", so the key is
            // always written.
            state.put("Setting.Interface.Icons","BLUE");
        }
        
        // Return the state object
        return state;
    }
    
    /**
     * Method calls the Interface state reset functions.
     */
    public void setState()
    {
        // Restore the component state
        this.Interface.setState();
    }
    
    /**
     * Private Class that implements the events for the enclosing Panel.
     * 
     * @system Options
     * @subsystem InterfacePanel
     * @component Interact
     */
    private class Interact implements ActionListener, ChangeListener 
    {
        
        /**
         * Full Class Location
         */
        private static final String CLASS = "org.ixleria.Interface.Options.InterfacePanel.Interact";
        
        /**
         * Default Class Constructor
         */
        public Interact() {}
        
        /**
         * Method restores the interface panel component state.
         */
        public void setState()
        {
            // Restore the java theme
            InterfacePanel.this.getComboTheme().setSelectedItem(InterfacePanel.this.Global.get("Setting.Interface.Theme"));
            
            // Declare the selected item
            String selected = (InterfacePanel.this.Global.get("Setting.Interface.Block").equals("pane")) ? InterfacePanel.this.Lang.get("Options.Interface.Block.Pane") : InterfacePanel.this.Lang.get("Options.Interface.Block.Dialog");
            
            // Restore the interface block
            InterfacePanel.this.getComboBlock().setSelectedItem(selected);
            
            // Configure the labels and options
            for (Enumeration<AbstractButton> e = InterfacePanel.this.ColorGroup.getElements(); e.hasMoreElements();)
            {
                // Parse the elements
                AbstractButton cur = e.nextElement();
                
                // Check if the button is selected
                if (cur.getName().endsWith(InterfacePanel.this.Global.get("Setting.Interface.Icons")))
                {
                    // Configure the button
                    cur.setSelected(true);
                    
                    // Exit the loop
                    break;
                }
            }
            
            // Restore the custom colors
            InterfacePanel.this.getButtonPrimaryColor().setBackground(new Color(Integer.parseInt(InterfacePanel.this.Global.get("Setting.Interface.Color.Row.Primary"))));
            // Each colour key must hold a decimal int. A missing or non-numeric value makes
            // Integer.parseInt throw.
            InterfacePanel.this.getButtonSecondaryColor().setBackground(new Color(Integer.parseInt(InterfacePanel.this.Global.get("Setting.Interface.Color.Row.Secondary"))));
            InterfacePanel.this.getButtonHighlightColor().setBackground(new Color(Integer.parseInt(InterfacePanel.this.Global.get("Setting.Interface.Color.Row.Highlight"))));
            InterfacePanel.this.getButtonPrimaryFont().setBackground(new Color(Integer.parseInt(InterfacePanel.this.Global.get("Setting.Interface.Color.Font.Primary"))));
            InterfacePanel.this.getButtonHighlightFont().setBackground(new Color(Integer.parseInt(InterfacePanel.this.Global.get("Setting.Interface.Color.Font.Highlight"))));
            // Boolean.parseBoolean returns true only for "true" (ignoring case). A missing or null
            // key leaves the box unchecked.
            InterfacePanel.this.getCheckSmooth().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Smooth")));
            InterfacePanel.this.getCheckTray().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Tray")));
            
            // Restore the check box values
            InterfacePanel.this.getCheckAlbum().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Album")));
            InterfacePanel.this.getCheckArtist().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Artist")));
            InterfacePanel.this.getCheckGenre().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Genre")));
            InterfacePanel.this.getCheckPlaylists().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Playlist")));
            // Setting this checkbox fires stateChanged. That re-syncs the enabled state of the
            // colour buttons and writes a log entry.
            InterfacePanel.this.getCheckCustom().setSelected(Boolean.parseBoolean(InterfacePanel.this.Global.get("Setting.Interface.Custom")));
        }
        
        /**
         * Override Methods for ActionPerformed Event
         */
        @Override
        public void actionPerformed(ActionEvent evt) 
        {
            // Check the Object state
            if (evt.getSource() instanceof JButton)
            {
                // Declare the button
                JButton source = (JButton) evt.getSource();
                
                // Check the event source
                if (source.getName().startsWith("COLOR"))
                {
                    // Get the color
                    Color choice = JColorChooser.showDialog(InterfacePanel.this.Parent, InterfacePanel.this.Lang.get("Options.Interface.Select"), source.getBackground());
                
                    // Set the color
                    if (choice != null)
                    {
                        // Set the color of the button
                        source.setBackground(choice);
                        
                        // Log the state change
                        InterfacePanel.this.Logger.Info(CLASS, "actionPerformed", InterfacePanel.this.Lang.get("Options.Log.Interface.Color").replaceAll("MTYPE", source.getName()).replaceAll("MCOLOR", choice.toString()));
                    }
                }
            }
        }

        /**
         * Override Methods for StateChanged Event
         */
        @Override
        public void stateChanged(ChangeEvent evt) 
        {
            // Check the Object state
            if (evt.getSource() instanceof JCheckBox)
            {   
                // Declare the button
                JCheckBox source = (JCheckBox) evt.getSource();
                
                // Determine which component has seen in event
                if (source.getName().equals(InterfacePanel.this.getCheckCustom().getName()))
                {
                    // Declare the runnable
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        // The runnable reads the checkbox when it runs, not when the event fired,
                        // so the buttons always follow the checkbox's latest selection.
                        @Override
                        public void run() 
                        {
                            // Set the enabled state of the custom color options
                            InterfacePanel.this.getButtonHighlightColor().setEnabled(InterfacePanel.this.getCheckCustom().isSelected());
                            // All five colour and font buttons are enabled exactly when the custom
                            // colour checkbox is selected.
                            InterfacePanel.this.getButtonHighlightFont().setEnabled(InterfacePanel.this.getCheckCustom().isSelected());
                            InterfacePanel.this.getButtonPrimaryColor().setEnabled(InterfacePanel.this.getCheckCustom().isSelected());
                            InterfacePanel.this.getButtonPrimaryFont().setEnabled(InterfacePanel.this.getCheckCustom().isSelected());
                            InterfacePanel.this.getButtonSecondaryColor().setEnabled(InterfacePanel.this.getCheckCustom().isSelected());
                        }
                    });
                    
                    // Log the state change
                    InterfacePanel.this.Logger.Info(CLASS, "stateChanged", InterfacePanel.this.Lang.get("Options.Log.Interface.Custom").replaceAll("MSTATE", Boolean.toString(source.isSelected())));
                }
            }
        }
    }
}
