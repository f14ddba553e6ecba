/*
 * Shows a modal dialog for editing interface preferences, last.fm integration, host playback modes
 * and the list of known hosts. Each component is built lazily by its getter on first use, and
 * initDialog pulls the whole tree in through getJContentPane. Every call to setVisible(true)
 * reloads the host-feature and host panels from current host data. Save writes the interface and
 * last.fm maps through the Comptroller, applies the mode flags and crossfade through Options, and
 * creates or removes hosts through Operations; Save, Cancel and closing the window all hide the
 * dialog.
 */
package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Status;
import org.ixleria.Interface.Options.HostsPanel;
import org.ixleria.Interface.Options.InterfacePanel;
import org.ixleria.Interface.Options.LastDotFmPanel;
import org.ixleria.Interface.Options.OptionsPanel;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Widgets.ResizeIcon;

/*
 * Manager preferences both for the App and the player host
 *
 * Dependencies: org.ixleria.Database.Comptroller
 *               org.ixleria.Host.Options
 *               org.ixleria.Host.Status
 *               org.ixleria.Interface.Options.HostsPanel
 *               org.ixleria.Interface.Options.InterfacePanel
 *               org.ixleria.Interface.Options.LastDotFmPanel
 *               org.ixleria.Interface.Options.OptionsPanel
 *               org.ixleria.Ledger
 *               org.ixleria.Lyra
 *               org.ixleria.Operations
 *               org.ixleria.Listener.WindowSizeListener
 *               org.ixleria.Widgets.ResizeIcon
 */
public class ManageOptionDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JTabbedPane tabbedFeatures = null;
	private JScrollPane scrollInterface = null;
	private InterfacePanel panelInterface = null;
	private HostsPanel panelHosts = null;
	private JScrollPane scrollHostOptions = null;
	private OptionsPanel panelHostOptions = null;
	private JScrollPane scrollLastDotFm = null;
	private LastDotFmPanel panelLastDotFm = null;
	private JPanel panelHolder = null;
	private JPanel panelControl = null;
	private JButton buttonSave = null;
	private JButton buttonCancel = null;
	private JPanel panelStatus = null;
	private JLabel iconResize = null;
	/**
	 * Lang supplies every label and tooltip; Global is passed to the interface and last.fm panels.
	 */
	private Map<String,String> Lang, Global;
	private Ledger Logger;
	private Comptroller Manager;
	private Status Info;
	private Options Modes;
	private Interact Interface;
	/**
	 * Lets the inner Interact class hide the dialog it belongs to.
	 */
	private JDialog Parent = this;

	/**
	 * Fills Lang with fixed English labels and builds the dialog without a parent. The logger,
	 * manager, status, options and global map all stay unset.
	 */
	public ManageOptionDialog(Frame owner)
	{
		super(owner);
		Lang = new HashMap<String,String>()
		{
			{
				put("Options.Window.Title", "Manage Options and Preferences");
				put("Options.Tab.Interface", "Look and Feel");
				put("Options.Tab.Features", "Host Features");
				put("Options.Tab.Hosts", "Host Management");
				put("Options.Tab.Help", "Expand or collapse help section...");
				put("Options.Tab.Save", "Save settings...");
				put("Options.Tab.Cancel", "Cancel changes...");
				put("Options.Section.Help", "Help");
				put("Options.Interface.Help", "Insightful Help Here...");
				put("Button.Cancel", "Cancel");
				put("Button.Save", "Save");
				put("Button.Help", "Help");
			}
		};
		initDialog(null);
	}

	/**
	 * Interact is created before initDialog because initDialog's sizing step and the Save and
	 * Cancel buttons both use it. The window listener is attached only once the components exist.
	 */
	public ManageOptionDialog(Ledger logger, Comptroller manager, Status info, Options modes, Map<String,String> lang, Map<String,String> global, Window parent)
	{
		super(parent);
		Logger = logger;
		Manager = manager;
		Info = info;
		Modes = modes;
		Lang = lang;
		Global = global;
		Interface = new Interact();
		initDialog(parent);
		addWindowListener(Interface);
	}

	/**
	 * pack computes the preferred size first; setDimension then limits the height to the screen,
	 * and setLocationRelativeTo centres the dialog on the parent, or on the screen when parent is
	 * null.
	 */
	private void initDialog(Window parent)
	{
		setModal(true);
		setTitle(Lang.get("Options.Window.Title"));
		setIconImage(Constants.getIcon());
        setContentPane(getJContentPane());
        pack();
        setSize(Interface.setDimension(this));
        setLocationRelativeTo(parent);
	}

	private JPanel getJContentPane()
	{
		if(jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPanelHolder(), BorderLayout.CENTER);
			jContentPane.add(getPanelStatus(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes panelControl	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelControl()
	{
		if(panelControl == null)
		{
			panelControl = new JPanel();
			// The getter call inside its own body returns the panel already assigned above, so
			// BoxLayout gets its target without building a second panel.
			panelControl.setLayout(new BoxLayout(getPanelControl(), BoxLayout.X_AXIS));
			panelControl.add(getButtonSave(), null);
			panelControl.add(getButtonCancel(), null);
			panelControl.add(Box.createHorizontalGlue());
		}
		return panelControl;
	}

	/**
	 * This method initializes panelStatus	
	 * 	
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelStatus()
	{
		if(panelStatus == null)
		{
			panelStatus = new JPanel();
			// Same self-reference pattern as getPanelControl; the glue pushes the resize handle to
			// the right edge.
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getIconResize(), null);
		}
		return panelStatus;
	}

	private JLabel getIconResize()
	{
		if(iconResize == null)
		{
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			// The same listener receives presses and drags on the corner icon, which lets the user
			// resize the undecorated-looking corner of the dialog.
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}

	private JTabbedPane getTabbedFeatures()
	{
		if(tabbedFeatures == null)
		{
			tabbedFeatures = new JTabbedPane();
			// Tab order is interface, hosts, host features, then last.fm.
			tabbedFeatures.addTab(Lang.get("Options.Tab.Interface"), null, getScrollInterface(), null);
			tabbedFeatures.addTab(Lang.get("Options.Tab.Hosts"), null, getPanelHosts(), null);
			tabbedFeatures.addTab(Lang.get("Options.Tab.Features"), null, getScrollHostOptions(), null);
			tabbedFeatures.addTab(Lang.get("Options.Tab.LastDotFm"), null, getScrollLastDotFm(), null);
			tabbedFeatures.setName("TAB.CONTAINER");
		}
		return tabbedFeatures;
	}

	/**
	 * This method initializes buttonSave	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonSave()
	{
		if(buttonSave == null)
		{
			buttonSave = new JButton();
			buttonSave.setText(Lang.get("Button.Save"));
			buttonSave.setToolTipText(Lang.get("Options.Tip.Save"));
			buttonSave.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Accept")));
			buttonSave.setName("CONTROL.SAVE");
			buttonSave.addActionListener(Interface);
		}
		return buttonSave;
	}

	/**
	 * This method initializes buttonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonCancel()
	{
		if(buttonCancel == null)
		{
			buttonCancel = new JButton();
			buttonCancel.setText(Lang.get("Button.Cancel"));
			buttonCancel.setToolTipText(Lang.get("Options.Tip.Cancel"));
			buttonCancel.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Cancel")));
			buttonCancel.setName("CONTROL.CANCEL");
			buttonCancel.addActionListener(Interface);
		}
		return buttonCancel;
	}

	/**
	 * This method initializes panelHolder	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelHolder()
	{
		if(panelHolder == null)
		{
			panelHolder = new JPanel();
			panelHolder.setLayout(new BoxLayout(getPanelHolder(), BoxLayout.Y_AXIS));
			panelHolder.add(getTabbedFeatures(), null);
			// Separates the tabs from the Save and Cancel row.
			panelHolder.add(Box.createVerticalStrut(Constants.getSectionGap()));
			panelHolder.add(getPanelControl(), null);
		}
		return panelHolder;
	}

	/**
	 * This method initializes scrollInterface	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollInterface()
	{
		if(scrollInterface == null)
		{
			scrollInterface = new JScrollPane();
			scrollInterface.setViewportView(getPanelInterface());
			scrollInterface.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollInterface.setName("TAB.INTERFACE");
		}
		return scrollInterface;
	}

	/**
	 * This method initializes scrollLastDotFm	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollLastDotFm()
	{
		if(scrollLastDotFm == null)
		{
			scrollLastDotFm = new JScrollPane();
			scrollLastDotFm.setViewportView(getPanelLastDotFm());
			scrollLastDotFm.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollLastDotFm.setName("TAB.LASTDOTFM");
		}
		return scrollLastDotFm;
	}

	/**
	 * This method initializes panelHosts	
	 * 	
	 * @return org.ixleria.Interface.Options.HostsPanel	
	 */
	private HostsPanel getPanelHosts()
	{
		if(panelHosts == null)
		{
			panelHosts = new HostsPanel(Logger, Manager, Lang, this);
			panelHosts.setName("TAB.HOSTS");
		}
		return panelHosts;
	}

	private InterfacePanel getPanelInterface()
	{
		if(panelInterface == null)
			panelInterface = new InterfacePanel(Logger, Lang, Global, this);
		return panelInterface;
	}

	private LastDotFmPanel getPanelLastDotFm()
	{
		if(panelLastDotFm == null)
			panelLastDotFm = new LastDotFmPanel(Logger, Global, Lang, this);
		return panelLastDotFm;
	}

	/**
	 * This method initializes scrollHostOptions	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollHostOptions()
	{
		if(scrollHostOptions == null)
		{
			scrollHostOptions = new JScrollPane();
			scrollHostOptions.setViewportView(getPanelHostOptions());
			scrollHostOptions.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			panelHostOptions.setName("TAB.FEATURES");
		}
		return scrollHostOptions;
	}

	/**
	 * OptionsPanel reads the host's current modes from Info when setState is called.
	 */
	private OptionsPanel getPanelHostOptions()
	{
		if(panelHostOptions == null)
			panelHostOptions = new OptionsPanel(Lang, Info);
		return panelHostOptions;
	}

	@Override
	public void setVisible(boolean state)
	{
		// Refreshing on every show makes a reopened dialog discard unsaved edits and show current
		// host values; hiding skips the refresh.
		if(state)
		{
			/*
			 * Get current settings
			 */
			getPanelHostOptions().setState();
			getPanelHosts().setState();
		}
		super.setVisible(state);
	}

	private class Interact implements ActionListener, WindowListener
	{
		public Interact() {}

		/**
		 * The height limit is the screen height minus the buffer, or the full screen height when
		 * the screen is no taller than the buffer. The packed height is capped at that limit and
		 * the width is kept. With a 1080 screen and a buffer of 80, the limit is 1000: a packed
		 * height of 1200 becomes 1000, while 700 stays 700.
		 */
		public Dimension setDimension(Window parent)
		{
			/*
			 * Get Screen height and calculate height of window
			 */
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			int max = (screen.getHeight() > Constants.getScreenBuffer()) ? (int) screen.getHeight()-Constants.getScreenBuffer():(int) screen.getHeight();
			int width = (parent.getHeight() > max) ? max : parent.getHeight();
			return new Dimension(parent.getWidth(), width);
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			if(evt.getSource() instanceof JButton)
			{
				JButton source = (JButton) evt.getSource();
				/*
				 * Variable to hold information for updating settings
				 * The type of variable is uses string hashmap as all 
				 * settings values are string which is easy to manage
				 */
				Map<String,String> prefs;
				Map<String,String> options;
				Map<String,String> integration;
				// Buttons are matched by name. Both Save and Cancel hide the dialog, and only Save
				// writes anything.
				if(source.getName().equals(getButtonSave().getName()) ||
					source.getName().equals(getButtonCancel().getName()))
				{
					if(source.getName().equals(getButtonSave().getName()))
					{
						/*
						 * Get Interface settings
						 */
						prefs = getPanelInterface().getState();
						/*
						 * Log settings
						 */
						Logger.debugHash(prefs);
						/*
						 * Update user settings 
						 */
						Manager.updateSettings(prefs);

						/*
						 * Get last.fm integration settings
						 */
						integration = getPanelLastDotFm().getState();
						// A null map from the last.fm panel means nothing is stored for it; the
						// interface map is stored unconditionally.
						if(integration != null)
						{
							/*
							 * Log settings
							 */
							Logger.debugHash(integration);
							/*
							 * Update user settings 
							 */
							Manager.updateSettings(integration);

						}
						/*
						 * Get Option settings
						 */
						options = getPanelHostOptions().getState();
						/*
						 * Get Consume settings
						 */
						Modes.setConsume(Boolean.parseBoolean(options.get("Host.Options.Consume")));
						/*
						 * Get Random settings
						 */
						Modes.setRandom(Boolean.parseBoolean(options.get("Host.Options.Random")));
						/*
						 * Get Repeat settings
						 */
						Modes.setRepeat(Boolean.parseBoolean(options.get("Host.Options.Repeat")));
						/*
						 * Get Single settings
						 */
						Modes.setSingle(Boolean.parseBoolean(options.get("Host.Options.Single")));
						/*
						 * Get Crossfade settings
						 */
						Modes.setCrossfade(Integer.parseInt(options.get("Host.Options.Crossfade")));
						/*
						 * Get Host settings
						 */
						List<Map<String,String>> hosts = getPanelHosts().getState();
						// Each entry's Type decides the action: "ADD" creates the host, "REMOVE"
						// removes it, and any other type is skipped.
						for(Map<String,String> details : hosts)
						{
							if(details.get("Type").equals("ADD"))
								Operations.hostCreate(Logger, Manager, Lang, details);
							else if(details.get("Type").equals("REMOVE"))
								Operations.hostRemove(Logger, Manager, Lang, details);
						}
					}
					/*
					 * Close dialog
					 */
					Parent.setVisible(false);
				}
			}
		}

		/**
		 * Closing the window behaves like Cancel: it hides the dialog without saving.
		 */
		@Override
		public void windowClosing(WindowEvent e)
		{
			/*
			 * Close dialog
			 */
			Parent.setVisible(false);
		}

		@Override
		public void windowActivated(WindowEvent e) {} 

		@Override
		public void windowClosed(WindowEvent e) {}

		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e) {} 

		@Override
		public void windowIconified(WindowEvent e) {} 

		@Override
		public void windowOpened(WindowEvent e) {}
	}
}
