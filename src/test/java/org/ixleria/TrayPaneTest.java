/*
 * Starts trayer as a system tray, the Mpd fixture, and a seeded user directory with the tray and
 * pane block settings, then launches the program once for all tests. The main frame, the single
 * tray icon, the launched program and the fixtures are held in static fields shared across tests.
 * choose drives the tray's popup menu, and each test polls with until for the effect in MPD or on
 * screen. stop closes the fixture and ends the tray process.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.CloseApplicationDialog;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Widgets.InfiniteProgressPanel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the tray icon and the pane block mechanism set: the tray menu, hiding to the tray, and the
 * main window's progress pane during a library sync. A tray (trayer) runs on the test display.
 */
class TrayPaneTest {
	static Process tray;
	static Mpd mpd;
	static PlayerOrganiserFrame frame;
	static TrayIcon icon;
	static Lyra lyra;

	@BeforeAll
	static void start() throws Exception {
		tray = new ProcessBuilder("trayer", "--edge", "top", "--widthtype", "pixel", "--width", "120", "--heighttype", "pixel", "--height", "24").start();
		// trayer starts asynchronously, so the test waits until Java reports a usable system tray.
		until("a system tray", SystemTray::isSupported);
		mpd = new Mpd();
		File user = seedUser(Map.of("Setting.Interface.Tray", "true", "Setting.Interface.Block", "pane"));
		answerHost("Tray", mpd.port, null);
		lyra = launch(user);
		frame = (PlayerOrganiserFrame) window(w -> w instanceof PlayerOrganiserFrame);
		// Exactly one tray icon must exist; it is the one the tests drive.
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		icon = SystemTray.getSystemTray().getTrayIcons()[0];
	}

	@AfterAll
	static void stop() throws Exception {
		mpd.close();
		tray.destroy();
	}

	static String status(String key) { return mpd.status(key); }

	/**
	 * Matches items by component name, not by label. The action event is posted with invokeLater
	 * and the method returns at once, so callers must poll for the result. It fails the test if no
	 * item has that name.
	 */
	static void choose(String name) {
		PopupMenu menu = icon.getPopupMenu();
		for (int count = 0; count < menu.getItemCount(); count++) {
			MenuItem item = menu.getItem(count);
			if (name.equals(item.getName())) { javax.swing.SwingUtilities.invokeLater(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, name))); return; }
		}
		fail("no tray item " + name);
	}

	@Test
	void trayMenuPlaysAndShowsTheSongAndTheWindowHidesToIt() throws Exception {
		// Queues two songs; the first queued one, A/One/02.flac, is at index 0.
		mpd.send("clear", "add A/One/02.flac", "add B/Two/01.flac");
		choose("PLAY");
		until("plays", () -> status("state").equals("play"));
		// The tooltip puts artist, album and title on separate lines.
		until("tooltip shows the song", () -> icon.getToolTip().equals("Alpha\nOne\nSecond"));
		choose("Next");
		// Song index 1 is the second queued entry, B/Two/01.flac.
		until("next", () -> status("song").equals("1"));
		choose("PREVIOUS");
		until("previous", () -> status("song").equals("0"));
		choose("STOP");
		until("stopped", () -> status("state").equals("stop"));

		// An iconify event is enough for the tray setting to hide the frame.
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
		until("hidden to the tray", () -> !frame.isShowing());
		choose("SHOW");
		until("shown from the tray", frame::isShowing);
		edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)));
		until("hidden to the tray", () -> !frame.isShowing());
		// Calls the icon's first mouse listener directly with a click count of 2 and button 1 to
		// stand for a double-click; the throwaway label only serves as the event source.
		edt(() -> icon.getMouseListeners()[0].mouseClicked(new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false, MouseEvent.BUTTON1)));
		until("double-click shows it", frame::isShowing);
	}

	@Test
	void trayExitAsksFirst() {
		choose("EXIT");
		JDialog prompt = (JDialog) window(w -> w instanceof CloseApplicationDialog);
		// Cancel must close the prompt and leave the main frame showing.
		click(named(prompt, AbstractButton.class, "CANCEL"));
		until("prompt closed, program still running", () -> !prompt.isShowing() && frame.isShowing());
	}

	@Test
	void aLibrarySyncBlocksTheWindowWithItsPane() throws Exception {
		InfiniteProgressPanel pane = (InfiniteProgressPanel) get(frame::getGlassPane);
		AtomicBoolean shown = new AtomicBoolean();
		// The listener is added before the sync, so a brief showing is recorded even if the pane
		// is hidden again before anything polls it.
		pane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) { shown.set(true); }
		});
		Thread.sleep(1100);
		// Adds a new song to the fixture's library, which the update command then announces.
		mpd.song("G/Pane/01.flac", "2", "ARTIST=Eta", "ALBUM=Pane", "TITLE=Eighth", "GENRE=Rock", "DATE=2012", "TRACKNUMBER=1");
		mpd.send("update");
		Comptroller manager = field(lyra, "Manager");
		// The sync is done once the program's database knows the new song.
		until("synced", () -> manager.getHostSong("G/Pane/01.flac").size() > 0);
		until("the pane blocked the window", shown::get);
		until("and was released", () -> !pane.isVisible());
	}
}
