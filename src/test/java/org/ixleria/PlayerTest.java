/*
 * Exercises the player panel, playback menu, compact player, modes and mixer, statistics,
 * preferences, help and the sync dialog on one launched program. Before each test the MPD queue is
 * reset to Second, Third and First, with every mode off and the volume at 80; no test order is
 * set, so each test starts from that state. Most checks press a control on the EDT and then poll
 * MPD's own status. An AWT listener added before launch records the name of every window that
 * opens.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.ManageOptionDialog;
import org.ixleria.Interface.PlayerCompactFrame;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Interface.PlayerPanel;
import org.ixleria.Interface.StatisticsAndFunctionsDialog;
import org.ixleria.Interface.Options.OptionsPanel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The player panel, menus, compact player, statistics, preferences and help, each used as a person
 * uses them, against a real MPD.
 */
class PlayerTest {
	static Mpd mpd;
	static File user;
	static Lyra lyra;
	static PlayerOrganiserFrame frame;
	static PlayerPanel panel;
	/**
	 * The listener adds to this list from the event thread while tests read it from their own, so
	 * it is a thread-safe list. A window without a name is recorded as "null".
	 */
	static List<String> opened = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		mpd = new Mpd();
		user = seedUser(new HashMap<>());
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED) { opened.add(String.valueOf(((Window) e.getSource()).getName())); }
		}, AWTEvent.WINDOW_EVENT_MASK);
		answerHost("Player", mpd.port, null);
		lyra = launch(user);
		frame = (PlayerOrganiserFrame) window(w -> w instanceof PlayerOrganiserFrame);
		panel = find(frame, PlayerPanel.class, p -> true);
	}

	@AfterAll
	static void stop() throws Exception { mpd.close(); }

	@BeforeEach
	void queue() throws Exception {
		// Queue positions 0, 1 and 2 are Second, Third and First, and tests rely on these indexes.
		mpd.send("stop", "clear", "add A/One/02.flac", "add B/Two/01.flac", "add A/One/01.flac", "random 0", "repeat 0", "single 0", "consume 0", "crossfade 0", "setvol 80");
		until("player shows stop", () -> status("state").equals("stop"));
	}

	static String status(String key) { return mpd.status(key); }

	static void press(javax.swing.JComponent root, String name) { edt(named(root, AbstractButton.class, name)::doClick); }

	static void menu(String name) { edt(named(frame, JMenuItem.class, name)::doClick); }

	@Test
	void playbackFromThePanelWithSeekTitleAndTime() {
		press(panel, "CONTROL.PLAY");
		until("plays the first song", () -> status("state").equals("play") && status("song").equals("0"));
		// The time label must show between 1 and 9 s played, out of 35 s, for Second.
		until("title and time follow the song", () -> get(() -> all(panel, JLabel.class).stream()
				.anyMatch(l -> l.getText().startsWith("Alpha - Second")) && all(panel, JLabel.class).stream().anyMatch(l -> l.getText().matches("00:0[1-9] / 00:35"))));
		press(panel, "CONTROL.PLAY");
		until("paused", () -> status("state").equals("pause"));
		press(panel, "CONTROL.PLAY");
		until("resumed", () -> status("state").equals("play"));

		JSlider progress = named(panel, JSlider.class, "CONTROL.PROGRESS");
		// Setting the progress slider to 20 seeks the song to 20 s.
		edt(() -> progress.setValue(20));
		until("seeked", () -> Double.parseDouble(status("elapsed")) >= 20);

		press(panel, "CONTROL.NEXT");
		until("next", () -> status("song").equals("1"));
		press(panel, "ACTION.BACK");
		until("previous", () -> status("song").equals("0"));
		press(panel, "CONTROL.STOP");
		until("stopped", () -> status("state").equals("stop"));
	}

	@Test
	void playbackFromTheMenu() {
		menu("PLAYBACK.PLAY");
		until("plays", () -> status("state").equals("play"));
		// While playing, the Play menu item reads "Pause", so clicking it again below pauses
		// playback.
		until("menu offers pause", () -> get(() -> named(frame, JMenuItem.class, "PLAYBACK.PLAY").getText()).equals("Pause"));
		menu("PLAYBACK.NEXT");
		until("next", () -> status("song").equals("1"));
		menu("PLAYBACK.PREVIOUS");
		until("previous", () -> status("song").equals("0"));
		menu("PLAYBACK.PLAY");
		until("paused", () -> status("state").equals("pause"));
		menu("PLAYBACK.STOP");
		until("stopped", () -> status("state").equals("stop"));
	}

	@Test
	void compactPlayerPlaysReturnsAndOpensWhereItWasLeft() {
		menu("MAIN.COMPACT");
		PlayerCompactFrame compact = (PlayerCompactFrame) window(w -> w instanceof PlayerCompactFrame);
		until("main window hidden", () -> !frame.isShowing());
		press(compact.getRootPane(), "ACTION.PLAY");
		until("plays", () -> status("state").equals("play"));
		press(compact.getRootPane(), "ACTION.NEXT");
		until("next", () -> status("song").equals("1"));
		press(compact.getRootPane(), "ACTION.STOP");
		until("stopped", () -> status("state").equals("stop"));
		// The compact window is moved before returning to the organiser. Its place is kept in
		// Global and used when it opens again.
		edt(() -> compact.setLocation(140, 120));
		press(compact.getRootPane(), "ACTION.ORGANIZER");
		until("main window back", () -> frame.isShowing() && !compact.isShowing());
		assertEquals("140", Lyra.Global.get("State.Compact.Window.XCoord"));
		assertEquals("120", Lyra.Global.get("State.Compact.Window.YCoord"));

		menu("MAIN.COMPACT");
		until("compact shown again", () -> compact.isShowing() && !frame.isShowing());
		assertEquals(new java.awt.Point(140, 120), get(compact::getLocation));
		press(compact.getRootPane(), "ACTION.ORGANIZER");
		until("main window back", () -> frame.isShowing());
	}

	@Test
	void modesAndMixerFollowControlsAndOtherClients() throws Exception {
		press(panel, "OPTIONS.RANDOM");
		until("random on", () -> status("random").equals("1"));
		edt(find(frame, JCheckBoxMenuItem.class, i -> "OPTIONS.REPEAT".equals(i.getName()))::doClick);
		until("repeat on", () -> status("repeat").equals("1"));
		edt(find(frame, JCheckBoxMenuItem.class, i -> "OPTIONS.CONSUME".equals(i.getName()))::doClick);
		until("consume on", () -> status("consume").equals("1"));

		JCheckBoxMenuItem mute = find(frame, JCheckBoxMenuItem.class, i -> "OPTIONS.MUTE".equals(i.getName()));
		edt(mute::doClick);
		org.ixleria.Interface.Menu.VolumeMenu volume = field(field(frame, "menuOrganiser"), "controlVolume");
		// Muting sets MPD's volume and the volume menu to 0. Unmuting goes back to the 80 set
		// before the test.
		until("muted", () -> status("volume").equals("0") && get(volume::getState) == 0);
		edt(mute::doClick);
		until("back to the earlier level", () -> status("volume").equals("80"));

		// These modes are changed straight in MPD, so the panel button and the menu item must
		// follow another client's change.
		mpd.send("single 1", "crossfade 5");
		AbstractButton single = named(panel, AbstractButton.class, "OPTIONS.SINGLE");
		JCheckBoxMenuItem singleItem = find(frame, JCheckBoxMenuItem.class, i -> "OPTIONS.SINGLE".equals(i.getName()));
		until("controls follow another client", () -> single.isSelected() && singleItem.isSelected());
	}

	@Test
	void aHostWithoutCrossfadeShowsAndKeepsZero() throws Exception {
		mpd.send("crossfade 5");
		until("panel shows 5", () -> status("xfade").equals("5") && get(() -> ((org.ixleria.Interface.Menu.CrossfadeMenu) field(panel, "CrossfadeControl")).getState()) == 5);
		mpd.send("crossfade 0");
		// The panel, the menu and Preferences show 0 though MPD leaves xfade out of its status.
		until("panel shows 0", () -> get(() -> ((org.ixleria.Interface.Menu.CrossfadeMenu) field(panel, "CrossfadeControl")).getState()) == 0);
		assertFalse(mpd.map("status").containsKey("xfade"));
		click(named(frame, JMenuItem.class, "OPTIONS.PREFERENCES"));
		ManageOptionDialog options = (ManageOptionDialog) window(w -> w instanceof ManageOptionDialog);
		JSlider crossfade = named(find(options, OptionsPanel.class, p -> true), JSlider.class, "OPTIONS.CROSSFADE");
		// Preferences shows 0 even though MPD's status has no xfade. Saving must then leave the
		// crossfade off.
		assertEquals(0, (int) get(crossfade::getValue));
		click(named(options, AbstractButton.class, "CONTROL.SAVE"));
		until("preferences closed", () -> !options.isShowing());
		assertFalse(mpd.map("status").containsKey("xfade"));
	}

	@Test
	void statisticsShowTheHostStatsAndCommands() throws Exception {
		click(named(frame, JMenuItem.class, "MAIN.INFORMATION"));
		StatisticsAndFunctionsDialog dialog = (StatisticsAndFunctionsDialog) window(w -> w instanceof StatisticsAndFunctionsDialog);
		String songs = mpd.map("stats").get("songs");
		assertTrue(get(() -> all(dialog, JTextField.class).stream().anyMatch(f -> f.getText().equals(songs))));
		assertTrue(get(() -> all(dialog, JList.class).stream().anyMatch(l -> {
			for (int i = 0; i < l.getModel().getSize(); i++) { if ("play".equals(l.getModel().getElementAt(i))) { return true; } }
			return false;
		})));
		edt(() -> dialog.setVisible(false));
	}

	@Test
	void preferencesAddAndRemoveHostsAndSaveTheInterface() throws Exception {
		Comptroller manager = field(lyra, "Manager");
		click(named(frame, JMenuItem.class, "OPTIONS.PREFERENCES"));
		ManageOptionDialog options = (ManageOptionDialog) window(w -> w instanceof ManageOptionDialog);
		click(named(options, AbstractButton.class, "HOST.INSERT"));
		JDialog create = (JDialog) window(w -> "CREATE".equals(w.getName()));
		// The spare host has no password. Test reports that it answered before it is saved.
		fillHost(create, "Spare", mpd.port, null);
		click(named(create, AbstractButton.class, "TEST"));
		assertTrue(answerOption("OK").contains("answered"));
		click(named(create, AbstractButton.class, "SAVE"));
		until("host listed", () -> get(() -> find(options, JList.class, l -> true).getModel().getSize()) == 2);

		AbstractButton green = named(options, AbstractButton.class, "ICONS.GREEN"), genre = named(options, AbstractButton.class, "SHOW.GENRE");
		// The block setting is taken as the first combo box with exactly two items.
		JComboBox<?> block = find(options, JComboBox.class, c -> c.getItemCount() == 2);
		edt(() -> { green.setSelected(true); genre.setSelected(false); block.setSelectedItem("Pane"); });
		click(named(options, AbstractButton.class, "CONTROL.SAVE"));
		until("preferences closed", () -> !options.isShowing());
		assertEquals(2, manager.getHostCount());
		assertTrue(new File(user, "host/Spare.db3").isFile());
		assertEquals("GREEN", setting(user, "Setting.Interface.Icons"));
		assertEquals("false", setting(user, "Setting.Interface.Genre"));
		// The choice "Pane" is saved in lower case.
		assertEquals("pane", setting(user, "Setting.Interface.Block"));

		click(named(frame, JMenuItem.class, "OPTIONS.PREFERENCES"));
		// Reopening Preferences gives the same dialog object as before.
		window(w -> w == options);
		JList<?> hosts = find(options, JList.class, l -> true);
		// The host list order is not assumed, so Spare is found by its text at index 0 or 1.
		edt(() -> hosts.setSelectedIndex(hosts.getModel().getElementAt(0).toString().startsWith("Spare") ? 0 : 1));
		edt(named(options, AbstractButton.class, "HOST.REMOVE")::doClick);
		click(named(options, AbstractButton.class, "CONTROL.SAVE"));
		until("preferences closed", () -> !options.isShowing());
		assertEquals(List.of("Player"), manager.getHostList());
		// Removing a host also deletes its database file.
		assertFalse(new File(user, "host/Spare.db3").exists());
	}

	@Test
	void helpShowsTheDocumentsWithTheirToolbar() {
		for (String[] item : new String[][] { { "HELP.DISPLAY", "Lyra - Help" }, { "HELP.FREQUENTLY", "Lyra - Frequently Asked Questions" }, { "HELP.ABOUT", "About Lyra" } }) {
			menu(item[0]);
			JFrame help = (JFrame) window(w -> w instanceof JFrame && item[1].equals(((JFrame) w).getTitle()));
			// Each time round, the viewer is read through the HELP.DISPLAY item's listener, so
			// this expects all three help items to share that viewer. Each document has one page.
			Object controller = field(field(named(frame, JMenuItem.class, "HELP.DISPLAY").getActionListeners()[0], "myViewer"), "viewerController");
			assertEquals(1, ((org.icepdf.ri.common.SwingController) controller).getDocument().getNumberOfPages());
			// At least 12 buttons in the help window show that its toolbar was built.
			assertTrue(get(() -> all(help, AbstractButton.class).size()) >= 12);
			edt(() -> help.setVisible(false));
		}
	}

	@Test
	void aLibrarySyncShowsTheBlockingDialog() throws Exception {
		// Waiting over a second gives the new file a later modification time than MPD's last scan,
		// so the rescan picks it up.
		Thread.sleep(1100);
		mpd.song("F/Block/01.flac", "2", "ARTIST=Phi", "ALBUM=Block", "TITLE=Seventh", "GENRE=Rock", "DATE=2011", "TRACKNUMBER=1");
		menu("MAIN.SCAN");
		Comptroller manager = field(lyra, "Manager");
		until("synced", () -> manager.getHostSong("F/Block/01.flac").size() > 0);
		// The dialog may open and close between two polls, so its showing is checked through the
		// names the window listener recorded, not through open windows.
		until("the block dialog was shown", () -> opened.contains("PROGRESS_INFINITE"));
		until("and is gone", () -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> "PROGRESS_INFINITE".equals(w.getName()) && w.isShowing()));
	}
}
