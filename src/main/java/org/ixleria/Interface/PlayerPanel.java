/*
 * Builds a music player panel: a title ticker, an elapsed/total time label and a seek slider above
 * a row of playback buttons, volume and crossfade popup buttons, and random, repeat and single
 * toggles. Each widget is created lazily by its getter and reports to one inner Interact object.
 * Interact turns clicks and slider releases into Playback and Options calls. It also listens to
 * the Updater and the Pendulum clock, takes snapshots of host state and the current playlist from
 * Status, and redraws the widgets on the Swing event thread. Two flags in Interact keep redraws
 * driven by host state from being sent back to the host as new commands.
 */
package org.ixleria.Interface;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.PendulumListener;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.Menu.CrossfadeMenu;
import org.ixleria.Interface.Menu.VolumeMenu;
import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Widgets.TickerBufferedLabel;
import org.ixleria.Widgets.TickerSimpleLabel;

/**
 * Vertical panel whose top part depends on the Last.fm session value, with the control row below
 * it; the public setters let outside code drive the same widgets that Interact updates.
 */
public class PlayerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JPanel panelDisplay = null;
	private JPanel panelInformation = null;
	private JLabel labelTitle = null;
	private JPanel panelTitle = null;
	private JLabel labelTime = null;
	private JPanel panelTime = null;
	private JSlider sliderProgress = null;
	private JPanel panelControl = null;
	private JButton buttonBack = null;
	private JButton buttonPlay = null;
	private JButton buttonNext = null;
	private JButton buttonStop = null;
	private JButton buttonVolume = null;
	private JButton buttonCrossfade = null;
	private JToggleButton toggleRandom = null;
	private JToggleButton toggleRepeat = null;
	private JToggleButton toggleSingle = null;
	private ImageIcon iconPlay = null;
	private ImageIcon iconPause = null;
	private ImageIcon iconVolume = null;
	private ImageIcon iconMute = null;
	
	/**
	 * The single listener shared by every button, slider, popup menu, the Updater and the clock;
	 * it must exist before initFrame runs, because the getters register it as each widget is
	 * built.
	 */
	private Interact Interface;
    private Comptroller Manager;
    private Ledger Logger;
	private Status Information;
	private Playback Control;
	private Options Modes;
	private VolumeMenu VolumeControl;
	private JPopupMenu VolumePopup;
	private CrossfadeMenu CrossfadeControl;
	private JPopupMenu CrossfadePopup;
	
	/**
	 * Localized strings looked up by key for tooltips, default texts, the title separator and the
	 * time template.
	 */
	private Map<String, String> Lang;
	private Map<String, String> Global;
	/**
	 * Protocol strings the host allows; each control is enabled only if this set holds the string
	 * Terminus.PROTOCOL maps its key to.
	 */
	private Set<String> Enabled;
	
	private Updater Watcher;
	
	/**
	 * Width handed to whichever ticker label getLabelTitle builds.
	 */
	private static final int TICKER_WIDTH = 700;
	
	public PlayerPanel() {
		
		// The no-argument constructor fills only a Lang map, an empty Enabled set and a Global map
		// with no Last.fm session. Information and Interface stay null.
		Lang = new HashMap<String, String>() {
			{
				put("Player.Control.Back", "Shuffle current playlist...");
				put("Player.Control.Stop", "Remove selected entry...");
				put("Player.Control.Play", "Clear contents of current playlist...");
				put("Player.Control.Next", "Shift selected song up...");
				put("Player.Option.Consume", "");
				put("Player.Option.Volume", "");
				put("Player.Option.Mode", "");
				put("Player.Information.Artist", "");
				put("Player.Information.Title", "");
				put("Player.Information.Time", "");
			}
		};
		Enabled = new TreeSet<String>();
		Global = new HashMap<String, String>() {{ put("LastDotFm.Session", "0"); }};
		
		initFrame();
		
	}

	/**
	 * Order matters here: Interface is created before initFrame so the widgets register a real
	 * listener, and initFrame runs before updateState because stateOptions and stateMixer need the
	 * popup controls that initFrame creates.
	 */
	public PlayerPanel(Ledger logger, Comptroller manager, Status information, Playback control, Options modes, Updater watcher, Pendulum clock, Map<String, String> global, Map<String, String> lang) {
		
		Manager = manager;
		Logger = logger;
		Information = information;
		Control = control;
		Modes = modes;
		Global = global;
		Lang = lang;
		Watcher = watcher;
		
		Enabled = Information.getEnabledAsSet();
		
		Interface = new Interact();
		
		initFrame();
		
		// Loads host state and playlist first, because updateTime reads the State and Playlist
		// snapshots that updateState fills.
		Interface.updateState();
		Interface.updateTime();
		
		// Listeners are attached last, so no host update or clock tick reaches Interact before the
		// widgets and snapshots exist.
		watcher.addUpdateListener(Interface);
		clock.addTimerListener(Interface);
		
	}
	
	private void initFrame() {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// With session "0" only the information panel is added, and it carries its own titled
		// border; otherwise the display panel wraps that same information panel next to album art,
		// and the border moves to the display panel.
		if ( Global.get("LastDotFm.Session").equals("0") ) {
			add(getPanelInformation(), null);
		}
		else {
			add(getPanelDisplay(), null);
		}
		add(Box.createVerticalStrut(Constants.getSmallGap()));
		add(getPanelControl(), null);

		// The popup menus are built after the panels; their sliders report to Interface, and
		// stateChanged tells them apart by component name.
		VolumeControl = new VolumeMenu(Lang);
		VolumePopup = VolumeControl.getPopupVolume();
		
		CrossfadeControl = new CrossfadeMenu(Lang);
		CrossfadePopup = CrossfadeControl.getPopupCrossfade();
		
		VolumeControl.addChangeListener(Interface);
		CrossfadeControl.addChangeListener(Interface);
		
	}
	
	private JButton getButtonBack() {
		
		// Created once and cached; actionPerformed calls this getter again to read the name, so it
		// must keep returning the same instance.
		if ( buttonBack == null ) {
			buttonBack = new JButton();
			buttonBack.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Previous")));
			buttonBack.setToolTipText(Lang.get("Tooltip.Playback.Previous"));
			// The component name is the key actionPerformed uses to dispatch clicks, so each
			// control needs a distinct name.
			buttonBack.setName("ACTION.BACK");
			buttonBack.addActionListener(Interface);
			buttonBack.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Previous")));
		}
		return buttonBack;
		
	}
	
	private JButton getButtonPlay() {
		
		// No icon is set here; statePlayer sets play or pause from host state once the panel is
		// built.
		if ( buttonPlay == null ) {
			buttonPlay = new JButton();
			buttonPlay.setToolTipText(Lang.get("Tooltip.Playback.Play"));
			buttonPlay.setName("CONTROL.PLAY");
			buttonPlay.addActionListener(Interface);
			buttonPlay.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Play")));
		}
		return buttonPlay;
		
	}
	
	private JButton getButtonNext() {
		
		if ( buttonNext == null ) {
			buttonNext = new JButton();
			buttonNext.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Next")));
			buttonNext.setToolTipText(Lang.get("Tooltip.Playback.Next"));
			buttonNext.setName("CONTROL.NEXT");
			buttonNext.addActionListener(Interface);
			buttonNext.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Next")));
		}
		return buttonNext;
		
	}
	
	private JButton getButtonStop() {
		
		if ( buttonStop == null ) {
			buttonStop = new JButton();
			buttonStop.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Stop")));
			buttonStop.setToolTipText(Lang.get("Tooltip.Playback.Stop"));
			buttonStop.setName("CONTROL.STOP");
			buttonStop.addActionListener(Interface);
			buttonStop.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Stop")));
		}
		return buttonStop;
		
	}
	
	private JPanel getPanelInformation() {
		
		if ( panelInformation == null ) {
			panelInformation = new JPanel();
			// The recursive getPanelInformation call returns the field that was just assigned, so
			// BoxLayout gets the same panel it is installed on.
			panelInformation.setLayout(new BoxLayout(getPanelInformation(), BoxLayout.Y_AXIS));
			// The same session test as initFrame, so only the outermost panel draws a border.
			if ( Global.get("LastDotFm.Session").equals("0") ) {
				panelInformation.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			}
			panelInformation.add(getPanelTitle(), null);
			panelInformation.add(getPanelTime(), null);
			panelInformation.add(Box.createVerticalStrut(5));
			panelInformation.add(getSliderProgress(), null);
			panelInformation.setName("HOLDER.INFORMATION");
		}
		return panelInformation;
		
	}
	
	private JPanel getPanelDisplay() {

		if ( panelDisplay == null ) {
			
			panelDisplay = new JPanel();
			// Same pattern as getPanelInformation: the field is already set, so the inner call
			// returns it.
			panelDisplay.setLayout(new BoxLayout(getPanelDisplay(), BoxLayout.X_AXIS));
			panelDisplay.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			
			AlbumArtPanel panelArt = new AlbumArtPanel(Manager, Information, Logger, Watcher, Lang, Global);
			
			panelDisplay.add(getPanelInformation());
			panelDisplay.add(Box.createHorizontalStrut(Constants.getNormalGap()));
			panelDisplay.add(panelArt);
			
		}
		return panelDisplay;
		
	}
	
	private JLabel getLabelTime() {
		
		if ( labelTime == null ) {
			labelTime = new JLabel(Lang.get("Player.Information.Time"));
		}
		return labelTime;
		
	}
	
	private JLabel getLabelTitle() {
		
		if ( labelTitle == null ) {
			Font font = new Font("Dialog", Font.BOLD, 13);
			// Boolean.parseBoolean yields false for a missing value or any text other than "true"
			// (any case), so the simple ticker is the fallback.
			if ( Boolean.parseBoolean(Global.get("Setting.Interface.Smooth")) ) {
				TickerBufferedLabel label = new TickerBufferedLabel(Lang.get("Player.Information.Title"), font, TICKER_WIDTH);
				labelTitle = label;
			}
			else {
				TickerSimpleLabel label = new TickerSimpleLabel(Lang.get("Player.Information.Title"), font, TICKER_WIDTH);
				// Only the simple ticker gets the separator string.
				label.setSeparator(Lang.get("Player.Information.Separator"));
				labelTitle = label;
			}
		}
		return labelTitle;
		
	}
	
	private JPanel getPanelTitle() {
		
		if ( panelTitle == null ) {
			panelTitle = new JPanel();
			panelTitle.setLayout(new BoxLayout(panelTitle, BoxLayout.X_AXIS));
			panelTitle.add(getLabelTitle(), null);
			panelTitle.add(Box.createHorizontalGlue());
		}
		return panelTitle;
		
	}
	
	private JPanel getPanelTime() {
		
		if ( panelTime == null ) {
			panelTime = new JPanel();
			panelTime.setLayout(new BoxLayout(panelTime, BoxLayout.X_AXIS));
			panelTime.add(getLabelTime(), null);
			panelTime.add(Box.createHorizontalGlue());
		}
		return panelTime;
		
	}
	
	private JSlider getSliderProgress() {
		
		if ( sliderProgress == null ) {
			// The maximum stays at the JSlider default until setSliderProgress sets it to the song
			// length in seconds, so slider values are seconds.
			sliderProgress = new JSlider();
			sliderProgress.setValue(0);
			sliderProgress.setName("CONTROL.PROGRESS");
			sliderProgress.addChangeListener(Interface);
			// Seeking is allowed only when the host permits the seek-by-id command.
			sliderProgress.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Seek.ID")));
		}
		return sliderProgress;
		
	}
	
	private JButton getButtonVolume() {
		
		if ( buttonVolume == null ) {
			buttonVolume = new JButton();
			buttonVolume.setIcon(new ImageIcon(Lyra.getIconByMap("Options-Volume")));
			buttonVolume.setToolTipText(Lang.get("Tooltip.Options.Volume"));
			buttonVolume.setName("OPTIONS.VOLUME");
			buttonVolume.addActionListener(Interface);
			buttonVolume.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Volume")));
		}
		return buttonVolume;
		
	}
	
	private JButton getButtonCrossfade() {
		
		if ( buttonCrossfade == null ) {
			buttonCrossfade = new JButton();
			buttonCrossfade.setIcon(new ImageIcon(Lyra.getIconByMap("Options-Crossfade")));
			buttonCrossfade.setToolTipText(Lang.get("Tooltip.Options.Crossfade"));
			buttonCrossfade.setName("OPTIONS.CROSSFADE");
			buttonCrossfade.addActionListener(Interface);
			buttonCrossfade.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Crossfade")));
		}
		return buttonCrossfade;
		
	}
	
	private JToggleButton getToggleRandom() {
		
		if ( toggleRandom == null ) {
			toggleRandom = new JToggleButton();
			toggleRandom.setIcon(new ImageIcon(Lyra.getIconByMap("Options-Random-False")));
			// The rollover icon matches the unselected icon, so hovering does not show the "on"
			// image; only the selected icon changes with state.
			toggleRandom.setRolloverIcon(new ImageIcon(Lyra.getIconByMap("Options-Random-False")));
			toggleRandom.setSelectedIcon(new ImageIcon(Lyra.getIconByMap("Options-Random-True")));
			toggleRandom.setToolTipText(Lang.get("Tooltip.Options.Random"));
			toggleRandom.setName("OPTIONS.RANDOM");
			toggleRandom.addActionListener(Interface);
			toggleRandom.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Random")));
		}
		return toggleRandom;
		
	}
	
	private JToggleButton getToggleRepeat() {
		
		if ( toggleRepeat == null ) {
			toggleRepeat = new JToggleButton();
			toggleRepeat.setIcon(new ImageIcon(Lyra.getIconByMap("Options-Repeat-False")));
			toggleRepeat.setRolloverIcon(new ImageIcon(Lyra.getIconByMap("Options-Repeat-False")));
			toggleRepeat.setSelectedIcon(new ImageIcon(Lyra.getIconByMap("Options-Repeat-True")));
			toggleRepeat.setToolTipText(Lang.get("Tooltip.Options.Repeat"));
			toggleRepeat.setName("OPTIONS.REPEAT");
			toggleRepeat.addActionListener(Interface);
			toggleRepeat.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Repeat")));
		}
		return toggleRepeat;
		
	}
	
	private JToggleButton getToggleSingle() {
		
		if ( toggleSingle == null ) {
			toggleSingle = new JToggleButton();
			toggleSingle.setIcon(new ImageIcon(Lyra.getIconByMap("Options-Single-False")));
			toggleSingle.setRolloverIcon(new ImageIcon(Lyra.getIconByMap("Options-Single-False")));
			toggleSingle.setSelectedIcon(new ImageIcon(Lyra.getIconByMap("Options-Single-True")));
			toggleSingle.setToolTipText(Lang.get("Tooltip.Options.Single"));
			toggleSingle.setName("OPTIONS.SINGLE");
			toggleSingle.addActionListener(Interface);
			toggleSingle.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Single")));
		}
		return toggleSingle;
		
	}
	
	private JPanel getPanelControl() {
		
		if ( panelControl == null ) {
			panelControl = new JPanel();
			// Inner call returns the freshly assigned field, as in the other panel getters.
			panelControl.setLayout(new BoxLayout(getPanelControl(), BoxLayout.X_AXIS));
			
			panelControl.add(getButtonBack(), null);
			panelControl.add(getButtonPlay(), null);
			panelControl.add(getButtonStop(), null);
			panelControl.add(getButtonNext(), null);
			panelControl.add(Box.createHorizontalStrut(Constants.getNormalGap()), null);
			
			panelControl.add(getButtonVolume(), null);
			panelControl.add(getButtonCrossfade(), null);
			panelControl.add(Box.createHorizontalStrut(Constants.getNormalGap()), null);
			
			panelControl.add(getToggleRandom(), null);
			panelControl.add(getToggleRepeat(), null);
			panelControl.add(getToggleSingle(), null);
			panelControl.add(Box.createHorizontalGlue(), null);
		}
		return panelControl;
		
	}
	
	private ImageIcon getIconPlay() {
		
		// Play, pause, volume and mute icons are loaded once and reused each time host updates
		// swap the button icons.
		if ( iconPlay == null ) {
			iconPlay = new ImageIcon(Lyra.getIconByMap("Playback-Play"));
		}
		return iconPlay;
		
	}
	
	private ImageIcon getIconPause() {
		
		if ( iconPause == null ) {
			iconPause = new ImageIcon(Lyra.getIconByMap("Playback-Pause"));
		}
		return iconPause;
		
	}
	
	private ImageIcon getIconVolume() {
		
		if ( iconVolume == null ) {
			iconVolume = new ImageIcon(Lyra.getIconByMap("Options-Volume"));
		}
		return iconVolume;
		
	}
	
	private ImageIcon getIconMute() {
		
		if ( iconMute == null ) {
			iconMute = new ImageIcon(Lyra.getIconByMap("Options-Mute"));
		}
		return iconMute;
		
	}
	
	public void setButtonPlayAsPause() {
		
		getButtonPlay().setIcon(getIconPause());
		
	}
	
	public void setButtonPlayAsPlay() {
		
		getButtonPlay().setIcon(getIconPlay());
		
	}
	
	public void setButtonVolumeAsMute() {
		
		getButtonVolume().setIcon(getIconMute());
		
	}
	
	public void setButtonVolumeAsVolume() {
	
		getButtonVolume().setIcon(getIconVolume());
	
	}
	
	public void setToggleRandom(boolean state) {
		
		getToggleRandom().setSelected(state);
		
	}
	
	public void setToggleRepeat(boolean state) {
		
		getToggleRepeat().setSelected(state);
		
	}
	
	public void setToggleSingle(boolean state) {
		
		getToggleSingle().setSelected(state);
		
	}
	
	public void setLabelTitle(String title) {
		
		// Skips setText when the text already matches, since statePlayer calls this on every
		// player or playlist update even when the song has not changed.
		if ( !getLabelTitle().getText().equals(title) ) {
			getLabelTitle().setText(title);
		}
		
	}
	
	public void setSliderProgress(int elapsed, int total) {
		
		// Programmatic updates must not trigger a seek request
		Interface.SliderProcess = false;
		// setMaximum and setValue fire ChangeEvents straight into Interact.stateChanged; the flag
		// around them makes that handler return before sending a seek.
		if ( getSliderProgress().getMaximum() != total ) {
			getSliderProgress().setMaximum(total);
		}
		getSliderProgress().setValue(elapsed);
		Interface.SliderProcess = true;
		
	}
	
	public void setLabelTime(int elapsed, int total) {
		
		// Splits seconds into minutes and leftover seconds, e.g. elapsed 125 gives time_min 2 and
		// time_sec 5, which getNumber pads to "02" and "05".
		long time_min = TimeUnit.SECONDS.toMinutes(elapsed);
		long time_sec = TimeUnit.SECONDS.toSeconds(elapsed - (time_min * 60));
		long total_min = TimeUnit.SECONDS.toMinutes(total);
		long total_sec = TimeUnit.SECONDS.toSeconds(total - (total_min * 60));
		// The template's MEMIN, MESEC, MTMIN and MTSEC placeholders become elapsed and total
		// minutes and seconds; replaceAll treats them as regexes, which match literally here.
		getLabelTime().setText(Lang.get("Player.Information.Template").replaceAll("MEMIN", Interface.getNumber(time_min)).replaceAll("MESEC", Interface.getNumber(time_sec)).replaceAll("MTMIN", Interface.getNumber(total_min)).replaceAll("MTSEC", Interface.getNumber(total_sec)));
		
	}
	
	/**
	 * Inner listener that bridges the widgets and the host: it keeps the latest State and Playlist
	 * snapshots and the two flags that suppress feedback loops.
	 */
	private class Interact implements ActionListener, ChangeListener, UpdateListener, PendulumListener {
	
		private Map<String, String> State;
        private List<Map<String, String>> Playlist;
		/**
		 * Cleared by setSliderProgress while it moves the progress slider, so stateChanged skips
		 * the seek.
		 */
		private boolean SliderProcess = true;
		/**
		 * Cleared while volume or crossfade sliders are set from host state, so stateChanged does
		 * not forward those values to Modes.
		 */
		private boolean SliderClient = true;
		
		public Interact() {
			
		}
		
		public String getNumber(Long value) {
			
			// Pads values below 10 to two digits (7 gives "07"); larger values are left as they
			// are, so 125 minutes stays "125".
			String num = ( value < 10 ) ? ( "0" + Long.toString(value) ) : Long.toString(value);
			return num;
			
		}
		
		private void updateTime() {
			
			// While stopped, the time label and slider keep whatever they last showed.
			if ( !State.get("state").equals("stop") ) {
				// The state's "song" value is an index into the current playlist, and that entry's
				// "Time" is the total length in seconds.
				Map<String, String> song = Playlist.get(Integer.parseInt(State.get("song")));
				// Only the part before the colon is used, so a time of "83:240" gives 83 elapsed
				// seconds.
				int elapsed = Integer.parseInt(State.get("time").split(":")[0]);
				int total = Integer.parseInt(song.get("Time"));
				setLabelTime(elapsed, total);
				setSliderProgress(elapsed, total);
			}
			
		}
		
		private void updateState() {
			
			// Both snapshots are refreshed before the three state methods, which read only these
			// fields.
			State = Information.getState();
	        Playlist = Information.getCurrent();
	        statePlayer();
			stateOptions();
			stateMixer();
			
		}
		
		private void statePlayer() {
			
			if ( State.get("state").equals("play") ) {
				setButtonPlayAsPause();
			}
			else {
				setButtonPlayAsPlay();
			}
			// With no current song, the title and time fall back to the default texts from Lang.
			if ( State.get("song") != null ) {
    			Map<String, String> song = Playlist.get(Integer.parseInt(State.get("song")));
				setLabelTitle(song.get("Artist") + Lang.get("Player.Information.Separator") + song.get("Title"));
			}
			else {
				setLabelTitle(Lang.get("Player.Information.Title"));
				getLabelTime().setText(Lang.get("Player.Information.Time"));
			}
			
		}
		
		private void stateOptions() {

			// Each toggle is set only when its key is present, so a missing key leaves the toggle
			// as it was.
			if ( State.containsKey("single") ) {
				setToggleSingle(Status.fetchState(State.get("single")));
			}
			if ( State.containsKey("repeat") ) {
				setToggleRepeat(Status.fetchState(State.get("repeat")));
			}
			if ( State.containsKey("random") ) {
				setToggleRandom(Status.fetchState(State.get("random")));
			}
			// SliderClient is cleared while the crossfade control is set from host state, so
			// stateChanged does not echo the same value back through Modes.setCrossfade. MPD
			// leaves xfade out of the state while crossfade is 0, so a missing key reads as 0.
			SliderClient = false;
			CrossfadeControl.setState(Integer.parseInt(State.getOrDefault("xfade", "0")));
			SliderClient = true;
			
		}
		
		private void stateMixer() {
			
			// Without a volume key the volume slider and icon are left unchanged.
			if ( !State.containsKey("volume") ) {
				return;
			}
			SliderClient = false;
			VolumeControl.setState(Integer.parseInt(State.get("volume")));
			// The icon follows the value the control reports after setState, so a volume of 0
			// shows mute and anything above shows the volume icon.
			if ( VolumeControl.getState() > 0 ) {
				PlayerPanel.this.setButtonVolumeAsVolume();
			}
			else {
				PlayerPanel.this.setButtonVolumeAsMute();
			}
			SliderClient = true;

		}

        public void actionPerformed(ActionEvent evt) {

            if ( evt.getSource() instanceof AbstractButton ) {
                String name = ((AbstractButton) evt.getSource()).getName();
                // Dispatch compares the source's name with each cached widget's name; a source
                // whose name matches none does nothing.
                if ( name.equals(PlayerPanel.this.getButtonBack().getName()) ) {
                    PlayerPanel.this.Control.playPrevious();
                }
                else if ( name.equals(PlayerPanel.this.getButtonNext().getName()) ) {
                    PlayerPanel.this.Control.playNext();
                }
                else if ( name.equals(PlayerPanel.this.getButtonStop().getName()) ) {
                    PlayerPanel.this.Control.playStop();
                }
                else if ( name.equals(PlayerPanel.this.getButtonPlay().getName()) ) {
                	// The action depends on the last host state: stop starts at the current song
                	// index, or at 0 with no song; pause resumes; play pauses. Any other state
                	// does nothing.
                	if ( State.get("state").equals("stop") ) {
            			int pos = (State.get("song")!=null)?Integer.parseInt(State.get("song")):0;
            			PlayerPanel.this.Control.playStart(pos);
                	}
                	else if ( State.get("state").equals("pause") ) {
                		PlayerPanel.this.Control.playResume();
                	}
                	else if ( State.get("state").equals("play") ) {
                		PlayerPanel.this.Control.playPause();
                	}
                }
                else if ( name.equals(PlayerPanel.this.getButtonVolume().getName()) ) {
    				// The button toggles its popup, which opens to the right of the button, level
    				// with its top edge.
    				if ( VolumePopup.isVisible() ) {
    					VolumePopup.setVisible(false);
    				}
    				else {
    					VolumePopup.show(PlayerPanel.this.getButtonVolume(), PlayerPanel.this.getButtonVolume().getWidth(), 0);
    				}
                }
                else if ( name.equals(PlayerPanel.this.getButtonCrossfade().getName()) ) {
    				if ( CrossfadePopup.isVisible() ) {
    					CrossfadePopup.setVisible(false);
    				}
    				else {
    					CrossfadePopup.show(PlayerPanel.this.getButtonCrossfade(), PlayerPanel.this.getButtonCrossfade().getWidth(), 0);
    				}
                }
                else if ( name.equals(PlayerPanel.this.getToggleRandom().getName()) ) {
                	// Swing flips a toggle's selection before firing the action, so isSelected is
                	// the new state the user chose.
                	PlayerPanel.this.Modes.setRandom(PlayerPanel.this.getToggleRandom().isSelected());
                }
                else if ( name.equals(PlayerPanel.this.getToggleRepeat().getName()) ) {
                	PlayerPanel.this.Modes.setRepeat(PlayerPanel.this.getToggleRepeat().isSelected());
                }
                else if ( name.equals(PlayerPanel.this.getToggleSingle().getName()) ) {
                	PlayerPanel.this.Modes.setSingle(PlayerPanel.this.getToggleSingle().isSelected());
                }
            }

        }

		public void hostUpdated(UpdateEvent update) {
			
			// Snapshots are refreshed on the calling thread, and the widget work is queued on the
			// Swing event thread, one task per flag set on the event.
			State = Information.getState();
			Playlist = Information.getCurrent();

			// A change to the current playlist can alter the song at the playing index, so it
			// redraws the player part as well.
			if ( update.isPlayer() || update.isCurrent() ) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						statePlayer();
					}
				});
			}
			if ( update.isMixer() ) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						stateMixer();
					}
				});
			}
			if ( update.isOptions() ) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						stateOptions();
					}
				});
			}
			
		}

		@Override
		public void pendulumUpdated(int elapsed, int total) {
			
			// Clock ticks are dropped while the user drags the progress slider, so the knob is not
			// pulled away mid-drag.
			if ( getSliderProgress().getValueIsAdjusting() ) {
				return;
			}
			
			// Copies into final locals so the anonymous Runnable can capture them.
			final int pelapsed = elapsed;
			final int ptotal = total;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					PlayerPanel.this.setLabelTime(pelapsed, ptotal);
					PlayerPanel.this.setSliderProgress(pelapsed, ptotal);
				}
			});
			
		}

		@Override
		public void stateChanged(ChangeEvent evt) {
			
			if ( evt.getSource() instanceof JSlider ) {
				JSlider source = (JSlider) evt.getSource();
				// Acts only when the slider is released, so a drag sends one command instead of
				// one per step.
				if ( !source.getValueIsAdjusting() ) {
					// Volume and crossfade are forwarded only when SliderClient is set, i.e. when
					// the change came from the user and not from stateMixer or stateOptions.
					if ( source.getName().equals(CrossfadeControl.getName()) && SliderClient ) {
						Modes.setCrossfade(CrossfadeControl.getState());
	        		}
	        		else if ( source.getName().equals(VolumeControl.getName()) && SliderClient ) {
	        			Modes.setVolume(VolumeControl.getState());
	        		}
	        		else if ( source.getName().equals(getSliderProgress().getName()) ) {
						if ( !SliderProcess ) {
							return;
						}
						// Seeking needs the host's song id; with no id in the snapshot the slider
						// movement is ignored.
						if ( State.get("songid") == null ) {
							return;
						}
						// The slider value is in seconds because its maximum is the song length,
						// so it is passed directly as the seek position.
						Control.playSeek(Integer.parseInt(State.get("songid")), getSliderProgress().getValue());
	        		}
				}
			}
			
		}
		
	}

}
