/*
 * Runs four ordered tests on one program, launched with a Last.fm session and username for bob
 * already stored and pointed at a local LastFm server. Scrobbles, now playing and exported
 * playlists are checked by reading bob's page from that server, and art through the cache folder
 * and the host database. Everything is set up once, and the tests rely on one another: the queue
 * and last song left by the first test are what the art, profile and export tests work on.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.AlbumArtPanel;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Interface.ProfileFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * A user with a Last.fm session, against the stand-in: scrobbling, album art, profiles and
 * playlist export.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LastFmTest {
	static Mpd mpd;
	static LastFm lastfm;
	static File user;
	static Lyra lyra;
	static PlayerOrganiserFrame frame;
	static AlbumArtPanel art;
	static Comptroller manager;

	@BeforeAll
	static void start() throws Exception {
		mpd = new Mpd();
		lastfm = new LastFm();
		// Copied into a HashMap so the session and username can be added to the server's settings.
		Map<String, String> settings = new HashMap<>(lastfm.settings());
		// The session is made on the server for bob, so the program starts already authorised.
		settings.put("LastDotFm.Session", lastfm.session("bob"));
		settings.put("LastDotFm.Username", "bob");
		user = seedUser(settings);
		answerHost("Scrobbled", mpd.port, null);
		lyra = launch(user);
		frame = (PlayerOrganiserFrame) window(w -> w instanceof PlayerOrganiserFrame);
		art = find(frame, AlbumArtPanel.class, a -> true);
		manager = field(lyra, "Manager");
	}

	@AfterAll
	static void stop() throws Exception {
		mpd.close();
		lastfm.close();
	}

	static String page() {
		// An I/O failure gives an empty page, so the polled conditions keep retrying instead of
		// throwing.
		try { return lastfm.get("/user/bob"); } catch (IOException e) { return ""; }
	}

	static double elapsed() {
		String elapsed = mpd.status("elapsed");
		// mpd.status returns the text "null" when MPD leaves elapsed out of its status, as it does
		// when stopped; that case counts as 0 s.
		return elapsed.equals("null") ? 0 : Double.parseDouble(elapsed);
	}

	@Test @Order(1)
	void nowPlayingAndOneScrobbleOfASongPausedAndResumedNoneOfOneThatStoppedEarly() throws Exception {
		// A 2-second song plays to the end of the queue; a play over 30 s later must not scrobble it.
		mpd.send("clear", "add B/Two/01.flac", "play 0");
		// The 2-second Third plays through, so it is reported as now playing and MPD then stops at
		// the end of the queue.
		until("queue played to its end", () -> page().contains("\"track\": \"Third\"") && mpd.status("state").equals("stop"));
		// This waits 31.5 s, more than 30 s after that play, before the next one starts.
		Thread.sleep(31500);
		mpd.send("clear", "add A/One/02.flac", "add B/Two/01.flac", "play 0");
		until("now playing sent", () -> page().contains("\"nowplaying\": {\"artist\": \"Alpha\", \"track\": \"Second\""));
		// The loop polls until MPD reports over 31.5 s of the 35 s Second, which is more than half
		// its length. The 40 s cap keeps it from waiting for ever.
		long end = System.currentTimeMillis() + 40000;
		while (elapsed() < 31.5 && System.currentTimeMillis() < end) { Thread.sleep(250); }
		mpd.send("pause 1");
		Thread.sleep(300);
		mpd.send("pause 0");
		Thread.sleep(300);
		// Seeking back to 20 s after a pause and resume tests that the play already counted is
		// neither lost nor doubled.
		mpd.send("seekcur 20");
		Thread.sleep(1500);
		// Pausing, resuming and seeking keep the song in play: nothing is scrobbled yet.
		assertFalse(page().contains("\"track\": \"Second\", \"album\": \"One\", \"timestamp\""), page());
		// Skipping to the next song ends Second's play, and that is when its scrobble is expected.
		mpd.send("next");
		until("scrobbled and the next song playing", () -> page().contains("\"track\": \"Second\", \"album\": \"One\", \"timestamp\"") && page().contains("\"track\": \"Third\""));
		Thread.sleep(1500);
		// Splitting with limit -1 keeps the empty trailing piece, so the piece count minus one is
		// the exact number of matches even when one ends the page. Exactly one scrobble of Second
		// is expected.
		assertEquals(1, page().split("\"track\": \"Second\", \"album\": \"One\", \"timestamp\"", -1).length - 1, page());
		// Third lasts 2 s and has only just begun, so there must be no scrobble of it.
		assertFalse(page().contains("\"track\": \"Third\", \"album\": \"Two\", \"timestamp\""), page());
	}

	@Test @Order(2)
	void albumArtIsFetchedIntoTheCacheAndCanBeClearedAndChosen() throws Exception {
		// The cache file names are built from artist and album in lower case, joined by an
		// underscore, e.g. Beta and Two give beta_two.png.
		until("art of both albums cached", () -> "alpha_one.png".equals(manager.getSongArt("A/One/01.flac")) && "beta_two.png".equals(manager.getSongArt("B/Two/01.flac")));
		assertTrue(new File(user, "cache/alpha_one.png").isFile());
		// The art served for the albums is 64 px wide, which tells the fetched image apart from
		// the 12 px one chosen below.
		assertEquals(64, ImageIO.read(new File(user, "cache/beta_two.png")).getWidth());

		popup("ART.CLEAR");
		// Clearing replaces the song's art with the blank image name.
		until("cleared", () -> "LastDotFm-Blank.png".equals(manager.getSongArt("B/Two/01.flac")));

		File chosen = Files.createTempFile("cover", ".png").toFile();
		ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB), "png", chosen);
		popup("ART.SELECT");
		JFileChooser chooser = find(window(w -> w instanceof JDialog && !all(w, JFileChooser.class).isEmpty()), JFileChooser.class, c -> true);
		// The file is chosen and approved on the EDT, as a person would do it in the open chooser.
		edt(() -> { chooser.setSelectedFile(chosen); chooser.approveSelection(); });
		until("chosen art remembered", () -> "beta_two.png".equals(manager.getSongArt("B/Two/01.flac")));
		// The chosen 12 px image overwrites the cached file, and the song keeps the same art name.
		assertEquals(12, ImageIO.read(new File(user, "cache/beta_two.png")).getWidth());
	}

	static void popup(String item) {
		JLabel label = named(art, JLabel.class, "ALBUM_ART");
		// A single left click at (2, 2) on the art label opens its menu. The item is then found
		// through the panel's Interface and Popup fields and clicked.
		edt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		JMenuItem choice = named((Component) field(field(art, "Interface"), "Popup"), JMenuItem.class, item);
		click(choice);
	}

	@Test @Order(3)
	void artistProfileAndAlbumDetailsOpenFromThePopup() {
		popup("ART.PROFILE");
		// The art panel shows Beta's album Two, from the last song played in the first test, so
		// the profile window is titled Beta and lists Alpha as a similar artist.
		JFrame profile = (JFrame) window(w -> w instanceof ProfileFrame && "Beta".equals(((JFrame) w).getTitle()));
		assertTrue(get(() -> all(profile, JLabel.class).stream().anyMatch(l -> l.getText().contains("Alpha"))), "similar artist shown");
		edt(profile::dispose);

		popup("ART.DETAILS");
		JFrame album = (JFrame) window(w -> w instanceof ProfileFrame && "Two by Beta".equals(((JFrame) w).getTitle()));
		assertTrue(get(() -> all(album, JLabel.class).stream().anyMatch(l -> l.getText().equals("Released: 2003"))));
		edt(album::dispose);
	}

	@Test @Order(4)
	void aSavedPlaylistIsExportedToLastFm() {
		click(named(frame, AbstractButton.class, "CURRENT.SAVE"));
		// The save dialog is picked out as the one whose first text field is named PLAYLIST.NAME.
		JDialog dialog = (JDialog) window(w -> w instanceof JDialog && !all(w, JTextField.class).isEmpty() && "PLAYLIST.NAME".equals(all(w, JTextField.class).get(0).getName()));
		JTextField name = named(dialog, JTextField.class, "PLAYLIST.NAME");
		AbstractButton service = named(dialog, AbstractButton.class, "PLAYLIST.LASTDOTFM");
		edt(() -> { name.setText("Exported"); service.setSelected(true); });
		click(named(dialog, AbstractButton.class, "PLAYLIST.SAVE"));
		// The queue left by the first test holds Second then Third, so both tracks are exported in
		// that order.
		until("playlist on Last.fm with its tracks", () -> page().contains("\"title\": \"Exported\", \"tracks\": [{\"artist\": \"Alpha\", \"track\": \"Second\"}, {\"artist\": \"Beta\", \"track\": \"Third\"}]"));
		// Exporting to Last.fm also keeps a local playlist of the two songs.
		assertEquals(2, manager.getPlaylistLocal("Exported").size());
	}
}
