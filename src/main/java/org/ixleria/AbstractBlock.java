package org.ixleria;

/**
 * Abstract Block class. It handles every method needed by the block state to work.
 * 
 */
public abstract class AbstractBlock {
	/**
	 * Begin a blocking state, using the current block message.
	 * 
	 */
	public abstract void startBlock();

	/**
	 * End the blocking state.
	 * 
	 */
	public abstract void stopBlock();

	/**
	 * Change the block message to reason.
	 * 
	 * @param reason
	 */
	public abstract void setMessage(String reason);

	/**
	 * Get the current block message.
	 * 
	 * @return String
	 */
	public abstract String getMessage();

}
