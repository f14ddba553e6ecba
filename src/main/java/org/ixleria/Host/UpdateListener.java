package org.ixleria.Host;

/**
 * Interface for Updater relaying update events.
 * @category Listener
 */
public interface UpdateListener {
	/**
	 * Method called on host update.
	 * @param UpdateEvent rup
	 * The update object. 
	 */
	public abstract void hostUpdated(UpdateEvent rup);
}
