/*
 * Builds the Last.fm options panel and walks the user through a step-by-step flow by showing and
 * hiding rows that are all built up front. With no stored session (the value "0"), a background
 * worker fetches a token, and then the join and authorize links appear. Authorizing opens the
 * browser and shows the integrate link, which starts a second worker run that trades the token for
 * a session key and username and then shows the clear link. Clearing resets those values and
 * starts over with a new token. Getters create components lazily, and initFrame lays them out
 * once; the inner Interact listener does the thread work and writes the token and State that
 * callers read through getState.
 */
package org.ixleria.Interface.Options;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.ixleria.Interface.Constants;
import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RapidDialog;

/*
 * This is the user interface for the integration with Last.fm.  It has to handle
 * a couple of different cases: fetching a token, authorizing it, completing the
 * session and clearing an existing session.
 */
public class LastDotFmPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Each component field stays null until its getter first runs, so the getters (never the
	 * fields) are the way to reach a component.
	 */
	private JTextArea areaAbout = null;
	private JPanel panelAbout = null;
	private JLabel iconAbout = null;
	private JPanel panelSupplemental = null;
	private JPanel panelGroup = null;
	private JTextArea areaClear = null;
	private JTextArea areaRegister = null;
	private JTextArea areaIntegrate = null;
	private JProgressBar progressToken = null;
	private JProgressBar progressSession = null;
	private JPanel panelRegister = null;
	private JPanel panelJoin = null;
	private JPanel panelAuthorize = null;
	private JLabel labelJoin = null;
	private JLabel labelRegister = null;
	private JPanel panelIntegrate = null;
	private JLabel labelIntegrate = null;
	private JPanel panelClear = null;
	private JLabel labelClear = null;
	
	// The following are set at creation time
	Ledger Logger;
	/**
	 * Keys read from this map are LastDotFm.Session, Setting.Interface.Icons, LastDotFm.Join,
	 * LastDotFm.Authorize and LastDotFm.Key; it is only read here, and results go to State
	 * instead.
	 */
	Map<String,String> Global;
	Map<String,String> Lang;
	/**
	 * Single listener shared by all four link labels and the worker thread; it must exist before
	 * any label getter runs, because each getter registers it.
	 */
	private Interact Interface;
	private Window Parent;
	/**
	 * Written by the worker thread and read by the click handler, so it carries the token from the
	 * fetch step to the authorize URL and to the session exchange.
	 */
	private String myToken;
	/**
	 * Stays null until a clear click or a successful session exchange replaces it with a new map
	 * holding LastDotFm.Session and LastDotFm.Username.
	 */
	private Map<String,String> State;

	/**
	 * Constructor for the blank canvas
	 */
	public LastDotFmPanel() {
		// Fills Lang with built-in strings so the layout can be built; Global, Logger, Parent and
		// Interface stay unset, and no worker is started.
		Lang	= new HashMap<String,String>() {
			{
				put("Options.LastDotFm.Title","Last.fm Integration");
				put("Options.LastDotFm.About","Put in a useful about section here");
				put("Options.LastDotFm.Join","Random");
				put("Options.LastDotFm.Register","http://www.last.fm/api/auth/");
				put("Options.LastDotFm.Integrate","Integrate Lyra with Last.fm");
				put("Options.LastDotFm.Clear","I no longer wish to integrate Lyra with Last.fm");
				put("Options.LastDotFm.Note.Label","Note:");
				put("Options.LastDotFm.Note.Message","Your username and password are not collected nor stored with this integration.  They remain exclusively " +
						"with the Last.fm service.");
				put("Options.LastDotFm.About.Clear","Additional text about removing integration");
				put("Options.LastDotFm.About.Integrate","Additional text about integration");
				put("Options.LastDotFm.About.Register","Additional text for registering");
				put("Options.LastDotFm.Progress.Token","Awaiting token generation...");
				put("Options.LastDotFm.Progress.Session","Awaiting session completion...");
			}
		};
		initFrame();
	}
	
	/**
	 * 
	 * @param logger Ledger
	 * @param global Map of Global parameters
	 * @param lang Map of Language parameters
	 * @param parent Window parent
	 */
	public LastDotFmPanel(Ledger logger, Map<String,String> global, Map<String,String> lang, Window parent) {
		// The maps are stored by reference, and Interface is created before any getter below,
		// because the label getters attach it as their mouse listener.
		Logger		= logger;
		Global		= global;
		Lang		= lang;
		Parent		= parent;
		Interface   = new Interact();
		
		/*
		 * There are two possible default displays
		 * 1.) If there is a session ID then display panels to clear integration - don't display anything else
		 * 2.) Otherwise attempt to register or join - requires integration to execute
		 */
		if (Global.get("LastDotFm.Session").equals("0")) {
			// A session value of exactly "0" means no integration, so the token bar is shown and
			// the worker begins fetching a token; any other value is treated as an existing
			// session and goes straight to the clear row.
			getProgressToken().setVisible(true);
			Interface.fetchSessions();
		} else {
			getAreaClear().setVisible(true);
			getPanelClear().setVisible(true);
		}
		
		/*
		 * Get myself a color
		 */
		Color link = Color.BLUE;
		// Only the exact values "ORANGE" and "GREEN" change the link color; any other value, such
		// as "RED", leaves it blue.
		if (Global.get("Setting.Interface.Icons").equals("ORANGE")) {
			link	= Color.ORANGE;
		} else if (Global.get("Setting.Interface.Icons").equals("GREEN")) {
			link	= Color.GREEN;
		}
		getLabelClear().setForeground(link);
		getLabelIntegrate().setForeground(link);
		getLabelJoin().setForeground(link);
		getLabelRegister().setForeground(link);
		
		// Runs after the visibility and color changes above; since the getters are lazy, initFrame
		// adds those same configured instances instead of new ones.
		initFrame();
	}
	
	/**
	 * Return the state of my actions
	 * @return Map<String,String> if there's anything new, null otherwise
	 */
	public Map<String,String> getState() {
		// Returns null if nothing has changed during this panel's life; after a clear it holds "0"
		// for both keys until a later session exchange replaces it.
		return State;
	}
	
	/**
	 * This method initializes Panel	
	 *
	 */
	private void initFrame() {
		// Rows stack vertically in a fixed order: about text, the supplemental group of progress
		// bars and notes, then the register, integrate and clear link rows, with glue at the
		// bottom taking spare height.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorder(BorderFactory
				.createTitledBorder(null, Lang.get("Options.LastDotFm.Title"),
						TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, new Font("Dialog",
								Font.BOLD, 12), new Color(51, 51, 51)));
		
		this.add(getPanelAbout(), null);
		this.add(Box.createVerticalStrut(Constants.getRowGap()));
		this.add(getPanelSupplemental(), null);
		this.add(Box.createVerticalStrut(Constants.getRowGap()));
		this.add(getPanelRegister(), null);
		this.add(getPanelIntegrate(), null);
		this.add(getPanelClear(), null);
		this.add(Box.createVerticalGlue());
	}

	/**
	 * This method initializes areaAbout
	 *
	 */
	private JTextArea getAreaAbout() {
		if (areaAbout == null) {
			areaAbout = new JTextArea();
			areaAbout.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			areaAbout.setMargin(new Insets(2, 2, 2, 2));
			// A fully transparent background with opaque off lets the panel behind show through,
			// so the text reads as a plain label.
			areaAbout.setBackground(new Color(0, 0, 0, 0));
			areaAbout.setOpaque(false);
			areaAbout.setEditable(false);
			areaAbout.setLineWrap(true);
			areaAbout.setWrapStyleWord(true);
			areaAbout.setText(Lang.get("Options.LastDotFm.About"));
			// getLineCount counts newline-separated lines of the text, not wrapped lines, so one
			// unbroken sentence gives a single row here.
			areaAbout.setRows(areaAbout.getLineCount());
			areaAbout.setName("LAST.ABOUT");
		}
		return areaAbout;
	}

	/**
	 * This method initializes areaClear
	 *
	 */
	private JTextArea getAreaClear() {
		if (areaClear == null) {
			areaClear = new JTextArea();
			areaClear.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			areaClear.setMargin(new Insets(2, 2, 2, 2));
			areaClear.setBackground(new Color(0, 0, 0, 0));
			areaClear.setOpaque(false);
			areaClear.setEditable(false);
			areaClear.setLineWrap(true);
			areaClear.setWrapStyleWord(true);
			areaClear.setText(Lang.get("Options.LastDotFm.About.Clear"));
			areaClear.setRows(areaClear.getLineCount());
			areaClear.setFont(areaClear.getFont().deriveFont(java.awt.Font.BOLD));
			// Starts hidden; the constructor or the click handler shows it once a session exists.
			areaClear.setVisible(false);
		}
		return areaClear;
	}

	/**
	 * This method initializes areaRegister
	 *
	 */
	private JTextArea getAreaRegister() {
		if (areaRegister == null) {
			areaRegister = new JTextArea();
			areaRegister.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			areaRegister.setMargin(new Insets(2, 2, 2, 2));
			areaRegister.setBackground(new Color(0, 0, 0, 0));
			areaRegister.setOpaque(false);
			areaRegister.setEditable(false);
			areaRegister.setLineWrap(true);
			areaRegister.setWrapStyleWord(true);
			areaRegister.setText(Lang.get("Options.LastDotFm.About.Register"));
			areaRegister.setRows(areaRegister.getLineCount());
			areaRegister.setFont(areaRegister.getFont().deriveFont(java.awt.Font.BOLD));
			areaRegister.setVisible(false);
		}
		return areaRegister;
	}

	/**
	 * This method initializes areaIntegrate
	 *
	 */
	private JTextArea getAreaIntegrate() {
		if (areaIntegrate == null) {
			areaIntegrate = new JTextArea();
			areaIntegrate.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			areaIntegrate.setMargin(new Insets(2, 2, 2, 2));
			areaIntegrate.setBackground(new Color(0, 0, 0, 0));
			areaIntegrate.setOpaque(false);
			areaIntegrate.setEditable(false);
			areaIntegrate.setLineWrap(true);
			areaIntegrate.setWrapStyleWord(true);
			areaIntegrate.setText(Lang.get("Options.LastDotFm.About.Integrate"));
			areaIntegrate.setRows(areaIntegrate.getLineCount());
			areaIntegrate.setFont(areaIntegrate.getFont().deriveFont(java.awt.Font.BOLD));
			areaIntegrate.setVisible(false);
		}
		return areaIntegrate;
	}

	/**
	 * This method initializes panelAbout
	 *
	 */
	private JPanel getPanelAbout() {
		if (panelAbout == null) {
			panelAbout = new JPanel();
			// The inner getPanelAbout call returns the field that was just assigned, so it does
			// not recurse; the same pattern appears in the other panel getters.
			panelAbout.setLayout(new BoxLayout(getPanelAbout(), BoxLayout.X_AXIS));
			panelAbout.add(getIconAbout(), null);
			panelAbout.add(Box.createHorizontalStrut(Constants.getSmallGap()));
			panelAbout.add(getAreaAbout(), null);
		}
		return panelAbout;
	}

	/**
	 * This method initializes panelSupplemental
	 *
	 */
	private JPanel getPanelSupplemental() {
		if (panelSupplemental == null) {
			panelSupplemental = new JPanel();
			panelSupplemental.setLayout(new BoxLayout(getPanelSupplemental(), BoxLayout.X_AXIS));
			// A strut as wide as the icon, plus the same small gap used in the about row, lines
			// the group up under the about text rather than under the icon.
			panelSupplemental.add(Box.createHorizontalStrut(getIconAbout().getIcon().getIconWidth()));
			panelSupplemental.add(Box.createHorizontalStrut(Constants.getSmallGap()));
			panelSupplemental.add(getPanelGroup(), null);
		}
		return panelSupplemental;
	}

	/**
	 * This method initializes panelGroup
	 *
	 */
	private JPanel getPanelGroup() {
		if (panelGroup == null) {
			panelGroup = new JPanel();
			panelGroup.setLayout(new BoxLayout(getPanelGroup(), BoxLayout.Y_AXIS));
			// Every step's message and progress bar sit in this one column; the flow shows only
			// the parts for the current step.
			panelGroup.add(getProgressToken(), null);
			panelGroup.add(getAreaRegister(), null);
			panelGroup.add(getAreaIntegrate(), null);
			panelGroup.add(getProgressSession(), null);
			panelGroup.add(getAreaClear(), null);
		}
		return panelGroup;
	}

	/**
	 * This method initializes iconAbout
	 *
	 */
	private JLabel getIconAbout() {
		if (iconAbout == null) {
			iconAbout = new JLabel();
			iconAbout
					.setIcon(new ImageIcon(Lyra.getIconByMap("LastDotFm-Small")));
		}
		return iconAbout;
	}

	/**
	 * This method initializes panelRegister
	 *
	 */
	private JPanel getPanelRegister() {
		if (panelRegister == null) {
			panelRegister = new JPanel();
			panelRegister.setLayout(new BoxLayout(getPanelRegister(), BoxLayout.Y_AXIS));
			panelRegister.add(getPanelJoin(), null);
			panelRegister.add(getPanelAuthorize(), null);
			// Holds both the join and authorize rows and starts hidden; it is shown only after a
			// token arrives, because the authorize link needs that token.
			panelRegister.setVisible(false);
		}
		return panelRegister;
	}

	/**
	 * This method initializes labelRegister
	 *
	 */
	private JLabel getLabelRegister() {
		if (labelRegister == null) {
			labelRegister = new JLabel();
			labelRegister.setText(Lang.get("Options.LastDotFm.Register"));
			labelRegister.setFont(labelRegister.getFont().deriveFont(java.awt.Font.BOLD));
			labelRegister.setCursor(new Cursor(Cursor.HAND_CURSOR));
			labelRegister.setName("LAST.REGISTER");
			// The name set above is how mouseClicked tells this label from the others, so each
			// label's name must stay unique.
			labelRegister.addMouseListener(Interface);
		}
		return labelRegister;
	}

	/**
	 * This method initializes labelJoin
	 *
	 */
	private JLabel getLabelJoin() {
		if (labelJoin == null) {
			labelJoin = new JLabel();
			labelJoin.setText(Lang.get("Options.LastDotFm.Join"));
			labelJoin.setFont(labelJoin.getFont().deriveFont(java.awt.Font.BOLD));
			labelJoin.setCursor(new Cursor(Cursor.HAND_CURSOR));
			labelJoin.setName("LAST.JOIN");
			labelJoin.addMouseListener(Interface);
		}
		return labelJoin;
	}

	/**
	 * This method initializes panelIntegrate
	 *
	 */
	private JPanel getPanelIntegrate() {
		if (panelIntegrate == null) {
			panelIntegrate = new JPanel();
			panelIntegrate.setLayout(new BoxLayout(getPanelIntegrate(), BoxLayout.X_AXIS));
			// The icon-width strut plus the normal gap indents the link past the icon, and the
			// trailing glue keeps it left-aligned.
			panelIntegrate.add(Box.createHorizontalStrut(getIconAbout().getIcon().getIconWidth()));
			panelIntegrate.add(Box.createHorizontalStrut(Constants.getNormalGap()));
			panelIntegrate.add(getLabelIntegrate(), null);
			panelIntegrate.add(Box.createHorizontalGlue());
			panelIntegrate.setVisible(false);
		}
		return panelIntegrate;
	}

	/**
	 * This method initializes labelIntegrate
	 *
	 */
	private JLabel getLabelIntegrate() {
		if (labelIntegrate == null) {
			labelIntegrate = new JLabel();
			labelIntegrate.setText(Lang.get("Options.LastDotFm.Integrate"));
			labelIntegrate.setFont(labelIntegrate.getFont().deriveFont(java.awt.Font.BOLD));
			labelIntegrate.setCursor(new Cursor(Cursor.HAND_CURSOR));
			labelIntegrate.setName("LAST.INTEGRATE");
			labelIntegrate.addMouseListener(Interface);
		}
		return labelIntegrate;
	}

	/**
	 * This method initializes panelClear
	 *
	 */
	private JPanel getPanelClear() {
		if (panelClear == null) {
			panelClear = new JPanel();
			panelClear.setLayout(new BoxLayout(getPanelClear(), BoxLayout.X_AXIS));
			panelClear.add(Box.createHorizontalStrut(getIconAbout().getIcon().getIconWidth()));
			panelClear.add(Box.createHorizontalStrut(Constants.getNormalGap()));
			panelClear.add(getLabelClear(), null);
			panelClear.add(Box.createHorizontalGlue());
			// Hidden by default; shown at construction when a session exists, or after a
			// successful session exchange.
			panelClear.setVisible(false);
		}
		return panelClear;
	}

	/**
	 * This method initializes labelClear
	 *
	 */
	private JLabel getLabelClear() {
		if (labelClear == null) {
			labelClear = new JLabel();
			labelClear.setText(Lang.get("Options.LastDotFm.Clear"));
			labelClear.setFont(labelClear.getFont().deriveFont(java.awt.Font.BOLD));
			labelClear.setCursor(new Cursor(Cursor.HAND_CURSOR));
			labelClear.setName("LAST.CLEAR");
			labelClear.addMouseListener(Interface);
		}
		return labelClear;
	}

	/**
	 * This method initializes panelJoin
	 *
	 */
	private JPanel getPanelJoin() {
		if (panelJoin == null) {
			panelJoin = new JPanel();
			panelJoin.setLayout(new BoxLayout(getPanelJoin(), BoxLayout.X_AXIS));
			panelJoin.add(Box.createHorizontalStrut(getIconAbout().getIcon().getIconWidth()));
			panelJoin.add(Box.createHorizontalStrut(Constants.getNormalGap()));
			panelJoin.add(getLabelJoin(), null);
			panelJoin.add(Box.createHorizontalGlue());
		}
		return panelJoin;
	}

	/**
	 * This method initializes panelAuthorize
	 *
	 */
	private JPanel getPanelAuthorize() {
		if (panelAuthorize == null) {
			panelAuthorize = new JPanel();
			panelAuthorize.setLayout(new BoxLayout(getPanelAuthorize(), BoxLayout.X_AXIS));
			panelAuthorize.add(Box.createHorizontalStrut(getIconAbout().getIcon().getIconWidth()));
			panelAuthorize.add(Box.createHorizontalStrut(Constants.getNormalGap()));
			panelAuthorize.add(getLabelRegister(), null);
			panelAuthorize.add(Box.createHorizontalGlue());
		}
		return panelAuthorize;
	}

	/**
	 * This method initializes progressToken
	 *
	 */
	private JProgressBar getProgressToken() {
		if (progressToken == null) {
			progressToken		= new JProgressBar(SwingConstants.HORIZONTAL);
			progressToken.setIndeterminate(true);
			progressToken.setStringPainted(true);
			progressToken.setString(Lang.get("Options.LastDotFm.Progress.Token"));
			progressToken.setVisible(false);
		}
		return progressToken;
	}

	/**
	 * This method initializes progressSession
	 *
	 */
	private JProgressBar getProgressSession() {
		if (progressSession == null) {
			progressSession		= new JProgressBar(SwingConstants.HORIZONTAL);
			progressSession.setIndeterminate(true);
			progressSession.setStringPainted(true);
			progressSession.setString(Lang.get("Options.LastDotFm.Progress.Session"));
			progressSession.setVisible(false);
		}
		return progressSession;
	}
	
	/**
	 * This class defines user I/O for this panel
	 */
	private class Interact implements MouseListener, Runnable {
		/**
		 * Holds the most recently started worker; each fetchSessions call replaces it with a new
		 * thread and never waits on the old one.
		 */
		private Thread myThread;
		
		/**
		 * 
		 * @param link	String URL to access
		 */
		private void loadBrowser(String link) {
			try {
				// Desktop.browse throws UnsupportedOperationException where browsing is not
				// supported and IOException when the browser cannot be launched; either one leads
				// to the notice below.
				Desktop.getDesktop().browse(URI.create(link));
			} catch (IOException | UnsupportedOperationException ioe) {
				RapidDialog rapid = new RapidDialog(Lang);
				// The MADDRESS placeholder in the language string is replaced with the link, so
				// the user can open it by hand.
				rapid.noticeDialog(Parent, Lang.get("Options.Log.Browser.Fail").replaceAll("MADDRESS",link));
			}
			
		}
		
		/**
		 * Fetches a token or a session in the background
		 */
		public void fetchSessions() {
			// A new Thread is needed for every call, because a started Thread cannot be started
			// again.
			myThread		= new Thread(this);
			myThread.start();
		}
		
		@Override
		public void mouseClicked(MouseEvent evt) {
			// Only link labels are handled; their names, set in the label getters, decide which
			// step runs.
			if (evt.getSource() instanceof JLabel) {
				String ident = ((JLabel) evt.getSource()).getName();
				
				// With several matching branches, order matters only in that each name is unique,
				// so exactly one branch runs per label.
				if (ident.equals(getLabelJoin().getName())) {
					// Join
					loadBrowser(Global.get("LastDotFm.Join"));
				} else if (ident.equals(getLabelRegister().getName())) {
					// Authorize token
					loadBrowser(Global.get("LastDotFm.Authorize") + "?api_key=" + Global.get("LastDotFm.Key") + "&token=" + myToken);
					// The view moves on as soon as the browser is asked to open; the session is
					// not exchanged until the user later clicks the integrate link.
					getAreaRegister().setVisible(false);
					getPanelRegister().setVisible(false);
					getAreaIntegrate().setVisible(true);
					getPanelIntegrate().setVisible(true);
				} else if (ident.equals(getLabelIntegrate().getName())) {
					/*
					 * Integrate to complete the session
					 */
					getAreaIntegrate().setVisible(false);
					getPanelIntegrate().setVisible(false);
					// myToken is still set from the fetch step, so the worker started next takes
					// the session branch.
					getProgressSession().setVisible(true);
					fetchSessions();
				} else if (ident.equals(getLabelClear().getName())) {
					// clear Out session and generate a new token
					getAreaClear().setVisible(false);
					getPanelClear().setVisible(false);
					getProgressToken().setVisible(true);
					// A new map replaces any earlier State, so a caller reading getState sees "0"
					// for both the session and username values.
					State			= new HashMap<String,String>();
					State.put("LastDotFm.Session", "0");
					State.put("LastDotFm.Username", "0");
					// The spent token is dropped, so the worker fetches a new one.
					myToken = null;
					
					fetchSessions();
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent evt) {
		}

		@Override
		public void mouseExited(MouseEvent evt) {
			
		}

		@Override
		public void mousePressed(MouseEvent evt) {
		}

		@Override
		public void mouseReleased(MouseEvent evt) {
		}

		@Override
		/**
		 * This method runs in its own thread so the lookups don't block the UI
		 */
		public void run() {
			// Branches on myToken instead of taking a mode flag: a null token means this run must
			// fetch one, and a non-null token means it must exchange that token for a session.
			// Clearing integration drops myToken, so the run after a clear fetches a new token.
			if (myToken == null) {
				/*
				 * The purpose was to extract a token for the session initialization
				 */
				myToken	= Demarcation.getInstance(Logger,Global,Lang).extractAuthToken();
				// A null result leaves the token bar showing with nothing else visible, and
				// myToken stays null, so no further step can start from this panel.
				if (myToken != null) {
					// Visibility changes are sent to the event dispatch thread through
					// invokeLater, because Swing components must only be changed there, and this
					// code runs on the worker thread.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							getProgressToken().setVisible(false);
							getAreaRegister().setVisible(true);
							getPanelRegister().setVisible(true);
						}
						
					});
				}
			} else {
				/*
				 * The purpose was to extract a session
				 */
				Map<String,String> session = Demarcation.getInstance(Logger,Global,Lang).extractAuthSession(myToken);
				// An empty map leaves the session bar showing and State unchanged; the key and
				// name values are stored only when the exchange returns something.
				if (session.size() > 0) {
					// State is assigned before the UI update is queued, so getState() returns the
					// new session as soon as the clear link appears.
					State 	= new HashMap<String,String>();
					State.put("LastDotFm.Session", session.get("key"));
					State.put("LastDotFm.Username", session.get("name"));
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							// Swapping the session bar for the clear row finishes the flow;
							// myToken stays set until a clear click drops it.
							getProgressSession().setVisible(false);
							getAreaClear().setVisible(true);
							getPanelClear().setVisible(true);
						}
						
					});
				}
			}
		}
		
	}

}
