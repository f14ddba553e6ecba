/*
 * Starts the program against a user directory that does not exist yet and checks that it is seeded
 * with the database, host and cache files and a first log file. It also checks that settings,
 * language texts and the icon path are loaded. A second test feeds bad command-line switches and
 * counts the usage messages printed to standard output.
 */
package org.ixleria;

import static org.ixleria.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Start-up on the built program directory with a user directory that does not exist yet.
 */
class StartupTest {
	@Test
	void firstStartSeedsTheUserDirectoryAndLoadsSettingsAndLanguage() throws Exception {
		try (Mpd mpd = new Mpd()) {
			// The "fresh" child of a new temporary directory is never created here, so start-up
			// has to build it.
			File user = new File(Files.createTempDirectory("lyra").toFile(), "fresh");
			answerHost("Start", mpd.port, null);
			Lyra lyra = launch(user);

			for (String path : new String[] { "conf/lyra.db3", "host/Start.db3", "cache/LastDotFm-Blank.png" }) {
				assertTrue(new File(user, path).isFile(), path);
			}
			assertTrue(new File(user, "logs/lyra.log.0").isFile());
			assertEquals("1.0.2", Lyra.Global.get("Program.Version"));
			assertEquals("dialog", Lyra.Global.get("Setting.Interface.Block"));
			Map<String, String> language = lyra.Language;
			assertEquals("Lyra initialised", language.get("Program.Initialise"));
			assertTrue(Lyra.getIconByMap("Control-Save").endsWith("/icons//BLUE/Control-Save.png"));
		}
	}

	@Test
	void aBadSwitchPrintsTheUsage() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer so the usage text can be read back.
		System.setOut(new PrintStream(captured));
		try {
			new Lyra(new String[] { "-x", "value" });
			new Lyra(new String[] { "-d", "-p" });
		} finally {
			// Restored in finally so later tests print normally even if a constructor throws.
			System.setOut(out);
		}
		String usage = captured.toString();
		// The -1 limit keeps trailing empty pieces, so the number of pieces minus one is the
		// number of occurrences: two messages give three pieces and a count of 2, one per
		// constructor call.
		assertEquals(2, usage.split("Invalid switch", -1).length - 1, usage);
		assertTrue(usage.contains("-u : User directory"));
	}
}
