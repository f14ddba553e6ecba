package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.ixleria.Database.Comptroller;
import org.junit.jupiter.api.Test;

/**
 * A single stored host that fails at start is dropped, and a new one is asked for.
 */
class HostFailTest {
	@Test
	void aHostThatFailsIsReplaced() throws Exception {
		try (Mpd mpd = new Mpd()) {
			// The only stored host points at a closed port, so it fails at start.
			File user = HostChoiceTest.userWithHosts(HostChoiceTest.closedPort());
			new Thread(() -> {
				// "Create" answers the notice about the failed host. The next host dialog then
				// gets working details.
				answerOption("Create");
				answerHost("Working", mpd.port, null);
			}).start();
			Lyra lyra = launch(user);
			Comptroller manager = field(lyra, "Manager");
			assertEquals(1, manager.getHostCount());
			assertEquals("Working", Lyra.activeHost);
			// The failed host's database file is deleted along with its row; only the new one
			// remains.
			assertFalse(new File(user, "host/Host_1.db3").exists());
			assertTrue(new File(user, "host/Working.db3").isFile());
		}
	}
}
