package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Widgets.RapidDialog;
import org.ixleria.Widgets.ResizeIcon;

/**
 * Generate an artist or album profile within a small window, where information is obtained
 * by querying additional API. 
 * <p>
 * Artist profiles show the artist title, stats, tags, related artist, purchase links and
 * biography if available. Album profiles show set title, artist, stats, publish
 * year, tags and image/purchase links where available. 
 */
public class ProfileFrame extends JFrame {

   private static final long serialVersionUID = 1L;

   // Interface variables
   private JPanel jContentPane = null;
   private JPanel panelContainer = null;
   private JPanel panelAmplification = null;
   private JLabel iconAlbum = null;
   private JScrollPane scrollInformation = null;
   private JPanel panelInformation = null;
   private JPanel panelTitle = null;
   private JPanel panelArtist = null;
   private JPanel panelRelease = null;
   private JPanel panelStatistics = null;
   private JPanel panelTags = null;
   private JPanel panelSimilar = null;
   private JTextArea areaSummary = null;
   private JTextArea areaContent = null;
   private JPanel panelExpand = null;
   private JLabel labelExpand = null;
   private JPanel panelStatus = null;
   private JLabel iconResize = null;

   // Program variables
   private Ledger Logger;
   private Map <String,String> Lang, Global;
   private Interact Interface = new Interact();
   private Demarcation Deploy;
   private Color Hyperlink = Color.BLUE;
   private Map <String,Object> Details;
   private String myAlbum, myArtist;

   // Program constants
   private final static int ROW_LIMIT = 350;

   /**
    * Initialize the profile frame, specifically as an album profile using the album
    * related data from the API.
    * 
    * @param logger Ledger object that stores output messages
    * @param lang Map collection of application text elements for a specific locale
    * @param global Map collection of application settings and static attributes
    * @param artist Artist name as given from an application or API service
    * @param album Album name as given from an application or API service
    * @throws NullPointerException this method does not accept null parameters
    */
   public ProfileFrame (Ledger logger, Map <String,String> lang, Map <String,String> global, String artist, String album) {
      Logger = logger;
      Lang = lang;
      Global = global;
      myArtist = artist;
      myAlbum = album;
      Deploy = Demarcation.getInstance (Logger, Global, Lang);
      // The profile data is fetched in the constructor, before any component is built. Every
      // getter reads Details, which therefore has to be non-null.
      Details = Deploy.extractAlbumInfo (myAlbum, myArtist, Global.get ("Program.Language"));
      initFrame ();
   }


   /**
    * Initialize the profile frame, specifically as an artist profile using the artist
    * related data from the API. 
    * 
    * @param logger Ledger object that stores output messages
    * @param lang Map collection of application text elements for a specific locale
    * @param global Map collection of application settings and static attributes
    * @param artist Artist name as given from an application or API service
    * @throws NullPointerException this method does not accept null parameters
    */
   public ProfileFrame (Ledger logger, Map <String,String> lang, Map <String,String> global, String artist) {
      Logger = logger;
      Lang = lang;
      Global = global;
      myArtist = artist;
      Deploy = Demarcation.getInstance (Logger, Global, Lang);
      // The artist profile has no album, so myAlbum stays null and selects the artist layout.
      Details = Deploy.extractArtistInfo (myArtist, Global.get ("Program.Language"));
      initFrame ();
   }


   /**
    * Start the frame interface by setting the title, window icon, default close
    * operation and frame contents panel.
    */
   private void initFrame () {
      // The hyperlink colour follows the icon theme setting and stays blue for any other value. A
      // missing setting throws NullPointerException here.
      if (Global.get ("Setting.Interface.Icons").equals ("ORANGE")) Hyperlink = Color.ORANGE;
      else if (Global.get ("Setting.Interface.Icons").equals ("GREEN")) Hyperlink = Color.GREEN;
      // myAlbum is only set by the album constructor, so it selects between the album and artist
      // layouts everywhere in this class.
      if (myAlbum != null) setTitle (Lang.get ("Art.Profile.Album.Window").replace
            ("MALBUM", myAlbum).replace ("MARTIST", myArtist));
      else setTitle (Lang.get ("Art.Profile.Artist.Window").replace ("MARTIST", myArtist));
      setIconImage (Constants.getIcon ());
      setDefaultCloseOperation (JFrame.DISPOSE_ON_CLOSE);
      setContentPane (getJContentPane ());
      // The frame is packed after the content pane exists, so its size comes from the profile data
      // that was loaded. Passing null to setLocationRelativeTo centres the frame on screen.
      pack ();
      setLocationRelativeTo (null);
   }


   /**
    * Initialize the main content pane that contains the panel containers and the status panel.
    */
   private JPanel getJContentPane () {
      if (jContentPane == null) {
         jContentPane = new JPanel ();
         jContentPane.setLayout (new BorderLayout ());
         jContentPane.add (getPanelContainer (), BorderLayout.CENTER);
         jContentPane.add (getPanelStatus (), BorderLayout.SOUTH);
      }
      return jContentPane;
   }


   /**
    * Initialize the big panel that contains the album image and the purchase links.
    */
   private JPanel getPanelAmplification () {
      if (panelAmplification == null) {
         panelAmplification = new JPanel ();
         // The recursive getter is safe here because the field is already assigned, so the call
         // just returns this panel as the BoxLayout target.
         panelAmplification.setLayout (new BoxLayout (this.getPanelAmplification(), BoxLayout.Y_AXIS));
         // A missing Image entry or a malformed image URL leaves the panel without a cover image
         // rather than failing the frame.
         try { panelAmplification.add (getIconAlbum (new URL (Details.get ("Image").toString())), null); }
         catch (MalformedURLException | NullPointerException e) { /* ignore */ }
         // Purchase links need a Map of link name to URL. Entries with a null value or a malformed
         // URL are skipped one at a time.
         if (Details.containsKey ("Purchase") && (Details.get ("Purchase") instanceof Map)) {
            Map <?,?> purchase = (Map <?,?>) Details.get ("Purchase");
            for (Object key : purchase.keySet()) { try {
               panelAmplification.add (getPanelPurchase (key.toString (), new URL (purchase.get (key).toString()))); }
                  catch (MalformedURLException | NullPointerException e) { /* ignore */ } }
         }
      }
      return panelAmplification;
   }


   /**
    * Initialize the larger size album icon for the interface.
    *
    * @param link URL address of the album image
    * @return JLabel icon of the album from the interface
    */
   private JLabel getIconAlbum (URL link) {
      if (iconAlbum == null) {
         iconAlbum = new JLabel ();
         iconAlbum.setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));
         iconAlbum.setIcon (new ImageIcon (link));
      }
      return iconAlbum;
   }


   /**
    * Initialize the scrollable panel that accompanies the album icon and purchase links.
    */
   private JScrollPane getScrollInformation () {
      if (scrollInformation == null) {
         scrollInformation = new JScrollPane ();
         scrollInformation.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         scrollInformation.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
         scrollInformation.setViewportView (getPanelInformation());
         // Scroll to the top so a long profile opens at its title.
         scrollInformation.getViewport().setViewPosition (new Point (0, 0));
      }
      return scrollInformation;
   }


   /**
    * Initialize the panel containing all of the individual elements of the album
    * or artist profile, which includes all of the queried data.
    */
   private JPanel getPanelInformation () {
      if (panelInformation == null) {
         panelInformation = new JPanel ();
         panelInformation.setLayout (new BoxLayout (this.getPanelInformation(), BoxLayout.Y_AXIS));
         panelInformation.setBorder (BorderFactory.createEmptyBorder (2, 2, 2, 2));
         panelInformation.add (getPanelTitle (), null);
         // Album profiles show the artist and the release year. Artist profiles show similar
         // artists in their place, further down.
         if (myAlbum != null) {
            panelInformation.add (getPanelArtist (), null);
            panelInformation.add (Box.createVerticalStrut (Constants.getNormalGap()));
            panelInformation.add (getPanelRelease (), null);
         }
         panelInformation.add (Box.createVerticalStrut (Constants.getNormalGap()));
         panelInformation.add (getPanelStatistics (), null);
         panelInformation.add (Box.createVerticalStrut (Constants.getNormalGap()));
         panelInformation.add (getPanelTags (), null);
         if (myAlbum == null) {
            panelInformation.add (Box.createVerticalStrut (Constants.getNormalGap()));
            panelInformation.add (getPanelSimilar (), null);
         }
         panelInformation.add (Box.createVerticalStrut (Constants.getNormalGap()));
         panelInformation.add (getAreaSummary (), null);
         panelInformation.add (getAreaContent (), null);
         panelInformation.add (getPanelExpand (), null);
      }
      return panelInformation;
   }


   /**
    * Initialize the purchase panel/hyperlink for the given name and URL address.
    *
    * @param name Text hyperlink to display on the label
    * @param link URL address of the hyperlink
    * @return JPanel containing the text hyperlink and listener for the click event
    */
   private JPanel getPanelPurchase (String name, URL link) {
      JLabel labelPurchase = new JLabel();
      labelPurchase.setText (Lang.get ("Art.Profile.Hyperlink").replace ("MLINK", name));
      labelPurchase.setForeground (Hyperlink);
      labelPurchase.setCursor (new Cursor (Cursor.HAND_CURSOR));
      // Capping the size at the preferred size keeps BoxLayout from stretching the link label.
      labelPurchase.setMaximumSize (labelPurchase.getPreferredSize());
      // The component name carries the target URL for the shared Interact listener.
      labelPurchase.setName (link.toString());
      labelPurchase.addMouseListener (Interface);
      JPanel panelPurchase = new JPanel ();
      panelPurchase.setLayout (new BoxLayout (panelPurchase, BoxLayout.X_AXIS));
      panelPurchase.add (Box.createHorizontalGlue());
      panelPurchase.add (labelPurchase, null);
      panelPurchase.add (Box.createHorizontalGlue());
      return panelPurchase;
   }


   /**
    * Initialize the profile title panel, which consists of a hyperlink.
    */
   private JPanel getPanelTitle () {
      if (panelTitle == null) {
         panelTitle = new JPanel ();
         try {
            JLabel labelTitle = new JLabel ();
            labelTitle.setFont (new Font ("Dialog", Font.BOLD, 18));
            // A missing Title or Address throws NullPointerException, which hides the title panel
            // instead of showing a label that can't be clicked.
            labelTitle.setText (Details.get ("Title").toString ());
            labelTitle.setForeground (Hyperlink);
            labelTitle.setCursor (new Cursor (Cursor.HAND_CURSOR));
            labelTitle.setName (Details.get ("Address").toString());
            labelTitle.addMouseListener (Interface);
            panelTitle.setLayout (new BoxLayout (this.getPanelTitle(), BoxLayout.X_AXIS));
            panelTitle.add (labelTitle, null);
            panelTitle.add (Box.createHorizontalGlue(), null);
         } catch (NullPointerException e) { panelTitle.setVisible (false); }
      }
      return panelTitle;
   }


   /**
    * Initialize the album artist panel.
    */
   private JPanel getPanelArtist () {
      if (panelArtist == null) {
         panelArtist = new JPanel ();
         try { 
            String artist = Details.get ("Artist").toString ();
            // An empty artist only hides the panel. The label is still built and added, so the
            // panel can be shown again later.
            if (artist.trim().isEmpty()) panelArtist.setVisible (false);
            JLabel labelArtist = new JLabel ();
            labelArtist.setFont (labelArtist.getFont().deriveFont (Font.BOLD));
            labelArtist.setText (Lang.get ("Art.Profile.Album.Artist").replace ("MARTIST", artist));
            panelArtist.setLayout (new BoxLayout (this.getPanelArtist(), BoxLayout.X_AXIS));
            panelArtist.add (labelArtist, null);
            panelArtist.add (Box.createHorizontalGlue());
         } catch (NullPointerException e) { panelArtist.setVisible (false); }
      }
      return panelArtist;
   }


   /**
    * Initialize the album release panel.
    */
   private JPanel getPanelRelease () {
      if (panelRelease == null) {
         panelRelease = new JPanel ();
         try { 
            String release = Details.get ("Release").toString ();
            // replace takes the release value literally, so a '$' or '\' in it is shown as given.
            if (release.trim().isEmpty()) panelRelease.setVisible (false);
            JLabel labelRelease = new JLabel ();
            labelRelease.setText (Lang.get ("Art.Profile.Album.Release").replace ("MRELEASE", release));
            panelRelease.setLayout (new BoxLayout (this.getPanelRelease(), BoxLayout.X_AXIS));
            panelRelease.add (labelRelease, null);
            panelRelease.add (Box.createHorizontalGlue());
         } catch (NullPointerException e) { panelRelease.setVisible (false); }
      }
      return panelRelease;
   }


   /**
    * Initialize the statistics panel.
    */
   private JPanel getPanelStatistics () {
      if (panelStatistics == null) {
         panelStatistics = new JPanel ();
         // Long.decode also accepts hex and octal prefixes. A missing, empty or non-numeric
         // entry hides the panel.
         try { Long lplays = Long.decode (Details.get ("Plays").toString());
         Long llisten = Long.decode (Details.get ("Listeners").toString());
         NumberFormat nf = NumberFormat.getNumberInstance ();
         String plays = nf.format (lplays);  String listen = nf.format (llisten);
         JLabel labelStatistics = new JLabel ();
         // The numbers are formatted with the default locale's grouping, for example 1234567
         // becomes "1,234,567" in English.
         labelStatistics.setText (Lang.get ("Art.Profile.Album.Statistics").replace
               ("MPLAYS", plays).replace ("MLISTENERS", listen));
         panelStatistics.setLayout (new BoxLayout (this.getPanelStatistics(), BoxLayout.X_AXIS));
         panelStatistics.add (labelStatistics, null);
         panelStatistics.add (Box.createHorizontalGlue()); }
         catch (NullPointerException | NumberFormatException e) { panelStatistics.setVisible (false); }
      }
      return panelStatistics;
   }


   /**
    * Initialize the tags panel.
    */
   private JPanel getPanelTags () {
      if (panelTags == null) {
         JLabel labelPrefix = new JLabel ();
         labelPrefix.setFont (labelPrefix.getFont().deriveFont (Font.BOLD));
         labelPrefix.setText (Lang.get ("Art.Profile.Album.Tags"));
         // Tag rows get whatever is left of ROW_LIMIT after the bold prefix. For example, a prefix
         // 50 pixels wide leaves 300 pixels for the tag names on each row.
         int limit = ROW_LIMIT - labelPrefix.getFontMetrics (labelPrefix.getFont()).stringWidth
               (Lang.get ("Art.Profile.Album.Tags"));
         JPanel panelPrefix = new JPanel ();
         panelPrefix.setLayout (new BoxLayout (panelPrefix, BoxLayout.Y_AXIS));
         panelPrefix.add (labelPrefix, null);
         panelPrefix.add (Box.createVerticalGlue());
         JPanel panelContents = new JPanel ();
         panelContents.setLayout (new BoxLayout (panelContents, BoxLayout.Y_AXIS));
         panelTags = new JPanel ();
         panelTags.setLayout (new BoxLayout (this.getPanelTags(), BoxLayout.X_AXIS));
         panelTags.add (panelPrefix);
         panelTags.add (Box.createHorizontalStrut (Constants.getSmallGap()));
         panelTags.add (panelContents);
         int elements = 0;  int width = 0;  FontMetrics fm = null;
         if (Details.containsKey ("Tags") && (Details.get ("Tags") instanceof Map)) {
            Map <?,?> tags = (Map <?,?>) Details.get ("Tags");
            JPanel panelRow = new JPanel ();
            panelRow.setLayout (new BoxLayout (panelRow, BoxLayout.X_AXIS));
            for (Object key : tags.keySet()) { try {
               JLabel tag = getLabelTags (key.toString(), new URL (tags.get (key).toString()));
               // Font metrics are taken from the first tag label that builds. All tag labels share
               // one font, so measuring with these metrics holds for every later tag.
               if (fm == null) fm = tag.getFontMetrics (tag.getFont());
               int size = fm.stringWidth (key.toString());
               // Start a new row when this tag would go past the limit. The width counts tag names
               // only, not separators or the hyperlink markup, so a row can be a bit wider than
               // the limit. A single tag wider than the limit still gets a row to itself, because
               // width is 0 on a fresh row.
               if (width + size > limit) {
                  panelRow.add (Box.createHorizontalGlue ());
                  panelContents.add (panelRow, null);
                  panelRow = new JPanel ();
                  panelRow.setLayout (new BoxLayout (panelRow, BoxLayout.X_AXIS));
                  width = 0; }
               // A separator goes only between tags on the same row, never at the start of a row.
               if (width > 0) panelRow.add (new JLabel (Lang.get ("Art.Profile.Separator")), null);
               panelRow.add (tag, null);
               width += size; elements++; }
               catch (MalformedURLException | NullPointerException e) { /* ignore */ } }
            // Add the last row, which is still open. Width 0 means nothing was placed on it after
            // the last wrap or no tag was accepted.
            if (width > 0) {
               panelRow.add (Box.createHorizontalGlue ());
               panelContents.add (panelRow, null);
            }
            panelContents.add (Box.createVerticalGlue(), null);
         }
         // With no usable tags, the whole panel is hidden, including the prefix label.
         if (elements == 0) panelTags.setVisible (false);
      }
      return panelTags;
   }


   /**
    * Initialize the similar artists panel.
    */
   private JPanel getPanelSimilar () {
      if (panelSimilar == null) {
         JLabel labelPrefix = new JLabel ();
         labelPrefix.setFont (labelPrefix.getFont().deriveFont (Font.BOLD));
         labelPrefix.setText (Lang.get ("Art.Profile.Artist.Similar"));
         int limit = ROW_LIMIT - labelPrefix.getFontMetrics (labelPrefix.getFont()).stringWidth
               (Lang.get ("Art.Profile.Artist.Similar"));
         JPanel panelPrefix = new JPanel ();
         panelPrefix.setLayout (new BoxLayout (panelPrefix, BoxLayout.Y_AXIS));
         panelPrefix.add (labelPrefix, null);
         panelPrefix.add (Box.createVerticalGlue());
         JPanel panelContents = new JPanel ();
         panelContents.setLayout (new BoxLayout (panelContents, BoxLayout.Y_AXIS));
         panelSimilar = new JPanel ();
         panelSimilar.setLayout (new BoxLayout (this.getPanelSimilar(), BoxLayout.X_AXIS));
         panelSimilar.add (panelPrefix);
         panelSimilar.add (Box.createHorizontalStrut (Constants.getSmallGap()));
         panelSimilar.add (panelContents);
         int elements = 0;  int width = 0;  FontMetrics fm = null;
         if (Details.containsKey ("Similar") && (Details.get ("Similar") instanceof Map)) {
            Map <?,?> Similar = (Map <?,?>) Details.get ("Similar");
            JPanel panelRow = new JPanel ();
            panelRow.setLayout (new BoxLayout (panelRow, BoxLayout.X_AXIS));
            for (Object key : Similar.keySet()) { try {
               JLabel tag = getLabelTags (key.toString(), new URL (Similar.get (key).toString()));
               if (fm == null) fm = tag.getFontMetrics (tag.getFont());
               int size = fm.stringWidth (key.toString());
               // Wraps the same way as the tags panel, using this panel's own prefix width for the
               // limit.
               if (width + size > limit) {
                  panelRow.add (Box.createHorizontalGlue ());
                  panelContents.add (panelRow, null);
                  panelRow = new JPanel ();
                  panelRow.setLayout (new BoxLayout (panelRow, BoxLayout.X_AXIS));
                  width = 0; }
               if (width > 0) panelRow.add (new JLabel (Lang.get ("Art.Profile.Separator")), null);
               panelRow.add (tag, null);
               width += size; elements++; }
               catch (MalformedURLException | NullPointerException e) { /* ignore */ } }
            if (width > 0) {
               panelRow.add (Box.createHorizontalGlue ());
               panelContents.add (panelRow, null);
            }
            panelContents.add (Box.createVerticalGlue(), null);
         }
         // With no similar artists that have a valid URL, the whole panel is hidden.
         if (elements == 0) panelSimilar.setVisible (false);
      }
      return panelSimilar;
   }


   /**
    * Initialize a tag field label for the given name and link.
    * 
    * @param name Name of the corresponding tag or artist
    * @param link URL address of the corresponding tag or artist
    */
   private JLabel getLabelTags (String name, URL link) {
      JLabel labelTag = new JLabel ();
      labelTag.setText (Lang.get ("Art.Profile.Hyperlink").replace ("MLINK", name));
      labelTag.setForeground (Hyperlink);
      labelTag.setCursor (new Cursor (Cursor.HAND_CURSOR));
      labelTag.setMaximumSize (labelTag.getPreferredSize());
      labelTag.setName (link.toString());
      labelTag.addMouseListener (Interface);
      return labelTag;
   }


   /**
    * Initialize the summary text area for the profile
    */
   private JTextArea getAreaSummary () {
      if (areaSummary == null) {
         areaSummary = new JTextArea ();
         try {
            // The text is read first so that a missing Summary hides the area before any styling
            // is done.
            String contents = Details.get ("Summary").toString();
            areaSummary.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
            areaSummary.setMargin (new Insets (2, 2, 2, 2));
            // A fully transparent background together with non-opaque lets the text area blend
            // into the panel behind it.
            areaSummary.setBackground (new Color (0, 0, 0, 0));
            areaSummary.setOpaque (false);
            areaSummary.setEditable (false);
            areaSummary.setWrapStyleWord (true);
            areaSummary.setLineWrap (true);
            areaSummary.setText (contents);
            if (contents.trim().isEmpty()) areaSummary.setVisible (false);
         } catch (NullPointerException e) { areaSummary.setVisible (false); }
      }
      return areaSummary;
   }


   /**
    * Initialize the full content text area for the profile, hidden until expanded
    */
   private JTextArea getAreaContent () {
      if (areaContent == null) {
         areaContent = new JTextArea ();
         try {
            areaContent.setBorder (BorderFactory.createEmptyBorder (0, 0, 0, 0));
            areaContent.setMargin (new Insets (2, 2, 2, 2));
            areaContent.setBackground (new Color (0, 0, 0, 0));
            areaContent.setOpaque (false);
            areaContent.setEditable (false);
            areaContent.setWrapStyleWord (true);
            areaContent.setLineWrap (true);
            // A missing Content entry leaves the area empty and hidden, and the expand link is
            // then not shown.
            areaContent.setText (Details.get ("Content").toString());
            // Hidden at first; mouseClicked shows it when the expand link is clicked.
            areaContent.setVisible (false);
         } catch (NullPointerException e) { areaContent.setVisible (false); }
      }
      return areaContent;
   }


   /**
    * Initialize the expansion hyperlink panel for the summary.
    */
   private JPanel getPanelExpand () {
      if (panelExpand == null) {
         panelExpand = new JPanel ();
         panelExpand.setLayout (new BoxLayout (this.getPanelExpand(), BoxLayout.X_AXIS));
         panelExpand.add (Box.createHorizontalGlue(), null);
         panelExpand.add (getLabelExpand (), null);
         panelExpand.add (Box.createHorizontalStrut (Constants.getIndentGap()), null);
      }
      return panelExpand;
   }


   /**
    * Initialize the expand label, which will trigger the content to show.
    */
   private JLabel getLabelExpand () {
      if (labelExpand == null) {
         labelExpand = new JLabel ();
         labelExpand.setForeground (Hyperlink);
         labelExpand.setCursor (new Cursor (Cursor.HAND_CURSOR));
         labelExpand.setText (Lang.get ("Art.Profile.Hyperlink").replaceAll
               ("MLINK", Lang.get ("Art.Profile.Expand")));
         // The expand link only shows when a summary is visible and there is content to expand
         // to. Both areas are already built by this point because getPanelInformation adds them
         // before the expand panel, so this reads their final state.
         labelExpand.setVisible (this.getAreaSummary().isVisible() && !this.getAreaContent().getText().trim().isEmpty());
         labelExpand.addMouseListener (Interface);
      }
      return labelExpand;
   }


   /**
    * Initialize the contents panel that contains both the amplification panel and the
    * details panel next to it.
    */
   private JPanel getPanelContainer () {
      if (panelContainer == null) {
         panelContainer = new JPanel ();
         panelContainer.setLayout (new BoxLayout (this.getPanelContainer(), BoxLayout.X_AXIS));
         panelContainer.add (getPanelAmplification(), null);
         panelContainer.add (Box.createHorizontalStrut (Constants.getNormalGap()));
         panelContainer.add (getScrollInformation(), null);
      }
      return panelContainer;
   }


   /**
    * Initialize the status panel on the bottom of the frame
    */
   private JPanel getPanelStatus () {
      if (panelStatus == null) {
         panelStatus = new JPanel ();
         panelStatus.setLayout (new BoxLayout (this.getPanelStatus(), BoxLayout.X_AXIS));
         panelStatus.add (Box.createHorizontalGlue());
         panelStatus.add (getIconResize(), null);
      }
      return panelStatus;
   }


   /**
    * Initialize the resize icon used for resizing the frame
    */
   private JLabel getIconResize () {
      if (iconResize == null) {
         iconResize = new JLabel (new ResizeIcon ());
         iconResize.setOpaque (false);
         // One listener handles both the press and the drag, so it has to be registered for both
         // kinds of mouse events.
         WindowSizeListener sizer = new WindowSizeListener (this);
         iconResize.addMouseListener (sizer);
         iconResize.addMouseMotionListener (sizer);
      }
      return iconResize;
   }


   /**
    * Internal class that handles interaction with the interface by the user. 
    */
   private class Interact implements MouseListener {

      /**
       * Load the given URL address in the default web browser.
       * 
       * @param link Webpage that should be viewed in the browser
       */
      private void loadBrowser (String link) {
         // Only IOException shows a notice. An invalid URI string or a platform without Desktop
         // support throws unchecked exceptions, which reach the event thread instead.
         try { Desktop.getDesktop().browse (URI.create (link)); } catch (IOException e) {
            RapidDialog rapid = new RapidDialog (Lang);
            rapid.noticeDialog (null, Lang.get ("Options.Log.Browser.Fail").replace
                  ("MADDRESS", link));
         }
      }


      @Override
      public void mouseClicked (MouseEvent evt) {
         if (evt.getSource() instanceof JLabel) {
            JLabel source = (JLabel) evt.getSource();
            // A non-null name marks a hyperlink label and holds its URL, so a click opens it in
            // the browser. Only the expand label is created without a name, so reaching the else
            // branch means the user asked to see the full content.
            if (source.getName() != null) loadBrowser (source.getName());
            else {
               // Swap the short summary and expand link for the full content. The content area
               // stays hidden until this click, so each profile shows either the summary or the
               // content, never both.
               getAreaSummary().setVisible (false);
               getPanelExpand().setVisible (false);
               getAreaContent().setVisible (true);
            }
         }
      }
      public void mouseEntered (MouseEvent e) { return; }
      public void mouseExited (MouseEvent e) { return; }
      public void mousePressed (MouseEvent e) { return; }
      public void mouseReleased (MouseEvent e) { return; }
   }

}
