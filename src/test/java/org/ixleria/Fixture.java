/*
 * Test helpers for the integration tests. Mpd makes four tagged FLAC files, writes a config from
 * the /mpd.conf resource with a free loopback port, starts the mpd binary and waits until it
 * answers and its scan ends; LastFm starts a Python stub and signs API calls the way a client
 * does. seedUser, setting and launch prepare a user directory, read it back and start Lyra;
 * answerHost and answerOption press dialog buttons from another thread while the launching thread
 * is blocked. The lookup helpers poll through until for up to 20 seconds and walk Swing trees on
 * the event thread through edt and get.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test support: a real MPD server on loopback with tagged FLAC files made here, the Last.fm
 * stand-in from stubs/, Lyra started as a person starts it, and lookups in its Swing windows.
 */
public final class Fixture {
	/**
	 * Both paths come from system properties and otherwise resolve against the working directory.
	 */
	public static final File PROGRAM = new File(System.getProperty("lyra.program", "target/program"));
	public static final File STUBS = new File(System.getProperty("lyra.stubs", "stubs"));
	/**
	 * Each song is { path under the music directory, length in seconds, NAME=value tags for flac
	 * }; only ALPHA_SECOND lasts 35 seconds, and GAMMA_FOURTH carries no GENRE tag.
	 */
	public static final String[] ALPHA_FIRST = { "A/One/01.flac", "2", "ARTIST=Alpha", "ALBUM=One", "TITLE=First", "GENRE=Rock", "DATE=1994", "TRACKNUMBER=1" };
	public static final String[] ALPHA_SECOND = { "A/One/02.flac", "35", "ARTIST=Alpha", "ALBUM=One", "TITLE=Second", "GENRE=Rock", "DATE=1994-05-03", "TRACKNUMBER=2" };
	public static final String[] BETA_THIRD = { "B/Two/01.flac", "2", "ARTIST=Beta", "ALBUM=Two", "TITLE=Third", "GENRE=Jazz", "DATE=2003", "TRACKNUMBER=1" };
	public static final String[] GAMMA_FOURTH = { "C/Loose/01.flac", "2", "ARTIST=Gamma", "ALBUM=Loose", "TITLE=Fourth", "DATE=2005", "TRACKNUMBER=1" };

	private Fixture() { }

	/**
	 * An MPD server started for the test on a free loopback port and stopped by its own process.
	 */
	public static final class Mpd implements AutoCloseable {
		public final File dir;
		public final File music;
		public final int port;
		private final Process process;

		/**
		 * Each extra line is appended to the config after the template, one per line.
		 */
		public Mpd(String... extraConf) throws Exception {
			dir = Files.createTempDirectory("mpd").toFile();
			music = new File(dir, "music");
			new File(dir, "playlists").mkdirs();
			for (String[] song : new String[][] { ALPHA_FIRST, ALPHA_SECOND, BETA_THIRD, GAMMA_FOURTH }) { song(song); }
			// Binding port 0 and closing the socket at once yields a port number that mpd is then
			// told to use.
			try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
			String conf;
			try (InputStream in = Fixture.class.getResourceAsStream("/mpd.conf")) { conf = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
			// The template's three placeholders become the music path, the working directory and
			// the port.
			conf = conf.replace("@MUSIC@", music.getPath()).replace("@DIR@", dir.getPath()).replace("@PORT@", Integer.toString(port));
			File file = new File(dir, "mpd.conf");
			Files.writeString(file.toPath(), conf + String.join("\n", extraConf) + "\n");
			process = new ProcessBuilder("mpd", "--no-daemon", file.getPath()).redirectErrorStream(true)
					.redirectOutput(new File(dir, "mpd.out")).start();
			// An IOException while mpd is still starting counts as not ready, so polling goes on
			// until a ping gets OK or the 20 seconds run out.
			until("MPD greets", () -> { try { return send("ping").contains("OK"); } catch (IOException e) { return false; } });
			// A greeting alone is not enough: tests expect the library scan to be finished.
			waitIdle();
		}

		/**
		 * Writes a tone of the given seconds as a FLAC file tagged NAME=value: { path, seconds, tags... }.
		 */
		public void song(String... song) throws Exception {
			File flac = new File(music, song[0]);
			flac.getParentFile().mkdirs();
			// 8000 Hz mono 16-bit audio takes two bytes per sample, so a 2-second song has 8000 *
			// 2 * 2 = 32000 data bytes.
			int seconds = Integer.parseInt(song[1]), rate = 8000, size = rate * seconds * 2;
			ByteArrayOutputStream wav = new ByteArrayOutputStream();
			wav.write("RIFF".getBytes());
			// The RIFF size counts the 36 header bytes after this field plus the data.
			le(wav, 36 + size, 4);
			wav.write("WAVEfmt ".getBytes());
			// The fmt chunk: 16 bytes long, PCM format 1, one channel, the sample rate, rate * 2
			// bytes per second, 2 bytes per frame and 16 bits per sample.
			le(wav, 16, 4); le(wav, 1, 2); le(wav, 1, 2); le(wav, rate, 4); le(wav, rate * 2, 4); le(wav, 2, 2); le(wav, 16, 2);
			wav.write("data".getBytes());
			le(wav, size, 4);
			// A 440 Hz sine of amplitude 3000; negative samples keep their two's complement low
			// bytes through the mask in le.
			for (int i = 0; i < rate * seconds; i++) { le(wav, (int) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2); }
			// Every song overwrites the same tone.wav, so songs must be written one after another.
			File source = new File(dir, "tone.wav");
			Files.write(source.toPath(), wav.toByteArray());
			List<String> command = new ArrayList<>(List.of("flac", "-s", "-f", "-o", flac.getPath()));
			// Every element after the length becomes one -T tag argument.
			for (int count = 2; count < song.length; count++) { command.add("-T"); command.add(song[count]); }
			command.add(source.getPath());
			// inheritIO shows flac's messages in the test output; any non-zero exit fails the
			// test.
			if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) { fail("flac failed for " + song[0]); }
		}

		private static void le(ByteArrayOutputStream out, int value, int bytes) {
			// Writes the lowest byte first, so 16 in four bytes is 0x10 0x00 0x00 0x00.
			for (int count = 0; count < bytes; count++) { out.write((value >> (8 * count)) & 0xFF); }
		}

		/**
		 * Sends commands as another client would, and returns every reply line but the greeting.
		 */
		public List<String> send(String... commands) throws IOException {
			// Each call opens its own connection and closes it before returning.
			List<String> lines = new LinkedList<>();
			try (Socket socket = new Socket("127.0.0.1", port)) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
				// The first line read is the server greeting, dropped by the subList at the end.
				lines.add(in.readLine());
				for (String command : commands) {
					out.println(command);
					String line;
					// A reply ends at OK or at an ACK error line; a closed connection also ends
					// the loop.
					while ((line = in.readLine()) != null) {
						lines.add(line);
						if (line.equals("OK") || line.startsWith("ACK")) { break; }
					}
				}
			}
			return lines.subList(1, lines.size());
		}

		public Map<String, String> map(String command) throws IOException {
			Map<String, String> map = new HashMap<>();
			for (String line : send(command)) {
				// Splits at the first ": " only, so values may contain it; lines without it such
				// as OK are skipped, and a repeated key keeps its last value.
				String[] pair = line.split(": ", 2);
				if (pair.length == 2) { map.put(pair[0], pair[1]); }
			}
			return map;
		}

		/**
		 * One value of the player's status, "null" when it is absent.
		 */
		public String status(String key) {
			// String.valueOf turns a missing key into "null"; an I/O failure gives an empty string
			// instead.
			try { return String.valueOf(map("status").get(key)); } catch (IOException e) { return ""; }
		}

		public void waitIdle() {
			until("MPD finishes its update", () -> {
				// Ready when no updating_db is reported and stats already counts songs.
				try { return !map("status").containsKey("updating_db") && map("stats").containsKey("songs"); }
				catch (IOException e) { return false; }
			});
		}

		@Override
		public void close() throws Exception {
			process.destroy();
			// Waiting for the process to end means its port and files are released before the test
			// moves on.
			process.waitFor();
		}
	}

	/**
	 * The Last.fm stand-in from stubs/, on a free loopback port.
	 */
	public static final class LastFm implements AutoCloseable {
		public final String base;
		private final Process process;

		public LastFm() throws Exception {
			// Port 0 lets the stub pick a port, which it prints as its first output line; the base
			// URL is built from that line.
			process = new ProcessBuilder("python3", new File(STUBS, "lastfm/lastfm_stub.py").getPath(), "--port", "0").start();
			base = "http://127.0.0.1:" + new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		}

		public Map<String, String> settings() {
			Map<String, String> settings = new HashMap<>();
			// These settings point Lyra's Last.fm addresses at the stub.
			settings.put("LastDotFm.Site", base + "/2.0/");
			settings.put("LastDotFm.Authorize", base + "/api/auth/");
			settings.put("LastDotFm.Join", base + "/join/");
			return settings;
		}

		/**
		 * Opens a page as the person's browser would.
		 */
		public String get(String path) throws IOException {
			HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
			// Status codes of 400 and up are read from the error stream, so the body is returned
			// either way.
			try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}

		/**
		 * A session for a new user, made as a person makes one: join, then approve a token.
		 */
		public String session(String user) throws Exception {
			get("/join/?user=" + user);
			// The token is taken from the XML reply as the text between its tags.
			String token = call("method", "auth.getToken").replaceAll(".*<token>(.*)</token>.*", "$1");
			get("/api/auth/?api_key=YOUR_LASTFM_API_KEY&token=" + token + "&user=" + user);
			// The approved token is traded for a session key, returned as the text between the key
			// tags.
			return call("method", "auth.getSession", "token", token).replaceAll(".*<key>(.*)</key>.*", "$1");
		}

		private String call(String... pairs) throws Exception {
			// A TreeMap keeps parameters sorted by name, the order in which they are joined into
			// the signature.
			java.util.TreeMap<String, String> params = new java.util.TreeMap<>();
			for (int count = 0; count < pairs.length; count += 2) { params.put(pairs[count], pairs[count + 1]); }
			params.put("api_key", "YOUR_LASTFM_API_KEY");
			StringBuilder signed = new StringBuilder(), body = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) { signed.append(p.getKey()).append(p.getValue()); body.append(p.getKey()).append('=').append(p.getValue()).append('&'); }
			// The signature is the MD5 of every name and value joined in order plus the secret;
			// BigInteger(1, ...) keeps it positive and %032x pads it to 32 hex digits.
			byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest((signed + "YOUR_LASTFM_API_SECRET").getBytes(StandardCharsets.UTF_8));
			body.append("api_sig=").append(String.format("%032x", new java.math.BigInteger(1, md5)));
			HttpURLConnection conn = (HttpURLConnection) new URL(base + "/2.0/").openConnection();
			conn.setDoOutput(true);
			// Writing a body makes HttpURLConnection send a POST.
			conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			try (InputStream in = conn.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
		}

		@Override
		public void close() throws Exception {
			process.destroy();
			process.waitFor();
		}
	}

	/******************************************************************************/

	/**
	 * Lays out a user directory as Lyra's first run does, with some settings changed beforehand.
	 */
	public static File seedUser(Map<String, String> settings) throws Exception {
		// The user directory is a "user" folder inside a new temporary directory.
		File user = new File(Files.createTempDirectory("lyra").toFile(), "user");
		for (String dir : new String[] { "conf", "host", "logs" }) { new File(user, dir).mkdirs(); }
		File db = new File(user, "conf/lyra.db3");
		Files.copy(new File(PROGRAM, "conf/lyra.db3").toPath(), db.toPath());
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db);
				PreparedStatement update = conn.prepareStatement("UPDATE Setting SET Value=? WHERE Tag=?")) {
			// Only existing rows are updated, so a tag missing from Setting changes nothing.
			for (Map.Entry<String, String> setting : settings.entrySet()) {
				update.setString(1, setting.getValue());
				update.setString(2, setting.getKey());
				update.executeUpdate();
			}
		}
		return user;
	}

	public static String setting(File user, String tag) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + new File(user, "conf/lyra.db3"));
				PreparedStatement query = conn.prepareStatement("SELECT Value FROM Setting WHERE Tag=?")) {
			query.setString(1, tag);
			ResultSet rs = query.executeQuery();
			// Returns null when no row has that tag.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Starts Lyra on the calling thread as main does; it returns once the host is initialised.
	 */
	public static Lyra launch(File user) {
		// Passes the program and user directories as main's -p and -u options, then returns the
		// instance held in Lyra.Self.
		Lyra.main(new String[] { "-p", PROGRAM.getPath(), "-u", user.getPath() });
		return Lyra.Self;
	}

	/**
	 * Answers the next host dialog from another thread: with a port it fills the fields and saves,
	 * without one it cancels.
	 */
	public static Thread answerHost(String ident, Integer port, String password) {
		// Runs on its own thread because the caller will be blocked in launch or in the modal
		// dialog.
		Thread answer = new Thread(() -> {
			JDialog dialog = (JDialog) window(w -> "CREATE".equals(w.getName()));
			// A port saves the filled fields, a null port cancels; either way the thread waits for
			// the dialog to close.
			if (port != null) { fillHost(dialog, ident, port, password); click(named(dialog, AbstractButton.class, "SAVE")); }
			else { click(named(dialog, AbstractButton.class, "CANCEL")); }
			until("host dialog closes", () -> !dialog.isShowing());
		});
		answer.start();
		return answer;
	}

	public static void fillHost(Container dialog, String ident, int port, String password) {
		edt(() -> {
			named(dialog, JTextField.class, "IDENTIFIER").setText(ident);
			named(dialog, JTextField.class, "HOST").setText("127.0.0.1");
			named(dialog, JTextField.class, "PORT").setText(Integer.toString(port));
			// The enable box is ticked only with a password; without one the field is emptied.
			named(dialog, JCheckBox.class, "ENABLE").setSelected(password != null);
			((JTextComponent) named(dialog, Component.class, "PASSWORD")).setText(password == null ? "" : password);
		});
	}

	/**
	 * Waits for a notice or question (a JOptionPane) and presses the button with that text; returns
	 * the message it showed.
	 */
	public static String answerOption(String button) {
		// Any showing JDialog that contains a JOptionPane counts as the notice.
		Window dialog = window(w -> w instanceof JDialog && !all(w, JOptionPane.class).isEmpty());
		String message = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
		// A shown option pane resets its value on the event queue, so a click queued before that
		// reset would be lost; a short pause and one pass of the queue let it happen first.
		try { Thread.sleep(200); } catch (InterruptedException e) { }
		edt(() -> { });
		AbstractButton choice = find(dialog, AbstractButton.class, b -> button.equals(b.getText()));
		edt(choice::doClick);
		until("notice closes", () -> !dialog.isShowing());
		return message;
	}

	/******************************************************************************/

	@SuppressWarnings("unchecked")
	public static <T> T field(Object target, String name) {
		try {
			// getDeclaredField looks only at the object's own class, not at its superclasses.
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void until(String what, BooleanSupplier condition) {
		// Polls every 100 ms for 20 seconds; an interrupt ends waiting early, and both cases fail
		// with the given text.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) { return; }
			try { Thread.sleep(100); } catch (InterruptedException e) { break; }
		}
		fail("Timed out waiting until " + what);
	}

	public static void edt(Runnable task) {
		try {
			// Runs the task directly when already on the event thread, since invokeAndWait cannot
			// be called from there; any failure is rethrown unchecked.
			if (SwingUtilities.isEventDispatchThread()) { task.run(); } else { SwingUtilities.invokeAndWait(task); }
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T> T get(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<>();
		// Checked exceptions from the task are wrapped so they pass through the Runnable.
		edt(() -> { try { result.set(task.call()); } catch (Exception e) { throw new IllegalStateException(e); } });
		return result.get();
	}

	/**
	 * Clicks on the event thread without waiting, for controls that open a modal dialog.
	 */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	public static Window window(Predicate<Window> match) {
		AtomicReference<Window> found = new AtomicReference<>();
		until("a window shows", () -> {
			// Takes the first showing window that matches, in the order Window.getWindows returns
			// them.
			for (Window w : Window.getWindows()) { if (w.isShowing() && match.test(w)) { found.set(w); return true; } }
			return false;
		});
		return found.get();
	}

	public static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new LinkedList<>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Component> void collect(Component root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) { found.add(type.cast(root)); }
		// A menu's items sit in its popup rather than among its components, so getMenuComponents
		// is walked as well.
		if (root instanceof JMenu) { for (Component child : ((JMenu) root).getMenuComponents()) { collect(child, type, found); } }
		if (root instanceof Container) { for (Component child : ((Container) root).getComponents()) { collect(child, type, found); } }
	}

	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> match) {
		AtomicReference<T> found = new AtomicReference<>();
		// Each poll walks the tree again on the event thread, so controls added later are still
		// found.
		until("a " + type.getSimpleName() + " appears", () -> get(() -> {
			for (T item : all(root, type)) { if (match.test(item)) { found.set(item); return true; } }
			return false;
		}));
		return found.get();
	}

	public static <T extends Component> T named(Component root, Class<T> type, String name) {
		// Matches the component name exactly, as set by setName.
		return find(root, type, c -> name.equals(c.getName()));
	}
}
