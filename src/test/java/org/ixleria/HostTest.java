/*
 * Drives a first launch against an MPD that asks for a password, in three ordered tests that share
 * the static mpd, user and lyra fields. The first test starts MPD and the program, while a
 * separate thread answers the host dialog: it tries a closed port, a wrong password and the right
 * one, cancels the host dialog three times, then creates the host when asked. The second and third
 * tests reuse the program started by the first, so they rely on it having run. MPD is closed once,
 * after all three tests.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * First run against a real MPD that asks for a password: the host dialog and its Test button,
 * three failed tries, host creation, library sync, rescan, statistics and the clock.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HostTest {
	/**
	 * Set by the first test and reused by the later ones.
	 */
	static Mpd mpd;
	static File user;
	static Lyra lyra;

	@AfterAll
	static void stop() throws Exception { mpd.close(); }

	@Test @Order(1)
	void firstRunTestsDetailsThenCreatesHostAndSyncsLibrary() throws Exception {
		// MPD grants the full permission set only to clients that send the password "secret";
		// without it a client may only read.
		mpd = new Mpd("password \"secret@read,add,control,admin\"", "default_permissions \"read\"");
		user = seedUser(new HashMap<>());
		int closed;
		// The OS picks a free port and the socket is closed at once, so nothing listens on that
		// port afterwards and it serves as a host that cannot be reached.
		try (ServerSocket free = new ServerSocket(0)) { closed = free.getLocalPort(); }
		// The answering thread adds to this list while the test thread reads it, so it must be
		// safe to share between threads.
		List<String> notices = new CopyOnWriteArrayList<>();
		final int port = mpd.port;
		Thread answers = new Thread(() -> {
			JDialog dialog = (JDialog) window(w -> "CREATE".equals(w.getName()));
			// The three trials run in this order: closed port with the right password, MPD's port
			// with the wrong one, then MPD's port with the right one. Their notices become entries
			// 0, 1 and 2 of notices.
			for (Object[] trial : new Object[][] { { closed, "secret" }, { port, "wrong" }, { port, "secret" } }) {
				fillHost(dialog, "Test Host", (Integer) trial[0], (String) trial[1]);
				click(named(dialog, AbstractButton.class, "TEST"));
				notices.add(answerOption("OK"));
			}
			// Each cancel brings up a new CREATE dialog. The loop cancels two more and waits for
			// each to close, so the next search cannot pick up the dialog that was just cancelled.
			click(named(dialog, AbstractButton.class, "CANCEL"));
			for (int count = 0; count < 2; count++) {
				JDialog again = (JDialog) window(w -> "CREATE".equals(w.getName()) && w != dialog);
				click(named(again, AbstractButton.class, "CANCEL"));
				until("dialog closes", () -> !again.isShowing());
			}
			// After the third cancel the program asks to create a new host; its text becomes
			// notice 3, and answering Create leads to the host details being given.
			notices.add(answerOption("Create"));
			answerHost("Test Host", port, "secret");
		});
		answers.start();
		// launch runs on this thread while the answering thread handles the dialogs it opens. The
		// checks below expect all four notices to be in by the time it returns.
		lyra = launch(user);

		// A closed port and a refused password both give a "could not be reached" notice. Only the
		// right password makes the Test button report that MPD answered.
		assertTrue(notices.get(0).contains("could not be reached"), notices.get(0));
		assertTrue(notices.get(1).contains("could not be reached"), notices.get(1));
		assertTrue(notices.get(2).contains("answered"), notices.get(2));
		assertTrue(notices.get(3).contains("Create a new host"), notices.get(3));

		Comptroller manager = field(lyra, "Manager");
		assertEquals(1, manager.getHostCount());
		assertEquals("secret", manager.getHostDetails().get("Pass"));
		// The host named "Test Host" is stored as Test_Host.db3, with the space replaced by an
		// underscore.
		assertTrue(new File(user, "host/Test_Host.db3").isFile());
		assertEquals("Test Host", Lyra.activeHost);
		// The music sits in folders; every song reaches the host database.
		until("library synced", () -> manager.getHostLibrary().size() == 4);
		// Library keys are paths relative to MPD's music folder, and each maps to its tags.
		assertEquals("Second", manager.getHostLibrary().get("A/One/02.flac").get("Title"));
	}

	@Test @Order(2)
	void rescanAddsChangesAndRemovesSongs() throws Exception {
		Comptroller manager = field(lyra, "Manager");
		// Waiting over a second makes the rewritten and new files carry a later modification time
		// than MPD's last scan, and MPD's update uses that time to spot changed files.
		Thread.sleep(1100);
		// One song is added with a "$" in its path, one has its title changed and one file is
		// deleted, so a single rescan has to handle an add, a change and a removal.
		mpd.song("D/New $1/01.flac", "2", "ARTIST=Delta", "ALBUM=New", "TITLE=Fifth", "GENRE=Pop", "DATE=2010", "TRACKNUMBER=1");
		mpd.song("B/Two/01.flac", "2", "ARTIST=Beta", "ALBUM=Two", "TITLE=Third Take", "GENRE=Jazz", "DATE=2003", "TRACKNUMBER=1");
		assertTrue(new File(mpd.music, "C/Loose/01.flac").delete());

		JMenuItem scan = named(window(w -> w instanceof org.ixleria.Interface.PlayerOrganiserFrame), JMenuItem.class, "MAIN.SCAN");
		edt(scan::doClick);

		until("rescan reaches the host database", () -> {
			Map<String, Map<String, String>> library = manager.getHostLibrary();
			return library.containsKey("D/New $1/01.flac") && !library.containsKey("C/Loose/01.flac")
					&& "Third Take".equals(library.get("B/Two/01.flac").get("Title"));
		});
		// With one song added and one removed the library stays at 4. Matching MPD's song count
		// shows that no stale entry is left behind.
		assertEquals(mpd.map("stats").get("songs"), Integer.toString(manager.getHostLibrary().size()));
		// A "$" in a path is queued once, as written.
		Playlist lists = field(lyra, "Lists");
		lists.addCurrent(List.of("D/New $1/01.flac"));
		// Only lines that exactly equal the file entry are counted, so a path mangled by the "$"
		// would give 0 rather than 1.
		assertEquals(1L, mpd.send("playlistinfo").stream().filter("file: D/New $1/01.flac"::equals).count());
	}

	@Test @Order(3)
	void statisticsCommandsAndClock() throws Exception {
		Status info = field(lyra, "Information");
		assertEquals(mpd.map("stats").get("songs"), info.getStatistics().get("songs"));
		assertTrue(info.getEnabled().contains("play"));
		assertFalse(info.getDisabled().contains("play"));

		List<int[]> ticks = new CopyOnWriteArrayList<>();
		Pendulum clock = field(lyra, "Clock");
		clock.addTimerListener((elapsed, total) -> ticks.add(new int[] { elapsed, total }));
		// The default permission is read only, so the password has to be sent before clear, add
		// and play are allowed.
		mpd.send("password secret", "clear", "add A/One/02.flac", "play 0");
		// A/One/02.flac reports a total of 35 s. The listener receives elapsed and total seconds,
		// so the wait ends once a tick shows at least 2 s played of that song.
		until("the clock ticks past 2 s", () -> ticks.stream().anyMatch(t -> t[0] >= 2 && t[1] == 35));
		mpd.send("password secret", "stop");
	}
}
