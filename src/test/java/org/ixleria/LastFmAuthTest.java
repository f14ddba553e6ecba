/*
 * Takes the Last.fm preferences panel through sign-up, authorisation, save, clear and a second
 * authorisation, against a local LastFm server whose settings are seeded into the user. The static
 * panel field is set by preferences each time the dialog opens, and link and authorise look up
 * their labels in it, so preferences has to run first. Session and username are checked in the
 * saved user settings after each save.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.ixleria.Interface.ManageOptionDialog;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.Interface.Options.LastDotFmPanel;
import org.junit.jupiter.api.Test;

/**
 * Preferences ▸ Last.fm against the stand-in: authorise, save, clear and authorise again.
 */
class LastFmAuthTest {
	static LastDotFmPanel panel;

	/** Clicks one of the panel's link labels as soon as it is shown. */
	static void link(String name) {
		JLabel label = named(panel, JLabel.class, name);
		// The click is posted with invokeLater instead of being waited for, so this thread is free
		// at once to answer any notice that the link opens.
		until(name + " shown", label::isShowing);
		SwingUtilities.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
	}

	/** Authorises as a person does: the page the program opens (here given in its notice) is approved. */
	static void authorise(LastFm lastfm, String user) throws Exception {
		link("LAST.REGISTER");
		// The notice ends with "visit " and the page address. Removing everything up to that word
		// and then the server's base leaves a path on the local server, and fetching it with a
		// user name approves the token as a person would.
		String page = answerOption("OK").replaceAll(".*visit ", "").replace(lastfm.base, "");
		assertTrue(lastfm.get(page + "&user=" + user).contains("Authorised"));
		// Once Integrate has been clicked, the panel shows the Clear link, and that marks the
		// authorisation as complete.
		link("LAST.INTEGRATE");
		until("integrated", () -> get(() -> named(panel, JLabel.class, "LAST.CLEAR").isShowing()));
	}

	static ManageOptionDialog preferences(PlayerOrganiserFrame frame) {
		click(named(frame, JMenuItem.class, "OPTIONS.PREFERENCES"));
		ManageOptionDialog options = (ManageOptionDialog) window(w -> w instanceof ManageOptionDialog);
		panel = find(options, LastDotFmPanel.class, p -> true);
		javax.swing.JTabbedPane tabs = named(options, javax.swing.JTabbedPane.class, "TAB.CONTAINER");
		java.awt.Component tab = named(options, java.awt.Component.class, "TAB.LASTDOTFM");
		// The Last.fm tab is selected so that its link labels are shown, since link waits for them
		// to become visible.
		edt(() -> tabs.setSelectedComponent(tab));
		return options;
	}

	static void save(ManageOptionDialog options) {
		click(named(options, AbstractButton.class, "CONTROL.SAVE"));
		until("preferences closed", () -> !options.isShowing());
	}

	@Test
	void authoriseSaveClearAndAuthoriseAgain() throws Exception {
		try (Mpd mpd = new Mpd(); LastFm lastfm = new LastFm()) {
			// answerHost is queued before launch so that the host dialog opened at start is
			// answered with MPD's port.
			File user = seedUser(lastfm.settings());
			answerHost("Scrobbler", mpd.port, null);
			launch(user);
			PlayerOrganiserFrame frame = (PlayerOrganiserFrame) window(w -> w instanceof PlayerOrganiserFrame);

			ManageOptionDialog options = preferences(frame);
			link("LAST.JOIN");
			// The Join link's notice carries the sign-up page, which contains "/join/". The
			// account for ann is then made directly on the server.
			assertTrue(answerOption("OK").contains("/join/"));
			lastfm.get("/join/?user=ann");
			authorise(lastfm, "ann");
			save(options);
			String first = setting(user, "LastDotFm.Session");
			// A stored session of "0" would mean no session was saved.
			assertNotEquals("0", first);
			assertEquals("ann", setting(user, "LastDotFm.Username"));

			// Clear fetches a new token, so the panel can authorise again.
			preferences(frame);
			link("LAST.CLEAR");
			authorise(lastfm, "ann");
			save(options);
			// Clear followed by a new authorisation must store a different session from the first.
			assertNotEquals(first, setting(user, "LastDotFm.Session"));
			assertNotEquals("0", setting(user, "LastDotFm.Session"));
		}
	}
}
