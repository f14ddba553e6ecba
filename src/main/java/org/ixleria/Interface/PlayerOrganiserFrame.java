/*
 * Builds and drives the main player window: a player panel and search toolbar on top, filter lists
 * over a song table, and the host's current playlist beside the song table. The constructor sets
 * up only the frame, its close handling and the tooltip delays. initUpdate must then be called
 * with the host objects, because the parts it builds read them. Choices in the Genre, Artist and
 * Album lists write into the shared Filter map, which drives the Manager queries that refill the
 * other lists and the song table. One Interact object listens to every widget and to the Updater,
 * and it turns host updates into reloads on the Swing event thread.
 */
package org.ixleria.Interface;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.CustomColorRenderer;
import org.ixleria.Widgets.DateTableCellRenderer;
import org.ixleria.Widgets.EnhancedListSelectionModel;
import org.ixleria.Widgets.LyraMutableTreeNode;
import org.ixleria.Widgets.OrganiserTableModel;
import org.ixleria.Widgets.PositionCellRenderer;
import org.ixleria.Widgets.RatingCellEditor;
import org.ixleria.Widgets.RatingCellRenderer;
import org.ixleria.Widgets.ResizeIcon;

/**
 * The main window: player panel, search toolbar, the genre/artist/album filter lists, the playlist
 * tree, the song table and the host's current playlist. The constructor builds only the bare
 * window; initUpdate builds every part that needs the host.
 */
public class PlayerOrganiserFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;
	private JPanel panelNorth = null;
	private JPanel panelFilters = null;
	private JPanel panelCurrent = null;
	private JPanel panelCurrentControl = null;
	private JPanel panelStatus = null;
	private JSplitPane splitMain = null;
	private JSplitPane splitLower = null;
	private PlayerSearchToolBar toolSearch = null;
	private PlayerOrganiserMenu menuOrganiser = null;
	private PlayerPanel panelPlayer = null;
	private JTable tableSongs = null;
	private JTable tableCurrent = null;
	private JTree treePlaylists = null;
	private JButton buttonShuffle = null;
	private JButton buttonRemove = null;
	private JButton buttonClear = null;
	private JButton buttonSave = null;
	private JLabel labelStatus = null;
	private JLabel iconResize = null;
	private JPopupMenu popupAdd = null;
	private JMenuItem itemAdd = null;
	private JMenuItem itemPlay = null;
	private JPopupMenu popupTree = null;
	private JMenuItem itemLoad = null;
	private JMenuItem itemDelete = null;

	/**
	 * Display text looked up by key; status and log texts carry placeholders such as MSONGS that
	 * are replaced before showing.
	 */
	private Map<String, String> Lang;
	/**
	 * Settings and saved state as strings, read with Boolean.parseBoolean; componentShown writes
	 * the search toolbar's visibility back into it.
	 */
	private Map<String, String> Global;
	/**
	 * The host objects below stay null until initUpdate sets them, so nothing that reads them may
	 * run before then.
	 */
	private Ledger Logger;
	private Comptroller Manager;
	private Updater Watcher;
	private Pendulum Clock;
	private Status Information;
	private Playlist Lists;
	private Playback Control;
	private Options Modes;
	/**
	 * Created in the constructor, before any builder registers it as a listener.
	 */
	private Interact Interface;

	/**
	 * Filter lists in the order Genre, Artist, Album; a list hidden by its setting is left out.
	 */
	private List<JTable> Filters = new LinkedList<JTable>();
	/**
	 * Current filter, keyed by upper-case column name; a null value matches unknown (IS NULL).
	 */
	private Map<String, String> Filter = new HashMap<String, String>();
	/**
	 * The last toolbar search as field and criteria, or null when the filter lists rule.
	 */
	private String[] Search = null;
	/**
	 * Totals behind the status line, keyed Songs and Runtime (seconds); replaced whole by each
	 * setSongs call.
	 */
	private Map<String, String> Summary = new HashMap<String, String>();
	/**
	 * Every renderer of the current table, so stateCurrent can give each the playing song's value.
	 */
	private List<CustomColorRenderer> CurrentRenderers = new LinkedList<CustomColorRenderer>();
	/**
	 * The table a popup was last opened on; itemAdd and itemPlay act on its selection.
	 */
	private JTable PopupSource = null;
	/**
	 * Set while the code itself reloads a list, so its selection events are not taken as choices.
	 */
	private boolean Loading = false;

	private static final int WIDTH = 1000;
	private static final int HEIGHT = 720;
	/**
	 * Model index of File in SONG_KEYS; the column is hidden, so the value is only ever read from
	 * the model.
	 */
	private static final int FILE_COLUMN = 8;
	/**
	 * Rating's index in SONG_KEYS; it is also a valid view index because the only hidden column,
	 * File, comes last.
	 */
	private static final int RATING_COLUMN = 7;
	/**
	 * Time's index in SONG_KEYS, used as a view column index for the same reason as RATING_COLUMN.
	 */
	private static final int TIME_COLUMN = 3;
	/**
	 * Id's index in CURRENT_KEYS; hidden from view and read from the model to play a row by
	 * identifier.
	 */
	private static final int CURRENT_ID = 5;
	/**
	 * The order sets both the column titles and the keys read from each song map, and the column
	 * constants above index into it.
	 */
	private static final String[] SONG_KEYS = { "Title", "Artist", "Album", "Time", "Track", "Genre", "Date", "Rating", "File" };
	/**
	 * Column 0 (Pos) and column 4 (Time) get their own renderers in getTableCurrent.
	 */
	private static final String[] CURRENT_KEYS = { "Pos", "Artist", "Title", "Album", "Time", "Id" };
	/**
	 * Class name passed to every Logger call.
	 */
	private static final String CLASS = "org.ixleria.Interface.PlayerOrganiserFrame";

	public PlayerOrganiserFrame(Map<String, String> lang, Map<String, String> global) {
		super();
		Lang = lang;
		Global = global;
		Interface = new Interact();

		// The shared ToolTipManager is process-wide, so these delays apply to every tooltip in the
		// program, not only this window's.
		ToolTipManager tips = ToolTipManager.sharedInstance();
		tips.setInitialDelay(Constants.getTipInitialDelay());
		tips.setReshowDelay(Constants.getTipReshowDelay());
		tips.setDismissDelay(Constants.getTipDismissDelay());

		setTitle(Lang.get("Organizer.Window.Title"));
		setIconImage(Constants.getIcon());
		setSize(new Dimension(WIDTH, HEIGHT));
		// Closing goes through Lyra, which may ask first and keep the window open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(Interface);
		// The content pane stays empty until initUpdate adds the north panel, the split panes and
		// the status bar.
		setContentPane(getJContentPane());
	}

	/**
	 * Builds and loads every host-dependent part, in the order Lyra hands the host objects over.
	 */
	public void initUpdate(Ledger logger, Comptroller manager, Updater watcher, Pendulum clock, Status information,
			Playlist lists, Playback control, Options modes) {
		// All fields must be set before any builder runs, since PlayerPanel, the toolbar and the
		// tables read them.
		Logger = logger;
		Manager = manager;
		Watcher = watcher;
		Clock = clock;
		Information = information;
		Lists = lists;
		Control = control;
		Modes = modes;

		// The toolbar's visibility must be set before the menu reads it for its check box.
		getToolSearch().setVisible(Boolean.parseBoolean(Global.get("State.Organizer.Search.Display")));
		// The menu receives the same toolbar object and this frame, so its toggle acts on the
		// toolbar shown here.
		menuOrganiser = new PlayerOrganiserMenu(Logger, Manager, Watcher, Clock, Information, Control, Lists, Modes,
				Lang, Global, getToolSearch(), this);
		setJMenuBar(menuOrganiser.getJMenuBar());

		getJContentPane().add(getPanelNorth(), BorderLayout.NORTH);
		// Building the main split creates the tree, the filter lists and both tables, and it fills
		// Filters; the loads below depend on that.
		getJContentPane().add(getSplitMain(), BorderLayout.CENTER);
		getJContentPane().add(getPanelStatus(), BorderLayout.SOUTH);

		// With Filter still empty, every list is loaded unfiltered and no row is selected.
		loadFilters(null);
		loadSongs();
		// The tree exists only when Setting.Interface.Playlist is true, so it is loaded only in
		// that case.
		if (treePlaylists != null) { loadTree(); }
		loadCurrent();

		// The tray icon is added only when the setting asks for it and the platform supports a
		// tray; a failure is logged and the window goes on without one.
		if (Boolean.parseBoolean(Global.get("Setting.Interface.Tray")) && SystemTray.isSupported()) {
			try {
				SystemTray.getSystemTray().add(LyraTrayIcon.getTrayIcon(Constants.getIcon(), Information, Control, Watcher, Lang, this));
			} catch (AWTException e) {
				Logger.Warn(CLASS, "initUpdate", e);
			}
		}

		// Registering last means host updates reach only a fully built window.
		Watcher.addUpdateListener(Interface);
		// Components added after the content pane was set need a new layout pass and repaint to
		// appear.
		getJContentPane().revalidate();
		getJContentPane().repaint();
	}

	/**
	 * Each get method here builds its part on the first call and returns the same object after
	 * that.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
		}
		return jContentPane;
	}

	private JPanel getPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.setLayout(new BoxLayout(panelNorth, BoxLayout.Y_AXIS));
			// PlayerPanel reads the host fields, so this panel must first be built from
			// initUpdate.
			panelPlayer = new PlayerPanel(Logger, Manager, Information, Control, Modes, Watcher, Clock, Global, Lang);
			panelNorth.add(panelPlayer);
			panelNorth.add(getToolSearch());
		}
		return panelNorth;
	}

	private PlayerSearchToolBar getToolSearch() {
		if (toolSearch == null) {
			// The toolbar reports searches to Interface through updateLibrary, and its
			// shown/hidden events are stored in Global.
			toolSearch = new PlayerSearchToolBar(Logger, Lang, Interface);
			toolSearch.setFloatable(false);
			toolSearch.addComponentListener(Interface);
		}
		return toolSearch;
	}

	private JSplitPane getSplitMain() {
		if (splitMain == null) {
			splitMain = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getPanelFilters(), getSplitLower());
			// The filter area gets 40% of any extra height; the lower split gets the rest.
			splitMain.setResizeWeight(0.4);
		}
		return splitMain;
	}

	private JSplitPane getSplitLower() {
		if (splitLower == null) {
			// The song table gets 60% of any extra width, and the current playlist gets the rest.
			splitLower = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(getTableSongs()), getPanelCurrent());
			splitLower.setResizeWeight(0.6);
		}
		return splitLower;
	}

	private JPanel getPanelFilters() {
		if (panelFilters == null) {
			// One row with any number of equal-width columns, one per enabled list.
			panelFilters = new JPanel(new GridLayout(1, 0, Constants.getSmallGap(), 0));
			if (Boolean.parseBoolean(Global.get("Setting.Interface.Playlist"))) {
				panelFilters.add(new JScrollPane(getTreePlaylists()));
			}
			// This order fixes the order of Filters, which valueChanged uses to decide which later
			// lists a choice resets.
			for (String column : new String[] { "Genre", "Artist", "Album" }) {
				if (Boolean.parseBoolean(Global.get("Setting.Interface." + column))) {
					JTable table = createFilter(column);
					Filters.add(table);
					panelFilters.add(new JScrollPane(table));
				}
			}
		}
		return panelFilters;
	}

	/**
	 * One-column list over a column of the host library; its first row stands for all values.
	 */
	private JTable createFilter(String column) {
		JTable table = new JTable(new OrganiserTableModel(new Object[0][1], new Object[] { Lang.get("Organizer.Table.Song." + column) }));
		// The name is the column name in mixed case; loadFilters upper-cases it as the Filter key,
		// while addSelection compares it as it is.
		table.setName(column);
		// With column auto-creation off, the setDataVector calls in loadFilters keep this column
		// and its renderer.
		table.setAutoCreateColumnsFromModel(false);
		table.setFillsViewportHeight(true);
		table.setDefaultRenderer(Object.class, new CustomColorRenderer(Global));
		// The selection model is built with its table and the upper-case key, and valueChanged
		// reads both back from it when a list choice is made.
		new EnhancedListSelectionModel(table, column.toUpperCase()).addListSelectionListener(Interface);
		table.addKeyListener(Interface);
		table.addMouseListener(Interface);
		return table;
	}

	private JTable getTableSongs() {
		if (tableSongs == null) {
			Object[] titles = new Object[SONG_KEYS.length];
			for (int count = 0; count < SONG_KEYS.length; count++) {
				titles[count] = Lang.get("Organizer.Table.Song." + SONG_KEYS[count]);
			}
			tableSongs = new JTable(new OrganiserTableModel(Manager, new Object[0][SONG_KEYS.length], titles, RATING_COLUMN));
			tableSongs.setName("SONGS");
			tableSongs.setFillsViewportHeight(true);
			tableSongs.setDefaultRenderer(Object.class, new CustomColorRenderer(Global));
			tableSongs.getColumnModel().getColumn(TIME_COLUMN).setCellRenderer(new DateTableCellRenderer(Global, ":"));
			tableSongs.getColumnModel().getColumn(RATING_COLUMN).setCellRenderer(new RatingCellRenderer(Global));
			tableSongs.getColumnModel().getColumn(RATING_COLUMN).setCellEditor(new RatingCellEditor());
			// The file stays in the model for adding and rating, but is not shown.
			tableSongs.removeColumn(tableSongs.getColumnModel().getColumn(FILE_COLUMN));
			// This is set after the File column is removed, so later setDataVector calls in
			// setSongs do not bring that column back into view.
			tableSongs.setAutoCreateColumnsFromModel(false);
			// Selection changes here reach the plain branch of valueChanged, which only refreshes
			// the selected count in the status line.
			tableSongs.getSelectionModel().addListSelectionListener(Interface);
			tableSongs.addMouseListener(Interface);
		}
		return tableSongs;
	}

	private JTree getTreePlaylists() {
		if (treePlaylists == null) {
			// A blank root stands in until loadTree replaces the whole model.
			treePlaylists = new JTree(new DefaultTreeModel(new LyraMutableTreeNode()));
			treePlaylists.setName("PLAYLISTS");
			// The root is hidden, so the group nodes show as the top level.
			treePlaylists.setRootVisible(false);
			treePlaylists.setShowsRootHandles(true);
			treePlaylists.addTreeSelectionListener(Interface);
			treePlaylists.addMouseListener(Interface);
			treePlaylists.addKeyListener(Interface);
		}
		return treePlaylists;
	}

	private JPanel getPanelCurrent() {
		if (panelCurrent == null) {
			panelCurrent = new JPanel(new BorderLayout());
			panelCurrent.add(new JScrollPane(getTableCurrent()), BorderLayout.CENTER);
			panelCurrent.add(getPanelCurrentControl(), BorderLayout.SOUTH);
		}
		return panelCurrent;
	}

	private JTable getTableCurrent() {
		if (tableCurrent == null) {
			Object[] titles = new Object[CURRENT_KEYS.length];
			for (int count = 0; count < CURRENT_KEYS.length; count++) {
				titles[count] = Lang.get("Organizer.Table.Current." + CURRENT_KEYS[count]);
			}
			tableCurrent = new JTable(new OrganiserTableModel(new Object[0][CURRENT_KEYS.length], titles));
			tableCurrent.setName("CURRENT");
			tableCurrent.setFillsViewportHeight(true);
			CustomColorRenderer plain = new CustomColorRenderer(Global);
			PositionCellRenderer position = new PositionCellRenderer(Global);
			DateTableCellRenderer time = new DateTableCellRenderer(Global, ":");
			CurrentRenderers.add(plain);
			CurrentRenderers.add(position);
			CurrentRenderers.add(time);
			tableCurrent.setDefaultRenderer(Object.class, plain);
			tableCurrent.getColumnModel().getColumn(0).setCellRenderer(position);
			tableCurrent.getColumnModel().getColumn(4).setCellRenderer(time);
			// The hidden Id column stays hidden across loadCurrent because auto-creation is turned
			// off next.
			tableCurrent.removeColumn(tableCurrent.getColumnModel().getColumn(CURRENT_ID));
			tableCurrent.setAutoCreateColumnsFromModel(false);
			tableCurrent.addMouseListener(Interface);
			tableCurrent.addKeyListener(Interface);
		}
		return tableCurrent;
	}

	private JPanel getPanelCurrentControl() {
		if (panelCurrentControl == null) {
			panelCurrentControl = new JPanel();
			panelCurrentControl.setLayout(new BoxLayout(panelCurrentControl, BoxLayout.X_AXIS));
			// actionPerformed tells the buttons apart by object identity; the names only label the
			// components.
			buttonShuffle = createButton("CURRENT.SHUFFLE", "Control-Shuffle", "Tooltip.Current.Shuffle");
			buttonRemove = createButton("CURRENT.REMOVE", "Control-Remove", "Tooltip.Current.Remove");
			buttonClear = createButton("CURRENT.CLEAR", "Control-Clear", "Tooltip.Current.Clear");
			buttonSave = createButton("CURRENT.SAVE", "Control-Save", "Tooltip.Current.Save");
			panelCurrentControl.add(buttonShuffle);
			panelCurrentControl.add(buttonRemove);
			panelCurrentControl.add(buttonClear);
			// The glue pushes the save button to the far right, apart from the three editing
			// buttons.
			panelCurrentControl.add(Box.createHorizontalGlue());
			panelCurrentControl.add(buttonSave);
		}
		return panelCurrentControl;
	}

	private JButton createButton(String name, String icon, String tip) {
		JButton button = new JButton(new ImageIcon(Lyra.getIconByMap(icon)));
		button.setName(name);
		button.setToolTipText(Lang.get(tip));
		button.addActionListener(Interface);
		return button;
	}

	private JPanel getPanelStatus() {
		if (panelStatus == null) {
			panelStatus = new JPanel();
			panelStatus.setLayout(new BoxLayout(panelStatus, BoxLayout.X_AXIS));
			// A one-pixel top and bottom border, and a small gap on the left before the status
			// text.
			panelStatus.setBorder(BorderFactory.createEmptyBorder(1, Constants.getSmallGap(), 1, 0));
			labelStatus = new JLabel();
			labelStatus.setName("STATUS");
			panelStatus.add(labelStatus);
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getIconResize());
		}
		return panelStatus;
	}

	private JLabel getIconResize() {
		if (iconResize == null) {
			iconResize = new JLabel(new ResizeIcon());
			// Mouse press and drag events on the grip icon go to a WindowSizeListener bound to
			// this frame.
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}

	/**
	 * The popup items are created only here, so until the first popup opens, itemAdd and itemPlay
	 * are null and match no event source.
	 */
	private JPopupMenu getPopupAdd() {
		if (popupAdd == null) {
			popupAdd = new JPopupMenu();
			itemAdd = new JMenuItem(Lang.get("Organizer.Popup.Add"));
			itemPlay = new JMenuItem(Lang.get("Organizer.Popup.Play"));
			itemAdd.addActionListener(Interface);
			itemPlay.addActionListener(Interface);
			popupAdd.add(itemAdd);
			popupAdd.add(itemPlay);
		}
		return popupAdd;
	}

	private JPopupMenu getPopupTree() {
		if (popupTree == null) {
			popupTree = new JPopupMenu();
			itemLoad = new JMenuItem(Lang.get("Organizer.Popup.Load"));
			itemDelete = new JMenuItem(Lang.get("Organizer.Popup.Delete"), new ImageIcon(Lyra.getIconByMap("Control-Delete")));
			itemLoad.addActionListener(Interface);
			itemDelete.addActionListener(Interface);
			popupTree.add(itemLoad);
			popupTree.add(itemDelete);
		}
		return popupTree;
	}

	/******************************************************************************/

	/**
	 * Reloads every filter list but the one the user just chose from, selecting again the value the
	 * filter holds; a value no longer listed leaves the filter.
	 */
	private void loadFilters(JTable chosen) {
		// Loading makes valueChanged ignore the selection events that setDataVector and
		// setRowSelectionInterval raise below.
		Loading = true;
		for (JTable table : Filters) {
			// The list just chosen from keeps its rows and selection as the user left them.
			if (table == chosen) { continue; }
			String key = table.getName().toUpperCase();
			// The first row of each result carries the "all" label, and an unknown row, when
			// present, carries the unknown label.
			String nil = Lang.get("Organizer.List.All");
			String unknown = Lang.get("Organizer.List.Unknown");
			String[][] data;
			if (key.equals("GENRE")) { data = Manager.getOrganiserGenre(Filter, nil, unknown); }
			else if (key.equals("ARTIST")) { data = Manager.getOrganiserArtist(Filter, nil, unknown); }
			else { data = Manager.getOrganiserAlbum(Filter, nil, unknown); }
			OrganiserTableModel model = (OrganiserTableModel) table.getModel();
			// The column's own title is passed back as the identifier, so the header text does not
			// change.
			model.setDataVector(data, new Object[] { table.getColumnName(0) });
			// The type-ahead prefix is reset because it referred to the old rows.
			model.clearFindFirst();

			if (Filter.containsKey(key)) {
				int found = -1;
				// The search starts at 1 because row 0 is the "all" row. A null filter value
				// matches only an unknown label at row 1. For example, with GENRE set to Jazz and
				// data holding all, unknown, Blues, Jazz, the loop stops at row 3 and selects it.
				for (int row = 1; row < data.length && found < 0; row++) {
					boolean unknownRow = (row == 1 && unknown.equals(data[row][0]));
					// A real value that happens to equal the unknown label at row 1 is not taken
					// as a match for a named filter.
					if (Filter.get(key) == null ? unknownRow : (!unknownRow && Filter.get(key).equals(data[row][0]))) { found = row; }
				}
				if (found > 0) { table.setRowSelectionInterval(found, found); }
				else { Filter.remove(key); }
			}
		}
		Loading = false;
	}

	private void loadSongs() {
		// Clearing Search means hostUpdated will reload by Filter instead of repeating an old
		// toolbar search.
		Search = null;
		setSongs(Manager.getOrganiserSongs(Filter), Manager.getOrganiserStatus(Filter));
	}

	private void setSongs(String[][] data, Map<String, String> summary) {
		OrganiserTableModel model = (OrganiserTableModel) getTableSongs().getModel();
		// A null result shows as an empty table with all nine model columns, so the hidden File
		// index stays valid.
		model.setDataVector(data != null ? data : new String[0][SONG_KEYS.length], SONG_KEYS);
		Summary = summary;
		setStatus();
	}

	/**
	 * This needs labelStatus, which getPanelStatus creates in initUpdate before the first load.
	 */
	private void setStatus() {
		long runtime = Summary.get("Runtime") != null ? Long.parseLong(Summary.get("Runtime")) : 0;
		// Runtime is in seconds. For example, 3725 gives 3725/3600 = 1 hour, (3725/60)%60 = 2
		// minutes and 3725%60 = 5 seconds, shown as 1:02:05.
		String time = String.format("%d:%02d:%02d", runtime / 3600, (runtime / 60) % 60, runtime % 60);
		// Songs comes from the summary, and the selected count comes live from the table, so a
		// selection change needs only this method.
		labelStatus.setText(Lang.get("Organizer.Status").replace("MSONGS", String.valueOf(Summary.get("Songs")))
				.replace("MSELECTED", Integer.toString(getTableSongs().getSelectedRowCount())).replace("MRUNTIME", time));
	}

	/**
	 * Shows the songs of a list of files, as a playlist leaf holds them.
	 */
	private void setSongs(List<String> files) {
		List<String[]> rows = new LinkedList<String[]>();
		long runtime = 0;
		for (String file : files) {
			Map<String, String> song = Manager.getHostSong(file);
			// A file the host returns no data for is skipped, so it counts neither in the rows nor
			// in the totals.
			if (song.isEmpty()) { continue; }
			String[] row = new String[SONG_KEYS.length];
			for (int count = 0; count < SONG_KEYS.length; count++) { row[count] = song.get(SONG_KEYS[count]); }
			// The Time value must be a whole number of seconds, or Long.parseLong throws and the
			// whole list fails to show.
			runtime += Long.parseLong(song.get("Time"));
			rows.add(row);
		}
		Map<String, String> summary = new HashMap<String, String>();
		// The summary is built by hand with the same two keys that setStatus reads from Manager's
		// summaries.
		summary.put("Songs", Integer.toString(rows.size()));
		summary.put("Runtime", Long.toString(runtime));
		Search = null;
		setSongs(rows.toArray(new String[0][]), summary);
	}

	private void loadTree() {
		// The tree always has four groups in a fixed order: Local, Host, Decade and Favourite.
		LyraMutableTreeNode root = new LyraMutableTreeNode(Lang.get("Organizer.Tree.Root"), "ROOT");
		root.add(createGroup("Local", Manager.getOrganiserPlaylists()));
		root.add(createGroup("Host", Information.getPlaylist()));
		root.add(createGroup("Decade", Manager.getPlaylistDecade()));
		LyraMutableTreeNode favourite = new LyraMutableTreeNode(Lang.get("Organizer.Tree.Favourite"), "Favourite");
		for (String name : new String[] { "Artist", "Album", "Genre", "Song", "Rating" }) {
			// Favourite leaves share the group Favourite and differ by name, which getLeafFiles
			// uses to pick the query.
			favourite.add(new LyraMutableTreeNode(Lang.get("Organizer.Tree.Favourite." + name), "Favourite", name));
		}
		root.add(favourite);
		getTreePlaylists().setModel(new DefaultTreeModel(root));
		// getRowCount grows as each row expands, so the loop also reaches rows that earlier
		// expansions reveal.
		for (int row = 0; row < getTreePlaylists().getRowCount(); row++) {
			getTreePlaylists().expandRow(row);
		}
	}

	private LyraMutableTreeNode createGroup(String group, List<String> names) {
		// The group node gets no name argument, and only leaves get one (below); getSelectedLeaf
		// relies on a non-null name to tell a playlist from its group.
		LyraMutableTreeNode node = new LyraMutableTreeNode(Lang.get("Organizer.Tree." + group), group);
		for (String name : names) {
			node.add(new LyraMutableTreeNode(name, group, name));
		}
		return node;
	}

	private List<String> getLeafFiles(LyraMutableTreeNode leaf) {
		String name = leaf.getName();
		if (leaf.getGroup().equals("Local")) { return Manager.getPlaylistLocal(name); }
		if (leaf.getGroup().equals("Decade")) { return Manager.getPlaylistDecade(name); }
		if (leaf.getGroup().equals("Favourite")) {
			if (name.equals("Artist")) { return Manager.getPlaylistFArtist(); }
			if (name.equals("Album")) { return Manager.getPlaylistFAlbum(); }
			if (name.equals("Genre")) { return Manager.getPlaylistFGenre(); }
			if (name.equals("Song")) { return Manager.getPlaylistFSong(); }
			// Any other Favourite name falls through to the rating list.
			return Manager.getPlaylistFRating();
		}
		// The songs of a host playlist are not held locally.
		return new LinkedList<String>();
	}

	private LyraMutableTreeNode getSelectedLeaf() {
		TreePath path = getTreePlaylists().getSelectionPath();
		if (path == null) { return null; }
		LyraMutableTreeNode node = (LyraMutableTreeNode) path.getLastPathComponent();
		// Returns null both when nothing is selected and when the selection is a group or root
		// node.
		return node.getName() != null ? node : null;
	}

	private void loadCurrent() {
		List<Map<String, String>> current = Information.getCurrent();
		String[][] data = new String[current.size()][CURRENT_KEYS.length];
		for (int row = 0; row < current.size(); row++) {
			// A key missing from a host row leaves that cell null.
			for (int count = 0; count < CURRENT_KEYS.length; count++) { data[row][count] = current.get(row).get(CURRENT_KEYS[count]); }
		}
		((OrganiserTableModel) getTableCurrent().getModel()).setDataVector(data, CURRENT_KEYS);
		stateCurrent();
	}

	/**
	 * Marks the playing song's row in the current playlist.
	 */
	private void stateCurrent() {
		String song = Information.getState().get("song");
		// With no song in the player state, null is passed and no row is marked.
		Integer active = (song != null) ? Integer.valueOf(song) : null;
		for (CustomColorRenderer renderer : CurrentRenderers) { renderer.setActive(active); }
		getTableCurrent().repaint();
	}

	/**
	 * Adds the selected rows of a filter list or of the song table to the current playlist, and
	 * plays from the first song added when asked.
	 */
	private void addSelection(JTable source, boolean play) {
		// The size before adding is the position of the first song added. With 12 songs queued,
		// start is 12, and playStart(12) begins at the first new song.
		int start = Information.getCurrent().size();
		int[] rows = source.getSelectedRows();
		if (rows.length == 0) { return; }

		if (source == getTableSongs()) {
			List<String> files = new LinkedList<String>();
			// The model is read directly because File is hidden in the view; no row sorter is set
			// on this table, so view rows equal model rows.
			for (int row : rows) { files.add(source.getModel().getValueAt(row, FILE_COLUMN).toString()); }
			Lists.addCurrent(files);
		} else {
			String column = source.getName();
			List<String> values = new LinkedList<String>();
			// If any selected row is the "all" or unknown row, the call goes through the current
			// filter and the named values gathered alongside it are not sent.
			boolean whole = false;
			for (int row : rows) {
				Object value = source.getValueAt(row, 0);
				// The "all" and "unknown" rows are added through the filter they set.
				if (row == 0 || (row == 1 && Lang.get("Organizer.List.Unknown").equals(value))) { whole = true; }
				else { values.add(value.toString()); }
			}
			String[] pass = values.toArray(new String[0]);
			// Lists receives its own copy of Filter, so later list choices do not change what it
			// was given.
			Map<String, String> filter = new HashMap<String, String>(Filter);
			if (column.equals("Genre")) { if (whole) { Lists.addCurrentGenre(filter); } else { Lists.addCurrentGenre(pass); } }
			else if (column.equals("Artist")) { if (whole) { Lists.addCurrentArtist(filter); } else { Lists.addCurrentArtist(pass); } }
			else { if (whole) { Lists.addCurrentAlbum(filter); } else { Lists.addCurrentAlbum(pass); } }
		}
		if (play) { Control.playStart(start); }
	}

	private void loadLeaf(LyraMutableTreeNode leaf) {
		// A host playlist is loaded on the host by name, a local one is passed as its file list,
		// and a decade or favourite list is appended to the current playlist.
		if (leaf.getGroup().equals("Host")) { Lists.loadRemote(leaf.getName()); }
		else if (leaf.getGroup().equals("Local")) { Lists.loadLocal(getLeafFiles(leaf)); }
		else { Lists.addCurrent(getLeafFiles(leaf)); }
	}

	private void deleteLeaf(LyraMutableTreeNode leaf) {
		// Only local and host playlists can be deleted; decade and favourite leaves are left
		// alone.
		if (leaf.getGroup().equals("Local")) {
			Manager.deletePlaylistLocal(leaf.getName());
			// The local list is deleted in the database directly, so the tree is rebuilt at once
			// instead of waiting for an update.
			loadTree();
		}
		// The tree follows the host's stored_playlist event.
		else if (leaf.getGroup().equals("Host")) { Lists.removeRemote(leaf.getName()); }
	}

	private void saveCurrent() {
		// The dialog receives the local names, the host names in sorted order, and whether a
		// LastDotFm session is set (its value is not "0").
		PlaylistSaveDialog.PlaylistSave verdict = PlaylistSaveDialog.getVerdict(Lang, Manager.getPlaylistLocal(),
				new TreeSet<String>(Information.getPlaylist()), !Global.get("LastDotFm.Session").equals("0"), this);
		final String name = verdict.getName();
		// A null name means the dialog gave no name, so nothing is saved.
		if (name == null) { return; }
		// The list is read once and used for both the local save and the service call, so both see
		// the same songs.
		final List<Map<String, String>> current = Information.getCurrent();
		if (verdict.isLocal()) {
			Manager.insertPlaylistLocal(name);
			Manager.insertPlaylistSong(name, current);
			if (treePlaylists != null) { loadTree(); }
		} else {
			Lists.saveRemote(name);
		}
		if (verdict.isService()) {
			// The service call runs on its own thread so the event thread does not wait for it;
			// name and current are final so the Runnable can use them.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Demarcation.getInstance(Logger, Global, Lang).transmitPlaylistCreate(current, name);
				}
			}).start();
		}
	}

	/**
	 * Single listener for the window's lists, tables, tree, buttons, popups and host updates.
	 */
	public class Interact extends MouseAdapter implements ActionListener, ListSelectionListener, TreeSelectionListener,
			KeyListener, UpdateListener, WindowListener, ComponentListener {

		/**
		 * Shows the songs that match a toolbar search; a later list choice returns to the filter.
		 */
		public void updateLibrary(String field, String criteria) {
			// This is called by the search toolbar, which was given this object when it was built.
			setSongs(Manager.getOrganiserSongs(field, criteria), Manager.getOrganiserStatus(field, criteria));
			// Search is set after setSongs, so hostUpdated can repeat this search instead of
			// reverting to the filter lists.
			Search = new String[] { field, criteria };
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			Object source = evt.getSource();
			if (source == buttonShuffle) { Lists.shuffleCurrent(); }
			else if (source == buttonClear) { Lists.clearCurrent(); }
			else if (source == buttonSave) { saveCurrent(); }
			else if (source == buttonRemove) {
				int[] rows = getTableCurrent().getSelectedRows();
				if (rows.length == 0) { return; }
				String[] positions = new String[rows.length];
				// Column 0 holds the host's position for each row, and these positions are what
				// clearCurrent is given.
				for (int count = 0; count < rows.length; count++) { positions[count] = getTableCurrent().getModel().getValueAt(rows[count], 0).toString(); }
				Lists.clearCurrent(positions);
			}
			else if (source == itemAdd || source == itemPlay) { addSelection(PopupSource, source == itemPlay); }
			else if (source == itemLoad || source == itemDelete) {
				LyraMutableTreeNode leaf = getSelectedLeaf();
				if (leaf == null) { return; }
				if (source == itemLoad) { loadLeaf(leaf); } else { deleteLeaf(leaf); }
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent evt) {
			// Events raised while the code itself reloads, and intermediate drag events, are not
			// treated as choices.
			if (Loading || evt.getValueIsAdjusting()) { return; }
			if (evt.getSource() instanceof EnhancedListSelectionModel) {
				EnhancedListSelectionModel model = (EnhancedListSelectionModel) evt.getSource();
				JTable table = model.getSource();
				int row = table.getSelectedRow();
				// A cleared selection (row -1) changes nothing.
				if (row < 0) { return; }
				String key = model.getName();
				Object value = table.getValueAt(row, 0);
				// Row 0 ("all") drops this list's key, the unknown row sets it to null, and any
				// other row sets it to the row's text.
				if (row == 0) { Filter.remove(key); }
				else if (row == 1 && Lang.get("Organizer.List.Unknown").equals(value)) { Filter.put(key, null); }
				else { Filter.put(key, value.toString()); }
				// Lists after the chosen one start over, so each choice narrows the next; the chosen list
				// is reloaded too when that drops a filter that narrowed it.
				int held = Filter.size();
				for (int count = Filters.indexOf(table) + 1; count < Filters.size(); count++) {
					Filter.remove(Filters.get(count).getName().toUpperCase());
				}
				Logger.Info(CLASS, "valueChanged", Lang.get("Organizer.Log.Filter").replace("MFILTER", Filter.toString()));
				// For example, with Filter {GENRE=Rock, ARTIST=X}, choosing Jazz in Genre makes
				// held 2; ARTIST is then removed, size 1 is below 2, and every list reloads, Genre
				// included. Choosing in Album, the last list, removes nothing, so Album is
				// skipped.
				loadFilters(Filter.size() < held ? null : table);
				loadSongs();
			} else {
				// Any other selection model here belongs to the song table, whose changes affect
				// only the selected count.
				setStatus();
			}
		}

		@Override
		public void valueChanged(TreeSelectionEvent evt) {
			// Choosing a group node does nothing, and choosing a leaf replaces the song table with
			// that playlist's songs.
			LyraMutableTreeNode leaf = getSelectedLeaf();
			if (leaf != null) { setSongs(getLeafFiles(leaf)); }
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// Only a left double-click acts; single clicks just select.
			if (evt.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(evt)) { return; }
			if (evt.getSource() == treePlaylists) {
				LyraMutableTreeNode leaf = getSelectedLeaf();
				if (leaf != null) { loadLeaf(leaf); }
			} else if (evt.getSource() == tableCurrent) {
				int row = tableCurrent.getSelectedRow();
				// The Id is read from the model because that column is hidden in the view.
				if (row >= 0) { Control.playStartByIdentifier(Integer.parseInt(tableCurrent.getModel().getValueAt(row, CURRENT_ID).toString())); }
			} else if (evt.getSource() instanceof JTable) {
				// The remaining tables are the filter lists and the song table, and a double-click
				// adds their selection and starts playing it.
				addSelection((JTable) evt.getSource(), true);
			}
		}

		@Override
		public void mousePressed(MouseEvent evt) { showPopup(evt); }

		@Override
		public void mouseReleased(MouseEvent evt) { showPopup(evt); }

		private void showPopup(MouseEvent evt) {
			if (!evt.isPopupTrigger()) { return; }
			if (evt.getSource() == treePlaylists) {
				TreePath path = treePlaylists.getPathForLocation(evt.getX(), evt.getY());
				if (path == null) { return; }
				// The node under the mouse is selected first, so the menu's actions act on that
				// node.
				treePlaylists.setSelectionPath(path);
				LyraMutableTreeNode leaf = getSelectedLeaf();
				if (leaf == null) { return; }
				getPopupTree();
				// Delete is offered only for the two groups deleteLeaf handles.
				itemDelete.setEnabled(leaf.getGroup().equals("Local") || leaf.getGroup().equals("Host"));
				popupTree.show(treePlaylists, evt.getX(), evt.getY());
			} else if (evt.getSource() instanceof JTable && evt.getSource() != tableCurrent) {
				PopupSource = (JTable) evt.getSource();
				getPopupAdd().show(PopupSource, evt.getX(), evt.getY());
			}
		}

		/**
		 * Type-ahead in the filter lists: letters find the first row starting with what was typed,
		 * backspace takes a letter back and escape starts over.
		 */
		@Override
		public void keyTyped(KeyEvent evt) {
			// Only the filter lists have type-ahead; the other tables and the tree return at once.
			if (!(evt.getSource() instanceof JTable) || !Filters.contains(evt.getSource())) { return; }
			JTable table = (JTable) evt.getSource();
			OrganiserTableModel model = (OrganiserTableModel) table.getModel();
			char key = evt.getKeyChar();
			int row;
			// The key char is compared with VK_ESCAPE and VK_BACK_SPACE because those key codes
			// equal the escape and backspace character values.
			if (key == KeyEvent.VK_ESCAPE) { model.clearFindFirst(); return; }
			else if (key == KeyEvent.VK_BACK_SPACE) { row = model.chopFindFirst(0); }
			else if (Character.isLetterOrDigit(key) || key == ' ') { row = model.charFindFirst(0, key); }
			else { return; }
			// The row the model's find method returns is selected, which sets the filter like a
			// click does, and then scrolled into view.
			table.setRowSelectionInterval(row, row);
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}

		@Override
		public void keyPressed(KeyEvent evt) {
			if (evt.getKeyCode() != KeyEvent.VK_DELETE) { return; }
			// Delete in the current table follows the same path as the remove button.
			if (evt.getSource() == tableCurrent) { actionPerformed(new ActionEvent(buttonRemove, ActionEvent.ACTION_PERFORMED, "")); }
			else if (evt.getSource() == treePlaylists && getSelectedLeaf() != null) { deleteLeaf(getSelectedLeaf()); }
		}

		@Override
		public void keyReleased(KeyEvent evt) { }

		/**
		 * Runs on the updater's thread, after Library has synced; Swing work goes to the event
		 * thread.
		 */
		@Override
		public void hostUpdated(UpdateEvent update) {
			// Each kind of update queues its own reload, so one event can queue several in this
			// order.
			if (update.isLibrary()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						loadFilters(null);
						// A toolbar search that is in effect is repeated, so a library change does
						// not drop the user back to the filter view.
						if (Search != null) { updateLibrary(Search[0], Search[1]); } else { loadSongs(); }
						// The tree is rebuilt too, since its decade and favourite groups come from
						// the library.
						if (treePlaylists != null) { loadTree(); }
					}
				});
			}
			if (update.isPlaylist() && treePlaylists != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { loadTree(); }
				});
			}
			if (update.isCurrent()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { loadCurrent(); }
				});
			}
			if (update.isPlayer()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { stateCurrent(); }
				});
			}
		}

		@Override
		public void windowClosing(WindowEvent evt) {
			// Lyra decides whether to close, because the frame itself does nothing on close.
			Lyra.closeApplication(PlayerOrganiserFrame.this);
		}

		/**
		 * With a tray icon, minimising hides the window to the tray.
		 */
		@Override
		public void windowIconified(WindowEvent evt) {
			if (LyraTrayIcon.isInstanced()) {
				// The state is reset before hiding, so the window comes back from the tray
				// un-minimised.
				setState(JFrame.NORMAL);
				setVisible(false);
			}
		}

		@Override
		public void windowOpened(WindowEvent evt) { }

		@Override
		public void windowClosed(WindowEvent evt) { }

		@Override
		public void windowDeiconified(WindowEvent evt) { }

		@Override
		public void windowActivated(WindowEvent evt) { }

		@Override
		public void windowDeactivated(WindowEvent evt) { }

		/**
		 * The search toolbar's visibility is kept in Global, which is saved when the program ends.
		 */
		@Override
		public void componentShown(ComponentEvent evt) {
			// The same code handles hiding: it stores the component's current visibility whichever
			// way it changed.
			Global.put("State.Organizer.Search.Display", Boolean.toString(((JComponent) evt.getSource()).isVisible()));
		}

		@Override
		public void componentHidden(ComponentEvent evt) {
			componentShown(evt);
		}

		@Override
		public void componentResized(ComponentEvent evt) { }

		@Override
		public void componentMoved(ComponentEvent evt) { }
	}
}
