/*
 * Stores two hosts, the first on a port where nothing listens, and starts Lyra so the user must
 * choose one. A background thread picks "Host 2" in the choice dialog while launch blocks, and the
 * test checks the active host, waits for the library to sync, then shows the host dialog without a
 * parent window.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Interface.HostCreateDialog;
import org.junit.jupiter.api.Test;

/**
 * With several hosts stored, the user picks the one to connect to.
 */
class HostChoiceTest {
	/**
	 * Stores hosts in a seeded user directory the way the Preferences dialog does.
	 */
	static File userWithHosts(int... ports) throws Exception {
		File user = seedUser(new HashMap<>());
		// The static program and user roots are set to the seeded directories before hosts are
		// stored.
		Lyra.rootProgram = PROGRAM;
		Lyra.rootUser = user;
		Interface db = new Interface(new Ledger());
		db.Connect(new File(user, "conf/lyra.db3"));
		for (int count = 0; count < ports.length; count++) {
			Map<String, String> details = new HashMap<>();
			details.put("Identifier", "Host " + (count + 1));
			details.put("Host", "127.0.0.1");
			details.put("Port", Integer.toString(ports[count]));
			assertTrue(Operations.hostCreate(new Ledger(), new Comptroller(db), Map.of("Host.Insert", "MHOST"), details));
		}
		db.Disconnect();
		return user;
	}

	static int closedPort() throws Exception {
		// The socket closes on return, leaving the port with nothing listening.
		try (ServerSocket free = new ServerSocket(0)) { return free.getLocalPort(); }
	}

	@Test
	void pickTheSecondOfTwoHosts() throws Exception {
		try (Mpd mpd = new Mpd()) {
			File user = userWithHosts(closedPort(), mpd.port);
			// Started before launch, which blocks until a host is chosen.
			new Thread(() -> {
				JDialog dialog = (JDialog) window(w -> w instanceof JDialog && !all(w, JOptionPane.class).isEmpty());
				JComboBox<?> hosts = find(dialog, JComboBox.class, c -> true);
				edt(() -> hosts.setSelectedItem("Host 2"));
				answerOption("OK");
			}).start();
			Lyra lyra = launch(user);
			assertEquals("Host 2", Lyra.activeHost);
			Comptroller manager = field(lyra, "Manager");
			// The library holds all four songs the server was given.
			until("library synced", () -> manager.getHostLibrary().size() == 4);
			// Without a parent window the host dialog still waits for its answer.
			answerHost("Loose", mpd.port, null);
			assertEquals("Loose", HostCreateDialog.getHostDetails(new Ledger(), lyra.Language, null).get("Identifier"));
		}
	}
}
