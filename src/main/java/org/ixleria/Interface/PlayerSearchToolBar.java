package org.ixleria.Interface;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.ixleria.Ledger;
import org.ixleria.Widgets.RatingBar;
import org.ixleria.Widgets.RegexConstrainedDocument;

/**
 * Library Search Toolbar.
 */
public class PlayerSearchToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;
    private JPanel panelSearch = null;
    private JLabel labelField = null;
    private JComboBox comboField = null;
    private JLabel labelCriteria = null;
    private JTextField fieldCriteria = null;
    private RatingBar panelRating = null;
    private JButton buttonSearch = null;
    private PlayerOrganiserFrame.Interact Display;
    private Ledger Logger;
    private Map<String,String> Lang;
    private String[] Criteria;
    private Map<String,String> Converter;

    public PlayerSearchToolBar() {
        // The no-argument constructor supplies only the three label texts. It leaves Criteria,
        // Converter, Logger and Display null, so the combo is empty and the listener has nothing
        // to work with.
        Lang = new HashMap<String,String>() {
                    { // instance initialiser block
                        put("Search.Field", "From");
                        put("Search.Criteria", "For");
                        put("Button.Search", "Find");
                    }
                };
        add(getPanelSearch());
    }

    /**
     * Creates the toolbar with localised search criteria.
     */
    public PlayerSearchToolBar(Ledger Logger, Map<String,String> Lang, PlayerOrganiserFrame.Interact Display) {
        // Prepare the dynamic table column translations and search criteria.
        // Replace the placeholders of the group label with the column names.
                    String lalbum = Lang.get("Organizer.Table.Song.Album");
                    String lartist = Lang.get("Organizer.Table.Song.Artist");
                    String ltitle = Lang.get("Organizer.Table.Song.Title");
                    // The tokens MALBUM, MARTIST and MTITLE are replaced by the localised column
                    // names. If any of the three translations is missing, replaceAll throws on the
                    // null replacement.
                    String lgroup = Lang.get("Search.Group").replaceAll("MALBUM", lalbum).replaceAll("MARTIST", lartist).replaceAll("MTITLE", ltitle);
                    // Define criteria available for search and pass them as fields to the class.
                    String[] lcriteria = new String[] {
                        lgroup,
                        Lang.get("Organizer.Table.Song.Album"),
                        Lang.get("Organizer.Table.Song.Artist"),
                        Lang.get("Organizer.Table.Song.Genre"),
                        Lang.get("Organizer.Table.Song.Title"),
                        Lang.get("Organizer.Table.Song.Track"),
                        Lang.get("Organizer.Table.Song.Date"),
                        Lang.get("Organizer.Table.Song.Rating"),
                        Lang.get("Organizer.Table.Song.File")
                    };
                    // Map each criteria to field column, using language ones as reference.
                    Map<String,String> lconversion = new HashMap<String,String>() {
                        { // instance initialiser block
                            // The group entry maps to a comma-separated list of three columns, so
                            // the display code receives "Artist,Album,Title" as a single field
                            // value.
                            put(lgroup, "Artist,Album,Title");
                            put(Lang.get("Organizer.Table.Song.Album"), "Album");
                            put(Lang.get("Organizer.Table.Song.Artist"), "Artist");
                            put(Lang.get("Organizer.Table.Song.Genre"), "Genre");
                            put(Lang.get("Organizer.Table.Song.Title"), "Title");
                            put(Lang.get("Organizer.Table.Song.Track"), "Track");
                            put(Lang.get("Organizer.Table.Song.Date"), "Date");
                            put(Lang.get("Organizer.Table.Song.Rating"), "Rating");
                            put(Lang.get("Organizer.Table.Song.File"), "File");
                        }
                    };
        this.Display = Display;
        this.Logger = Logger;
        this.Lang = Lang;
        Criteria = lcriteria;
        Converter = lconversion;
        add(getPanelSearch());
        // Leave some extra height around the search panel.
        Dimension dim = getPanelSearch().getPreferredSize();
        // The toolbar height is the search panel's preferred height plus the buffer. For example,
        // 24 + 6 gives 30.
        dim.height += Constants.getSearchBuffer();
        setPreferredSize(dim);
    }

    /**
     * This method initializes panelSearch.
     */
    private JPanel getPanelSearch() {
        if (panelSearch == null) {
            panelSearch = new JPanel();
            // getPanelSearch() is called again here while the panel is being built. This is safe
            // because panelSearch is already assigned, so the call simply returns the same panel.
            panelSearch.setLayout(new BoxLayout(getPanelSearch(), BoxLayout.X_AXIS));
            panelSearch.add(Box.createHorizontalStrut(Constants.getSmallGap()), null);
            panelSearch.add(getLabelField(), null);
            panelSearch.add(getComboField(), null);
            panelSearch.add(Box.createHorizontalStrut(Constants.getNormalGap()), null);
            panelSearch.add(getLabelCriteria(), null);
            panelSearch.add(getFieldCriteria(), null);
            panelSearch.add(getPanelRating(), null);
            panelSearch.add(Box.createHorizontalStrut(Constants.getNormalGap()), null);
            panelSearch.add(getButtonSearch(), null);
        }
        return panelSearch;
    }

    /**
     * This method initializes panelRating.
     */
    private RatingBar getPanelRating() {
        if (panelRating == null) {
            panelRating = RatingBar.getDynamic();
            // Hidden until the rating is chosen as search field.
            panelRating.setVisible(false);
        }
        return panelRating;
    }

    /**
     * This method initializes labelCriteria.
     */
    private JLabel getLabelCriteria() {
        if (labelCriteria == null) {
            labelCriteria = new JLabel();
            labelCriteria.setText(Lang.get("Search.Criteria"));
        }
        return labelCriteria;
    }

    /**
     * This method initializes labelField.
     */
    private JLabel getLabelField() {
        if (labelField == null) {
            labelField = new JLabel();
            labelField.setText(Lang.get("Search.Field"));
        }
        return labelField;
    }

    /**
     * This method initializes comboField.
     */
    private JComboBox getComboField() {
        if (comboField == null) {
            // Localised search criteria available.
            comboField = Criteria != null ? new JComboBox(Criteria) : new JComboBox();
            comboField.setName("SEARCH.CRITERIA");
            // Relies on the Interface field being set before this runs. It is safe because
            // Interface is declared with an initialiser, and field initialisers run before any
            // constructor body calls getPanelSearch().
            comboField.addActionListener(Interface);
        }
        return comboField;
    }

    /**
     * This method initializes fieldCriteria.
     */
    private JTextField getFieldCriteria() {
        if (fieldCriteria == null) {
            // Prepare and apply restrictions on the document.
            RegexConstrainedDocument lfilter = new RegexConstrainedDocument("^[\\w%-. ]{0,50}$");
            fieldCriteria = new JTextField(lfilter, "", 25);
            // Shares the name "SEARCH.CRITERIA" with the combo box, so the name alone cannot tell
            // the two controls apart.
            fieldCriteria.setName("SEARCH.CRITERIA");
        }
        return fieldCriteria;
    }

    /**
     * This method initializes buttonSearch.
     */
    private JButton getButtonSearch() {
        if (buttonSearch == null) {
            buttonSearch = new JButton();
            buttonSearch.setText(Lang.get("Button.Search"));
            buttonSearch.setName("SEARCH.NOW");
            buttonSearch.addActionListener(Interface);
        }
        return buttonSearch;
    }

    /**
     * Listener for the search panel controls.
     */
    private Interact Interface = new Interact();

    private class Interact implements ActionListener {

        private final static String CLASS = "org.ixleria.Interface.PlayerSearchToolBar.Interact";

        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            // Read before checking the source, because both the combo and the button paths depend
            // on the current selection. With an empty combo, as in the no-argument constructor,
            // getSelectedItem() returns null and this call fails.
            String lselected = getComboField().getSelectedItem().toString();
            if (evt.getSource() instanceof JComboBox) {
                // If rating is selected, hide search field in lieu of rating bar panel.
                boolean lvisibility = !lselected.equals(Lang.get("Organizer.Table.Song.Rating"));
                getFieldCriteria().setVisible(lvisibility);
                getPanelRating().setVisible(!lvisibility);
                Logger.Info(CLASS, "actionPerformed", Lang.get("Search.Log.Field").replaceAll("MFIELD", lselected));
            } else if (evt.getSource() instanceof JButton) {
                // Grab the real field and criteria as it exists in the database.
                String lfield = Converter.get(getComboField().getSelectedItem().toString());
                String lcriteria;
                if (!lselected.equals(Lang.get("Organizer.Table.Song.Rating"))) {
                    // If search criteria is empty, just ignore the action.
                    lcriteria = getFieldCriteria().getText();
                    // An empty text does nothing, so a free-text search never runs unfiltered.
                    if (lcriteria.isEmpty()) {
                        return;
                    }
                    // Without a wildcard given, match anywhere in the value.
                    if (lcriteria.indexOf('%') == -1) {
                        // Without any '%', the text is wrapped so it matches as a substring. For
                        // example, "rock" becomes "%rock%". Text that already has a '%' is passed
                        // through unchanged, so the user controls where it matches.
                        lcriteria = '%' + lcriteria + '%';
                    }
                } else {
                    // In rating mode the text field is ignored, and the chosen rating is sent as
                    // its decimal string.
                    lcriteria = Integer.toString(getPanelRating().fetchRating());
                }
                    // A '$' or '\' in lfield or lcriteria would be read as group syntax by
                    // replaceAll.
                    Logger.Info(CLASS, "actionPerformed", Lang.get("Search.Log.Trigger").replaceAll("MFIELD", lfield).replaceAll("MCRITERIA", lcriteria));
                    // Frame to refresh the list of data.
                Display.updateLibrary(lfield, lcriteria);
            }
        }
    }
}
// PlayerSearchToolBar
