/*
 * Shows a small always-visible player window with previous, play/pause, stop, next, volume and
 * organizer buttons, a scrolling title label, a time label and a progress bar. The inner Interact
 * object is the single listener for button clicks, volume-slider changes, host update events,
 * timer ticks and window iconify events. It keeps the latest host state and playlist and redraws
 * the widgets from them. Host and timer callbacks refresh the widgets through
 * SwingUtilities.invokeLater, and button clicks are turned into calls on Playback or Options.
 * Hiding this frame stores its screen position in the Global map and shows the Fullscreen window
 * instead.
 */
package org.ixleria.Interface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.PendulumListener;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.Menu.VolumeMenu;
import org.ixleria.Lyra;
import org.ixleria.Widgets.TickerBufferedLabel;
import org.ixleria.Widgets.TickerSimpleLabel;

public class PlayerCompactFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JPanel panelControl = null;
  private JButton buttonPrevious = null;
  private JButton buttonPlay = null;
  private JButton buttonStop = null;
  private JButton buttonNext = null;
  private JButton buttonVolume = null;
  private JButton buttonFullscreen = null;
  private JPanel panelDisplay = null;
  private JProgressBar progressTime = null;
  private JPanel panelText = null;
  private JLabel labelText = null;
  private JPanel panelDetails = null;
  private JLabel labelTime = null;
  private ImageIcon iconPlay = null;
  private ImageIcon iconPause = null;
  private ImageIcon iconVolume = null;
  private ImageIcon iconMute = null;
  /**
   * Host state source, queried for the enabled command set, the player state map and the current
   * playlist.
   */
  private Status Information;
  private Playback Control;
  private Options Modes;
  private VolumeMenu VolumeControl;
  private JPopupMenu VolumePopup;
  /**
   * Localized strings, looked up by keys such as Tooltip.Playback.Play and
   * Player.Information.Template.
   */
  private Map<String, String> Lang;
  /**
   * Settings map shared by reference; the window coordinates are read from it and written back to
   * it as decimal strings.
   */
  private Map<String, String> Global;
  /**
   * Protocol command names the host allows; a playback button starts enabled only if its command
   * is in this set.
   */
  private Set<String> Enabled;
  private Window Fullscreen;
  private Window Compact;
  private Interact Interface;
  /**
   * Raised only while windowIconified hides the frame, so that setVisible neither saves the
   * position nor shows the organizer window.
   */
  private boolean Iconified = false;
  /**
   * Pixel width given to the ticker label and to the strut that holds the display panel at least
   * this wide.
   */
  private static final int TICKER_WIDTH = 260;

  public PlayerCompactFrame() {
    Lang = new HashMap<String, String>() {
      {
        put("Compact.Window.Title", "Lyra");
        put("Tooltip.Playback.Previous", "Shuffle current playlist...");
        put("Tooltip.Playback.Stop", "Remove selected entry...");
        put("Tooltip.Playback.Play", "Clear contents of current playlist...");
        put("Tooltip.Playback.Next", "Shift selected song up...");
        put("Tooltip.Playback.Fullscreen", "Return to organizer mode...");
        put("Tooltip.Options.Volume", "Adjust volume level...");
        put("Player.Information.Artist", "");
        put("Player.Information.Title", "");
        put("Player.Information.Time", "");
      }
    };
    Global = new HashMap<String, String>();
    Enabled = new TreeSet<String>();

    initFrame();
  }

  /**
   * Interface is created before initFrame because the component getters register it as their
   * action listener and initFrame registers it for window and volume events. The first updateState
   * and updateTime paint the current host state before the watcher and clock listeners are added,
   * so later events only change an already-filled window.
   */
  public PlayerCompactFrame(Status information,
                            Playback control,
                            Options modes,
                            Updater watcher,
                            Pendulum clock,
                            Map<String, String> lang,
                            Map<String, String> global,
                            Window fullscreen) {

    Information = information;
    Control = control;
    Modes = modes;
    Lang = lang;
    Global = global;
    Fullscreen = fullscreen;
    Compact = this;
    // Must be set before initFrame, because each button getter reads Enabled to decide whether the
    // button starts enabled.
    Enabled = Information.getEnabledAsSet();
    Interface = new Interact();

    initFrame();
    Interface.updateState();
    Interface.updateTime();
    watcher.addUpdateListener(Interface);
    clock.addTimerListener(Interface);
  }

  /**
   * pack sizes the frame from the built content pane, and that size then becomes both the minimum
   * and the fixed size. HIDE_ON_CLOSE makes the close box go through the overridden
   * setVisible(false), which saves the position and shows the organizer window.
   */
  private void initFrame() {
    setTitle(Lang.get("Compact.Window.Title"));
    setIconImage(Constants.getIcon());

    setContentPane(getJContentPane());
    pack();

    setMinimumSize(getPreferredSize());
    setResizable(false);
    setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    addWindowListener(Interface);
    VolumeControl = new VolumeMenu(Lang);
    VolumePopup = VolumeControl.getPopupVolume();
    VolumeControl.addChangeListener(Interface);
  }

  private JPanel getJContentPane() {
    // Each lazy getter builds its component on the first call and returns the same instance
    // afterwards.
    if(jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setDoubleBuffered(true);
      jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
      jContentPane.add(getPanelDisplay(), null);
      jContentPane.add(getPanelControl(), null);
    }
    return jContentPane;
  }

  private JPanel getPanelControl() {
    if(panelControl == null) {
      panelControl = new JPanel();
      // The inner getPanelControl() call returns the panel just assigned above, so it does not
      // recurse.
      panelControl.setLayout(new BoxLayout(getPanelControl(), BoxLayout.X_AXIS));
      panelControl.add(getButtonPrevious(), null);
      panelControl.add(getButtonPlay(), null);
      panelControl.add(getButtonStop(), null);
      panelControl.add(getButtonNext(), null);
      panelControl.add(getButtonVolume(), null);
      panelControl.add(Box.createHorizontalGlue(), null);
      panelControl.add(getButtonFullscreen(), null);
    }
    return panelControl;
  }

  private JPanel getPanelDisplay() {
    if(panelDisplay == null) {
      panelDisplay = new JPanel();
      panelDisplay.setLayout(new BoxLayout(getPanelDisplay(), BoxLayout.Y_AXIS));
      panelDisplay.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
      panelDisplay.add(getPanelText(), null);
      panelDisplay.add(getPanelDetails(), null);
      // In a vertical box this strut only adds width, keeping the display at least TICKER_WIDTH
      // pixels wide.
      panelDisplay.add(Box.createHorizontalStrut(TICKER_WIDTH), null);
      panelDisplay.add(getProgressTime(), null);
    }
    return panelDisplay;
  }

  private JProgressBar getProgressTime() {
    if(progressTime == null) {
      progressTime = new JProgressBar();
      progressTime.setValue(0);
    }
    return progressTime;
  }

  private JButton getButtonPrevious() {
    if(buttonPrevious == null) {
      buttonPrevious = new JButton();
      buttonPrevious.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Previous")));
      buttonPrevious.setToolTipText(Lang.get("Tooltip.Playback.Previous"));
      buttonPrevious.setName("ACTION.PREVIOUS");
      buttonPrevious.addActionListener(Interface);
      // The button name doubles as the action key that actionPerformed compares against.
      buttonPrevious.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Previous")));
    }
    return buttonPrevious;
  }

  private JButton getButtonPlay() {
    // No icon is set here; statePlayer sets the play or pause icon once the host state is known.
    if(buttonPlay == null) {
      buttonPlay = new JButton();
      buttonPlay.setToolTipText(Lang.get("Tooltip.Playback.Play"));
      buttonPlay.setName("ACTION.PLAY");
      buttonPlay.addActionListener(Interface);
      buttonPlay.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Play")));
    }
    return buttonPlay;
  }

  private JButton getButtonStop() {
    if(buttonStop == null) {
      buttonStop = new JButton();
      buttonStop.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Stop")));
      buttonStop.setToolTipText(Lang.get("Tooltip.Playback.Stop"));
      buttonStop.setName("ACTION.STOP");
      buttonStop.addActionListener(Interface);
      buttonStop.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Stop")));
    }
    return buttonStop;
  }

  private JButton getButtonNext() {
    if(buttonNext == null) {
      buttonNext = new JButton();
      buttonNext.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Next")));
      buttonNext.setToolTipText(Lang.get("Tooltip.Playback.Next"));
      buttonNext.setName("ACTION.NEXT");
      buttonNext.addActionListener(Interface);
      buttonNext.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Player.Next")));
    }
    return buttonNext;
  }

  private JButton getButtonVolume() {
    if(buttonVolume == null) {
      buttonVolume = new JButton();
      buttonVolume.setIcon(new ImageIcon(Lyra.getIconByMap("Options-Volume")));
      buttonVolume.setToolTipText(Lang.get("Tooltip.Options.Volume"));
      buttonVolume.setName("OPTIONS.VOLUME");
      buttonVolume.addActionListener(Interface);
      buttonVolume.setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Mode.Volume")));
    }
    return buttonVolume;
  }

  private JPanel getPanelText() {
    if(panelText == null) {
      panelText = new JPanel();
      panelText.setLayout(new BoxLayout(getPanelText(), BoxLayout.X_AXIS));
      panelText.add(getLabelText(), null);
      panelText.add(Box.createHorizontalGlue(), null);
    }
    return panelText;
  }

  private JLabel getLabelText() {
    if(labelText == null) {
      // parseBoolean gives false for a missing setting or any value other than "true" in any case,
      // so the simple ticker is the default.
      if (Boolean.parseBoolean(Global.get("Setting.Interface.Smooth"))) {
        TickerBufferedLabel bufferedLabel = new TickerBufferedLabel(Lang.get("Player.Information.Title"), new Font("Dialog", Font.BOLD, 12), TICKER_WIDTH);
        labelText = bufferedLabel;
      } else {
        TickerSimpleLabel simpleLabel = new TickerSimpleLabel(Lang.get("Player.Information.Title"), new Font("Dialog", Font.BOLD, 12), TICKER_WIDTH);
        simpleLabel.setSeparator(Lang.get("Player.Information.Separator"));
        labelText = simpleLabel;
      }
    }
    return labelText;
  }

  private JPanel getPanelDetails() {
    if(panelDetails == null) {
      panelDetails = new JPanel();
      panelDetails.setLayout(new BoxLayout(getPanelDetails(), BoxLayout.X_AXIS));
      panelDetails.add(getLabelTime(), null);
      panelDetails.add(Box.createHorizontalGlue(), null);
    }
    return panelDetails;
  }

  private JLabel getLabelTime() {
    if(labelTime == null) {
      labelTime = new JLabel(Lang.get("Player.Information.Time"));
    }
    return labelTime;
  }

  private JButton getButtonFullscreen() {
    if(buttonFullscreen == null) {
      buttonFullscreen = new JButton();
      buttonFullscreen.setIcon(new ImageIcon(Lyra.getIconByMap("Playback-Fullscreen")));
      buttonFullscreen.setToolTipText(Lang.get("Tooltip.Playback.Fullscreen"));
      buttonFullscreen.setName("ACTION.ORGANIZER");
      // Unlike the other buttons this one is not gated by Enabled, so switching back to the
      // organizer is always possible.
      buttonFullscreen.addActionListener(Interface);
    }
    return buttonFullscreen;
  }

  private ImageIcon getIconPlay() {
    if (iconPlay == null) {
      iconPlay = new ImageIcon(Lyra.getIconByMap("Playback-Play"));
    }
    return iconPlay;
  }

  private ImageIcon getIconPause() {
    if (iconPause == null) {
      iconPause = new ImageIcon(Lyra.getIconByMap("Playback-Pause"));
    }
    return iconPause;
  }

  private ImageIcon getIconVolume() {
    if (iconVolume == null) {
      iconVolume = new ImageIcon(Lyra.getIconByMap("Options-Volume"));
    }
    return iconVolume;
  }

  private ImageIcon getIconMute() {
    if (iconMute == null) {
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

  public void setSliderProgress(int elapsed, int total) {
    // The maximum is reset only when the track length changes, and the value is set on every tick.
    if (getProgressTime().getMaximum() != total) {
      getProgressTime().setMaximum(total);
    }
    getProgressTime().setValue(elapsed);
  }

  public void setLabelText(String title) {
    // The text is replaced only when it differs, so repeated updates with the same title leave the
    // label alone.
    if (!getLabelText().getText().equals(title)) {
      getLabelText().setText(title);
    }
  }

  /**
   * Splits each count of seconds into minutes and leftover seconds and pads both to two digits.
   * For elapsed 125 and total 3605 this gives MEMIN 02, MESEC 05, MTMIN 60 and MTSEC 05. Those are
   * substituted into the template with replaceAll, so the placeholders are matched as regular
   * expressions.
   */
  public void setLabelTime(int elapsed, int total) {
    long time_min = TimeUnit.SECONDS.toMinutes (elapsed);
    long time_sec = TimeUnit.SECONDS.toSeconds (elapsed - (time_min * 60));
    long total_min = TimeUnit.SECONDS.toMinutes (total);
    long total_sec = TimeUnit.SECONDS.toSeconds (total - (total_min * 60));

    getLabelTime().setText(Lang.get("Player.Information.Template")
                                      .replaceAll("MEMIN", Interface.getNumber(time_min))
                                      .replaceAll("MESEC", Interface.getNumber(time_sec))
                                      .replaceAll("MTMIN", Interface.getNumber(total_min))
                                      .replaceAll("MTSEC", Interface.getNumber(total_sec)));
  }

  /**
   * While Iconified is false, showing moves the frame to the saved coordinates. Hiding first
   * records the current position and then shows the organizer window.
   */
  @Override
  public void setVisible(boolean state) {
    if (!Iconified) {
      if (state) {
        // Integer.parseInt throws if either coordinate setting is missing or not numeric.
        Point pos = new Point(Integer.parseInt(Global.get("State.Compact.Window.XCoord")), Integer.parseInt(Global.get("State.Compact.Window.YCoord")));
        setLocation(pos);
      } else {
        // getLocationOnScreen requires the frame to be showing, so the position is read before
        // super.setVisible hides it.
        Point pos = getLocationOnScreen();
        Global.put("State.Compact.Window.XCoord", Integer.toString(pos.x));
        Global.put("State.Compact.Window.YCoord", Integer.toString(pos.y));

        Fullscreen.setVisible(true);
      }
    }

	  super.setVisible(state);
  }

  private class Interact implements ActionListener,
                                    ChangeListener,
                                    UpdateListener,
                                    PendulumListener,
                                    WindowListener {
    /**
     * Latest host player state, with keys such as state, song, time and volume, replaced on each
     * update.
     */
    private Map<String, String> State;
    /**
     * Current playlist; the song value in State is an index into this list.
     */
    private List<Map<String, String>> Playlist;
    /**
     * Cleared while stateMixer copies the host volume into the slider, so that stateChanged does
     * not send that same value back to the host.
     */
    private boolean SliderClient = true;

    public Interact() { }
	
    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12". Values of 100 or more are returned
     * unchanged.
     */
    public String getNumber(Long value) {
      String num = value < 10 ? "0".concat(Long.toString(value)) : Long.toString(value);
      return num;
    }
	
    /**
     * Does nothing when the state is stop. The elapsed seconds are the part of time before the
     * first colon, so "42:180" gives 42. The total comes from the Time field of the current
     * playlist entry.
     */
    private void updateTime() {
      if (!State.get("state").equals("stop")) {
        Map<String, String> song = Playlist.get(Integer.parseInt(State.get("song")));
        int elapsed = Integer.parseInt(State.get("time").split(":")[0]);
        int total = Integer.parseInt(song.get("Time"));
        setLabelTime(elapsed, total);
        setSliderProgress(elapsed, total);
      }
    }

	  /**
	   * Reloads the state and playlist from the host, then redraws the player and mixer widgets
	   * from them.
	   */
	  private void updateState() {
      State = Information.getState();
      Playlist = Information.getCurrent();
      statePlayer();
      stateMixer();
    }
	
    /**
     * The button shows pause only while playing and play in every other state. Without a current
     * song index the title and time labels fall back to their localized defaults.
     */
    private void statePlayer() {
      if (State.get("state").equals("play")) {
        setButtonPlayAsPause();
      } else {
        setButtonPlayAsPlay();
      }

      if (State.get("song") != null) {
        Map<String, String> song = Playlist.get(Integer.parseInt(State.get("song")));
        setLabelText(song.get("Artist") + Lang.get("Player.Information.Separator") + song.get("Title"));
      } else {
        setLabelText(Lang.get("Player.Information.Title"));
        getLabelTime().setText(Lang.get("Player.Information.Time"));
      }
    }

    /**
     * Returns early when the host sends no volume value. A volume of 0 shows the mute icon, and
     * any other value shows the volume icon.
     */
    private void stateMixer() {
      if (!State.containsKey("volume")) {
        return;
      }
		
      SliderClient = false;
      VolumeControl.setState(Integer.parseInt(State.get("volume")));
      if (VolumeControl.getState() > 0) {
        setButtonVolumeAsVolume();
      } else {
        setButtonVolumeAsMute();
      }
      SliderClient = true;
    }
	
    @Override
    public void actionPerformed(ActionEvent evt) {
      if (evt.getSource() instanceof AbstractButton) {
        String name = ((AbstractButton)evt.getSource()).getName();
				
        if (name.equals(getButtonPrevious().getName())) {
          Control.playPrevious();
        } else if (name.equals(getButtonNext().getName())) {
          Control.playNext();
        } else if (name.equals(getButtonStop().getName())) {
          Control.playStop();
        } else if (name.equals(getButtonPlay().getName())) {
          if (State.get("state").equals("stop")) {
            int pos = State.get("song") != null ? Integer.parseInt(State.get("song")) : 0;
            Control.playStart(pos);
          } else if (State.get("state").equals("pause")) {
            Control.playResume();
          } else if (State.get("state").equals("play")) {
            Control.playPause();
          }
        } else if (name.equals(getButtonVolume().getName())) {
          if (VolumePopup.isVisible()) {
            VolumePopup.setVisible(false);
          } else {
            // Opens the popup at the button's right edge, level with its top; a second click
            // closes it.
            VolumePopup.show(getButtonVolume(), getButtonVolume().getWidth(), 0);
          }
        } else if (name.equals(getButtonFullscreen().getName())) {
          // The organizer is shown first, then this frame is hidden through the overridden
          // setVisible, which saves the position.
          Fullscreen.setVisible(true);
          Compact.setVisible(false);
        }
      }
    }
	
    /**
     * State and Playlist are swapped immediately on the calling thread. The widget changes are
     * queued with invokeLater so they run on the event dispatch thread. Only the parts of the
     * window named by the update flags are redrawn.
     */
    public void hostUpdated(UpdateEvent update) {
      State = Information.getState();
      Playlist = Information.getCurrent();

      if (update.isPlayer() || update.isCurrent()) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            statePlayer();
          }
        });
       }
      if (update.isMixer()) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            stateMixer();
          }
        });
      }
    }

    @Override
    public void pendulumUpdated(int elapsed, int total) {
      final int pelapsed = elapsed;
      final int ptotal = total;
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setLabelTime(pelapsed, ptotal);
          setSliderProgress(pelapsed, ptotal);
        }
      });
    }
	
    /**
     * Acts only on the volume menu's slider, and only after the drag has finished. This way one
     * volume change is sent per adjustment rather than one per intermediate value.
     */
    public void stateChanged(ChangeEvent evt) {
      if (evt.getSource() instanceof JSlider) {
        JSlider source = (JSlider)evt.getSource();
        if (!source.getValueIsAdjusting() && source.getName().equals(VolumeControl.getName())) {
          if (SliderClient) {
            Modes.setVolume(VolumeControl.getState());
          }
        }
      }
    }
	
    @Override
    public void windowActivated(WindowEvent e) { }

    @Override
    public void windowClosed(WindowEvent e) { }

    @Override
    public void windowClosing(WindowEvent e) { }

    @Override
    public void windowDeactivated(WindowEvent e) { }

    @Override
    public void windowDeiconified(WindowEvent e) { }

    @Override
    public void windowIconified(WindowEvent evt) {
      if (evt.getSource() instanceof JFrame && LyraTrayIcon.isInstanced()) {
        JFrame source = (JFrame)evt.getSource();
        source.setState(JFrame.NORMAL);

        // Hide to the tray; the flag keeps setVisible from saving the position and showing the organizer
        Iconified = true;
        source.setVisible(false);
        Iconified = false;
      }
    }

    @Override
    public void windowOpened(WindowEvent e) { }
  }
}
