/*
 * Builds the menu bar for the player's organiser window and passes each menu choice to a music
 * host through the Options, Playback and Playlist objects. The full constructor stores the host
 * services and reads which host commands are enabled. It then creates the inner Interact listener
 * and builds every menu through getters that create their component once and cache it. Finally it
 * syncs the check boxes, volume, crossfade and Play label with the host state and registers
 * Interact with the Updater. Interact handles every item's events: it dispatches on component
 * names and opens dialogs, help and the compact window. On host updates it refreshes the menus on
 * the Swing event thread.
 */
package org.ixleria.Interface;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Database.Comptroller;
import org.ixleria.HelpManager;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.Menu.CrossfadeMenu;
import org.ixleria.Interface.Menu.VolumeMenu;
import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * The frame only carries the menu bar and an empty content panel; all behaviour sits in the inner
 * Interact class, which every item uses as its listener.
 */
public class PlayerOrganiserMenu extends JFrame
{
	private static final long serialVersionUID=1L;
	private JPanel jContentPane = null;
	private JMenuBar menuOrganiser = null;
	private JMenu subMain = null;
	private JMenuItem itemMainInformation = null;
	private JMenuItem itemMainScan = null;
	private JMenuItem itemMainCompact = null;
	private JCheckBoxMenuItem checkMainSearch = null;
	private JMenuItem itemMainQuit = null;
	private JMenu subOptions = null;  
	private JCheckBoxMenuItem checkOptionsConsume = null;  
	private JCheckBoxMenuItem checkOptionsRandom = null;  
	private JCheckBoxMenuItem checkOptionsRepeat = null;  
	private JCheckBoxMenuItem checkOptionsSingle = null;  
	private JCheckBoxMenuItem checkOptionsMute = null;
	private JMenuItem itemOptionsPreferences = null;
	private JMenu subPlayback = null;
	private JMenuItem itemPlaybackPrevious = null;
	private JMenuItem itemPlaybackStop = null;
	private JMenuItem itemPlaybackPlay = null;
	private JMenuItem itemPlaybackNext = null;
	private JMenuItem itemPlaybackShuffle = null;
	private JMenuItem itemPlaybackClear = null;
	private JMenu subHelp = null;
	private JMenuItem itemHelpDisplay = null;
	private JMenuItem itemHelpFrequently = null;
	private JMenuItem itemHelpAbout = null;
	private JMenu menuVolume = null;
	private VolumeMenu controlVolume = null;
	private JMenu menuCrossfade = null;
	private CrossfadeMenu controlCrossfade = null;  
	/**
	 * Default English labels and tooltips, used by the no-argument constructor; the full
	 * constructor replaces the whole map with its lang argument, so every key looked up below must
	 * be present in that map or the lookup yields null.
	 */
	@SuppressWarnings("serial")
	private Map<String,String> Lang = new HashMap<String,String>() {{
  		put("Organizer.Menu.Sub.Main","Main");
  		put("Organizer.Menu.Sub.Options","Options");
  		put("Organizer.Menu.Sub.Playback","Playback");
  		put("Organizer.Menu.Sub.Help","Help");
  		put("Organizer.Menu.Options.Mute","Mute");
  		put("Organizer.Menu.Main.Quit","Quit");
  		put("Organizer.Menu.Help.About","About");
  		put("Organizer.Menu.Help.Display","Help");
  		put("Organizer.Menu.Playback.Previous","Previous");
  		put("Organizer.Menu.Playback.Stop","Stop");
  		put("Organizer.Menu.Playback.Play","Play");
  		put("Organizer.Menu.Playback.Next","Next");
  		put("Organizer.Menu.Options.Crossfade","Crossfade");
  		put("Organizer.Menu.Options.Volume","Volume");
  		put("Organizer.Menu.Playback.Shuffle","Shuffle");
  		put("Organizer.Menu.Playback.Clear","Clear Playlist");
  		put("Organizer.Menu.Options.Preferences","Preferences");
  		put("Organizer.Menu.Main.Scan","Rescan Library");
  		put("Organizer.Menu.Options.Consume","Consume");
  		put("Organizer.Menu.Options.Random","Random");
  		put("Organizer.Menu.Options.Repeat","Repeat");
  		put("Organizer.Menu.Options.Single","Single");
  		put("Organizer.Menu.Help.Frequently","Frequently Asked Questions");
  		put("Organizer.Menu.Main.Switch","Switch Hosts");
  		put("Organizer.Menu.Main.Information","Statistics");
  		put("Tooltip.Options.Mute","Mute the volume or return to previous state...");
  		put("Tooltip.Main.Quit","Exit the application...");
  		put("Tooltip.Help.About","Display about section...");
  		put("Tooltip.Help.Display","Main help display...");
  		put("Tooltip.Playback.Previous","Plays previous song in the playlist...");
  		put("Tooltip.Playback.Stop","Toggles pause/resumes playing...");
  		put("Tooltip.Playback.Play","Begins playing the playlist...");
  		put("Tooltip.Playback.Next","Plays next song in the playlist...");			
  		put("Tooltip.Options.Crossfade","Sets crossfading between songs...");
  		put("Tooltip.Options.Volume","Adjusts the playback volume...");
  		put("Tooltip.Playback.Shuffle","Shuffles the current playlist...");
  		put("Tooltip.Playback.Clear","Clears the current playlist...");
  		put("Tooltip.Options.Preferences","Manage interface, hosts and playback options...");
  		put("Tooltip.Main.Scan","Updates the music database: find new files, remove deleted files, update modified files...");
  		put("Tooltip.Options.Consume","When consume is activated, each song played is removed from playlist...");
  		put("Tooltip.Options.Random","Sets random state...");
  		put("Tooltip.Options.Repeat","Sets repeat state...");
  		put("Tooltip.Options.Single","When single is activated, playback is stopped after current song, or song is repeated if the repeat mode is enabled...");
  		put("Tooltip.Help.Frequently","Display the Frequency Asked Questions (FAQ)...");
  		put("Tooltip.Main.Switch","Disconnect from current host and switch to a new entry...");
  		put("Tooltip.Main.Information","Display host statistics and information...");
  	}};
	/**
	 * Settings map handed on unchanged to the compact frame and the preferences dialog.
	 */
	private Map<String,String> Global;
	private Ledger Logger;
	private Comptroller Manager;
	private Updater Watcher;
	private Pendulum Clock;
	private Status Info;
	private Options Modes;
	private Playback Control;
	private Playlist Lists;
	/**
	 * Listener shared by every menu item and by the volume and crossfade controls; it must exist
	 * before initFrame runs, because the getters attach it when they build each item.
	 */
	private Interact Interface;
	/**
	 * Toolbar whose visibility the search check box mirrors at creation and then sets when
	 * toggled.
	 */
	private JToolBar Search;
	private Window Parent;
	/**
	 * Host commands the host reports as enabled; a protocol-guarded item is enabled only if this
	 * set contains the command that Terminus.PROTOCOL gives for its key, and with the default
	 * empty set every such item starts disabled.
	 */
	private Set<String> Enabled = new TreeSet<String>();
	
	/**
	 * Builds the menus without a host or an Interact listener, and with an empty search toolbar.
	 * Items get no action listener, because Interface is still null.
	 */
	public PlayerOrganiserMenu()
	{
		super();
		Search=new JToolBar();
		initFrame();
	}
	
	/**
	 * Wires the menu to a live host; the arguments are kept as shared references, and the order of
	 * the steps below matters for the listeners and the enabled flags.
	 */
	public PlayerOrganiserMenu(Ledger logger,Comptroller manager,Updater watcher,Pendulum clock,Status info,Playback control,
														 Playlist lists,Options modes,Map<String,String> lang,Map<String,String> global,
														 JToolBar search,Window parent)
	{
		super();
		Logger=logger;
		Manager=manager;
		Watcher=watcher;
		Clock=clock;
		Info=info;
		Control=control;
		Lists=lists;
		Modes=modes;
		Lang=lang;
		Global=global;
		Search=search;
		Parent=parent;
		// Must run before initFrame, since each getter reads Enabled once when it builds its item;
		// nothing in this class recomputes the enabled flags later.
		Enabled=Info.getEnabledAsSet();
		// Created before initFrame so that addActionListener and addChangeListener receive this
		// listener rather than null.
		Interface=new Interact();
		initFrame();
		// Runs after initFrame because setState writes into controlCrossfade and controlVolume,
		// which exist only once the Options menu has been built.
		Interface.setState();
		// Registered last, so host updates can only reach Interact after the menus exist and hold
		// the initial state.
		Watcher.addUpdateListener(Interface);
	}
	
	/**
	 * Installs the menu bar and an empty content pane; building the bar triggers the lazy getters
	 * for all four menus and their items.
	 */
	private void initFrame()
	{
		this.setJMenuBar(getMenuOrganiser());
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane()
	{
		if(jContentPane==null) jContentPane=new JPanel();
		return jContentPane;
	}

	/**
	 * Menu order on the bar is Main, Options, Playback, Help; each getter returns the cached
	 * component on later calls, so Interact can call the same getters to compare names and gets
	 * the same instances.
	 */
	private JMenuBar getMenuOrganiser()
	{
		if(menuOrganiser==null) {
			menuOrganiser=new JMenuBar();
			menuOrganiser.add(getSubMain());
			menuOrganiser.add(getSubOptions());
			menuOrganiser.add(getSubPlayback());
			menuOrganiser.add(getSubHelp());
		}
		return menuOrganiser;
	}

	/**
	 * Groups statistics and rescan, the compact view, the search toggle and quit, each group split
	 * by a separator.
	 */
	private JMenu getSubMain()
	{
		if(subMain==null) {
			subMain=new JMenu();
			subMain.setText(Lang.get("Organizer.Menu.Sub.Main"));
			subMain.setName("SUB.MAIN");
			subMain.add(getItemMainInformation());
			subMain.add(getItemMainScan());
			subMain.addSeparator();
			subMain.add(getItemMainCompact());
			subMain.addSeparator();
			subMain.add(getCheckMainSearch());
			subMain.addSeparator();
			subMain.add(getItemMainQuit());
		}
		return subMain;
	}
	
	private JMenu getSubOptions()
	{
		if(subOptions==null)
		{
			subOptions=new JMenu();
			subOptions.setText(Lang.get("Organizer.Menu.Sub.Options"));
			subOptions.setName("SUB.OPTIONS");
			subOptions.add(getCheckOptionsConsume());
			subOptions.add(getCheckOptionsRandom());
			subOptions.add(getCheckOptionsRepeat());
			subOptions.add(getCheckOptionsSingle());
			subOptions.add(getCheckOptionsMute());
			subOptions.addSeparator();
			subOptions.add(getMenuVolume());
			subOptions.add(getMenuCrossfade());
			subOptions.addSeparator();
			subOptions.add(getItemOptionsPreferences());
		}
		return subOptions;
	}
	
	private JMenu getSubPlayback()
	{
		if(subPlayback==null) {
			subPlayback=new JMenu();
			subPlayback.setText(Lang.get("Organizer.Menu.Sub.Playback"));
			subPlayback.setName("SUB.PLAYBACK");
			subPlayback.add(getItemPlaybackPrevious());
			subPlayback.add(getItemPlaybackStop());
			subPlayback.add(getItemPlaybackPlay());
			subPlayback.add(getItemPlaybackNext());
			subPlayback.addSeparator();
			subPlayback.add(getItemPlaybackShuffle());				
			subPlayback.add(getItemPlaybackClear());	
		}
		return subPlayback;
	}

	private JMenu getSubHelp()
	{
		if(subHelp==null)
		{
			subHelp=new JMenu();
			subHelp.setText(Lang.get("Organizer.Menu.Sub.Help"));
			subHelp.setName("SUB.HELP");
			subHelp.add(getItemHelpDisplay());
			subHelp.add(getItemHelpFrequently());
			subHelp.addSeparator();
			subHelp.add(getItemHelpAbout());
		}
		return subHelp;
	}
	
	/**
	 * Opens the compact player window and hides this one; F11 with no modifier is its shortcut.
	 */
	private JMenuItem getItemMainCompact()
	{
		if(itemMainCompact==null)
		{
			itemMainCompact=new JMenuItem();
			itemMainCompact.setText(Lang.get("Organizer.Menu.Main.Compact"));
			itemMainCompact.setToolTipText(Lang.get("Tooltip.Main.Compact"));
			itemMainCompact.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11,0,false));
			itemMainCompact.setMnemonic(KeyEvent.VK_C);
			itemMainCompact.setName("MAIN.COMPACT");
			itemMainCompact.addActionListener(Interface);
		}
		return itemMainCompact;
	}
	
	private JMenuItem getItemMainQuit()
	{
		if(itemMainQuit==null) {
			itemMainQuit=new JMenuItem();
			itemMainQuit.setText(Lang.get("Organizer.Menu.Main.Quit"));
			itemMainQuit.setToolTipText(Lang.get("Tooltip.Main.Quit"));
			itemMainQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,KeyEvent.CTRL_MASK,false));
			itemMainQuit.setMnemonic(KeyEvent.VK_Q);
			itemMainQuit.setName("MAIN.QUIT");
			itemMainQuit.addActionListener(Interface);
		}
		return itemMainQuit;
	}
	
	private JMenuItem getItemHelpAbout()
	{
		if(itemHelpAbout==null) {
			itemHelpAbout=new JMenuItem();
			itemHelpAbout.setText(Lang.get("Organizer.Menu.Help.About"));
			itemHelpAbout.setToolTipText(Lang.get("Tooltip.Help.About"));
			itemHelpAbout.setMnemonic(KeyEvent.VK_A);
			itemHelpAbout.setName("HELP.ABOUT");
			itemHelpAbout.addActionListener(Interface);
		}
		return itemHelpAbout;
	}
	
	private JMenuItem getItemHelpDisplay()
	{
		if(itemHelpDisplay==null) {
			itemHelpDisplay=new JMenuItem();
			itemHelpDisplay.setText(Lang.get("Organizer.Menu.Help.Display"));
			itemHelpDisplay.setToolTipText(Lang.get("Tooltip.Help.Display"));
			itemHelpDisplay.setMnemonic(KeyEvent.VK_H);
			itemHelpDisplay.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11,KeyEvent.CTRL_MASK,false));
			itemHelpDisplay.setName("HELP.DISPLAY");
			itemHelpDisplay.addActionListener(Interface);
		}
		return itemHelpDisplay;
	}
	
	private JMenuItem getItemPlaybackPrevious()
	{
		if(itemPlaybackPrevious==null) {
			itemPlaybackPrevious=new JMenuItem();
			itemPlaybackPrevious.setText(Lang.get("Organizer.Menu.Playback.Previous"));
			itemPlaybackPrevious.setToolTipText(Lang.get("Tooltip.Playback.Previous"));
			itemPlaybackPrevious.setMnemonic(KeyEvent.VK_R);
			itemPlaybackPrevious.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,KeyEvent.ALT_MASK,false));
			itemPlaybackPrevious.setName("PLAYBACK.PREVIOUS");
			itemPlaybackPrevious.addActionListener(Interface);
			// Enabled only when the host allows the command mapped from Player.Previous; the other
			// playback and mode items follow the same pattern with their own keys.
			itemPlaybackPrevious.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Previous")));
		}
		return itemPlaybackPrevious;
	}
	
	private JMenuItem getItemPlaybackStop()
	{
		if(itemPlaybackStop==null) {
			itemPlaybackStop=new JMenuItem();
			itemPlaybackStop.setText(Lang.get("Organizer.Menu.Playback.Stop"));
			itemPlaybackStop.setToolTipText(Lang.get("Tooltip.Playback.Stop"));
			itemPlaybackStop.setMnemonic(KeyEvent.VK_S);
			itemPlaybackStop.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.ALT_MASK,false));
			itemPlaybackStop.setName("PLAYBACK.STOP");
			itemPlaybackStop.addActionListener(Interface);
			itemPlaybackStop.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Stop")));
		}
		return itemPlaybackStop;
	}
	
	private JMenuItem getItemPlaybackPlay()
	{
		if(itemPlaybackPlay==null) {
			itemPlaybackPlay=new JMenuItem();
			itemPlaybackPlay.setText(Lang.get("Organizer.Menu.Playback.Play"));
			itemPlaybackPlay.setToolTipText(Lang.get("Tooltip.Playback.Play"));
			itemPlaybackPlay.setMnemonic(KeyEvent.VK_P);
			itemPlaybackPlay.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,KeyEvent.ALT_MASK,false));
			itemPlaybackPlay.setName("PLAYBACK.PLAY");
			itemPlaybackPlay.addActionListener(Interface);
			itemPlaybackPlay.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Play")));
		}
		return itemPlaybackPlay;
	}
	
	private JMenuItem getItemPlaybackNext()
	{
		if(itemPlaybackNext==null) {
			itemPlaybackNext=new JMenuItem();
			itemPlaybackNext.setText(Lang.get("Organizer.Menu.Playback.Next"));
			itemPlaybackNext.setToolTipText(Lang.get("Tooltip.Playback.Next"));
			itemPlaybackNext.setMnemonic(KeyEvent.VK_N);
			itemPlaybackNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,KeyEvent.ALT_MASK,false));
			itemPlaybackNext.setName("PLAYBACK.NEXT");
			itemPlaybackNext.addActionListener(Interface);
			itemPlaybackNext.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Next")));
		}
		return itemPlaybackNext;
	}
	
	private JMenuItem getItemPlaybackShuffle()
	{
		if(itemPlaybackShuffle==null) {
			itemPlaybackShuffle=new JMenuItem();
			itemPlaybackShuffle.setText(Lang.get("Organizer.Menu.Playback.Shuffle"));
			itemPlaybackShuffle.setToolTipText(Lang.get("Tooltip.Playback.Shuffle"));
			itemPlaybackShuffle.setMnemonic(KeyEvent.VK_S);
			itemPlaybackShuffle.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.ALT_MASK,false));
			itemPlaybackShuffle.setName("PLAYBACK.SHUFFLE");
			itemPlaybackShuffle.addActionListener(Interface);
			itemPlaybackShuffle.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Current.Shuffle")));
		}
		return itemPlaybackShuffle;
	}
	
	private JMenuItem getItemPlaybackClear()
	{
		if(itemPlaybackClear==null) {
			itemPlaybackClear=new JMenuItem();
			itemPlaybackClear.setText(Lang.get("Organizer.Menu.Playback.Clear"));
			itemPlaybackClear.setToolTipText(Lang.get("Tooltip.Playback.Clear"));
			itemPlaybackClear.setMnemonic(KeyEvent.VK_C);
			itemPlaybackClear.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,KeyEvent.ALT_MASK,false));
			itemPlaybackClear.setName("PLAYBACK.CLEAR");
			itemPlaybackClear.addActionListener(Interface);
			itemPlaybackClear.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Current.Clear")));
		}
		return itemPlaybackClear;
	}
	
	private JMenuItem getItemOptionsPreferences()
	{
		if(itemOptionsPreferences==null)
		{
			itemOptionsPreferences=new JMenuItem();
			itemOptionsPreferences.setText(Lang.get("Organizer.Menu.Options.Preferences"));
			itemOptionsPreferences.setToolTipText(Lang.get("Tooltip.Options.Preferences"));
			itemOptionsPreferences.setName("OPTIONS.PREFERENCES");
			itemOptionsPreferences.addActionListener(Interface);
		}
		return itemOptionsPreferences;
	}
	
	private JMenuItem getItemMainScan()
	{
		if(itemMainScan==null) {
			itemMainScan=new JMenuItem();
			itemMainScan.setText(Lang.get("Organizer.Menu.Main.Scan"));
			itemMainScan.setToolTipText(Lang.get("Tooltip.Main.Scan"));
			itemMainScan.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,KeyEvent.CTRL_MASK,false));
			itemMainScan.setMnemonic(KeyEvent.VK_R);
			itemMainScan.setName("MAIN.SCAN");
			itemMainScan.addActionListener(Interface);
			// A rescan is offered only when the host allows the command mapped from
			// Database.Update.
			itemMainScan.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Database.Update")));
		}
		return itemMainScan;
	}

	private JCheckBoxMenuItem getCheckOptionsConsume()
	{
		if(checkOptionsConsume==null) {
			checkOptionsConsume=new JCheckBoxMenuItem();
			checkOptionsConsume.setText(Lang.get("Organizer.Menu.Options.Consume"));
			checkOptionsConsume.setToolTipText(Lang.get("Tooltip.Options.Consume"));
			checkOptionsConsume.setName("OPTIONS.CONSUME");
			checkOptionsConsume.addActionListener(Interface);
			checkOptionsConsume.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Consume")));
		}
		return checkOptionsConsume;
	}
	
	private JCheckBoxMenuItem getCheckOptionsRandom()
	{
		if(checkOptionsRandom==null) {
			checkOptionsRandom=new JCheckBoxMenuItem();
			checkOptionsRandom.setText(Lang.get("Organizer.Menu.Options.Random"));
			checkOptionsRandom.setToolTipText(Lang.get("Tooltip.Options.Random"));
			checkOptionsRandom.setName("OPTIONS.RANDOM");
			checkOptionsRandom.addActionListener(Interface);
			checkOptionsRandom.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Random")));
		}
		return checkOptionsRandom;
	}
	
	private JCheckBoxMenuItem getCheckOptionsRepeat()
	{
		if(checkOptionsRepeat==null)
		{
			checkOptionsRepeat=new JCheckBoxMenuItem();
			checkOptionsRepeat.setText(Lang.get("Organizer.Menu.Options.Repeat"));
			checkOptionsRepeat.setToolTipText(Lang.get("Tooltip.Options.Repeat"));
			checkOptionsRepeat.setName("OPTIONS.REPEAT");
			checkOptionsRepeat.addActionListener(Interface);
			checkOptionsRepeat.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Repeat")));
		}
		return checkOptionsRepeat;
	}
	
	private JCheckBoxMenuItem getCheckOptionsSingle()
	{
		if(checkOptionsSingle==null)
		{
			checkOptionsSingle=new JCheckBoxMenuItem();
			checkOptionsSingle.setText(Lang.get("Organizer.Menu.Options.Single"));
			checkOptionsSingle.setToolTipText(Lang.get("Tooltip.Options.Single"));
			checkOptionsSingle.setName("OPTIONS.SINGLE");
			checkOptionsSingle.addActionListener(Interface);
			checkOptionsSingle.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Single")));
		}
		return checkOptionsSingle;
	}
	
	private JCheckBoxMenuItem getCheckMainSearch()
	{
		if(checkMainSearch==null) {
			checkMainSearch=new JCheckBoxMenuItem();
			checkMainSearch.setText(Lang.get("Organizer.Menu.Main.Search"));
			checkMainSearch.setToolTipText(Lang.get("Tooltip.Main.Search"));
			checkMainSearch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,KeyEvent.CTRL_MASK,false));
			checkMainSearch.setMnemonic(KeyEvent.VK_F);
			checkMainSearch.setName("MAIN.SINGLE");
			checkMainSearch.addActionListener(Interface);
			// The check starts out matching the toolbar's current visibility, so the first toggle
			// flips it from that state.
			checkMainSearch.setSelected(Search.isVisible());
		}
		return checkMainSearch;
	}
	
	private JMenuItem getItemHelpFrequently()
	{
		if(itemHelpFrequently==null) {
			itemHelpFrequently=new JMenuItem();
			itemHelpFrequently.setText(Lang.get("Organizer.Menu.Help.Frequently"));
			itemHelpFrequently.setToolTipText(Lang.get("Tooltip.Help.Frequently"));
			itemHelpFrequently.setMnemonic(KeyEvent.VK_F);
			itemHelpFrequently.setName("HELP.FREQUENTLY");
			itemHelpFrequently.addActionListener(Interface);
		}
		return itemHelpFrequently;
	}
	
	private JMenuItem getItemMainInformation()
	{
		if(itemMainInformation==null)
		{
			itemMainInformation=new JMenuItem();
			itemMainInformation.setText(Lang.get("Organizer.Menu.Main.Information"));
			itemMainInformation.setToolTipText(Lang.get("Tooltip.Main.Information"));
			itemMainInformation.setName("MAIN.INFORMATION");
			itemMainInformation.addActionListener(Interface);
		}
		return itemMainInformation;
	}
	
	private JCheckBoxMenuItem getCheckOptionsMute()
	{
		if(checkOptionsMute==null)
		{
			checkOptionsMute=new JCheckBoxMenuItem();
			checkOptionsMute.setText(Lang.get("Organizer.Menu.Options.Mute"));
			checkOptionsMute.setToolTipText(Lang.get("Tooltip.Options.Mute"));
			checkOptionsMute.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,KeyEvent.ALT_MASK,false));
			checkOptionsMute.setName("OPTIONS.MUTE");
			checkOptionsMute.addActionListener(Interface);
			// Mute shares the Mode.Volume key with the volume slider, because muting is sent as a
			// volume change.
			checkOptionsMute.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Volume")));
		}
		return checkOptionsMute;
	}
	
	private JMenu getMenuCrossfade()
	{
		if(menuCrossfade==null)
		{
			// The crossfade and volume controls are built by their own classes, which supply a
			// JMenu; this class keeps both the control, for state and events, and the menu, for
			// the Options menu.
			controlCrossfade=new CrossfadeMenu(Lang);
			menuCrossfade=controlCrossfade.getMenuCrossfade();
			controlCrossfade.addChangeListener(Interface);
			// The whole crossfade control is enabled or disabled at once, based on the host's
			// Mode.Crossfade command.
			controlCrossfade.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Crossfade")));
		}
		return menuCrossfade;
	}
	
	private JMenu getMenuVolume()
	{
		if(menuVolume==null)
		{
			controlVolume=new VolumeMenu(Lang);
			menuVolume=controlVolume.getMenuVolume();
			controlVolume.addChangeListener(Interface);
			// Volume is enabled from Mode.Volume, the same key that gates the mute check box.
			controlVolume.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Volume")));
		}
		return menuVolume;
	}
	
	/**
	 * Single listener for menu actions, slider changes and host updates; it keeps the latest host
	 * state map and the windows it opens, creating each window on first use and reusing it after
	 * that.
	 */
	private class Interact implements ActionListener,ChangeListener,UpdateListener
	{
		/**
		 * Last non-zero volume seen from the host; it starts at the application default, and
		 * unmuting sends it back to the host.
		 */
		private int VolumeLevel=Constants.getDefaultVolume();
		/**
		 * Latest host state from Info.getState(), read by the state methods and by the Play action
		 * to choose pause, resume or start.
		 */
		private Map<String,String> State;
		private ManageOptionDialog myOptions;
		private StatisticsAndFunctionsDialog myInformation;
		private PlayerCompactFrame myCompact;
		private JFrame myHelp;
		private HelpManager myViewer;
		private static final String CLASS="org.ixleria.Interface.PlayerOrganiserMenu.Interact";
		
		/**
		 * Fetches a fresh state map and pushes it into the options check boxes, the crossfade and
		 * volume controls, and the Play label, in that order.
		 */
		public void setState()
		{
			State=Info.getState();
			stateOptions();
			stateMixer();
			statePlayer();
		}
		
		private void stateOptions()
		{
			// Each mode check box is updated only when its key appears in the state, so a missing
			// key leaves the check box as it was; Status.fetchState turns the state string into
			// the selected flag.
			if(State.containsKey("consume")) getCheckOptionsConsume().setSelected(Status.fetchState(State.get("consume")));
			if(State.containsKey("random")) getCheckOptionsRandom().setSelected(Status.fetchState(State.get("random")));
			if(State.containsKey("repeat")) getCheckOptionsRepeat().setSelected(Status.fetchState(State.get("repeat")));
			if(State.containsKey("single")) getCheckOptionsSingle().setSelected(Status.fetchState(State.get("single")));
			// The crossfade value must be an integer string; anything else makes parseInt throw.
			// MPD leaves xfade out of the state while crossfade is 0, so a missing key reads as 0.
			controlCrossfade.setState(Integer.parseInt(State.getOrDefault("xfade","0")));
		}
		
		private void stateMixer()
		{
			if(!State.containsKey("volume")) return;
			// Remember the last non-zero volume so unmuting can restore it
			boolean muted=true;
			// Only a non-zero volume updates VolumeLevel: with volume "65" VolumeLevel becomes 65
			// and mute is cleared; a later "0" sets mute but keeps 65, so unmuting restores 65.
			if(!State.get("volume").equals("0")) {
				VolumeLevel=Integer.parseInt(State.get("volume"));
				muted=false;
			}
			getCheckOptionsMute().setSelected(muted);
			// The volume string must be an integer, or parseInt throws; the slider shows 0 while
			// muted.
			controlVolume.setState(Integer.parseInt(State.get("volume")));
		}
		
		private void statePlayer()
		{
			// The state map must contain "state", otherwise get returns null and equals throws;
			// while playing, the Play item is relabelled with the Pause text, and in any other
			// state it shows Play.
			String text=State.get("state").equals("play")?Lang.get("Organizer.Menu.Playback.Pause"):Lang.get("Organizer.Menu.Playback.Play");
			getItemPlaybackPlay().setText(text);
		}
		
		private void popupHelp(final String title,final String filename)
		{
			// One help frame and one viewer are reused for all three help topics.
			if(myViewer==null) myViewer=new HelpManager(Lang,title,filename);
			if(myHelp==null) {
				myHelp=new JFrame();
				myHelp.getContentPane().add(myViewer.getViewerPanel());
				myHelp.setTitle(title);
				myHelp.pack();
				// Closing the help frame only hides it, so the same frame can be shown again on
				// the next help request.
				myHelp.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			}
			// If the requested file differs from the name the current viewer reports, a new viewer
			// replaces the old panel and the title is updated; otherwise the existing view is
			// shown again.
			if(!filename.equals(myViewer.getName())) {
				myViewer=new HelpManager(Lang,title,filename);
				myHelp.getContentPane().removeAll();
				myHelp.getContentPane().add(myViewer.getViewerPanel());
				myHelp.setTitle(title);
			}
			myHelp.setVisible(true);
		}

		@Override
    public void actionPerformed(ActionEvent evt)
    {
			// JCheckBoxMenuItem extends JMenuItem, so check boxes must be tested first; otherwise
			// they would fall into the plain item branch and none of them would match a name
			// there.
			if(evt.getSource() instanceof JCheckBoxMenuItem) {
				final JCheckBoxMenuItem source=(JCheckBoxMenuItem)evt.getSource();
				final String ident=source.getName();
				// Logs the chosen item by putting its name in place of MCHOICE in the log
				// template; the name is used as a regex replacement, and the names set here
				// contain only letters and dots.
				Logger.Info(CLASS,"actionPerformed",Lang.get("Menu.Log.State").replaceAll("MCHOICE",ident));
				if(ident.equals(getCheckOptionsConsume().getName())) Modes.setConsume(source.isSelected());
				else if(ident.equals(getCheckOptionsRandom().getName())) Modes.setRandom(source.isSelected());
				else if(ident.equals(getCheckOptionsRepeat().getName())) Modes.setRepeat(source.isSelected());
				else if(ident.equals(getCheckOptionsSingle().getName())) Modes.setSingle(source.isSelected());
				else if(ident.equals(getCheckMainSearch().getName())) Search.setVisible(getCheckMainSearch().isSelected());
				else if(ident.equals(getCheckOptionsMute().getName())) {
					// A checked mute sends volume 0; unchecking sends VolumeLevel, the last
					// non-zero volume the host reported, for example 65.
					int volume=source.isSelected()?0:VolumeLevel;
					Modes.setVolume(volume);
				}
			}
			else if(evt.getSource() instanceof JMenuItem) {
				final String ident=((JMenuItem)evt.getSource()).getName();
				Logger.Info(CLASS,"actionPerformed",Lang.get("Menu.Log.Action").replaceAll("MCHOICE",ident));
				// Items are told apart only by their setName strings, so each item needs a
				// distinct name; if two shared one, the first matching branch would handle both.
				if(ident.equals(getItemMainQuit().getName())) Lyra.closeApplication(Parent);
				else if(ident.equals(getItemMainScan().getName())) Modes.fireUpdate();
				else if(ident.equals(getItemMainInformation().getName())) {
					if(myInformation==null) myInformation=new StatisticsAndFunctionsDialog(Info,Lang,Parent);
					myInformation.setVisible(true);
				}
				else if(ident.equals(getItemMainCompact().getName())) {
					// The compact frame is built once and handed to the tray icon; later choices
					// just show it again and hide the parent window.
					if(myCompact==null) {
						myCompact=new PlayerCompactFrame(Info,Control,Modes,Watcher,Clock,Lang,Global,Parent);
						LyraTrayIcon.setCompact(myCompact);
					}
					myCompact.setVisible(true);
					// Hides the main window so only the compact frame stays on screen.
					Parent.setVisible(false);
				}
				else if(ident.equals(getItemOptionsPreferences().getName())) {
					if(myOptions==null) myOptions=new ManageOptionDialog(Logger,Manager,Info,Modes,Lang,Global,Parent);
					myOptions.setVisible(true);
				}
				else if(ident.equals(getItemPlaybackNext().getName())) Control.playNext();
				else if(ident.equals(getItemPlaybackPlay().getName())) {
					// Reads the cached State: play pauses, pause resumes, stop starts playback;
					// any other value does nothing.
					if(State.get("state").equals("play")) Control.playPause();
					else if(State.get("state").equals("pause")) Control.playResume();
					else if(State.get("state").equals("stop")) Control.playStart();
				}
				else if(ident.equals(getItemPlaybackPrevious().getName())) Control.playPrevious();
				else if(ident.equals(getItemPlaybackStop().getName())) Control.playStop();
				else if(ident.equals(getItemPlaybackClear().getName())) Lists.clearCurrent();
				else if(ident.equals(getItemPlaybackShuffle().getName())) Lists.shuffleCurrent();
				else if(ident.equals(getItemHelpAbout().getName())) popupHelp(Lang.get("Help.Window.About"),Lyra.getDocsByMap("Help-About"));
				else if(ident.equals(getItemHelpFrequently().getName())) popupHelp(Lang.get("Help.Window.Frequently"),Lyra.getDocsByMap("Help-Frequently"));
				else if(ident.equals(getItemHelpDisplay().getName())) popupHelp(Lang.get("Help.Window.Help"),Lyra.getDocsByMap("Help-Display"));
			}
    }

		@Override
    public void hostUpdated(UpdateEvent update)
    {
			// Refreshes State on the updater's thread before posting the work, so each posted task
			// reads whatever State holds when it runs on the event thread.
			State=Info.getState();
			if(update.isOptions()) {
				// Swing components are updated through invokeLater, and each update flag posts
				// only the refresh for its part: options, player label or mixer.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {stateOptions();}
				});
			}
			if(update.isPlayer()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {statePlayer();}
				});
			}
			if(update.isMixer()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {stateMixer();}
				});
			}
    }

		@Override
    public void stateChanged(ChangeEvent evt)
    {
			if(evt.getSource() instanceof JComponent) {
				final String ident=((JComponent)evt.getSource()).getName();
				// The source's name is compared with the name each control reports, to find out
				// whether the volume or the crossfade control changed.
				if(ident.equals(controlVolume.getName())) {
					// Changes are ignored while the slider is still being dragged, so only the
					// final value goes to the host, not every step along the way.
					if(controlVolume.getValueIsAdjusting()) return;
					Modes.setVolume(controlVolume.getState());
				}
				else if(ident.equals(controlCrossfade.getName())) {
					if(controlCrossfade.getValueIsAdjusting()) return;
					Modes.setCrossfade(controlCrossfade.getState());
				}
			}
    }
	}
}
