package org.ixleria.Host;

/**
 * Listener for receiving event updates from Player Timer.
 *
 */
public interface PendulumListener {
	/**
	 * An update to the Playback Timer occurred.
	 * 
	 * @param Elapsed	Elapsed time in seconds
	 * @param Total		Item duration in seconds
	 */
	public void pendulumUpdated(int Elapsed, int Total);
}
