/*
 * Shows cover art for the current song in a vertically centred label and keeps it in step with
 * player updates. The inner Interact object listens to the Updater. When the song changes, it asks
 * the Comptroller for a cached art file and shows it if it can be read. Otherwise a background
 * thread gets an album or artist image link from Demarcation, downloads it into the cache and
 * records it. Clicking the label opens a popup whose items open a ProfileFrame, point the cache at
 * a blank image, or copy a user-chosen image into the cache.
 */
package org.ixleria.Interface;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Widgets.GraphicsUtilities;
import org.ixleria.Widgets.HTTPClient;

public class AlbumArtPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Art Panel Objects for Interface
	 */
	private JLabel iconArt;
	
	/*
	 * Interface Objects
	 */
	private Comptroller Manager;
	/**
	 * Info supplies the player state and the current song's details, and Logger receives the info
	 * and warning lines.
	 */
	private Status Info;
	private Ledger Logger;
	
	/**
	 * Language Map for Main Base
	 */
	private Map<String,String> Lang = new HashMap<String, String>(){{
		// Fallback text used by the no-argument constructor; the full constructor replaces the
		// whole map with the caller's lang.
		put("Art.Tooltip.Cover", "Click to expand options menu...");
		
		/* Popup Menu Items */
		put("Art.Menu.Profile", "Artist Profile");
		put("Art.Tooltip.Profile", "Display artist profile from Last.fm...");
		
		put("Art.Menu.Details", "Album Details");
		put("Art.Tooltip.Details", "Display album details from Last.fm...");
		
		put("Art.Menu.Clear", "Clear Cover Art");
		put("Art.Tooltip.Clear", "Remove currently displayed cover art...");
		
		put("Art.Menu.Select", "Select Cover Art");
		put("Art.Tooltip.Select", "Select cover art from existing images...");
	}};
	/**
	 * Global is only passed on, to Demarcation and to each ProfileFrame.
	 */
	private Map<String,String> Global;
	
	private Interact Interface;
	/**
	 * Shared Demarcation instance used by the background fetch in Interact.run to look up image
	 * links.
	 */
	private Demarcation Deploy;
	
	public AlbumArtPanel() {	//Default Constructor Providing Base Information
		initPanel();
	}
	
	/**
	 * Order matters: Info must be set before Interact is built, because its constructor reads the
	 * player state. Interact must exist before initPanel, because getIconArt registers it as the
	 * label's mouse listener.
	 */
	public AlbumArtPanel(Comptroller manager, Status info, Ledger logger, Updater watcher,
			Map<String,String> lang, Map<String,String> global) {
		Manager = manager;
		Info = info;
		Logger = logger;
		
		Lang = lang;
		Global = global;
		
		Interface = new Interact();
		watcher.addUpdateListener(Interface);
		
		Deploy = Demarcation.getInstance(Logger, Global, Lang);
		
		initPanel();
		// Shows art for a song already playing when the panel is created, instead of waiting for
		// the next player update.
		Interface.updateArt();
	}
	
	private void initPanel() {
		// The glue above and below the label centres it vertically in the Y-axis box.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalGlue(), null);
		add(getIconArt(), null);
		add(Box.createVerticalGlue(), null);
	}
	
	/**
	 * Builds the label once and returns the same instance afterwards, so the setIconArt overloads
	 * work whether or not initPanel has run.
	 */
	private JLabel getIconArt() {
		if(iconArt == null) {
			iconArt = new JLabel();
			iconArt.setIcon(new ImageIcon(Lyra.getIconByMap("LastDotFm-Small")));
			iconArt.setToolTipText(Lang.get("Art.Tooltip.Cover"));
			iconArt.setCursor(new Cursor(Cursor.HAND_CURSOR));
			iconArt.setName("ALBUM_ART");
			iconArt.addMouseListener(Interface);
		}
		return iconArt;
	}
	
	private void setIconArt(ImageIcon img) {
		getIconArt().setIcon(img);
	}
	
	/**
	 * Loads the image at the path and scales it to a square of Constants.getArtSize() with
	 * bilinear hints. A NullPointerException during the load or scale falls back to the small
	 * default icon.
	 */
	private void setIconArt(String link) {
		try {
			Image process = GraphicsUtilities.getScaledInstance(new ImageIcon(link).getImage(), Constants.getArtSize(), 
					Constants.getArtSize(), RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
			setIconArt(new ImageIcon(process));
		} catch (NullPointerException err) {
			setIconArt(new ImageIcon(Lyra.getIconByMap("LastDotFm-Small")));
		}
	}
	
	private void setIconArt() {
		setIconArt(new ImageIcon(Lyra.getIconByMap("LastDotFm-Small")));
	}
	
	public class Interact implements ActionListener, MouseListener, Runnable, UpdateListener {
		/**
		 * cFile holds the details of the song being shown. A map with more than one entry counts
		 * as a real song, and an empty map means no song.
		 */
		private Map<String,String> cFile, nFile;
		private Map<String,String> State;
		
		private AlbumArtPopup Popup;
		private static final String CLASS = "org.ixleria.Interface.AlbumArtPanel.Interact";
		
		public Interact() {
			State = Info.getState();
			cFile = new HashMap<String, String>(updateDetails(State));
		}
		
		public void updateArt() {	//Update Art from Current Details
			if(cFile.size() > 1)
				updateArt(cFile);
		}
		
		private void updateArt(Map<String,String> current) { //Update Interface Album Art Based on Hard Set Details
			String cache = Manager.getSongArt(current.get("file"));
			// The worker thread runs run(), which reads cFile rather than current, so callers must
			// store the new details in cFile first, as hostUpdated does.
			if(cache == null) {
				//Art Information Does Not Exist, Check Last.FM in Execute Context
				Thread thread = new Thread(this);
				thread.start();
			} else {
				//Artwork Exists for Current Song, Set with That Representation
				String dest = Lyra.getCacheByFile(cache);
				if(new File(dest).canRead()) {
					setIconArt(dest);
					Logger.Info(CLASS, "hostUpdated", Lang.get("Art.Log.Cache").replaceAll("MFILE", cache));
				} else {
					setIconArt();
					Manager.insertCache (current.get("Artist"), current.get("Album")); //Clear Art, No File Exists/Available
					Logger.Info(CLASS, "hostUpdated", Lang.get("Art.Log.Reset").replaceAll("MFILE", cache));
				}
			}
		}
		
		/**
		 * Returns an empty map instead of null, so callers can test size() without a null check.
		 */
		private Map<String,String> updateDetails(Map<String,String> state) {	//Update Art Stored Album Details
			Map<String,String> song = Info.getCurrentSong(state);
			return (song != null) ? song : new HashMap<String,String>();
		}
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			if(evt.getSource() instanceof JMenuItem) {
				Popup.setVisible(false);
				// ident is the name set on the menu item, for example "ART.PROFILE", and it is
				// matched against the popup's items below.
				String ident = ((JMenuItem)(evt.getSource())).getName();
				Logger.Info(CLASS, "actionPerformed", Lang.get("Art.Action.Popup").replaceAll("MOPTION", ident));
				
				if(ident.equals(Popup.getItemProfile().getName())) {	//Artist Profile Selected, Load New ProfileFrame
					if(cFile.size() > 1) { //Ensure cFile Contains State Information for Current Media
						// The frame is built on a worker thread, and only setVisible is handed to
						// the event thread through invokeLater.
						Thread open = new Thread() {
							@Override
							public void run() {
								final JFrame frame = new ProfileFrame(Logger, Lang, Global, cFile.get("Artist"));
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										frame.setVisible(true);
									}
								});
							}
						};
						open.start();
					}
				} else if (ident.equals(Popup.getItemDetails().getName())) { //Album Details Selected, Load New ProfileFrame
					if(cFile.size() > 1) { //Ensure cFile Contains State Information for Current Media
						Thread open = new Thread() {
							@Override
							public void run() {
								final JFrame frame = new ProfileFrame(Logger, Lang, Global, cFile.get("Artist"), cFile.get("Album"));
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										frame.setVisible(true);
									}
								});
							}
						};
						open.start();
					}
				} else if (ident.equals(Popup.getItemClear().getName())) {
					if(cFile.size() > 1) {
						String artist = cFile.get("Artist");
						String album = cFile.get("Album");
						// Records the file named by Lyra.BLANK in the cache folder as the art for
						// this artist and album, and displays it.
						File target = new File(Lyra.getCacheByFile(Lyra.BLANK));
						Manager.insertCache(artist, album, target.getName());
						setIconArt(target.getAbsolutePath());
					}
				} else if (ident.equals(Popup.getItemSelect().getName())) {
					ImageFilter imf = new ImageFilter();
					JFileChooser fc = new JFileChooser();
					fc.setFileFilter(imf);
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					if(fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
						File source = fc.getSelectedFile();
						if(source.canRead() && cFile.size() > 1) {
							String artist = cFile.get("Artist");
							String album = cFile.get("Album");
							// Example: "The Who" and "Tommy" give "the who+tommy". Each run of
							// whitespace, non-word characters or plus signs becomes one
							// underscore, giving "the_who_tommy", and the source's extension is
							// appended. run() builds the name the same way.
							String amalgam = artist+"+"+album;
							amalgam = amalgam.toLowerCase().replaceAll("[\\s\\W\\+]+", "_");
							amalgam += Operations.extractFileExtension(source);
							File target = new File(Lyra.getCacheByFile(amalgam));
							try {
								// The target must already exist and be writable, or else be
								// created here; createNewFile runs only when it isn't. The cache
								// entry and icon change only if the copy reports success.
								if(((target.exists() && target.canWrite()) || target.createNewFile()) && Operations.fileCopy(Logger, source, target)) {
									Manager.insertCache(artist, album, target.getName());
									setIconArt(target.getAbsolutePath());
								}
							} catch (IOException e) {
								Logger.Warn(CLASS, "actionPerformed", e);
							}
						}
					}
				}
			}
		}
		
		@Override
		public void hostUpdated(UpdateEvent update) {
			if(update.isPlayer()) {
				State = Info.getState();
				// With no songid, nothing is playing, so the default icon is shown, but cFile
				// keeps the previous details.
				if(State.containsKey("songid")) {
					nFile = updateDetails(State);
					if(nFile.size() > 0) {
						// Repeated player events for the same file don't trigger another lookup or
						// download.
						if(!(cFile.size() > 0 && cFile.get("file").equals(nFile.get("file")))) {
							cFile = nFile;
							updateArt(nFile);
						}
					} else {
						// A song id with no details shows the default icon and empties cFile, so
						// the popup actions that check size() > 1 do nothing.
						setIconArt();
						cFile = nFile;
					}
				} else {
					setIconArt();
				}
			}
		}
		
		@Override
		public void mouseClicked(MouseEvent evt) {
			// Only single clicks count. The popup is created on the first click, a click while it
			// is open hides it, and otherwise it opens at the click point relative to the label.
			if(evt.getSource() instanceof JLabel && evt.getClickCount() == 1) {
				if(Popup == null) Popup = new AlbumArtPopup();
				
				if(Popup.isVisible()) Popup.setVisible(false);
				else {
					Point src = evt.getPoint();
					Popup.show(getIconArt(), src.x, src.y); 
				}
			}
		}
		
		@Override
		public void mouseEntered(MouseEvent evt) {}
		
		@Override
		public void mouseExited(MouseEvent evt) {}
		
		@Override
		public void mousePressed(MouseEvent evt) {}
		
		@Override
		public void mouseReleased(MouseEvent evt) {}
		
		@Override
		public void run() {
			// Runs on the thread started by updateArt. Album art is tried first and the artist
			// image is the fallback; null or "" means no image was found.
			String artist = cFile.get("Artist");
			String album = cFile.get("Album");
			String link = Deploy.extractAlbumInfo_Art(album, artist);
			if(link == null || link.equals(""))
				link = Deploy.extractArtistInfo_Art(artist);
			if(link != null && !link.equals(""))			//Do Not Create Blank Entries
				{
				String amalgam = artist+"+"+album;
				amalgam = amalgam.toLowerCase().replaceAll("[\\s\\W\\+]+", "_");
				amalgam += Operations.extractFileExtension(link);
				final HTTPClient fetch = new HTTPClient(Logger, Lang);
				String filename = fetch.fetchImage(link, new File(Lyra.getCacheByFile(amalgam)));
				// A null file name from fetchImage means the download failed, so the current icon
				// stays and no cache entry is written.
				if(filename == null) return;
				// The name stored is the one fetchImage returned, not the name built from amalgam.
				Manager.insertCache(artist, album, filename);
				// This is a worker thread, so the icon change is posted to the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setIconArt(Lyra.getCacheByFile(filename));
					}
				});
				Logger.Info(CLASS, "run", Lang.get("Art.Log.Create").replaceAll("MFILE", filename));
			} else {
				// replace treats the artist and album as literal text, unlike the replaceAll calls
				// used for other log messages.
				Logger.Info(CLASS, "run", Lang.get("Art.Log.Empty").replace("MARTIST", cFile.get("Artist")).
						replace("MALBUM",cFile.get("Album")));
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						setIconArt();
					}
				});
			}
		}
	}
	
	/**
	 * Items are built once and each is wired to Interface. Their setName values are what
	 * actionPerformed compares against, so a name change here must be matched there.
	 */
	private class AlbumArtPopup extends JPopupMenu {
		private static final long serialVersionUID = 1L;
		private JMenuItem itemProfile = null;
		private JMenuItem itemDetails = null;
		private JMenuItem itemClear = null;
		private JMenuItem itemSelect = null;
		
		public AlbumArtPopup() {
			initPopup();
		}
		
		private void initPopup() {
			add(getItemProfile());
			add(getItemDetails());
			addSeparator();
			add(getItemClear());
			add(getItemSelect());
		}
		
		private JMenuItem getItemProfile() {
			if(itemProfile == null) {
				itemProfile = new JMenuItem();
				itemProfile.setText("Artist Profile");
				itemProfile.setToolTipText("Open up the artist profile...");
				itemProfile.setName("ART.PROFILE");
				itemProfile.addActionListener(Interface);
			}
			return itemProfile;
		}
		
		private JMenuItem getItemDetails() {
			if(itemDetails == null) {
				itemDetails = new JMenuItem();
				itemDetails.setText("Album Details");
				itemDetails.setToolTipText("Display the album details...");
				itemDetails.setName("ART.DETAILS");
				itemDetails.addActionListener(Interface);
			}
			return itemDetails;
		}
		
		private JMenuItem getItemClear() {
			if(itemClear == null) {
				itemClear = new JMenuItem();
				itemClear.setText("Clear Album Art");
				itemClear.setToolTipText("Clears the currently displayed album art and reverts to defaults...");
				itemClear.setName("ART.CLEAR");
				itemClear.addActionListener(Interface);
			}
			return itemClear;
		}
		
		private JMenuItem getItemSelect() {
			if(itemSelect == null) {
				itemSelect = new JMenuItem();
				itemSelect.setText("Select Art");
				itemSelect.setToolTipText("Select Art to Display from File System");
				itemSelect.setName("ART.SELECT");
				itemSelect.addActionListener(Interface);
			}
			return itemSelect;
		}
	}
	
	/**
	 * Directories are accepted so the user can browse. A file is accepted only when
	 * Operations.extractFileExtension returns one of these dotted extensions exactly.
	 */
	public class ImageFilter extends FileFilter {
		private Set<String> Extensions = new TreeSet<String>() {{
			add(".tif");
			add(".tiff");
			add(".gif");
			add(".jpeg");
			add(".jpg");
			add(".png");
		}};
		
		@Override
		public boolean accept(File f) {
			if(f.isDirectory()) return true;
			String ext = Operations.extractFileExtension(f.getName());
			return Extensions.contains(ext);
		}

		@Override
		public String getDescription() {
			// The chooser's filter label comes from the "Art.Filter.Support" key in Lang.
			return Lang.get("Art.Filter.Support");
		}
	}
}
