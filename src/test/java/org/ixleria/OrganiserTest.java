/*
 * Drives the organiser window through its lists, song table, queue, playlist tree and search
 * toolbar on one launched program, with MPD commands standing in for another client. The helpers
 * read the text of table rows, select rows, double-click and open popups by sending mouse and key
 * events on the EDT, and find tree rows by group and name. Before each test the MPD queue is
 * stopped and cleared and the Genre, Artist and Album lists are reset to their first row. The
 * tests still run in a fixed order because later ones use the rating, playlists and play counts
 * made by earlier ones.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Interface.PlayerSearchToolBar;
import org.ixleria.Widgets.LyraMutableTreeNode;
import org.ixleria.Widgets.RatingBar;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window as initUpdate joins it, driven as a person drives it, against a real MPD.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OrganiserTest {
	static Mpd mpd;
	static Lyra lyra;
	static PlayerOrganiserFrame frame;
	static Comptroller manager;

	@BeforeAll
	static void start() throws Exception {
		mpd = new Mpd();
		File user = seedUser(new HashMap<>());
		answerHost("Organiser", mpd.port, null);
		lyra = launch(user);
		frame = (PlayerOrganiserFrame) window(w -> w instanceof PlayerOrganiserFrame);
		manager = field(lyra, "Manager");
		// The seeded music holds four songs, so four rows mean the first library sync is shown.
		until("library shown", () -> rows("SONGS").size() == 4);
	}

	@AfterAll
	static void stop() throws Exception { mpd.close(); }

	@BeforeEach
	void emptyQueue() throws Exception {
		// Waiting for an empty queue table keeps the next test from acting on rows left over from
		// the last one.
		mpd.send("stop", "clear");
		until("queue shown empty", () -> rows("CURRENT").isEmpty());
		for (String list : new String[] { "Genre", "Artist", "Album" }) {
			JTable t = table(list);
			// Row 0 of each list is "[All]", so this removes any genre, artist or album filter
			// left by an earlier test.
			edt(() -> { t.clearSelection(); t.setRowSelectionInterval(0, 0); });
		}
	}

	static JTable table(String name) { return named(frame, JTable.class, name); }

	/** The visible rows of a table, as the text of their first shown column. */
	static List<String> rows(String name) {
		JTable table = table(name);
		return get(() -> {
			List<String> rows = new ArrayList<>();
			// The queue table shows the title in column 2, while the other tables show their key
			// text in column 0. So rows("CURRENT") gives titles, e.g. ["First", "Second"].
			for (int row = 0; row < table.getRowCount(); row++) { rows.add(String.valueOf(table.getValueAt(row, name.equals("CURRENT") ? 2 : 0))); }
			return rows;
		});
	}

	static void select(String table, String value) {
		JTable t = table(table);
		// The row is looked up by its shown text inside the same EDT task that selects it, so the
		// index and the selection come from the same table state.
		edt(() -> { int row = rows(table).indexOf(value); t.setRowSelectionInterval(row, row); });
	}

	static void doubleClick(Component target, int row) {
		edt(() -> {
			// The click lands 2 px below the top of the row at x = 5. A click count of 2 makes it
			// a double click.
			int y = target instanceof JTable ? ((JTable) target).getCellRect(row, 0, true).y + 2 : ((JTree) target).getRowBounds(row).y + 2;
			// The row is selected before the click, so a handler that acts on the selection works
			// on this row.
			if (target instanceof JTable) { ((JTable) target).setRowSelectionInterval(row, row); } else { ((JTree) target).setSelectionRow(row); }
			target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, y, 2, false, MouseEvent.BUTTON1));
		});
	}

	static void popupAdd(JTable table) {
		edt(() -> {
			// A right-button press with the popup-trigger flag set opens the menu. The Add item is
			// then clicked directly through the frame's fields and the menu hidden, so the add
			// works on whatever rows were already selected.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			((JMenuItem) field(frame, "itemAdd")).doClick();
			((Component) field(frame, "popupAdd")).setVisible(false);
		});
	}

	static int leaf(String group, String name) {
		JTree tree = named(frame, JTree.class, "PLAYLISTS");
		return get(() -> {
			// getRowCount counts only the rows the tree shows, so a playlist inside a collapsed
			// group is reported as -1, just as a missing one is.
			for (int row = 0; row < tree.getRowCount(); row++) {
				LyraMutableTreeNode node = (LyraMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
				if (group.equals(node.getGroup()) && name.equals(node.getName())) { return row; }
			}
			return -1;
		});
	}

	@Test @Order(1)
	void browseByGenreArtistAndAlbum() {
		select("Genre", "Rock");
		until("artists narrowed", () -> rows("Artist").equals(List.of("[All]", "Alpha")));
		// Rock holds First and Second, and the status bar counts them as "Songs: 2".
		assertEquals(List.of("First", "Second"), rows("SONGS"));
		assertTrue(named(frame, JLabel.class, "STATUS").getText().startsWith("Songs: 2"));
		// [All] after an album: the genre list is no longer narrowed by the dropped album filter.
		select("Album", "One");
		select("Genre", "[All]");
		// The genre list starts with [All] and [Unknown], followed by the named genres in
		// alphabetical order.
		until("genres listed again", () -> rows("Genre").equals(List.of("[All]", "[Unknown]", "Jazz", "Rock")));
		select("Genre", "Jazz");
		until("jazz songs", () -> rows("SONGS").equals(List.of("Third")));

		// Genre unknown matches the songs without one; the artist list starts over.
		select("Genre", "[Unknown]");
		until("unknown genre", () -> rows("SONGS").equals(List.of("Fourth")));
		assertEquals(List.of("[All]", "Gamma"), rows("Artist"));

		select("Genre", "[All]");
		// Type-ahead in a list: b finds Beta, whose album list and songs follow.
		JTable artists = table("Artist");
		// A typed 'b' in the artist list jumps to the first artist starting with b.
		edt(() -> artists.dispatchEvent(new KeyEvent(artists, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'b')));
		until("Beta chosen", () -> rows("SONGS").equals(List.of("Third")));
		assertEquals(List.of("[All]", "Two"), rows("Album"));
		select("Artist", "[All]");
		until("all songs", () -> rows("SONGS").size() == 4);
	}

	@Test @Order(2)
	void rateASongAndSearchByTextAndRating() {
		JTable songs = table("SONGS");
		// Column 7 is the rating. The rating is checked at once without waiting, so setting it
		// must store it in the host database straight away.
		edt(() -> songs.setValueAt(4, rows("SONGS").indexOf("Third"), 7));
		assertEquals("4", manager.getHostSong("B/Two/01.flac").get("Rating"));
		// Leaving the rating editor without a click keeps the rating.
		edt(() -> { songs.editCellAt(rows("SONGS").indexOf("Third"), 7); songs.getCellEditor().stopCellEditing(); });
		assertEquals("4", manager.getHostSong("B/Two/01.flac").get("Rating"));

		JComboBox<?> field = find(frame, JComboBox.class, c -> "SEARCH.CRITERIA".equals(c.getName()));
		JTextField criteria = find(frame, JTextField.class, c -> "SEARCH.CRITERIA".equals(c.getName()));
		AbstractButton search = named(frame, AbstractButton.class, "SEARCH.NOW");
		// A title search for "ir" matches First and Third, but neither Second nor Fourth.
		edt(() -> { field.setSelectedItem("Title"); criteria.setText("ir"); search.doClick(); });
		assertEquals(List.of("First", "Third"), rows("SONGS"));

		RatingBar rating = find(find(frame, PlayerSearchToolBar.class, t -> true), RatingBar.class, r -> true);
		edt(() -> {
			field.setSelectedItem("Rating");
			JLabel star = named(rating, JLabel.class, "4");
			// Clicking the star labelled 4 sets the search rating. Only Third was rated 4 above.
			star.dispatchEvent(new MouseEvent(star, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			search.doClick();
		});
		assertEquals(List.of("Third"), rows("SONGS"));
		select("Genre", "[All]");
	}

	@Test @Order(3)
	void addAlbumsArtistsGenresAndSongsAndPlay() throws Exception {
		select("Genre", "[All]");
		// Double-clicking album One queues its two songs, First and Second, and starts playback.
		doubleClick(table("Album"), rows("Album").indexOf("One"));
		until("album queued and playing", () -> rows("CURRENT").equals(List.of("First", "Second")));
		assertEquals("play", mpd.map("status").get("state"));

		select("Album", "[All]");
		select("Artist", "Beta");
		// Each add appends the current selection: Beta gives Third, [Unknown] gives Fourth, and
		// the song row gives Third again. Repeated songs are kept in the queue.
		popupAdd(table("Artist"));
		select("Artist", "[All]");
		select("Genre", "[Unknown]");
		popupAdd(table("Genre"));
		select("Genre", "[All]");
		select("SONGS", "Third");
		popupAdd(table("SONGS"));
		until("all added", () -> rows("CURRENT").equals(List.of("First", "Second", "Third", "Fourth", "Third")));
	}

	@Test @Order(4)
	void playRemoveShuffleAndClearTheQueue() throws Exception {
		// The queue holds Second, Third and Fourth, so row 1 is Third and MPD's song 1.
		mpd.send("add A/One/02.flac", "add B/Two/01.flac", "add C/Loose/01.flac");
		until("queue shown", () -> rows("CURRENT").size() == 3);
		doubleClick(table("CURRENT"), 1);
		until("second row plays", () -> mpd.status("song").equals("1"));

		select("CURRENT", "Fourth");
		edt(named(frame, AbstractButton.class, "CURRENT.REMOVE")::doClick);
		// Removing the selected Fourth leaves Second and Third.
		until("row removed", () -> rows("CURRENT").equals(List.of("Second", "Third")));

		// MPD raises its playlist version on every change to the queue, so a shuffle must give a
		// new value. It is checked at once, without waiting.
		String version = mpd.map("status").get("playlist");
		edt(named(frame, AbstractButton.class, "CURRENT.SHUFFLE")::doClick);
		assertNotEquals(version, mpd.map("status").get("playlist"));
		edt(named(frame, AbstractButton.class, "CURRENT.CLEAR")::doClick);
		until("queue cleared", () -> rows("CURRENT").isEmpty());
	}

	/**
	 * Saves the queue under the given name, on the host when remote is true and locally when it is
	 * false.
	 */
	static void save(String name, boolean remote) {
		click(named(frame, AbstractButton.class, "CURRENT.SAVE"));
		JDialog dialog = (JDialog) window(w -> w instanceof JDialog && !all(w, JTextField.class).isEmpty() && "PLAYLIST.NAME".equals(all(w, JTextField.class).get(0).getName()));
		edt(() -> {
			named(dialog, JTextField.class, "PLAYLIST.NAME").setText(name);
			named(dialog, AbstractButton.class, remote ? "PLAYLIST.REMOTE" : "PLAYLIST.LOCAL").setSelected(true);
		});
		click(named(dialog, AbstractButton.class, "PLAYLIST.SAVE"));
	}

	@Test @Order(5)
	void saveTheQueueLocallyAndOnTheHostAndRefuseAnExistingName() throws Exception {
		mpd.send("add B/Two/01.flac", "add A/One/01.flac");
		until("queue shown", () -> rows("CURRENT").size() == 2);
		save("Evening", false);
		until("local playlist in the tree", () -> leaf("Local", "Evening") >= 0);
		// A local playlist stores file paths in queue order.
		assertEquals(List.of("B/Two/01.flac", "A/One/01.flac"), manager.getPlaylistLocal("Evening"));

		save("Morning", true);
		until("host playlist saved", () -> { try { return mpd.send("listplaylists").contains("playlist: Morning"); } catch (Exception e) { return false; } });
		until("host playlist in the tree", () -> leaf("Host", "Morning") >= 0);

		// Saving under a name already in use brings up a notice, and the dialog stays open until
		// it is cancelled. Only the first Evening is kept.
		save("Evening", false);
		assertTrue(answerOption("OK").contains("already in use"));
		JDialog dialog = (JDialog) window(w -> w instanceof JDialog && !all(w, JTextField.class).isEmpty() && "PLAYLIST.NAME".equals(all(w, JTextField.class).get(0).getName()));
		click(named(dialog, AbstractButton.class, "PLAYLIST.CANCEL"));
		until("dialog closed", () -> !dialog.isShowing());
		assertEquals(List.of("Evening"), new ArrayList<>(manager.getPlaylistLocal()));
	}

	@Test @Order(6)
	void openLoadAndDeleteLocalAndHostPlaylists() throws Exception {
		JTree tree = named(frame, JTree.class, "PLAYLISTS");
		edt(() -> tree.setSelectionRow(leaf("Local", "Evening")));
		// Selecting a playlist in the tree only shows its songs in the song table; it does not
		// queue them.
		assertEquals(List.of("Third", "First"), rows("SONGS"));
		doubleClick(tree, leaf("Local", "Evening"));
		until("local playlist loaded", () -> rows("CURRENT").equals(List.of("Third", "First")));
		doubleClick(tree, leaf("Host", "Morning"));
		// Morning was saved from the same two songs, and loading it adds to the two already
		// queued, giving four rows.
		until("host playlist loaded", () -> rows("CURRENT").size() == 4);

		edt(() -> {
			tree.setSelectionRow(leaf("Local", "Evening"));
			int y = tree.getRowBounds(leaf("Local", "Evening")).y + 2;
			int x = tree.getRowBounds(leaf("Local", "Evening")).x + 2;
			// A right-button press with the popup-trigger flag on the selected row opens the tree
			// menu. Delete is clicked through the frame's fields.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, true, MouseEvent.BUTTON3));
			((JMenuItem) field(frame, "itemDelete")).doClick();
			((Component) field(frame, "popupTree")).setVisible(false);
		});
		until("local playlist gone", () -> leaf("Local", "Evening") < 0);
		assertTrue(manager.getPlaylistLocal("Evening").isEmpty());
		edt(() -> {
			tree.setSelectionRow(leaf("Host", "Morning"));
			// The Delete key removes the selected host playlist, both from the tree and from MPD's
			// list.
			tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		});
		until("host playlist gone", () -> leaf("Host", "Morning") < 0);
		assertFalse(mpd.send("listplaylists").contains("playlist: Morning"));
	}

	@Test @Order(7)
	void decadeAndFavouritePlaylists() throws Exception {
		JTree tree = named(frame, JTree.class, "PLAYLISTS");
		edt(() -> tree.setSelectionRow(leaf("Decade", "1990")));
		// Decade 1990 holds First and Second. The Rating favourite holds Third, rated 4 in the
		// second test.
		assertEquals(List.of("First", "Second"), rows("SONGS"));
		edt(() -> tree.setSelectionRow(leaf("Favourite", "Rating")));
		assertEquals(List.of("Third"), rows("SONGS"));
		// Songs played earlier in this run are the most played.
		edt(() -> tree.setSelectionRow(leaf("Favourite", "Song")));
		assertTrue(rows("SONGS").contains("First"), rows("SONGS").toString());
		edt(() -> tree.setSelectionRow(leaf("Favourite", "Artist")));
		assertTrue(rows("SONGS").contains("First"));
		doubleClick(tree, leaf("Decade", "2000"));
		// Decade 2000 holds Third and Fourth.
		until("decade loaded", () -> rows("CURRENT").equals(List.of("Third", "Fourth")));
	}

	@Test @Order(8)
	void followsRescanAndOtherClients() throws Exception {
		mpd.send("add C/Loose/01.flac");
		// emptyQueue left the queue empty, so a song added straight to MPD must appear as the only
		// row.
		until("queue follows another client", () -> rows("CURRENT").equals(List.of("Fourth")));
		mpd.send("save Night");
		until("tree follows another client", () -> leaf("Host", "Night") >= 0);

		// Waiting over a second gives the new file a modification time later than MPD's last scan,
		// and the update uses that time to find it.
		Thread.sleep(1100);
		mpd.song("E/Folk/01.flac", "2", "ARTIST=Epsilon", "ALBUM=Folk", "TITLE=Sixth", "GENRE=Folk", "DATE=1975", "TRACKNUMBER=1");
		mpd.send("update");
		until("lists follow the rescan", () -> rows("Genre").contains("Folk") && rows("SONGS").contains("Sixth"));
		// The new song is from 1975, so the rescan must also add a 1970 decade.
		until("decades follow the rescan", () -> leaf("Decade", "1970") >= 0);
	}

	@Test @Order(9)
	void searchToolbarShownAndHiddenIsKeptInGlobal() {
		JMenuItem toggle = named(frame, JMenuItem.class, "MAIN.SINGLE");
		Component toolbar = find(frame, PlayerSearchToolBar.class, t -> true);
		boolean shown = get(toolbar::isVisible);
		edt(toggle::doClick);
		// Each click on the menu item flips whether the toolbar is shown, and the new state is
		// written to Lyra.Global. The second click restores the starting state.
		assertEquals(!shown, get(toolbar::isVisible));
		until("kept in Global", () -> Boolean.toString(!shown).equals(Lyra.Global.get("State.Organizer.Search.Display")));
		edt(toggle::doClick);
		until("kept in Global", () -> Boolean.toString(shown).equals(Lyra.Global.get("State.Organizer.Search.Display")));
	}
}
