/*
 * Builds a data interface over a temporary copy of the program's settings database, attaches the
 * English language database and loads the global settings and texts through a Comptroller. It then
 * opens an album profile and an artist profile window against the LastFm fixture and checks the
 * texts they show.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JLabel;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Interface.ProfileFrame;
import org.junit.jupiter.api.Test;

/**
 * A profile window that is the first to reach Last.fm hands the settings and texts over in the
 * order the service expects.
 */
class ProfileTest {
	@Test
	void theFirstProfileWindowReachesTheService() throws Exception {
		try (LastFm lastfm = new LastFm()) {
			File db = Files.createTempFile("lyra", ".db3").toFile();
			// createTempFile has already made the target file, so without REPLACE_EXISTING the
			// copy would fail; the copy keeps the shipped database unchanged.
			Files.copy(new File(PROGRAM, "conf/lyra.db3").toPath(), db.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			Interface data = new Interface(new Ledger());
			data.Connect(db);
			data.attachLang(new File(PROGRAM, "lang/EN.db3"));
			Comptroller manager = new Comptroller(data);
			Lyra.rootProgram = PROGRAM;
			// The fixture's settings go into the shared Global map before the database settings
			// are fetched into that same map.
			Lyra.Global.putAll(lastfm.settings());
			manager.fetchGlobal(Lyra.Global);
			Map<String, String> lang = manager.fetchLanguage();

			// Album and artist names are passed together, and the expected title puts the album
			// first: "One by Alpha".
			ProfileFrame album = get(() -> new ProfileFrame(new Ledger(), lang, Lyra.Global, "Alpha", "One"));
			assertEquals("One by Alpha", album.getTitle());
			assertTrue(get(() -> all(album, JLabel.class).stream().anyMatch(l -> l.getText().equals("Released: 3 May 1994"))));
			// Passing only the artist name opens the artist profile, which is expected to mention
			// the related artist Beta.
			ProfileFrame artist = get(() -> new ProfileFrame(new Ledger(), lang, Lyra.Global, "Alpha"));
			assertTrue(get(() -> all(artist, JLabel.class).stream().anyMatch(l -> l.getText().contains("Beta"))));
		}
	}
}
