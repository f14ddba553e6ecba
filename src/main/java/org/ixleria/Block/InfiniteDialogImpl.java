/*
 * Locks the owner window behind a modal dialog that shows an icon above an indeterminate progress
 * bar with a status text while a task runs. The outer block builds the inner dialog lazily on
 * first use. startBlock, stopBlock and setMessage queue their work on the Swing event thread, so
 * callers on any thread can drive the dialog. stopBlock disposes the dialog and clears the
 * reference, so the next startBlock builds a fresh one showing the initial message again.
 */
package org.ixleria.Block;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.ixleria.AbstractBlock;
import org.ixleria.Lyra;

/**
 * Modal dialog with an indeterminate progress bar that locks GUI control
 * while a task is running.
 *
 */
public class InfiniteDialogImpl extends AbstractBlock {

	/**
	 * Inner Embedded Class for Infinite Progress Bar in Dialog Box
	 *
	 */
	public class InfiniteDialog extends JDialog {
	
		private static final long serialVersionUID = 1L;
	
		private JPanel jContentPane = null;
	
		private JProgressBar displayProgress = null;
	
		private JLabel iconLyra = null;
	
		public InfiniteDialog(Window owner) {
			super(owner);
			this.initDialog(owner);
		}

		/**
		 * Closing is disabled so the user cannot dismiss the lock. pack runs after the content
		 * pane is set so the size fits the icon and bar.
		 */
		private void initDialog(Window owner) {
			// Lang is the outer block's map, reachable here because the inner class is not static.
			this.setTitle(Lang.get("Host.Sync.Window"));
			this.setName("PROGRESS_INFINITE");
			this.setModal(true);
			this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			this.setContentPane(this.getJContentPane());
			this.pack();
			this.setLocationRelativeTo(owner);
		}
	
		private JPanel getJContentPane() {
			if (jContentPane == null) {
				jContentPane = new JPanel();
				// The icon fills the centre and the progress bar sits beneath it.
				jContentPane.setLayout(new BorderLayout());
				jContentPane.add(getIconLyra(), BorderLayout.CENTER);
				jContentPane.add(getDisplayProgress(), BorderLayout.SOUTH);
			}
			return jContentPane;
		}

		private JProgressBar getDisplayProgress() {
			if (displayProgress == null) {
				displayProgress = new JProgressBar();
				displayProgress.setIndeterminate(true);
				// This text shows over the bar only because string painting is turned on next;
				// setMessage later replaces it.
				displayProgress.setString(Lang.get("Host.Sync.Message.Initial"));
				displayProgress.setStringPainted(true);
			}
			return displayProgress;
		}
		
		private JLabel getIconLyra() {
			if (iconLyra == null) {
				iconLyra = new JLabel(new ImageIcon(Lyra.getIconByMap("Lyra-Sync")));
			}
			return iconLyra;
		}

		public void setMessage(String msg) {
			this.getDisplayProgress().setString(msg);
		}

		public String fetchMessage() {
			return this.getDisplayProgress().getString();
		}

	}

	private Window Owner;

	private Map<String,String> Lang;

	private InfiniteDialog infiniteDialog = null;

	public final static String IDENT = "dialog";

	public InfiniteDialogImpl(Map<String,String> lang, Window owner) {
		this.Lang = lang;
		this.Owner = owner;
	}

	/**
	 * Synchronized so lazy creation happens once across threads; after stopBlock the field is null
	 * and the next call builds a new dialog.
	 */
	private synchronized InfiniteDialog getInfiniteDialog() {
		if (this.infiniteDialog == null) {
			this.infiniteDialog = new InfiniteDialog(this.Owner);
		}
		return this.infiniteDialog;
	}

	@Override
	public void startBlock() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// For a modal dialog setVisible(true) does not return until the dialog is hidden,
				// but Swing keeps dispatching events meanwhile, so runnables queued later, such as
				// stopBlock's, still run.
				getInfiniteDialog().setVisible(true);
			}
		});
	}

	@Override
	public void stopBlock() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Hiding first lets the blocked modal setVisible call from startBlock return;
				// dispose then frees the window, and clearing the field forces a rebuild on the
				// next start.
				getInfiniteDialog().setVisible(false);
				getInfiniteDialog().dispose();
				if (infiniteDialog != null) {
					infiniteDialog = null;
				}
			}
		});
	}

	@Override
	public void setMessage(String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getInfiniteDialog().setMessage(msg);
			}
		});
	}

	@Override
	public String getMessage() {
		// This reads the bar directly instead of queuing, so a message still waiting in
		// setMessage's queue may not be returned yet.
		return this.getInfiniteDialog().fetchMessage();
	}

}
