package org.ixleria.Host;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * Handles connection handling and shortcuts to data over sockets.
 * @category State
 */
public class Terminus {
	/**
	 * @property String dHost
	 * Host to connect.
	 * @property Integer dPort
	 * Port to connect.
	 * @property String dPass
	 * Optional password for performing tasks.
	 * @property Socket dSocket
	 * Contains the connection to the host.
	 * @property PrintWriter sOut
	 * The user socket needed for writing.
	 * @property BufferedReader sIn
	 * The user socket needed for reading.
	 * @property Ledger Logger
	 * @property int Attempts
	 * Handles connection recovery.
	 */
	private String dHost, dPass;
	private Integer dPort;
	private Socket dSocket = null;
	private PrintWriter sOut = null;
	private BufferedReader sIn = null;
	private Ledger Logger;
	private int Attempts = 0;
	
	/**
	 * @static
	 * @property String CLASS
	 * Class name.
	 * @property int ATTEMPTS
	 * Maximum attempts to recover.
	 * @property String ENCODING
	 * The default character encoding required by Host.
	 */
	private static final String CLASS = "org.ixleria.Host.Terminus";
	private static final int ATTEMPTS = 15;
	private static final String ENCODING = "UTF-8";
	/**
	 * @static
	 * @property String DIRECTORY
	 * Static modifiable for use as custom markup in Panels/Viewports.
	 * @property String SECTION
	 * The in-file path delimiter body.
	 * @property String SEPARATOR
	 * The $label = $data terminator.
	 * @property String PLAYLIST
	 * Path to playlists.
	 * @property int MAX_COL
	 * The maximum columns (descriptor + data).
	 * @property String | TreeSet<String> UNIQUE | UPDATING | ...
	 * Basic terms by Terminus <=> Lyra.
	 */
	public static final String DIRECTORY = "directory:";
	public static final String SECTION = "file:";
	public static final String SEPARATOR = ": ";
	public static final String PLAYLIST = "playlist:";
	public static final int MAX_COL = 2;
	public static final String UNIQUE = "file";
	public static final String UPDATING = "updating_db";
	public static final TreeSet<String> ROW_ALLOW = new TreeSet<String>() {{
		add("FILE");
		add("ARTIST");
		add("ALBUM");
		add("TITLE");
		add("GENRE");
		add("TIME");
		add("TRACK");
		add("DATE");
	}};	
	public static final TreeSet<String> ROW_REQUIRED = new TreeSet<String>() {{
		add("file");
		add("Title");
		add("Time");
	}};
	/**
	 * @static
	 * @property Map<String, String> PROTOCOL
	 * All known protocol commands linked to nice descriptions.
	 * Of note is the Current* which relates to the queue ("playlist").
	 * Playlist* relates to a saved playlist in the hosts data path.
	 * 
	 * Hopefully, PROTOCOL should now be fairly complete as far as an MVP goes.
	 * TODO Add neighbor and partition support?
	 */
	public static final Map<String, String> PROTOCOL = new HashMap<String, String>() {{
		// Status
		put("Status.Current", "currentsong");
		put("Status.Statistics", "stats");
		put("Status.Display", "status");
		put("Status.Wait", "idle");
		put("Status.NoWait", "noidle");
		put("Status.Repeat", "replay_gain_status");
		put("Status.Enabled", "commands");
		put("Status.Disabled", "notcommands");
		// Modes
		put("Mode.Consume", "consume");
		put("Mode.Crossfade", "crossfade");
		put("Mode.Random", "random");
		put("Mode.Repeat", "repeat");
		put("Mode.Volume", "setvol");
		put("Mode.Single", "single");
		put("Mode.Mode", "replay_gain_mode");
		// Player
		put("Player.Next", "next");
		put("Player.Pause", "pause");
		put("Player.Play", "play");
		put("Player.Play.ID", "playid");
		put("Player.Previous", "previous");
		// Player.Seek and Player.Seek.ID send the same command.
		put("Player.Seek", "seekid");
		put("Player.Seek.ID", "seekid");
		put("Player.Stop", "stop");
		// Current
		put("Current.Add", "add");
		put("Current.Clear", "clear");
		put("Current.Delete", "delete");
		put("Current.Details", "playlistinfo");
		put("Current.Shuffle", "shuffle");
		put("Current.Swap", "swapid");
		// Playlist
		put("Playlist.List", "listplaylists");
		put("Playlist.Save", "save");
		put("Playlist.Remove", "rm");
		put("Playlist.Load", "load");
		// Database
		put("Database.Listing", "listallinfo");
		put("Database.Update", "update");
		// Connection
		put("Connection.Close", "close");
		put("Connection.Password", "password");
		// Replies
		put("Reply.Okay", "OK");
		put("Reply.Fail", "ACK");
		put("Error.Clear", "clearerror");
		// Batch
		put("Batch.Begin", "command_list_begin");
		put("Batch.End", "command_list_end");
	}};
	public static final Map<String, String> UPDATES = new HashMap<String, String>() {{
		// Database and Library both map to "database", so the two keys cannot be told apart in an
		// event.
		put("Database", "database");
		put("Library", "database");
		put("Update", "update");
		put("Playlist", "stored_playlist");
		put("Current", "playlist");
		put("Player", "player");
		put("Mixer", "mixer");
		put("Output", "output");
		put("Options", "options");
	}};
	public static final String STATE_PLAY = "play";
	public static final String STATE_PAUSE = "pause";
	public static final String STATE_STOP = "stop";
	public static final String AUDIT_ADDED = "added";
	public static final String AUDIT_REMOVED = "removed";
	//TODO How df do I handle DEFAULTS? VOLUME/MODE/PLAYER
	
	/**
	 * Terminus constructor.
	 * @param Ledger lger
	 * The logger object.
	 * @param String hst
	 * The host to connect.
	 * @param String prt
	 * The port to connect.
	 * @param String pss
	 * The optional password.
	 */
	public Terminus(Ledger lger, String hst, String prt, String pss) {
		Logger = lger;
		dHost = hst;
		// Integer.decode also takes hex ("0x1A0") or octal ("0640") forms, and a non-numeric port
		// throws NumberFormatException here rather than at connect time.
		dPort = Integer.decode(prt);
		dPass = pss;
	}
	
	/**
	 * Connects to host server.
	 * @return boolean
	 * True on connected.
	 */
	public boolean Connect() {
		try {
			// Create the session.
			dSocket = new Socket(dHost, dPort);
			// Autoflush is on, so every println is sent at once; the protocol is line-based, and
			// without the flush a command would sit in the buffer while the following readLine
			// waited for its reply.
			sOut = new PrintWriter(new OutputStreamWriter(dSocket.getOutputStream(), ENCODING), true);
			sIn = new BufferedReader(new InputStreamReader(dSocket.getInputStream(), ENCODING));
			// Sort out the connection details.
			// A host that closes the connection at once is an I/O error, so it counts as failed.
			String reply = receive();
			if(reply.startsWith(PROTOCOL.get("Reply.Okay"))) {
				// With no password, the greeting alone counts as connected. With one, the
				// connection counts only if the host also answers the password command with OK.
				if(dPass != null) {
					// TODO: How do I store this securely? binary gpg, maybe?
					sOut.println(PROTOCOL.get("Connection.Password") + " " + dPass);
					reply = receive();
					if(reply.startsWith(PROTOCOL.get("Reply.Okay"))) {
						return true;
					}
				} else {
					return true;
				}
			}
		} catch (UnknownHostException uhe) {
			Logger.Severe(CLASS, "Connect", uhe);
		} catch (IOException ioe) {
			Logger.Severe(CLASS, "Connect", ioe);
		}
		return false;
	}
	
	/**
	 * Disconnects from the host server.
	 */
	public void Disconnect() {
		try {	
			sOut.println(PROTOCOL.get("Connection.Close"));
			sOut.close();
			sIn.close();
			// TODO: What causes the NPE comments?
			dSocket.close();
		} catch (IOException ioe) {
			Logger.Severe(CLASS, "Disconnect", ioe);
		} catch (NullPointerException npe) {
			Logger.Severe(CLASS, "Disconnect", npe);			
		}
	}
	
	/**
	 * Attempts to recover connection after error.
	 * @param Exception exc
	 * The error caught.
	 * @return boolean
	 * True if reconnection succeeded.
	 */
	public boolean Recover(Exception exc) {
		// The post-increment compares before counting, so 16 calls (Attempts 0 through 15) try to
		// reconnect and the 17th closes the application. Only a successful reconnect resets the
		// count.
		if(Attempts++ <= ATTEMPTS) {
			Logger.Warn(CLASS, "Recover", exc);
			// The old session is closed before a new socket replaces it. Disconnect logs its own
			// failures, so a dead socket does not stop the reconnect.
			Disconnect();
			if(Connect()) {
				Attempts = 0;
				return true;
			}
		} else {
			Lyra.closeApplication();
		}
		return false;
	}
	
	/**
	 * Reads one line from the host; a closed connection gives no line, which is thrown as an I/O
	 * error.
	 */
	private String receive() throws IOException {
		String reply = sIn.readLine();
		if(reply == null) {
			throw new EOFException();
		}
		return reply;
	}
	
	/**
	 * Check if result string contains OK or ACK
	 * @param String result
	 * The result to check.
	 * @return boolean
	 * True if more data for reading.
	 */
	private boolean readResult(String result) throws IOException {
		// Returns true while the current line is data and more lines follow; OK or ACK ends the
		// result.
		if(result.startsWith(PROTOCOL.get("Reply.Okay"))) {
			return false;
		} else if(result.startsWith(PROTOCOL.get("Reply.Fail"))) {
			// TODO: Where do I put this so I can also readList(int col)?
			writeArgument("Error.Clear");
			return !readResult();
		} else {
			return true;
		}
	}
	
	/**
	 * Retrieve the single line of a result set.
	 * @return String
	 * Result set string.
	 */
	public String readLine() throws IOException {
		String reply = receive();
		Logger.Fine(CLASS, "readLine", reply);
		// The closing OK line comes back as null, so a null return means the result had no data
		// line.
		return(readResult(reply) ? reply : null);
	}
	
	/**
	 * Retrieve the list of a result set.
	 * @return List<String>
	 * Result set list.
	 */
	public List<String> readList() throws IOException {
		List<String> lines = new LinkedList<String>();
		String reply;
		do {
			reply = receive();
			Logger.Fine(CLASS, "readList", reply);
			// The terminating OK or ACK line is added too, so the list is never empty and its last
			// entry is the status line.
			lines.add(reply);
		} while(readResult(reply));
		return lines;
	}
	
	/**
	 * Retrieve the list segment of a result set.
	 * @return List<String>
	 * Result set list.
	 * @throws IOException
	 */
	public List<String> readList(int col) throws IOException {
		List<String> lines = new LinkedList<String>();
		// Only 0 or 1 can yield anything, because the split below gives at most MAX_COL parts. A
		// col of 2 passes this check but never matches.
		if(col > MAX_COL) {
			return lines;
		}
		String reply;
		do {
			reply = receive();
			Logger.Fine(CLASS, "readList", reply);
			// The limit of 2 splits only at the first ": ". "changed: player" gives ["changed",
			// "player"], and col 1 yields "player". The bare "OK" line gives one part and is
			// skipped.
			String[] line = reply.split(SEPARATOR, MAX_COL);
			if(line.length > col) {
				lines.add(line[col]);
			}
		} while(readResult(reply));
		return lines;
	}
	
	/**
	 * Retrieve the map of a result set.
	 * @return Map<String, String> store
	 * Result set map.
	 */
	public Map<String, String> readMap() throws IOException {
		Map<String, String> store = new HashMap<String, String>();
		String reply;
		do {
			reply = receive();
			Logger.Fine(CLASS, "readMap", reply);
			// Values may themselves hold ": ". "Title: A: B" stores key "Title" and value "A: B".
			// A repeated key keeps its last value.
			String[] pair = reply.split(SEPARATOR, MAX_COL);
			if(pair.length == MAX_COL) {
				store.put(pair[0], pair[1]);
			}
		} while(readResult(reply));
		return store;
	}
	
	/**
	 * Retrieve true/false of result.
	 * @return boolean
	 * Result set boolean.
	 */
	public boolean readResult() throws IOException {
		String result = receive();
		Logger.Fine(CLASS, "readResult", result);
		// Only OK counts as success, so an ACK or any data line reads as false.
		return result.startsWith(PROTOCOL.get("Reply.Okay"));
	}
	
	/**
	 * Sends a command and arguments.
	 * @param String cmd
	 * The command to send (see PROTOCOL).
	 * args
	 * String[] of arguments.
	 */
	public void writeArgument(String cmd, String ... args) {
		StringBuffer sb = new StringBuffer();
		for(String arg : args) {
			// Arguments are joined with single spaces and no quoting. ("Mode.Volume", "50") sends
			// "setvol 50", and an argument containing a space reaches the host as two.
			sb.append(" " + arg);
		}
		// An unknown command key sends nothing and reports nothing.
		if(PROTOCOL.containsKey(cmd)) {
			sOut.println(PROTOCOL.get(cmd) + sb.toString());
		}
	}
	
	/**
	 * Write batch commands.
	 * @param String command
	 * The command to send.
	 */
	public void writeBatch(String ... command) {
		for(int count = 0; count < command.length; count += 1) {
			if(PROTOCOL.containsKey(command[count])) {
				// Each key is sent as a bare command on its own line, so no arguments are
				// possible. Unknown keys are skipped.
				sOut.println(PROTOCOL.get(command[count]));
			}
		}
	}
}
