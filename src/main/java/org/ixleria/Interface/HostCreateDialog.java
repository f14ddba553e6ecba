/*
 * Shows a form dialog that collects a host's site name, host name, port and optional password, and
 * hands the result back to a caller that blocks until the user is done. getHostDetails builds the
 * dialog, starts a waiter thread that sleeps in a loop while Process is true, shows the dialog and
 * then joins that thread. The inner Interact listener handles the Test, Save and Cancel buttons,
 * the password checkbox and window closing. Save, Cancel and window close each set the shared Host
 * map, clear Process, dispose the dialog and interrupt the waiter, so the join returns. Widgets
 * are built lazily by getters that cache them in fields.
 */
package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Host.Terminus;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RapidDialog;
import org.ixleria.Widgets.RegexConstrainedDocument;
import org.ixleria.Widgets.ResizeIcon;

/**
 * Runnable is implemented only so the dialog can serve as the waiter thread's body; run() does no
 * dialog work.
 */
public class HostCreateDialog extends JDialog implements java.lang.Runnable {
	
	/**
	 * Every label, tooltip and log message is looked up in this map, so it must hold each key used
	 * below; calling replaceAll on the null that get returns for a missing key would throw.
	 */
	private Map<String,String>	Lang;
	/**
	 * Result handed back by getHostDetails: null while the dialog is open, an empty map after
	 * Cancel or window close, or Identifier, Host, Port and Password entries after Save (Password
	 * null when the checkbox is unchecked).
	 */
	private Map<String,String>	Host;
	private Interact				Listener;
	/**
	 * Runs run(); handlers clear Process and then interrupt this thread to end its loop.
	 */
	private Thread					Waiter;
	private boolean				Process;
	private Ledger				Logger;
	private Window				Parent;
		
	/**
	 * Lets Interact reach this dialog without a qualified this.
	 */
	private JDialog	myFrame	= this;
		
	private static final long serialVersionUID = 1L;
	
	private JPanel 				jContentPane = null;
	private JPanel					panelUser = null;
	private JPanel						panelDetails = null;
	private JLabel							labelIdentifier = null;
	private JTextField					fieldIdentifier = null;
	private JLabel							labelHost = null;
	private JTextField					fieldHost = null;
	private JLabel							labelPort = null;
	private JTextField					fieldPort = null;
	private JPanel						panelOptional = null;
	private JLabel							labelEnable = null;
	private JCheckBox					checkEnable = null;
	private JLabel							labelPassword = null;
	private JPasswordField				fieldPassword = null;
	private JPanel						panelActions = null;
	private JButton						buttonTest = null;
	private JButton						buttonSave = null;
	private JButton						buttonCancel = null;
	private JPanel				panelStatus = null;
	private JLabel				iconResize = null;
	
	/**
	 * Builds a standalone dialog with built-in English text; Logger and Parent stay null, so
	 * initDialog does not make it modal.
	 */
	private HostCreateDialog() {
		// Build a default language map for direct instantiation
		//
		Lang	=	new HashMap<String,String>() {
					{
						this.put("Host.Create.Window.Title",					"Create a new Multimedia Player Daemon (MPD) Host");
						this.put("Host.Create.Section.Details",				"Host Details");
						this.put("Host.Create.Section.Help",					"Help Pane");
						this.put("Host.Create.Details.Identifier",			"Site Name");
						this.put("Host.Create.Details.Host",					"Host Name");
						this.put("Host.Create.Details.Port",					"Port Number");
						this.put("Host.Create.Options.Enable",					"Administrative Controls");
						this.put("Host.Create.Options.Password",			"Password");
						this.put("Host.Create.Tip.Cancel",						"Cancel creation of a new host...");
						this.put("Host.Create.Tip.Save",						"Save Host entry to the database...");
						this.put("Host.Create.Tip.Test",						"Test Multimedia Player Daemon connection...");
						this.put("Host.Create.Tip.Help",						"Toggle display of help pane...");
						this.put("Host.Create.Body.Help",						"Insert a good help section here that should help people with what is necessary.");
						this.put("Host.Default.Identifier",					"My Site");
						this.put("Host.Default.Port",							"6600");
						this.put("Button.Cancel",								"Cancel");
						this.put("Button.Save",									"Save");
						this.put("Button.Test",									"Test");
						this.put("Button.Help",									"Help");
					}
		};
		
		// Called after Lang is filled, because initDialog reads it for every text.
		this.initDialog();
		return;
	}
	
	/**
	 * Used only by getHostDetails; Lang must be set before initDialog reads it.
	 */
	private HostCreateDialog(Ledger logger, Map<String,String>l_Map, Window parent) {
		super(parent);
		
		this.Logger		=	logger;
		this.Lang			=	l_Map;
		this.Parent	=	parent;
		
		this.initDialog();
		
		return;
	}
	
	/**
	 * Blocks until the user saves, cancels or closes the window, then returns Host. With a parent
	 * the dialog is modal, so setVisible itself blocks; without one, setVisible returns at once
	 * and the join does the waiting.
	 */
	public static Map<String,String> getHostDetails(Ledger l_Logger, Map<String,String>l_Lang, Window l_Parent) {
		HostCreateDialog	jd	=	new HostCreateDialog(l_Logger,l_Lang,l_Parent);
		
		// The waiter thread is started before setVisible so that it is alive when the caller later
		// joins it; it waits until a handler clears Process, even when the dialog is not modal.
		jd.Process	=	true;
		jd.Waiter	=	new Thread(jd);
		jd.Waiter.start();
		
		jd.setVisible(true);
		
		try {jd.Waiter.join();}
		catch(InterruptedException ie) {jd.Host = new HashMap<String,String>();}
		
		// Handlers have usually hidden and disposed the dialog already; repeating it covers the
		// interrupted-join path, where the dialog may still be showing.
		jd.setVisible(false);
		jd.dispose();	// Release all associated resources
		
		return(jd.Host);
		
	}
	
	/**
	 * Sleeps in 300000 ms (five minute) steps. The long sleep costs nothing, because handlers
	 * interrupt it and the loop then sees Process false and ends. The interrupt itself is ignored,
	 * so only Process decides when to stop.
	 */
	public void run() {
		while(this.Process) {
			try {Thread.sleep(300000);}
			catch(InterruptedException ie) {;}
		}
	}
	
	private void initDialog() {
		// Closing the window does nothing by itself; Interact.windowClosing handles it, so the
		// waiter thread is released on that path too.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setTitle(Lang.get("Host.Create.Window.Title"));
		this.setName("CREATE");
		this.setIconImage(Constants.getIcon());
		// Listener must exist before the content pane is built, because the buttons and the
		// checkbox register it when their getters first run.
		this.Listener	=	new Interact(this);
		this.addWindowListener(Listener);
		this.setContentPane(this.getJContentPane());
		// Packing first gives the dialog its real size, so setLocationRelativeTo centres it
		// correctly.
		this.pack();
		
		// Only a dialog with a parent is centred on it and made modal.
		if(this.Parent != null) {
			this.setLocationRelativeTo(Parent);
			this.setModal(true);
		}
		
		return;
		
	}
	
	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPanelUser(), BorderLayout.CENTER);
			jContentPane.add(getPanelStatus(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	private JPanel getPanelDetails() {
		if (panelDetails == null) {
			GridLayout	detailsLayout	=	new GridLayout();
			{
				detailsLayout.setRows(3);
				detailsLayout.setColumns(1);
				detailsLayout.setVgap(Constants.getRowGap());
			}
			
			panelDetails = new JPanel();
			panelDetails.setLayout(detailsLayout);
			{
				panelDetails.add(getPanelRow(getLabelIdentifier(),getFieldIdentifier()), null);
				panelDetails.add(getPanelRow(getLabelHost(),getFieldHost()), null);
				panelDetails.add(getPanelRow(getLabelPort(),getFieldPort()), null);
			}
		}
		
		return panelDetails;
		
	}
	private JTextField getFieldIdentifier() {
		if (fieldIdentifier == null) {
			// The pattern allows 0 to 50 characters, so an empty identifier also matches.
			RegexConstrainedDocument	doc	=	new RegexConstrainedDocument("^[\\w-. ]{0,50}$");
			fieldIdentifier = new JTextField(doc,Lang.get("Host.Default.Identifier"),25);
			fieldIdentifier.setName("IDENTIFIER");
		}
		return fieldIdentifier;
	}
	private JTextField getFieldHost() {
		if (fieldHost == null) {
			// Starts empty; the pattern allows up to 250 characters.
			RegexConstrainedDocument	doc	=	new RegexConstrainedDocument("^[\\w-. ]{0,250}$");
			fieldHost = new JTextField(doc,"",25);
			fieldHost.setName("HOST");
		}
		return fieldHost;
	}
	private JTextField getFieldPort() {
		if (fieldPort == null) {
			// Up to five digits and nothing else; the default 6600 from Lang fits.
			RegexConstrainedDocument	doc	=	new RegexConstrainedDocument("\\d{0,5}");
			fieldPort = new JTextField(doc,Lang.get("Host.Default.Port"),5);
			fieldPort.setName("PORT");
			// Widened by the padding, then capped at that size, so the BoxLayout row does not
			// stretch the short port box.
			fieldPort.setPreferredSize(new Dimension(fieldPort.getPreferredSize().width + Constants.getPaddingWidth(),fieldPort.getPreferredSize().height));
			fieldPort.setMaximumSize(fieldPort.getPreferredSize());
		}
		return fieldPort;
	}
	
	private JPasswordField getFieldPassword() {
		if (fieldPassword == null) {
			fieldPassword = new JPasswordField();
			fieldPassword.setName("PASSWORD");
			// Starts disabled to match the unchecked checkbox; stateChanged keeps the two in step.
			fieldPassword.setEnabled(false);
		}
		return fieldPassword;
	}
	
	private JPanel getPanelActions() {
		if (panelActions == null) {
			panelActions = new JPanel();
			// Calling its own getter here returns the field that was just assigned, so the call
			// does not recurse further.
			panelActions.setLayout(new BoxLayout(getPanelActions(), BoxLayout.X_AXIS));
			{
				panelActions.add(getButtonTest(), null);
				panelActions.add(getButtonSave(), null);
				panelActions.add(getButtonCancel(), null);
				// Trailing glue takes the spare width, keeping the buttons packed to the left.
				panelActions.add(Box.createHorizontalGlue());
			}
		}
		return panelActions;
	}
	
	private JButton getButtonTest() {
		if (buttonTest == null) {
			buttonTest = new JButton();
			buttonTest.setText(Lang.get("Button.Test"));
			buttonTest.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Test")));
			buttonTest.setToolTipText(Lang.get("Host.Create.Tip.Test"));
			buttonTest.setName("TEST");
			buttonTest.addActionListener(Listener);
		}
		return buttonTest;
	}
	
	private JButton getButtonSave() {
		if (buttonSave == null) {
			buttonSave = new JButton();
			buttonSave.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Accept")));
			buttonSave.setToolTipText(Lang.get("Host.Create.Tip.Save"));
			buttonSave.setText(Lang.get("Button.Save"));
			buttonSave.setName("SAVE");
			buttonSave.addActionListener(Listener);
		}
		return buttonSave;
	}
	
	private JButton getButtonCancel() {
		if (buttonCancel == null) {
			buttonCancel = new JButton();
			buttonCancel.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Cancel")));
			buttonCancel.setToolTipText(Lang.get("Host.Create.Tip.Cancel"));
			buttonCancel.setText(Lang.get("Button.Cancel"));
			buttonCancel.setName("CANCEL");
			buttonCancel.addActionListener(Listener);
		}
		return buttonCancel;
	}
	
	private JPanel getPanelUser() {
		if (panelUser == null) {
			panelUser = new JPanel();
			// Calling its own getter returns the panel already assigned above, so no recursion
			// follows.
			panelUser.setLayout(new BoxLayout(getPanelUser(), BoxLayout.Y_AXIS));
			{
				panelUser.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Host.Create.Section.Details"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
				// Leading glue soaks up extra height when the dialog is resized taller, pushing
				// the sections down.
				panelUser.add(Box.createVerticalGlue(), null);
				panelUser.add(getPanelDetails(), null);
				panelUser.add(Box.createVerticalStrut(Constants.getSectionGap()), null);
				panelUser.add(getPanelOptional(), null);
				panelUser.add(Box.createVerticalStrut(Constants.getSectionGap()), null);
				panelUser.add(getPanelActions(), null);
			}
		}
		return panelUser;
	}
	private JPanel getPanelOptional() {
		if (panelOptional == null) {
			GridLayout	optionalLayout	=	new GridLayout();
			{
				optionalLayout.setRows(2);
				optionalLayout.setColumns(1);
				optionalLayout.setVgap(Constants.getRowGap());
			}
			
			panelOptional = new JPanel();
			panelOptional.setLayout(optionalLayout);
			{
				panelOptional.add(getPanelRow(getLabelEnable(),getCheckEnable()), null);
				panelOptional.add(getPanelRow(getLabelPassword(),getFieldPassword()), null);
			}
		}
		
		return panelOptional;
		
	}
	private JCheckBox getCheckEnable() {
		if (checkEnable == null) {
			checkEnable = new JCheckBox();
			checkEnable.setName("ENABLE");
			// A JCheckBox fires ChangeEvents on rollover, press and arm as well as selection, so
			// stateChanged can run several times per click; each run simply reapplies the current
			// selection.
			checkEnable.addChangeListener(Listener);
		}
		
		return checkEnable;
		
	}
	
	private JLabel getIconResize() {
		if (iconResize == null) {
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			
			// One listener object receives both the mouse and the mouse-motion events from the
			// grip icon.
			WindowSizeListener	sizer	=	new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		
		return iconResize;
		
	}

	
	private JLabel getLabelEnable() {
		if (labelEnable == null) {
			labelEnable = new JLabel();
			labelEnable.setText(Lang.get("Host.Create.Options.Enable"));
			labelEnable.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return labelEnable;
	}
	
	private JLabel getLabelHost() {
		if (labelHost == null) {
			labelHost = new JLabel();
			labelHost.setText(Lang.get("Host.Create.Details.Host"));
			labelHost.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return labelHost;
	}

	private JLabel getLabelIdentifier() {
		if (labelIdentifier == null) {
			labelIdentifier = new JLabel();
			labelIdentifier.setText(Lang.get("Host.Create.Details.Identifier"));
			labelIdentifier.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return labelIdentifier;
	}

	private JLabel getLabelPassword() {
		if (labelPassword == null) {
			labelPassword = new JLabel();
			labelPassword.setText(Lang.get("Host.Create.Options.Password"));
			labelPassword.setEnabled(false);
			labelPassword.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return labelPassword;
	}
	private JLabel getLabelPort() {
		if (labelPort == null) {
			labelPort = new JLabel();
			labelPort.setText(Lang.get("Host.Create.Details.Port"));
			labelPort.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return labelPort;
	}
	
	private JPanel getPanelRow(JLabel label, JComponent widget) {
		// A fixed label width lines the labels up in one column across all rows.
		label.setPreferredSize(new Dimension(Constants.getLabelWidth(),label.getPreferredSize().height));
		// Capping the height at preferred plus padding stops BoxLayout from stretching the widget
		// vertically inside a taller grid cell. The width keeps the widget's own maximum, so the
		// port field stays at the width set in getFieldPort.
		widget.setMaximumSize(new Dimension(widget.getMaximumSize().width,widget.getPreferredSize().height+Constants.getPaddingHeight()));
		
		JPanel	row	=	new JPanel();
		{
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			
			row.add(label);
			row.add(Box.createHorizontalStrut(Constants.getLabelSpacer()));
			row.add(widget);
			// Glue after the widget takes the leftover width, so label and widget stay on the
			// left.
			row.add(Box.createHorizontalGlue());
		}
		
		return row;
		
	}
	
	private JPanel getPanelStatus() {
		if (panelStatus  == null) {
			panelStatus  = new JPanel();
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			{
				panelStatus.add(Box.createHorizontalGlue(), null);
				panelStatus.add(getIconResize(), null);
			}
		}
		return panelStatus ;
	}
	
	/**
	 * One instance handles button actions, the checkbox state and window events, and writes the
	 * outer dialog's Host, Process and Waiter.
	 */
	private class Interact implements ActionListener, WindowListener, ChangeListener {
	
		private JDialog				Caller;
		private RapidDialog			Notify;
		
		private static final String	CLASS	=	"org.ixleria.Interface.HostCreateDialog.Interact";
		
		public Interact(JDialog l_Caller) {
			this.Caller	=	l_Caller;
			// RapidDialog gets the same Lang map, presumably for its own texts.
			this.Notify	=	new RapidDialog(Lang);
			return;
		}
		
		// Text form of the host details for logging, with the password hidden
		private String masked(Map<String,String> details) {
			Map<String,String>	shown	=	new HashMap<String,String>(details);
			if(shown.get("Password") != null) {shown.put("Password","********");}
			return(shown.toString());
		}
		
		public void stateChanged(ChangeEvent evt) {
			
			if(evt.getSource() instanceof JCheckBox) {
				JCheckBox	box		=	(JCheckBox)evt.getSource();
				
				boolean		state	=	box.isSelected();
				
				getFieldPassword().setEnabled(state);
				getLabelPassword().setEnabled(state);
				
				// MSTATE in the log template becomes "true" or "false".
				Logger.Info(Interact.CLASS,"stateChanged",Lang.get("Host.Log.State.Password").replaceAll("MSTATE",Boolean.toString(state)));
			}
			
			return;
			
		}
		
		public void actionPerformed(ActionEvent evt) {
			if(evt.getSource() instanceof JComponent) {
				String	ident	=	((JComponent)evt.getSource()).getName();
				
				// Buttons are told apart by component name. Save and Cancel share one if/else
				// chain, while Test is checked separately; each name matches only one branch.
				if(ident.equals(getButtonSave().getName())) {
					Host	=	new HashMap<String,String>() {
									{
										this.put("Identifier",getFieldIdentifier().getText());
										this.put("Host",getFieldHost().getText());
										this.put("Port",getFieldPort().getText());
										
									}
					};
					
					// Password is null unless the checkbox is selected, even if text is still
					// typed in the disabled field.
					if(getCheckEnable().isSelected()) {Host.put("Password",String.valueOf(getFieldPassword().getPassword()));}
					else {Host.put("Password",null);}
					
					// masked keeps the raw password out of the log and out of the replaceAll
					// replacement text, where '$' and '\' have special meaning.
					Logger.Info(Interact.CLASS,"actionPerformed",Lang.get("Host.Log.Action.Save").replaceAll("MHOST",masked(Host)));
					
					// Order matters here. Host is set before Waiter is woken, so getHostDetails
					// reads a complete map.
					Process	=	false;
					myFrame.setVisible(false);
					myFrame.dispose();
					// The interrupt comes after Process is set false, so the woken loop exits
					// instead of sleeping another five minutes.
					Waiter.interrupt();
				}
				
				else if(ident.equals(getButtonCancel().getName())) {
					
					// An empty map tells the caller that the user cancelled.
					Host	=	new HashMap<String,String>();
					Logger.Info(Interact.CLASS,"ActionPerformed",Lang.get("Host.Log.Action.Cancel"));
					
					Process	=	false;
					myFrame.setVisible(false);
					myFrame.dispose();
					Waiter.interrupt();
				}
				
				// Test leaves the dialog open and runs the connection on the event thread, so the
				// dialog does not respond until Connect returns.
				if(ident.equals(getButtonTest().getName())) {
					Map<String,String>	test	=	new HashMap<String,String>() {
														{
															this.put("Host",getFieldHost().getText());
															this.put("Port",getFieldPort().getText());
														}
					};
					
					if(getCheckEnable().isSelected()) {test.put("Password",String.valueOf(getFieldPassword().getPassword()));}
					else {test.put("Password",null);}
					
					Logger.Info(Interact.CLASS,"actionPerformed",Lang.get("Host.Log.Action.Test").replaceAll("MHOST",masked(test)));

					// Passes the raw field text; a null password means none is sent.
					Terminus	trial	=	new Terminus(Logger,test.get("Host"),test.get("Port"),test.get("Password"));
					
					if(trial.Connect()) {
						// On success the connection is closed right away; only reachability is
						// checked.
						trial.Disconnect();
						
						Logger.Info(Interact.CLASS,"actionPerformed",Lang.get("Host.Log.Action.Test.Pass"));
						
						String	msg	=	Lang.get("Host.Create.Dialog.Test.Pass");
						msg			=	msg.replaceAll("MHOST",test.get("Host"));
						msg			=	msg.replaceAll("MPORT",test.get("Port"));
						
						Notify.noticePass(Caller,msg);
						
					}
					
					else {
						Logger.Info(Interact.CLASS,"actionPerformed",Lang.get("Host.Log.Action.Test.Fail"));
						
						String	msg	=	Lang.get("Host.Create.Dialog.Test.Fail");
						msg			=	msg.replaceAll("MHOST",test.get("Host"));
						msg			=	msg.replaceAll("MPORT",test.get("Port"));
						
						Notify.noticeFail(Caller,msg);
					
					}
				}
			}
			
			return;
		}
		
		public void windowActivated(WindowEvent evt) {

		}
		
		public void windowClosed(WindowEvent evt) {

		}
		
		public void windowClosing(WindowEvent evt) {
			// Acts only when neither Save nor Cancel has set Host yet, and then does the same as
			// Cancel, so the waiter is released when the window is closed.
			if(Host == null) {
				Host	=	new HashMap<String,String>();
				Logger.Info(Interact.CLASS,"ActionPerformed",Lang.get("Host.Log.Action.Cancel"));
				
				Process	=	false;
				myFrame.setVisible(false);
				myFrame.dispose();
				Waiter.interrupt();
			}
		}
		
		public void windowDeactivated(WindowEvent evt) {}
		public void windowDeiconified(WindowEvent evt) {}
		public void windowIconified(WindowEvent evt) {}
		public void windowOpened(WindowEvent evt) {}
		
	}
	
}
