/*
 * Checks Status and Terminus against a real MPD server and against a bare socket: an update event
 * makes Status read the player state again, and a host that closes the connection gives a failed
 * connect, empty state or an IOException.
 */
package org.ixleria.Host;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.ixleria.Fixture.Mpd;
import org.ixleria.Ledger;
import org.junit.jupiter.api.Test;

class StatusTest {
	@Test
	void endOfUpdateRefreshesTheState() throws Exception {
		try (Mpd mpd = new Mpd()) {
			Terminus host = new Terminus(new Ledger(), "127.0.0.1", Integer.toString(mpd.port), null);
			host.Connect();
			Status status = new Status(new Ledger(), host);
			// Volume is changed through another client, so Status can only see it by reading the
			// state again.
			mpd.send("setvol 42");
			// MPD reports the end of an update as one event holding database and update.
			status.updateByEvent(new UpdateEvent(this, "database", "update"));
			assertEquals("42", status.getState().get("volume"));
		}
	}

	/**
	 * A host that closes the connection is a failed connect or an I/O error, never a crash.
	 */
	@Test
	void aClosedConnectionIsAFailureNotACrash() throws Exception {
		// The first accepted connection closes without a greeting, which makes the first Connect
		// fail; the second sends a greeting and then closes.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread host = new Thread(() -> {
				try (Socket silent = server.accept()) { } catch (IOException e) { }
				try (Socket greeting = server.accept()) {
					OutputStream out = greeting.getOutputStream();
					out.write("OK MPD 0.23.0\n".getBytes());
					out.flush();
				} catch (IOException e) { }
			});
			host.start();
			assertFalse(new Terminus(new Ledger(), "127.0.0.1", Integer.toString(server.getLocalPort()), null).Connect());
			Terminus closing = new Terminus(new Ledger(), "127.0.0.1", Integer.toString(server.getLocalPort()), null);
			// The greeting is enough for Connect to succeed; join makes sure the host has closed
			// before anything is read.
			assertTrue(closing.Connect());
			host.join();
			Status status = new Status(new Ledger(), closing);
			// With the connection closed, state and current song come back empty and a direct read
			// throws IOException.
			assertTrue(status.getState().isEmpty());
			assertTrue(status.getCurrent().isEmpty());
			assertThrows(IOException.class, closing::readList);
		}
	}
}
