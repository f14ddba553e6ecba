package org.ixleria.Host;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Database.Comptroller;
import org.ixleria.Ledger;

/**
 * Method for manipulating the Player's Current playback list.
 * <p>
 * The playback list can be manipulated by track, album, artist or genre. The methods include that
 * argument type in their runtime name.
 * <p>
 * Inserting several tracks into the Current list is sent as a single batch.
 *
 */
public class Playlist {
	/**
	 * Manager resolves album, artist or genre names into file lists before they are sent to Host.
	 */
	private Ledger Logger;
	private Comptroller Manager;
	private Terminus Host;
	private Map<String, String> Lang;

	private static final String CLASS = "org.ixleria.Host.Playlist";

	public Playlist(Ledger Logger, Comptroller Manager, Terminus Host, Map<String, String> Lang) {
		this.Logger = Logger;
		this.Manager = Manager;
		this.Host = Host;
		this.Lang = Lang;
	}

	/**
	 * Add a list of files to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			File list
	 */
	public void addCurrent(List<String> Arguments) {
		// An empty list sends nothing, so no empty batch reaches the host.
		if (Arguments.size() > 0) {
			try {
				// The buffer is only filled when INFO logging is on, so it costs nothing
				// otherwise.
				StringBuffer sb = new StringBuffer();
				Host.writeBatch("Batch.Begin");
				for (int count = 0; count < Arguments.size(); count++) {
					if (Logger.isLoggable("INFO")) {
						sb.append(Arguments.get(count) + "\n");
					}
					// Each file is quoted so paths with spaces reach the host as one argument.
					Host.writeArgument("Current.Add", quote(Arguments.get(count)));
				}
				// Begin and End wrap every add, so the host returns a single result for the whole
				// batch.
				Host.writeBatch("Batch.End");
				Host.readResult();
				Logger.Info(CLASS, "addCurrent", Lang.get("Playlist.Current.Insert").replace("MLIST", sb.toString()));
			} catch (Exception e) {
				Host.Recover(e);
				// On failure the whole batch is sent again, so files the host already accepted may
				// be added twice.
				addCurrent(Arguments);
			}
		}
	}

	/**
	 * Add a list of files to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			File list
	 */
	public void addCurrent(String... Arguments) {
		if (Arguments.length > 0) {
			try {
				StringBuffer sb = new StringBuffer();
				Host.writeBatch("Batch.Begin");
				for (String song : Arguments) {
					if (Logger.isLoggable("INFO")) {
						sb.append(song + "\n");
					}
					Host.writeArgument("Current.Add", quote(song));
				}
				Host.writeBatch("Batch.End");
				Host.readResult();
				Logger.Info(CLASS, "addCurrent", Lang.get("Playlist.Current.Insert").replace("MLIST", sb.toString()));
			} catch (Exception e) {
				Host.Recover(e);
				// Same rules as the list form: an empty call does nothing and the retry resends
				// every file.
				addCurrent(Arguments);
			}
		}
	}

	/**
	 * Add list of albums to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			Album list
	 */
	public void addCurrentAlbum(String... Arguments) {
		List<String> list = new LinkedList<String>();

		for (String album : Arguments) {
			// Every album's files are collected into one list so they go out in a single batch.
			Manager.getSongAlbum(list, album);
		}

		addCurrent(list);
	}

	/**
	 * Add list of albums to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			Album filter
	 */
	public void addCurrentAlbum(Map<String, String> Arguments) {
		List<String> list = new LinkedList<String>();

		// The filter map is handed straight to Manager, which fills the list.
		Manager.getSongAlbum(list, Arguments);

		addCurrent(list);
	}

	/**
	 * Add list of artists to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			Artist list
	 */
	public void addCurrentArtist(String... Arguments) {
		List<String> list = new LinkedList<String>();

		for (String artist : Arguments) {
			Manager.getSongArtist(list, artist);
		}

		addCurrent(list);
	}

	/**
	 * Add list of artists to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			Artist filter
	 */
	public void addCurrentArtist(Map<String, String> Arguments) {
		List<String> list = new LinkedList<String>();

		Manager.getSongArtist(list, Arguments);

		addCurrent(list);
	}

	/**
	 * Add list of genres to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			Genre list
	 */
	public void addCurrentGenre(String... Arguments) {
		List<String> list = new LinkedList<String>();

		for (String genre : Arguments) {
			Manager.getSongGenre(list, genre);
		}

		addCurrent(list);
	}

	/**
	 * Add list of genres to the Current.
	 * <p>
	 * Uses batch commands.
	 *
	 * @param Arguments			Genre filter
	 */
	public void addCurrentGenre(Map<String, String> Arguments) {
		List<String> list = new LinkedList<String>();

		Manager.getSongGenre(list, Arguments);

		addCurrent(list);
	}

	/**
	 * Clear the Current.
	 * 
	 * @return					Command success
	 */
	public boolean clearCurrent() {
		try {

			Host.writeBatch("Current.Clear");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return clearCurrent();
	}

	/**
	 * Remove items from the Current.
	 * <p>
	 * Positions are deleted from highest to lowest so earlier deletions do not shift later ones.
	 * 
	 * @param Position			Position enumeration
	 * @return					Command success
	 */
	public boolean clearCurrent(int... Position) {
		try {
			Host.writeBatch("Batch.Begin");
			// Sorts in place, which reorders the caller's array; the loop then deletes from the
			// highest position down.
			Arrays.sort(Position);
			// Going highest first keeps lower positions valid, for example deleting 5 before 2.
			for (int count = Position.length - 1; count >= 0; count = count - 1) {
				Host.writeArgument("Current.Delete", Integer.toString(Position[count]));
			}
			Host.writeBatch("Batch.End");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);

		}
		return clearCurrent(Position);
	}

	/**
	 * Remove items from the Current.
	 * 
	 * @param Position			Position enumeration
	 * @return					Command success
	 */
	public boolean clearCurrent(String... Position) {
		int[] pass = new int[Position.length];
		for (int count = 0; count < Position.length; count = count + 1) {
			// A non-numeric entry throws NumberFormatException before any command is sent.
			pass[count] = Integer.parseInt(Position[count]);
		}
		return clearCurrent(pass);
	}

	/**
	 * Randomize the order of the Current.
	 * 
	 * @return					Command success
	 */
	public boolean shuffleCurrent() {
		try {
			Host.writeBatch("Current.Shuffle");
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return shuffleCurrent();
	}

	/**
	 * Wraps an argument in quotes for the host, escaping any backslash or quote inside it.
	 */
	private static String quote(String Value) {
		return '"' + Value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/**
	 * Save the current playlist as specified name.
	 *
	 * @param Value				List name to set
	 * @return					Command success
	 */
	public boolean saveCurrent(String Value) {
		try {
			// The name is wrapped in quotes, with any quote or backslash in it escaped.
			Host.writeArgument("Playlist.Save", quote(Value));
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return saveCurrent(Value);
	}

	/**
	 * Save the current playlist as specified name.
	 *
	 * @param Value				List name to set
	 * @return					Command success
	 */
	public boolean saveRemote(String Value) {
		// Saving remotely is the same as saving the Current under this name.
		return saveCurrent(Value);
	}

	/**
	 * Delete specified saved playlist.
	 * 
	 * @param Value				List name to delete
	 * @return					Command success
	 */
	public boolean removeRemote(String Value) {
		try {
			Host.writeArgument("Playlist.Remove", quote(Value));
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return removeRemote(Value);
	}

	/**
	 * Load specified saved playlist.
	 * 
	 * @param Value				List name to load
	 * @return					Command success
	 * @see #loadLocal(List)
	 */
	public boolean loadRemote(String Value) {
		try {
			Host.writeArgument("Playlist.Load", quote(Value));
			return Host.readResult();
		} catch (Exception e) {
			Host.Recover(e);
		}
		return loadRemote(Value);
	}

	/**
	 * Load locally saved playlist.
	 * <p>
	 * This method only passes the list on to addCurrent(List).
	 *
	 * @param Value				Files to load
	 * @see #loadRemote(String)
	 * @see #addCurrent(List)
	 */
	public void loadLocal(List<String> Value) {
		// This adds to the Current and does not clear it first.
		addCurrent(Value);
	}
}
