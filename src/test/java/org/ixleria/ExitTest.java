/*
 * Starts Lyra against a real MPD server and drives its close prompt: the first test cancels it,
 * the second quits with the ask-again box cleared and reads the settings written to disk. A
 * security manager turns System.exit into a SecurityException and records the status in EXIT, so
 * the test JVM keeps running. The two tests share the server, user directory and frame through
 * static fields, which is why they run in @Order order.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Permission;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.ixleria.Interface.CloseApplicationDialog;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Closing the program: the prompt, not asking again, and the window state saved on the way out.
 * The exit itself is caught, so the test JVM goes on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExitTest {
	/**
	 * -1 means no exit has been attempted yet; an exit stores its status here.
	 */
	static final AtomicInteger EXIT = new AtomicInteger(-1);
	static Mpd mpd;
	static File user;
	static PlayerOrganiserFrame frame;

	@SuppressWarnings("removal")
	static void catchExit() {
		// Every permission is granted except exit, which records the status and throws so the
		// process does not stop.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) { }

			@Override
			public void checkExit(int status) {
				EXIT.set(status);
				throw new SecurityException("exit caught by the test");
			}
		});
	}

	@AfterAll
	@SuppressWarnings("removal")
	static void releaseExit() {
		System.setSecurityManager(null);
	}

	@Test @Order(1)
	void closingTheWindowAsksAndCancelKeepsItOpen() throws Exception {
		mpd = new Mpd();
		user = seedUser(new HashMap<>());
		// The host dialog is answered from another thread, started before launch because launch
		// blocks until the host is set up.
		answerHost("Exit", mpd.port, null);
		launch(user);
		frame = (PlayerOrganiserFrame) window(w -> w instanceof PlayerOrganiserFrame);
		catchExit();
		// The close event is queued without waiting, because the prompt it opens is modal and
		// would block this thread.
		javax.swing.SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		JDialog prompt = (JDialog) window(w -> w instanceof CloseApplicationDialog);
		click(named(prompt, AbstractButton.class, "CANCEL"));
		until("prompt closed", () -> !prompt.isShowing());
		assertTrue(frame.isShowing());
		assertEquals(-1, EXIT.get());
	}

	@Test @Order(2)
	void quitWithoutAskingAgainSavesThePromptAndTheWindowState() throws Exception {
		edt(named(frame, JMenuItem.class, "MAIN.SINGLE")::doClick);
		until("toolbar shown", () -> "true".equals(Lyra.Global.get("State.Organizer.Search.Display")));
		// Set straight in Global so the saved file shows whether window state is written out on
		// exit.
		Lyra.Global.put("State.Compact.Window.XCoord", "321");

		click(named(frame, JMenuItem.class, "MAIN.QUIT"));
		JDialog prompt = (JDialog) window(w -> w instanceof CloseApplicationDialog);
		JCheckBox again = find(prompt, JCheckBox.class, c -> true);
		edt(() -> again.setSelected(false));
		click(named(prompt, AbstractButton.class, "ACCEPT"));
		// Status 0 means the program reached a normal exit.
		until("program exits", () -> EXIT.get() == 0);
		mpd.close();

		// Global still holds State.Close.Prompt true: only the window state is saved from it.
		assertEquals("false", setting(user, "State.Close.Prompt"));
		assertEquals("true", setting(user, "State.Organizer.Search.Display"));
		assertEquals("321", setting(user, "State.Compact.Window.XCoord"));
	}
}
