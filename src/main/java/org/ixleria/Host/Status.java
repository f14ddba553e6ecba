package org.ixleria.Host;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ixleria.Ledger;

/**
 * Handler class to parse status data from the host.
 * <p>
 * Caches the parsed data and refreshes the parts named by an update event.
 *
 */
public class Status {
	private Map<String, String> State = new HashMap<String, String>();
	private Map<String, String> Stats;
	private List<Map<String, String>> Current;
	private List<String> Playlist;
	private List<String> Enabled;
	private List<String> Disabled;

	private Ledger Logger;
	private Terminus Host;

	private static final String CLASS = "org.ixleria.Host.Status";

	/**
	 * State must be loaded before Current, because updateCurrent reads playlistlength from State.
	 */
	public Status(Ledger Logger, Terminus Host) {
		this.Logger = Logger;
		this.Host = Host;
		updateEnabled();
		updateDisabled();
		updateStatistics();
		updateState();
		updateCurrent();
		updatePlaylist();
	}

	protected synchronized void updateByEvent(UpdateEvent Update) {
		// State is refreshed for every event except a pure update event; the end of an update comes
		// with a database event, and then updating_db must be read anew.
		if (Update.isUpdate() == false || Update.isDatabase() == true) {
			updateState();
		}
		if (Update.isCurrent() == true) {
			updateCurrent();
		}
		if (Update.isDatabase() == true) {
			updateStatistics();
		}
		if (Update.isPlaylist() == true) {
			updatePlaylist();
		}
	}

	protected synchronized void updateState() {
		try {
			Host.writeBatch("Status.Display");
			State = Host.readMap();
			Logger.debugHash(State);
		} catch (IOException e) {
			Logger.Severe(CLASS, "updateState", e);
		}
	}

	public synchronized Map<String, String> getState() {
		return State;
	}

	protected synchronized void updateStatistics() {
		try {
			Host.writeBatch("Status.Statistics");
			Stats = Host.readMap();
			Logger.debugHash(Stats);
		} catch (IOException e) {
			Logger.Severe(CLASS, "updateStatistics", e);
		}
	}

	public synchronized Map<String, String> getStatistics() {
		return Stats;
	}

	protected synchronized void updateEnabled() {
		// The field is set to an empty list first, so it is never null when the read fails.
		Enabled = new LinkedList<String>();
		try {
			Host.writeBatch("Status.Enabled");
			Enabled = Host.readList(1);
		} catch (IOException e) {
			Logger.Severe(CLASS, "updateEnabled", e);
		}
	}

	public synchronized List<String> getEnabled() {
		return Enabled;
	}

	public synchronized Set<String> getEnabledAsSet() {
		return new TreeSet<String>(Enabled);
	}

	protected synchronized void updateDisabled() {
		Disabled = new LinkedList<String>();
		try {
			Host.writeBatch("Status.Disabled");
			Disabled = Host.readList(1);
		} catch (IOException e) {
			Logger.Severe(CLASS, "updateDisabled", e);
		}
	}

	public synchronized List<String> getDisabled() {
		return Disabled;
	}

	public synchronized Set<String> getDisabledAsSet() {
		return new TreeSet<String>(Disabled);
	}

	protected synchronized void updateCurrent() {
		Current = new LinkedList<Map<String, String>>();
		// A missing or zero playlistlength leaves Current empty and sends no query.
		int length = State.containsKey("playlistlength") ? Integer.parseInt(State.get("playlistlength")) : 0;
		if (length > 0) {
			List<String> list;
			try {
				Host.writeBatch("Current.Details");
				list = Host.readList();
				Map<String, String> rows = new HashMap<String, String>();
				while (list.size() > 0) {
					String line = list.remove(0);
					// A "file:" line starts the next item
					if (line.startsWith("file:") && rows.size() > 0) {
						Current.add(rows);
						Logger.debugHash(rows);
						rows = new HashMap<String, String>();
					}
					// The split limit of 2 keeps any further ": " inside the value.
					String[] cols = line.split(": ", 2);
					if (cols.length > 1) {
						rows.put(cols[0], cols[1]);
					}
				}
				if (rows.size() > 1) {
					Current.add(rows);
				}
			} catch (IOException e) {
				Logger.Severe(CLASS, "updateCurrent", e);
			}
		}
	}

	public synchronized List<Map<String, String>> getCurrent() {
		return Current;
	}

	/**
	 * The current-list entry at the state's "song" index, read from one list under the lock; null
	 * when the state names no song or the index is past the end. A "song" that is not a number
	 * throws NumberFormatException.
	 */
	public synchronized Map<String, String> getCurrentSong(Map<String, String> state) {
		if (state.get("song") == null) {
			return null;
		}
		int num = Integer.parseInt(state.get("song"));
		return num < Current.size() ? Current.get(num) : null;
	}

	protected synchronized void updatePlaylist() {
		Playlist = new LinkedList<String>();

		try {
			Host.writeBatch("Playlist.List");
			List<String> list = Host.readList();
			while (list.size() > 0) {
				String line = list.remove(0);
				if (line.startsWith("playlist:") == false) {
					continue;
				}
				// Only "playlist:" lines are kept, and the text after the first ": " is taken as
				// the name.
				Playlist.add(line.split(": ", 2)[1]);
			}
		} catch (IOException e) {
			Logger.Severe(CLASS, "updatePlaylist", e);
		}
	}

	public synchronized List<String> getPlaylist() {
		return Playlist;
	}

	/**
	 * A null state counts as off; any text that is not a number throws.
	 */
	public static boolean fetchState(String State) {
		if (State == null) {
			return false;
		}
		return fetchState(Integer.parseInt(State));
	}

	public static boolean fetchState(int State) {
		// Any positive value counts as on, for example 1 or 2; zero and negatives count as off.
		if (State > 0) {
			return true;
		}
		return false;
	}
}
