package org.ixleria.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
			mpd.send("setvol 42");
			// MPD reports the end of an update as one event holding database and update.
			status.updateByEvent(new UpdateEvent(this, "database", "update"));
			assertEquals("42", status.getState().get("volume"));
		}
	}
}
