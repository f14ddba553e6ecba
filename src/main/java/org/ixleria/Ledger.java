package org.ixleria;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Wrapper to write logs (to console and file).
 */
public class Ledger {

	/**
	 * Actual level of logging
	 */
	private Levels myCurrent = Levels.CONFIG;

	/**
	 * Is Debugging mode active? DEFAULT = true
	 */
	private static final boolean DEBUG = true;
	/**
	 * Level used when "Debug.Level" is missing or not a valid name.
	 */
	private static final Level DEFAULT = Level.CONFIG;

	/**
	 * The Logger
	 */
	private static Logger logger = Logger.getLogger("org.ixleria");

	/**
	 * Carriage Return.
	 */
	private final static String CR = System.getProperty("line.separator");

	/**
	 * The logger options units
	 */
	private enum Levels {
		SEVERE, WARNING, INFO, CONFIG, FINE, FINEST
	}

	/**
	 * Levels that are permitted to be "logged".<br>
	 * Each set holds the current levels under which its level is printed.<br>
	 * Therefore, for FINE level settings, it will print SEVERE, WARNING, INFO, CONFIG, FINE levels.
	 */
	private static final Set<Levels> SEVERE = EnumSet.range(Levels.SEVERE, Levels.FINEST);
	/**
	 * Each set is a range over the enum order, so the enum declaration order must stay from most
	 * to least severe. For example, WARNING holds WARNING through FINEST, so warnings print
	 * whenever the current level is WARNING or finer.
	 */
	private static final Set<Levels> WARNING = EnumSet.range(Levels.WARNING, Levels.FINEST);
	private static final Set<Levels> INFO = EnumSet.range(Levels.INFO, Levels.FINEST);
	private static final Set<Levels> CONFIG = EnumSet.range(Levels.CONFIG, Levels.FINEST);
	private static final Set<Levels> FINE = EnumSet.range(Levels.FINE, Levels.FINEST);
	/**
	 * FINEST holds one element, so FINEST messages print only when the current level is exactly
	 * FINEST.
	 */
	private static final Set<Levels> FINEST = EnumSet.of(Levels.FINEST);

	/**
	 * Initialize Ledger.
	 * 
	 */
	public void Adjust(Map<String, String> prefs) {
		int LimitRow;
		int LimitFile;

		/*
		 * Initialize file limit number
		 */
		try {
			// A missing key gives null, and parseInt(null) throws NumberFormatException, so absent
			// and malformed values both fall back to the defaults.
			LimitRow = Integer.parseInt(prefs.get("Debug.Limit.Row"));
			LimitFile = Integer.parseInt(prefs.get("Debug.Limit.File"));
		} catch (NumberFormatException e) {
			// Both limits reset together, even if only one value failed to parse. The defaults
			// give at most 5000 bytes per file and 10 rotating files.
			LimitRow = 5000;
			LimitFile = 10;
		}

		/*
		 * Log file goes to the user's logs folder if writable, otherwise to the temp folder.
		 */
		String path = new File(Lyra.rootUser, Lyra.LOGS).canWrite()
				? Lyra.rootUser.getAbsolutePath() + Lyra.LOGS + prefs.get("Debug.File")
				: new File(System.getProperty("java.io.tmpdir"), prefs.get("Debug.File")).getPath();
		try {
			// The file size is passed as bytes to FileHandler, despite the "Row" name. false means
			// existing files are overwritten rather than appended to.
			FileHandler fh = new FileHandler(path, LimitRow, LimitFile, false);
			SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter(formatter);
			// Parent handlers are turned off only after the file handler is attached. If the
			// handler fails, records still reach the parent handlers, and console output still
			// comes from Write's System.out.
			logger.setUseParentHandlers(false);
			logger.addHandler(fh);
		} catch (SecurityException e) {
			logger.warning(e.getMessage() + e.getCause());
		} catch (IOException e) {
			logger.warning(e.getMessage() + e.getCause());
		} catch (IllegalArgumentException e) {
			logger.warning(e.getMessage() + e.getCause());
		}
		try {
			// The preference must be an enum constant name, since valueOf is case-sensitive. A
			// null or unknown value throws before setLevel, leaving myCurrent at CONFIG and the
			// logger at DEFAULT.
			myCurrent = Levels.valueOf(prefs.get("Debug.Level"));
			logger.setLevel(Level.parse(prefs.get("Debug.Level")));
		} catch (IllegalArgumentException e) {
			logger.setLevel(DEFAULT);
		}
	}

	/**
	 * Set DEBUG section.<br>
	 * Level for print everything on a HashMap<String, String>
	 * 
	 * @param source
	 */
	public void debugHash(Map<String, String> source) {
		// Builds the map dump only when CONFIG is enabled, so large maps cost nothing at coarser
		// levels.
		if (isLoggable("CONFIG")) {
			StringBuffer sb = new StringBuffer();
			for (String key : source.keySet()) {
				sb.append(key + " - " + source.get(key) + CR);
			}
			Config(sb.toString());
		}
	}

	/**
	 * Look if this particular level is loggable
	 * 
	 * @param lvl SEVERE, WARN, INFO, CONFIG, FINE, FINEST
	 * @return true if the level can be printed, false otherwise
	 */
	public boolean isLoggable(String lvl) {
		// The warning level is matched as "WARN", not "WARNING". Any other string, including lower
		// case, returns false. A null argument throws NullPointerException.
		if (lvl.equals("SEVERE"))
			return SEVERE.contains(myCurrent);
		if (lvl.equals("WARN"))
			return WARNING.contains(myCurrent);
		if (lvl.equals("INFO"))
			return INFO.contains(myCurrent);
		if (lvl.equals("CONFIG"))
			return CONFIG.contains(myCurrent);
		if (lvl.equals("FINE"))
			return FINE.contains(myCurrent);
		if (lvl.equals("FINEST"))
			return FINEST.contains(myCurrent);
		return false;
	}

	/**
	 * Message for CONFIG level.
	 * 
	 * @param msg The message
	 * @see java.util.logging
	 */
	public void Config(String msg) {
		if (CONFIG.contains(myCurrent))
			Write(Level.CONFIG, msg);
	}

	/**
	 * Message for FINE level.
	 * 
	 * @param cname The class name
	 * @param cmethod The method name
	 * @param t The trace or symptom
	 * @see java.util.logging
	 */
	public void Fine(String cname, String cmethod, String t) {
		if (FINE.contains(myCurrent))
			Write(Level.FINE, cname, cmethod, t);
	}

	/**
	 * Message for FINEST level.
	 * 
	 * @param cname The class name
	 * @param cmethod The method name
	 * @param t The trace or symptom
	 * @see java.util.logging
	 */
	public void Finest(String cname, String cmethod, String t) {
		if (FINEST.contains(myCurrent))
			Write(Level.FINEST, cname, cmethod, t);
	}

	/**
	 * Message for INFO level.
	 * 
	 * @param cname The class name
	 * @param cmethod The method name
	 * @param t The trace or symptom
	 * @see java.util.logging
	 */
	public void Info(String cname, String cmethod, String t) {
		if (INFO.contains(myCurrent))
			Write(Level.INFO, cname, cmethod, t);
	}

	/**
	 * Message for SEVERE level.
	 * 
	 * @param cname The class name
	 * @param cmethod The method name
	 * @param t The trace or symptom
	 * @see java.util.logging
	 */
	public void Severe(String cname, String cmethod, Throwable t) {
		if (SEVERE.contains(myCurrent))
			Write(Level.SEVERE, cname, cmethod, t);
	}

	/**
	 * Message for WARN level.<br>
	 * This is used for problems that should not crash the program but still require immediate attention.
	 * 
	 * @param cname The class name
	 * @param cmethod The method name
	 * @param t The trace or symptom
	 * @see java.util.logging
	 */
	public void Warn(String cname, String cmethod, Throwable t) {
		if (WARNING.contains(myCurrent))
			Write(Level.WARNING, cname, cmethod, t);
	}

	/**
	 * Message for WARN level, much like Warn(String, String, Throwable), but it's quicker when debugging.<br>
	 * However, it might not be needed if it's a casual error (like, setting an ImageIcon to null).
	 * 
	 * @param cname The class name
	 * @param cmethod The method name
	 * @param err The error or symptom
	 * @see java.util.logging
	 */
	public void Warn(String cname, String cmethod, String err) {
		if (WARNING.contains(myCurrent))
			Write(Level.WARNING, cname, cmethod, err);
	}

	/**
	 * Every record is written to the logger and also printed to standard output, whatever handlers
	 * are attached.
	 */
	private void Write(Level lvl, String msg) {
		logger.log(lvl, msg);
		System.out.println(msg);
	}

	private void Write(Level lvl, String cname, String cmethod, Throwable t) {
		StringBuffer sb = new StringBuffer();
		// The message is the throwable's message and its cause; both may print as "null", and the
		// stack trace is not recorded.
		sb.append(t.getMessage()).append(": ").append(t.getCause());
		String msg = sb.toString();
		logger.logp(lvl, cname, cmethod, msg);
		System.out.println(msg);
	}

	private void Write(Level lvl, String cname, String cmethod, String t) {
		logger.logp(lvl, cname, cmethod, t);
		System.out.println(t);
	}
}
