package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/**
 * Method for manipulating any Player variable that is not related to playback.
 *
 */
public class Options {
	/**
	 * One instance serves every mode command; each setter sends one command and reads one reply
	 * through the shared Host.
	 */
	private Ledger Logger;
	private Terminus Host;
	private Map<String, String> Lang;

	private static final String CLASS = "org.ixleria.Host.Options";

	public Options(Ledger Logger, Terminus Host, Map<String, String> Lang) {
		this.Logger = Logger;
		this.Host = Host;
		this.Lang = Lang;
	}

	/**
	 * Set consume state.
	 *
	 * @param State		New state
	 * @return			Command success
	 */
	public boolean setConsume(boolean State) {
		// The host takes the state as "1" or "0", never "true" or "false"; the log text gets the
		// same digit in place of MSTATE.
		String pass = State ? "1" : "0";
		try {
			Logger.Info(CLASS, "setConsume", Lang.get("Options.Log.Consume").replaceAll("MSTATE", pass));
			Host.writeArgument("Mode.Consume", pass);
			return Host.readResult();
		} catch (Exception e) {
			// Recover is called before the retry so the call below runs against a restored
			// connection.
			Host.Recover(e);
		}
		// Retries with the same argument until a reply is read, with no limit, so a host that
		// keeps failing keeps this call running.
		return setConsume(State);
	}

	/**
	 * Set random mode state.
	 *
	 * @param State		New state
	 * @return			Command success
	 */
	public boolean setRandom(boolean State) {
		String pass = State ? "1" : "0";
		try {
			Logger.Info(CLASS, "setRandom", Lang.get("Options.Log.Random").replaceAll("MSTATE", pass));
			Host.writeArgument("Mode.Random", pass);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return setRandom(State);
	}

	/**
	 * Set repeat mode state.
	 *
	 * @param State		New state
	 * @return			Command success
	 */
	public boolean setRepeat(boolean State) {
		String pass = State ? "1" : "0";
		try {
			Logger.Info(CLASS, "setRepeat", Lang.get("Options.Log.Repeat").replaceAll("MSTATE", pass));
			Host.writeArgument("Mode.Repeat", pass);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return setRepeat(State);
	}

	/**
	 * Set single mode state.
	 *
	 * @param State		New state
	 * @return			Command success
	 */
	public boolean setSingle(boolean State) {
		String pass = State ? "1" : "0";
		try {
			Logger.Info(CLASS, "setSingle", Lang.get("Options.Log.Single").replaceAll("MSTATE", pass));
			Host.writeArgument("Mode.Single", pass);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return setSingle(State);
	}

	/**
	 * Set crossfade length (in seconds).
	 *
	 * @param Value		New crossfade length (seconds)
	 * @return			Command success
	 */
	public boolean setCrossfade(int Value) {
		try {
			// Value goes to the host unchanged, so a negative length is passed on as it stands.
			Logger.Info(CLASS, "setCrossfade", Lang.get("Options.Log.Crossfade").replaceAll("MDURATION", Integer.toString(Value)));
			Host.writeArgument("Mode.Crossfade", Integer.toString(Value));
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return setCrossfade(Value);
	}

	/**
	 * Set playback volume.
	 *
	 * @param Value		New volume
	 * @return			Command success
	 */
	public boolean setVolume(int Value) {
		try {
			Logger.Info(CLASS, "setVolume", Lang.get("Options.Log.Volume").replaceAll("MVOLUME", Integer.toString(Value)));
			// No range is enforced on Value here; any int, negative or above the host's scale, is
			// sent.
			Host.writeArgument("Mode.Volume", Integer.toString(Value));
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return setVolume(Value);
	}

	/**
	 * Set mode enumerated value.
	 *
	 * @param Value		New mode code
	 * @return			Command success
	 */
	public boolean setMode(String Value) {
		try {
			// replace takes Value literally, so a "$" or "\" in it is logged as written.
			Logger.Info(CLASS, "setMode", Lang.get("Options.Log.Mode").replace("MMODE", Value));
			Host.writeArgument("Mode.Mode", Value);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return setMode(Value);
	}

	/**
	 * Send a database update signal to the host and read its reply.
	 */
	public void fireUpdate() {
		try {
			// Only the reply list is consumed; its contents are dropped, and the retry on failure
			// is unbounded.
			Logger.Info(CLASS, "fireUpdate", Lang.get("Options.Log.Update"));
			Host.writeBatch("Database.Update");
			Host.readList();
		} catch (Exception e) {
			Host.Recover(e);
			fireUpdate();
		}
	}
}
