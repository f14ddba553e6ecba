package org.ixleria.Host;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles events from Updater.
 * @category Event
 */
public class UpdateEvent {
	/**
	 * @property Set<String> Commands
	 * Represents the various changes upstream value.
	 * @property Object Source
	 * Caller of object.
	 */
	private Set<String> Commands;
	private Object Source;
	private Long Timestamp;
	
	/**
	 * UpdateEvent constructor.
	 * @param Object src
	 * The source invoking the event.
	 */
	public UpdateEvent(Object src, String ... cmds) {
		// The TreeSet drops repeated names and sorts the rest, so toString lists the changes in
		// alphabetical order whatever the order the host sent them in.
		Commands = new TreeSet<String>(Arrays.asList(cmds));
		Source = src;
		Timestamp = System.currentTimeMillis();
	}
	
	/** 
	 * Retrieve caller object.
	 */
	public Object getSource() {
		return Source;
	}
	
	/**
	 * Determines whether library or 'file:' was updated.
	 * @return boolean
	 * True if library or file update.
	 */
	public boolean isLibrary() {
		// Both this check and isDatabase look for "database", so they always return the same
		// value.
		return Commands.contains(Terminus.UPDATES.get("Library"));
	}
	
	/**
	 * Indicates whether internal database has updated.
	 * @return boolean
	 * True if database update.
	 */
	public boolean isUpdate() {
		// "update" is matched as a subsystem name, which is different from the Database.Update
		// command in Terminus.PROTOCOL.
		return Commands.contains(Terminus.UPDATES.get("Update"));
	}
	
	/**
	 * Indicates whether list of user-saved playlists changed.
	 * @return boolean
	 * True if playlist update.
	 */
	public boolean isPlaylist() {
		return Commands.contains(Terminus.UPDATES.get("Playlist"));
	}
	
	/**
	 * Indicates whether current song queue playlist changed.
	 * @return boolean
	 * True if current update.
	 */
	public boolean isCurrent() {
		return Commands.contains(Terminus.UPDATES.get("Current"));
	}
	
	/**
	 * Indicates whether database update is still in progress.
	 * @return boolean
	 * True if database update is active.
	 */
	public boolean isDatabase() {
		return Commands.contains(Terminus.UPDATES.get("Database"));
	}
	
	/**
	 * Indicates whether player has stopped or started playback.
	 * @return boolean
	 * True if player event.
	 */
	public boolean isPlayer() {
		return Commands.contains(Terminus.UPDATES.get("Player"));
	}
	
	/**
	 * Indicates whether volume has changed.
	 * @return boolean
	 * True if mixing event.
	 */
	public boolean isMixer() {
		return Commands.contains(Terminus.UPDATES.get("Mixer"));
	}
	
	/**
	 * Indicates whether one of the hosts outputs have changed.
	 * @return boolean
	 * True if output event.
	 */
	public boolean isOutput() {
		return Commands.contains(Terminus.UPDATES.get("Output"));
	}
	
	/**
	 * Indicates whether one of the hosts options (crossfade/replay_gain) changed.
	 * @return boolean
	 * True if option event.
	 */
	public boolean isOptions() {
		return Commands.contains(Terminus.UPDATES.get("Options"));
	}
	
	/**
	 * Default toString method.
	 * @return String
	 */
	@Override
	public String toString() {
		// The timestamp is the moment the event was built, in milliseconds since the epoch, not
		// the time the host reported the change.
		return(Source.toString() + "->" + Long.toString(Timestamp) + "->" + Commands.toString());
	}
}
