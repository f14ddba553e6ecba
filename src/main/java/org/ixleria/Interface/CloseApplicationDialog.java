/*
 * Shows a modal dialog asking whether to exit, and reports the answer through the static
 * getVerdict. getVerdict builds the dialog and starts a helper thread whose run loop idles until
 * Process turns false. It then shows the modal window, which blocks until the window is hidden or
 * disposed, and joins that thread before returning Return. The Interact listener handles the
 * Accept and Cancel buttons and the window's close box; each path sets Return, clears Process,
 * interrupts the waiting thread and disposes the window. Widgets are built lazily by getters that
 * create each one once and reuse it afterwards.
 */
package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.ixleria.Database.Comptroller;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.ResizeIcon;

public class CloseApplicationDialog extends JDialog implements Runnable {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel panelAction = null;
	private JPanel panelMain = null;
	private JPanel panelPrompt = null;
	private JPanel panelStatus = null;
	private JCheckBox checkPrompt = null;
	private JLabel labelPrompt = null;
	private JLabel iconResize = null;
	private JButton buttonAccept = null;
	private JButton buttonCancel = null;
	private JTextArea areaNotice = null;
	private Map<String, String> Lang;
	/**
	 * Thread running this dialog's run loop; Interact interrupts it once the user has answered.
	 */
	private Thread Waiter;
	private Comptroller Manager;
	private Ledger Logger;
	/**
	 * Stays true until the user answers; run keeps looping while it holds, and windowClosing uses
	 * it to skip a close that follows an answer.
	 */
	private boolean Process = true;
	/**
	 * Static, so every dialog shares it; it keeps the last answer, and getVerdict reads it after
	 * the waiting thread ends.
	 */
	private static boolean Return = true;
	private Interact Action;

	/**
	 * Uses a built-in English string table in place of one supplied by a caller, with no logger or
	 * manager.
	 */
	private CloseApplicationDialog(Window owner)
	{
		super(owner);
		Lang = new HashMap<String, String>() {{
			put("Close.Window.Title", "Exit Lyra?");
			put("Close.Message.Notice", "Nice message here...");
			put("Close.Message.Prompt", "Prompt next time?");
			put("Button.Cancel", "Cancel");
			put("Button.Accept", "Accept");
		}};
		initDialog(owner);
	}

	/**
	 * Action has to exist before initDialog, because the buttons and the window register it as
	 * their listener while the layout is built.
	 */
	private CloseApplicationDialog(Ledger logger, Comptroller manager, Map<String, String> lang, Window owner)
	{
		super(owner);
		Logger = logger;
		Manager = manager;
		Lang = lang;
		Action = new Interact(this);
		initDialog(owner);
	}

	/**
	 * setVisible(true) blocks because the dialog is modal. Once a listener disposes the window the
	 * call returns, join waits for run to leave its loop, and the shared Return gives true for
	 * Accept and false for Cancel or the close box. An interrupt of the calling thread during join
	 * is ignored, and the current Return is still returned.
	 */
	public static boolean getVerdict(Ledger logger, Comptroller manager, Map<String, String> lang, Window parent)
	{
		CloseApplicationDialog cd = new CloseApplicationDialog(logger, manager, lang, parent);
		cd.Waiter = new Thread(cd);
		cd.Waiter.start();
		cd.setVisible(true);
		try {
			cd.Waiter.join();
		} catch (InterruptedException e) {
		}
		return Return;
	}

	// Keeps the waiting thread alive until the dialog has been answered
	@Override public void run()
	{
		while (Process) {
			try {
				// The long sleep is only an idle wait; Waiter.interrupt() cuts it short so the
				// loop can see that Process is now false.
				Thread.sleep(300000L);
			} catch (InterruptedException e) {
			}
		}
	}

	private void initDialog(Window owner)
	{
		setTitle(Lang.get("Close.Window.Title"));
		setIconImage(Constants.getIcon());
		// Modality is set before the window is shown, so setVisible in getVerdict waits for an
		// answer.
		setModal(true);
		setContentPane(getJContentPane());
		// Pressing Enter triggers Accept.
		getRootPane().setDefaultButton(getButtonAccept());
		// pack sizes the window to its content before setLocationRelativeTo places it, so the
		// placement uses the final size.
		pack();
		setLocationRelativeTo(owner);
		addWindowListener(Action);
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPanelMain(), BorderLayout.CENTER);
			jContentPane.add(getPanelStatus(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JPanel getPanelMain() {
		if (panelMain == null) {
			panelMain = new JPanel();
			// panelMain is assigned before this nested call, so getPanelMain returns the new panel
			// instead of recursing; BoxLayout needs the container it lays out.
			panelMain.setLayout(new BoxLayout(getPanelMain(), BoxLayout.Y_AXIS));
			panelMain.add(getAreaNotice(), null);
			// A 5-pixel strut separates the notice from the checkbox row, and a 10-pixel one comes
			// before the buttons.
			panelMain.add(Box.createVerticalStrut(Constants.getSmallGap()));
			panelMain.add(getPanelPrompt(), null);
			panelMain.add(Box.createVerticalStrut(Constants.getSectionGap()));
			panelMain.add(getPanelAction(), null);
		}
		return panelMain;
	}

	private JPanel getPanelPrompt() {
		if (panelPrompt == null) {
			panelPrompt = new JPanel();
			// Same pattern as panelMain: the field is already set, so the nested getter returns
			// it.
			panelPrompt.setLayout(new BoxLayout(getPanelPrompt(), BoxLayout.X_AXIS));
			panelPrompt.add(Box.createHorizontalStrut(Constants.getSmallGap()));
			panelPrompt.add(getCheckPrompt(), null);
			panelPrompt.add(Box.createHorizontalStrut(Constants.getSmallGap()));
			panelPrompt.add(getLabelPrompt(), null);
			panelPrompt.add(Box.createHorizontalGlue());
		}
		return panelPrompt;
	}

	private JPanel getPanelAction() {
		if (panelAction == null) {
			panelAction = new JPanel();
			panelAction.setLayout(new BoxLayout(getPanelAction(), BoxLayout.X_AXIS));
			// Glue on both ends centres the two buttons. Indent struts of 15 pixels keep them off
			// the edges, with a 10-pixel gap between them.
			panelAction.add(Box.createHorizontalGlue());
			panelAction.add(Box.createHorizontalStrut(Constants.getIndentGap()));
			panelAction.add(getButtonAccept(), null);
			panelAction.add(Box.createHorizontalStrut(Constants.getSectionGap()));
			panelAction.add(getButtonCancel(), null);
			panelAction.add(Box.createHorizontalStrut(Constants.getIndentGap()));
			panelAction.add(Box.createHorizontalGlue());
		}
		return panelAction;
	}
	private JCheckBox getCheckPrompt() {
		if (checkPrompt == null) {
			checkPrompt = new JCheckBox();
			// Checked by default; pressing Accept with the box cleared calls Manager.updatePrompt.
			checkPrompt.setSelected(true);
		}
		return checkPrompt;
	}

	private JLabel getLabelPrompt() {
		if (labelPrompt == null) {
			labelPrompt = new JLabel();
			labelPrompt.setText(Lang.get("Close.Message.Prompt"));
		}
		return labelPrompt;
	}

	private JButton getButtonAccept() {
		if (buttonAccept == null) {
			buttonAccept = new JButton();
			buttonAccept.setText(Lang.get("Button.Accept"));
			buttonAccept.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Accept")));
			// Interact compares this name to tell the buttons apart; CANCEL plays the same role
			// for the other button.
			buttonAccept.setName("ACCEPT");
			buttonAccept.addActionListener(Action);
		}
		return buttonAccept;
	}

	private JButton getButtonCancel() {
		if (buttonCancel == null) {
			buttonCancel = new JButton();
			buttonCancel.setText(Lang.get("Button.Cancel"));
			buttonCancel.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Cancel")));
			buttonCancel.setName("CANCEL");
		    buttonCancel.addActionListener(Action);
		}
		return buttonCancel;
	}

	private JTextArea getAreaNotice() {
		if (areaNotice == null) {
			areaNotice = new JTextArea();
			areaNotice.setEditable(false);
			areaNotice.setText(Lang.get("Close.Message.Notice"));
			// Borrowing a fresh JLabel's font makes the notice match label text instead of the
			// text area's own default font.
			areaNotice.setFont(new JLabel().getFont());
			// Rows follow the number of lines in the notice, so pack sizes the area to fit; for
			// example, a text with one line break gives 2 rows.
			areaNotice.setRows(areaNotice.getLineCount());
			areaNotice.setMargin(new Insets(5, 5, 5, 5));
			// Not opaque, so the panel background shows through behind the notice.
			areaNotice.setOpaque(false);
			areaNotice.setName("NOTICE");
		}
		return areaNotice;
	}

	private JPanel getPanelStatus() {
		if (panelStatus == null) {
			panelStatus = new JPanel();
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			// Glue before the grip pushes it to the right end of the bottom strip.
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getIconResize(), null);
		}
		return panelStatus;
	}

	private JLabel getIconResize() {
		if (iconResize == null) {
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			// One listener instance receives both mouse and mouse-motion events from the grip
			// label.
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}

	private class Interact implements ActionListener, WindowListener {

		JDialog myFrame;
		/**
		 * Source name passed to Logger.Info with each log entry.
		 */
		private static final String CLASS = "org.ixleria.Interface.CloseApplicationDialog.Interact";

		public Interact(JDialog source)
		{
			myFrame = source;
		}

		@Override public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource() instanceof JButton) {
				JButton trigger = (JButton) evt.getSource();
				// Relies on the names set in getButtonAccept and getButtonCancel; any other
				// JButton leaves Process unchanged and the dialog open.
				if (trigger.getName().equals("ACCEPT")) {
					// A cleared prompt box is logged and passed on through Manager.updatePrompt
					// before the accept itself is logged.
					if (!getCheckPrompt().isSelected()) {
						Logger.Info(CLASS, "actionPerformed", Lang.get("Close.Log.Prompt"));
						Manager.updatePrompt();
					}
					Logger.Info(CLASS, "actionPerformed", Lang.get("Close.Log.Accept"));
					Return = true;
					Process = false;
				} else if (trigger.getName().equals("CANCEL")) {
					Logger.Info(CLASS, "actionPerformed", Lang.get("Close.Log.Cancel"));
					Return = false;
					Process = false;
				}
				// Interrupting Waiter ends its sleep, so run sees Process false and exits;
				// disposing the window releases the modal setVisible in getVerdict.
				if (!Process) {
					Waiter.interrupt();
					myFrame.setVisible(false);
					myFrame.dispose();
				}
			}
		}
		@Override public void windowClosing(WindowEvent evt)
		{
			// The guard makes a close after an answer do nothing; otherwise closing the window
			// counts as Cancel.
			if (Process) {
				Logger.Info(CLASS, "actionPerformed", Lang.get("Close.Log.Cancel"));
				Return = false;
				Process = false;
				Waiter.interrupt();
				myFrame.dispose();
			}
		}
		/**
		 * WindowListener requires these callbacks; of the window events, only windowClosing acts.
		 */
		@Override public void windowClosed(WindowEvent evt) {}
	    @Override public void windowActivated(WindowEvent evt) {}
	    @Override public void windowDeactivated(WindowEvent evt) {}
	    @Override public void windowDeiconified(WindowEvent evt) {}
	    @Override public void windowIconified(WindowEvent evt) {}
	    @Override public void windowOpened(WindowEvent evt) {}
	}
}
