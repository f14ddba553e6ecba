package org.ixleria.LastDotFm;

import java.util.HashMap;
import java.util.Map;

import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Ledger;

/**
 * Listens for player updates, sends now-playing for each new song and scrobbles the previous one
 * once it has played longer than MIN_SONG seconds.
 */
public class Snooper implements UpdateListener {
	private Status Info;
	private Ledger Logger;
	private Map<String, String> Global;
	private Map<String, String> Lang;
	private Demarcation Deploy;
	private Map<String, String> CurrentSong;
	private String CurrentState;
	private Long StartTime;

	private static final int MIN_SONG = 30;
	private static final String CLASS = "org.ixleria.LastDotFm.Snooper";

	public Snooper(Status info, Ledger logger, Map<String, String> global, Map<String, String> lang) {
		Info = info;
		Logger = logger;
		Global = global;
		Lang = lang;

		Map<String, String> state = Info.getState();
		CurrentState = state.get("state");
		CurrentSong = new HashMap<String, String>(updateDetails(state));
		Deploy = Demarcation.getInstance(Logger, Global, Lang);
	}

	/**
	 * Looks up the playlist entry for the state's song index; if there is none, it returns an
	 * empty map.
	 */
	private Map<String, String> updateDetails(Map<String, String> state) {
		Map<String, String> song = Info.getCurrentSong(state);
		return (song != null) ? song : new HashMap<String, String>();
	}

	@Override
	public void hostUpdated(UpdateEvent update) {
		// Only player events matter here, and the state must hold a "state" value or the
		// comparisons throw.
		if (update.isPlayer()) {
			Map<String, String> state = Info.getState();
			Map<String, String> current = updateDetails(state);

			if (state.get("state").equals("play")) {
				// Times are in seconds, so a song started at 1000 is scrobbled on a change at 1031
				// or later, but not at 1030.
				// Only a change of song, or a start from stop, begins a new song; pausing, resuming
				// and seeking keep the one in play.
				if (current.get("file") != null && (!current.get("file").equals(CurrentSong.get("file")) || CurrentState.equals("stop"))) {
					//submit old track if new song in play state
					if (StartTime != null && System.currentTimeMillis() / 1000 - StartTime > MIN_SONG) {
						Deploy.transmitTrackScrobble(StartTime, CurrentSong.get("Title"), CurrentSong.get("Artist"), CurrentSong.get("Album"), CurrentSong.get("Track"), CurrentSong.get("Time"));
						Logger.Info(CLASS, "hostUpdated", Lang.get("Snooper.Close").replace("MFILE", CurrentSong.get("file")));
					}					

					//update now playing 
					Deploy.transmitUpdateNowPlaying(current.get("Title"), current.get("Artist"), current.get("Album"), current.get("Track"), current.get("Time"));

					//start timer for scrobble
					StartTime = System.currentTimeMillis() / 1000;

					Logger.Fine(CLASS, "hostUpdated", Lang.get("Snooper.Update").replace("MFILE", current.get("file")));
				}
			} else if (state.get("state").equals("stop")) {
				// Only a change from play to stop triggers a scrobble, so stopping twice never
				// submits the song twice.
				if (CurrentState.equals("play")) {
					//submit old track if playback stops
					if (CurrentSong.containsKey("file")) {
						if (StartTime != null && System.currentTimeMillis() / 1000 - StartTime > MIN_SONG) {
							Deploy.transmitTrackScrobble(StartTime, CurrentSong.get("Title"), CurrentSong.get("Artist"), CurrentSong.get("Album"), CurrentSong.get("Track"), CurrentSong.get("Time"));
							Logger.Info(CLASS, "hostUpdated", Lang.get("Snooper.Close").replace("MFILE", CurrentSong.get("file")));
						}
					}
					// Clearing the start time on every stop keeps a later play event from scrobbling
					// the stopped song, whether it was scrobbled or not.
					StartTime = null;
				}
			}

			//update global values
			CurrentState = state.get("state");
			CurrentSong = new HashMap<String, String>(updateDetails(state));
		}
	}
}
