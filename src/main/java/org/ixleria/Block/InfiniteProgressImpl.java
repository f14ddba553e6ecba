/*
 * Locks the GUI by running an InfiniteProgressPanel, created lazily with the message given at
 * construction, and starting or stopping it on the Swing event thread. startBlock and stopBlock
 * wait until the panel has changed. Interruption, or an exception thrown inside the runnable, is
 * logged as a warning instead of being passed to the caller.
 */
package org.ixleria.Block;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;
import org.ixleria.Widgets.InfiniteProgressPanel;

/**
 * Infinite progress pane that locks GUI control while a task is running.
 *
 */
public class InfiniteProgressImpl extends AbstractBlock {

	public final static String IDENT = "pane";

    private final static String CLASS = "org.ixleria.Block.InfiniteProgressImpl";

    private InfiniteProgressPanel Block;

    private String Message;

    private Ledger Logger;

    public InfiniteProgressImpl(Ledger logger, String msg) {
    	this.Logger = logger;
    	this.Message = msg;
    }

    public synchronized InfiniteProgressPanel getPane() {
        if (this.Block == null) {
        	this.Block = new InfiniteProgressPanel(this.Message);
        }
        return this.Block;
    }

    @Override
	public void startBlock() {
		try {
			// Must not be called from the event dispatch thread itself, where invokeAndWait throws
			// an Error instead of waiting.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					getPane().start();
				}
			});
		} catch (InterruptedException e) {
			Logger.Warn(CLASS, "startBlock", e);
		} catch (InvocationTargetException e) {
			Logger.Warn(CLASS, "startBlock", e);
		}

	}

    @Override
	public void stopBlock() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					getPane().stop();
				}
			});
		} catch (InterruptedException e) {
			Logger.Warn(CLASS, "stopBlock", e);
		} catch (InvocationTargetException e) {
			Logger.Warn(CLASS, "stopBlock", e);
		}
	}

	@Override
	public void setMessage(String msg) {
		// Unlike start and stop, text reads and writes go straight to the panel on the caller's
		// thread.
		this.getPane().setText(msg);
	}

	@Override
	public String getMessage() {
		return this.getPane().getText();
	}

}
