package org.ixleria.Host;

import java.util.Map;

import org.ixleria.Ledger;

/**
 * Method for manipulating Player playback.
 *
 */
public class Playback {
	/**
	 * Every command here retries through Host.Recover until a reply arrives, with no limit.
	 */
	private Ledger Logger;
	private Terminus Host;
	private Map<String, String> Lang;

	private static final String CLASS = "org.ixleria.Host.Playback";

	public Playback(Ledger Logger, Terminus Host, Map<String, String> Lang) {
		this.Logger = Logger;
		this.Host = Host;
		this.Lang = Lang;
	}

	/**
	 * Play the previous track.
	 * 
	 * @return	Command success
	 */
	public boolean playPrevious() {
		try {
			Logger.Info(CLASS, "playPrevious", Lang.get("Playback.Log.Previous"));
			// Commands with no argument go through writeBatch; those with arguments use
			// writeArgument.
			Host.writeBatch("Player.Previous");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		// The retry runs again only after Recover, and with no count it keeps going while the host
		// keeps failing.
		return playPrevious();
	}

	/**
	 * Stop the playback.
	 * 
	 * @return	Command success
	 */
	public boolean playStop() {
		try {
			Logger.Info(CLASS, "playStop", Lang.get("Playback.Log.Stop"));
			Host.writeBatch("Player.Stop");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playStop();
	}

	/**
	 * Pause the playback.
	 * 
	 * @return	Command success
	 */
	public boolean playPause() {
		try {
			Logger.Info(CLASS, "playPause", Lang.get("Playback.Log.Pause"));
			// Pause and resume share one host command; "1" pauses and "0" resumes.
			Host.writeArgument("Player.Pause", "1");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playPause();
	}

	/**
	 * Resume the playback.
	 * 
	 * @return	Command success
	 */
	public boolean playResume() {
		try {
			Logger.Info(CLASS, "playResume", Lang.get("Playback.Log.Resume"));
			Host.writeArgument("Player.Pause", "0");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playResume();
	}

	/**
	 * Play the first item in the playback list.
	 * 
	 * @return	Command success
	 */
	public boolean playStart() {
		// Position 0 is the first item in the playback list.
		return playStart(0);
	}

	/**
	 * Play an item in the playback list.
	 * 
	 * @param Position	Playlist location enumeration
	 * @return	Command success
	 */
	public boolean playStart(int Position) {
		// The same string is used for both the log text and the host argument, so they always
		// agree.
		String str_pos = Integer.toString(Position);
		try {
			Logger.Info(CLASS, "playStart", Lang.get("Playback.Log.Play").replaceAll("MPOS", str_pos));
			Host.writeArgument("Player.Play", str_pos);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playStart(Position);
	}

	/**
	 * Play a specific item in the playback list from it's identifier (number).
	 * 
	 * @param Identifier	Playlist location identifier
	 * @return	Command success
	 */
	public boolean playStartByIdentifier(int Identifier) {
		String str_ident = Integer.toString(Identifier);
		try {
			Logger.Info(CLASS, "playStartByIdentifier", Lang.get("Playback.Log.Play.ID").replaceAll("MIDENT", str_ident));
			// This command selects by identifier, not by list position; the two numbers are not
			// interchangeable.
			Host.writeArgument("Player.Play.ID", str_ident);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playStartByIdentifier(Identifier);
	}

	/**
	 * Play the next track.
	 * 
	 * @return	Command success
	 */
	public boolean playNext() {
		try {
			Logger.Info(CLASS, "playNext", Lang.get("Playback.Log.Next"));
			Host.writeBatch("Player.Next");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playNext();
	}

	/**
	 * Seek through an item in the playback list.
	 * 
	 * @param Position	Playlist location enumeration
	 * @param Seconds	Time to seek to (in seconds)
	 * @return			Command success
	 */
	public boolean playSeek(int Position, int Seconds) {
		String str_pos = Integer.toString(Position);
		String str_seconds = Integer.toString(Seconds);
		try {
			Logger.Info(CLASS, "playSeek", Lang.get("Playback.Log.Seek").replaceAll("MPOS", str_pos).replaceAll("MSEC", str_seconds));
			// Position and seconds are sent as two separate arguments, in that order.
			Host.writeArgument("Player.Seek", str_pos, str_seconds);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playSeek(Position, Seconds);
	}

	/**
	 * Seek through an item in the playback list by Identifier (number).
	 * 
	 * @param Identifier	Playlist location identifier
	 * @param Seconds		Time to seek to (in seconds)
	 * @return			Command success
	 */
	public boolean playSeekByIdentifier(int Identifier, int Seconds) {
		String str_ident = Integer.toString(Identifier);
		String str_seconds = Integer.toString(Seconds);
		try {
			Logger.Info(CLASS, "playSeekByIdentifier", Lang.get("Playback.Log.Seek.ID").replaceAll("IDENT", str_ident).replaceAll("MSEC", str_seconds));
			Host.writeArgument("Player.Seek.ID", str_ident, str_seconds);
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return playSeekByIdentifier(Identifier, Seconds);
	}
}
