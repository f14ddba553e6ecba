package org.ixleria.Block;

import org.ixleria.AbstractBlock;

/**
 * Implementation of Block interface to do nothing.
 *
 */
public class NullBlock extends AbstractBlock {

	@Override
	public void startBlock() {}
	@Override
	public void stopBlock() {}
	@Override
	public void setMessage(String msg) {}
	@Override
	public String getMessage() {
		return null;
	}

}
