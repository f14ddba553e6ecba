/*
 * Runs the program's own queries against fresh copies of the shipped settings database and the
 * host template, with the host copy attached. Before every test open inserts four songs: two Rock
 * songs by Alpha on album One, one Jazz song by Beta, and one Gamma song with no genre and the
 * date "unknown". The tests then check the organiser lists and runtime, the answers to failing
 * queries, the decade, favourite and rating playlists, local playlists and stored host passwords.
 */
package org.ixleria.Database;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Fixture;
import org.ixleria.Ledger;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The shipped settings and host template databases answer the program's own SQL.
 */
class SchemaTest {
	Comptroller manager;
	Interface db;

	/**
	 * Builds one song map with the keys the insert reads; each song lasts 60 seconds, and a null
	 * genre leaves the Genre key out rather than storing null.
	 */
	static Map<String, String> song(String file, String artist, String album, String title, String genre, String date) {
		Map<String, String> song = new HashMap<>();
		song.put("file", file); song.put("Artist", artist); song.put("Album", album); song.put("Title", title);
		song.put("Time", "60"); song.put("Track", "1"); song.put("Date", date);
		if (genre != null) { song.put("Genre", genre); }
		return song;
	}

	@BeforeEach
	void open() throws Exception {
		// Each test gets a new temporary directory and new copies of both databases, so changes
		// made by one test do not reach the next.
		File dir = Files.createTempDirectory("schema").toFile();
		File main = new File(dir, "lyra.db3"), host = new File(dir, "host.db3");
		Files.copy(new File(Fixture.PROGRAM, "conf/lyra.db3").toPath(), main.toPath());
		Files.copy(new File(Fixture.PROGRAM, "host/template.db3").toPath(), host.toPath());
		db = new Interface(new Ledger());
		assertTrue(db.Connect(main));
		assertTrue(db.attachHost(host));
		manager = new Comptroller(db);
		List<Map<String, String>> songs = new LinkedList<>();
		songs.add(song("a1", "Alpha", "One", "First", "Rock", "1994"));
		songs.add(song("a2", "Alpha", "One", "Second", "Rock", "1994-05-03"));
		songs.add(song("b1", "Beta", "Two", "Third", "Jazz", "2003"));
		songs.add(song("c1", "Gamma", "Loose", "Fourth", null, "unknown"));
		manager.insertSongs(songs);
	}

	@Test
	void organiserListsSongsAndStatus() {
		Map<String, String> filter = new HashMap<>();
		// The first list argument comes first, and the song with no genre is listed under the
		// second, which sorts before Jazz and Rock here.
		assertArrayEquals(new String[][] { { "All" }, { "?" }, { "Jazz" }, { "Rock" } }, manager.getOrganiserGenre(filter, "All", "?"));
		filter.put("GENRE", "Rock");
		assertArrayEquals(new String[][] { { "All" }, { "Alpha" } }, manager.getOrganiserArtist(filter, "All", "?"));
		assertEquals(2, manager.getOrganiserSongs(filter).length);
		// Two Rock songs of 60 seconds each give a runtime of 120.
		assertEquals("120", manager.getOrganiserStatus(filter).get("Runtime"));
		// A null genre in the filter selects the song stored without one, so Fourth is the first
		// and only title.
		filter.put("GENRE", null);
		assertEquals("Fourth", manager.getOrganiserSongs(filter)[0][0]);
		// The pattern %ir% matches the titles First and Third and no artist or album, giving two
		// rows.
		assertEquals(2, manager.getOrganiserSongs("Artist,Album,Title", "%ir%").length);
	}

	@Test
	void aQueryThatFailsGivesAnEmptyAnswer() {
		// A failing query gives an empty row, a null number and, for several queries, null as a
		// whole, even when the second query on its own would succeed.
		assertTrue(db.getRow("SELECT Nothing FROM Nowhere").isEmpty());
		assertNull(db.getInt("SELECT COUNT(*) FROM Nowhere"));
		assertNull(db.getRows("SELECT COUNT(*) FROM Nowhere", "SELECT File FROM Host.Song"));
		// The connection still answers after the failures, and four songs were inserted.
		assertEquals(4, (int) db.getInt("SELECT COUNT(*) FROM Host.Song"));
	}

	@Test
	void anEmptyLibraryListsOnlyTheAllRow() {
		manager.deleteSongs(java.util.Set.of("a1", "a2", "b1", "c1"));
		assertArrayEquals(new String[][] { { "All" } }, manager.getOrganiserAlbum(new HashMap<>(), "All", "?"));
	}

	@Test
	void decadesFavouritesAndRatings() {
		// Dates are grouped by decade: 1994 and 1994-05-03 fall in 1990 and 2003 in 2000, while
		// "unknown" adds no decade.
		assertEquals(List.of("1990", "2000"), manager.getPlaylistDecade());
		assertEquals(List.of("a1", "a2"), manager.getPlaylistDecade("1990"));
		// b1 is played twice and a1 once, so b1 leads the favourite songs.
		manager.insertAudit("play", "b1", "a1", "b1");
		assertEquals(List.of("b1", "a1"), manager.getPlaylistFSong());
		assertTrue(manager.getPlaylistFGenre().containsAll(List.of("a1", "a2", "b1")));
		assertTrue(manager.getPlaylistFArtist().containsAll(List.of("a1", "a2", "b1")));
		assertFalse(manager.getPlaylistFAlbum().contains("c1"));
		manager.updateSongRating("c1", "5");
		assertEquals(List.of("c1"), manager.getPlaylistFRating());
	}

	@Test
	void localPlaylistsKeepTheirOrderAndDeleteTheirSongs() {
		manager.insertPlaylistLocal("Mix");
		List<Map<String, String>> current = new LinkedList<>();
		for (String file : new String[] { "b1", "a1", "c1" }) { current.add(Map.of("file", file)); }
		manager.insertPlaylistSong("Mix", current);
		assertEquals(List.of("b1", "a1", "c1"), manager.getPlaylistLocal("Mix"));
		manager.deletePlaylistLocal("Mix");
		assertTrue(manager.getPlaylistLocal().isEmpty());
		assertTrue(manager.getPlaylistLocal("Mix").isEmpty());
	}

	@Test
	void aHostInsertedWithAPasswordIsReadBackAsPass() {
		assertTrue(manager.insertHost("Home", "127.0.0.1", "6600", "secret", "Home.db3"));
		assertTrue(manager.insertHost("Open", "127.0.0.1", "6601", null, "Open.db3"));
		assertEquals("secret", manager.getHostDetails("Home").get("Pass"));
		assertNull(manager.getHostDetails("Open").get("Pass"));
		assertEquals(List.of("Home", "Open"), manager.getHostList());
	}
}
