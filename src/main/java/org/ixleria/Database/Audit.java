package org.ixleria.Database;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Ledger;

/**
 * Audit listener for host updates, which then writes to the database.
 *
 */
public class Audit implements UpdateListener {
	
	/**
     * Database manager receiving audit entries.
     */
    private Comptroller Manager;
    
	/**
     * Parent Host Info.
     */
    private Status Info;
    
    /**
     * Logging engine.
     */
    private Ledger Logger;

    /**
     * Default local language array.
     */
    private Map<String, String> Lang;
    
    /**
     * Current file for player to check for updates.
     */
    private String CurrentFilename;
    
    /**
     * Set of current files to check for updates.
     */
    private Set<String> CurrentListing;
    
    /**
     * DEBUG: Class name for logging.
     */
    private final static String CLASS = "org.ixleria.Database.Audit";
	
	/**
	 * Constructor initialization.
	 * 
	 * @param info	Reference to parent host for status information.
	 */
	public Audit(Comptroller manager, Status info, Ledger logger, Map<String, String> lang) {
		this.Manager = manager;
		this.Info = info;
		this.Logger = logger;
		this.Lang = lang;
		Map<String,String> state = this.Info.getState();
		// Taken at construction so the first update has a baseline to compare against.
		this.CurrentFilename = this.updateFilename(state);
		this.CurrentListing = this.updateCurrent();
		
	}
	
	/**
	 * Process updates from server.
	 * 
	 * @param update	UpdateEvent object for further checking.
	 */
	@Override
	public void hostUpdated(UpdateEvent update) {
		
		Map<String,String> state = this.Info.getState();
		String newState = state.get("state");
		String newFilename = this.updateFilename(state);
		
		if (update.isPlayer()) {
			// Logs "stop" only when a song was playing and none is now; otherwise the new state is
			// logged for the current file.
			if ((this.CurrentFilename != null) && (newFilename == null)) {
				this.Manager.insertAudit("stop", this.CurrentFilename);
				this.Logger.Fine(CLASS, "hostUpdated", this.Lang.get("Audit.Player")
					.replace("MFILE", this.CurrentFilename).replace("MSTATE", "stop"));
			} else if (newFilename != null) {
				this.Manager.insertAudit(newState, newFilename);
				this.Logger.Fine(CLASS, "hostUpdated", this.Lang.get("Audit.Player")
					.replace("MFILE", newFilename).replace("MSTATE", newState));
			}
		} 
		
		if (update.isCurrent()) {
			Set<String> add = this.updateCurrent();
			Set<String> remove = new TreeSet<String>();
			// Set difference: files in both listings drop out of add, files only in the old
			// listing go to remove.
			for (String file: CurrentListing) {
				if (add.contains(file)) {
					add.remove(file);
				} else {
					remove.add(file);
				}
			}
			// Called even when the set is empty; only the log line is skipped.
			this.Manager.insertAudit("removed", remove.toArray(new String[0]));
			if (remove.size() > 0) {
				this.Logger.Fine(CLASS, "hostUpdated", this.Lang.get("Audit.Current")
					.replace("MFILE", remove.toString()).replace("MSTATE", "removed"));
			}
			this.Manager.insertAudit("added", add.toArray(new String[0]));
			if (add.size() > 0) {
				this.Logger.Fine(CLASS, "hostUpdated", this.Lang.get("Audit.Current")
					.replace("MFILE", add.toString()).replace("MSTATE", "added"));
			}
		
			// Reads the listing again instead of reusing add, which now holds only the new files.
			this.CurrentListing = this.updateCurrent();
		}
		
		// Always updated, even for non-player events, so the next stop is matched against the
		// latest file.
		this.CurrentFilename = newFilename;
		
	}
	
	/**
	 * Collect the file names of the current playlist.
	 */
	private Set<String> updateCurrent() {
		Set<String> store = new TreeSet<String>();
		for (Map<String,String> record: this.Info.getCurrent()) {
			store.add(record.get("file"));
		}
		return store;
	}
	
	/**
	 * Update current filename based on parent's state hash.
	 * 
	 * @param state	State hash listing.
	 */
	private String updateFilename(Map<String,String> state) {
		Map<String,String> song = this.Info.getCurrentSong(state);
		return (song != null) ? song.get("file") : null;
	}

}
