/*
 * Puts the player in the system tray, with a popup menu for show, previous, play or pause, stop,
 * next and exit, and a tooltip and balloon naming the current song. Only one instance exists;
 * getTrayIcon creates it on the first call, and setCompact can register a second main window
 * afterwards. The inner Interact object is the shared handler: menu clicks and tray double-clicks
 * reach it as AWT events, and host status changes reach it through the Updater. It caches the
 * host's state map and playlist, and it redraws the Play label and tooltip on the Swing event
 * thread.
 */
package org.ixleria.Interface;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Lyra;

public class LyraTrayIcon extends TrayIcon
{
	/**
	 * Single shared instance, set by the first getTrayIcon call and never replaced.
	 */
	private static LyraTrayIcon myTray = null;
	private Status Information;
	private Playback Control;
	private Map<String,String> Lang;
	private Window Organiser, Compact;
	private Interact Interface;
	private PopupLyra Popup;

	/**
	 * When an instance already exists it is returned unchanged, so every argument passed on later
	 * calls is ignored.
	 */
	public static LyraTrayIcon getTrayIcon(Image image, Status information, Playback control, Updater watcher, Map<String,String> lang, Window organiser)
	{
		if(myTray == null)
			myTray = new LyraTrayIcon(image, information, control, watcher, lang, organiser);
		return myTray;
	}

	/**
	 * Has no effect until getTrayIcon has created the instance; once set, this window counts
	 * alongside the organiser in every "is the player showing" check.
	 */
	public static void setCompact(Window compact)
	{
		if(myTray != null)
			myTray.Compact = compact;
	}

	public static boolean isInstanced()
	{
		if(myTray != null)
			return true;
		return false;
	}

	/**
	 * Interact has to exist before PopupLyra, because each menu item registers it as its action
	 * listener. initSettings runs after setPopupMenu because updatePlayer relabels the Play item
	 * through Popup.
	 */
	private LyraTrayIcon(Image image, Status information, Playback control, Updater watcher, Map<String,String> lang, Window organiser)
	{
		super(image);
		Information = information;
		Control = control;
		Lang = lang;
		Organiser = organiser;
		// Compact starts as the organiser so the visibility checks work before setCompact is ever
		// called.
		Compact = organiser;
		Interface = new Interact();
		setImageAutoSize(true);
		setToolTip(Lang.get("Tray.Tooltip"));
		Popup = new PopupLyra();
		setPopupMenu(Popup);
		Interface.initSettings();
		watcher.addUpdateListener(Interface);
		addMouseListener(Interface);
	}

	/**
	 * Each getItem method builds its item once and then keeps returning the same object, so
	 * actionPerformed can compare event sources against these items by name.
	 */
	private class PopupLyra extends PopupMenu
	{
		private static final long serialVersionUID = 1L;
		private MenuItem itemExit = null;
		private MenuItem itemShow = null;
		private MenuItem itemPrev = null;
		private MenuItem itemNext = null;
		private MenuItem itemPlay = null;
		private MenuItem itemStop = null;

		public PopupLyra()
		{
			add(getItemShow());
			addSeparator();
			add(getItemPrev());
			add(getItemPlay());
			add(getItemStop());
			add(getItemNext());
			addSeparator();
			add(getItemExit());
		}

		private MenuItem getItemShow()
		{
			if(itemShow == null)
			{
				itemShow = new MenuItem();
				itemShow.setLabel(Lang.get("Tray.Menu.Show"));
				itemShow.setShortcut(new MenuShortcut(KeyEvent.VK_S));
				itemShow.setName("SHOW");
				itemShow.addActionListener(Interface);
			}
			return itemShow;
		}

		private MenuItem getItemPlay()
		{
			if(itemPlay == null)
			{
				itemPlay = new MenuItem();
				itemPlay.setLabel(Lang.get("Tray.Menu.Play"));
				itemPlay.setShortcut(new MenuShortcut(KeyEvent.VK_P));
				itemPlay.setName("PLAY");
				itemPlay.addActionListener(Interface);
			}
			return itemPlay;
		}

		private void setItemPlay(String label)
		{
			getItemPlay().setLabel(label);
		}

		/**
		 * The Play item doubles as Pause; updatePlayer switches its label to match the player
		 * state.
		 */
		public void setItemPlayAsPlay()
		{
			setItemPlay(Lang.get("Tray.Menu.Play"));
		}

		public void setItemPlayAsPause()
		{
			setItemPlay(Lang.get("Tray.Menu.Pause"));
		}

		private MenuItem getItemStop()
		{
			if(itemStop == null)
			{
				itemStop = new MenuItem();
				itemStop.setLabel(Lang.get("Tray.Menu.Stop"));
				itemStop.setShortcut(new MenuShortcut(KeyEvent.VK_T));
				itemStop.setName("STOP");
				itemStop.addActionListener(Interface);
			}
			return itemStop;
		}

		private MenuItem getItemNext()
		{
			if(itemNext == null)
			{
				itemNext = new MenuItem();
				itemNext.setLabel(Lang.get("Tray.Menu.Next"));
				itemNext.setShortcut(new MenuShortcut(KeyEvent.VK_N));
				itemNext.setName("Next");
				itemNext.addActionListener(Interface);
			}
			return itemNext;
		}

		private MenuItem getItemPrev()
		{
			if(itemPrev == null)
			{
				itemPrev = new MenuItem();
				itemPrev.setLabel(Lang.get("Tray.Menu.Prev"));
				itemPrev.setShortcut(new MenuShortcut(KeyEvent.VK_B));
				itemPrev.setName("PREVIOUS");
				itemPrev.addActionListener(Interface);
			}
			return itemPrev;
		}

		private MenuItem getItemExit()
		{
			if(itemExit == null)
			{
				itemExit = new MenuItem();
				itemExit.setLabel(Lang.get("Tray.Menu.Exit"));
				itemExit.setShortcut(new MenuShortcut(KeyEvent.VK_Q));
				itemExit.setName("EXIT");
				itemExit.addActionListener(Interface);
			}
			return itemExit;
		}
	}

	/**
	 * State and Playlist are cached copies of the host status. They are filled by initSettings and
	 * refreshed by hostUpdated, and read by both the Play action and updatePlayer.
	 */
	private class Interact implements ActionListener, MouseListener, UpdateListener
	{
		private Map<String,String> State;
		private List<Map<String,String>> Playlist;

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			if(evt.getSource() instanceof MenuItem)
			{
				String ident = ((MenuItem) evt.getSource()).getName();
				// Items are identified by their names rather than by object identity.
				if(ident.equals(Popup.getItemExit().getName()))
					Lyra.closeApplication(Organiser);
				else if(ident.equals(Popup.getItemShow().getName()))
				{
					// Show only raises the organiser when neither main window is already visible,
					// so nothing happens while the compact view is open.
					if(Organiser.isVisible() || Compact.isVisible())
					{
					}
					else
						Organiser.setVisible(true);
				}
				else if(ident.equals(Popup.getItemPrev().getName()))
					Control.playPrevious();
				else if(ident.equals(Popup.getItemNext().getName()))
					Control.playNext();
				else if(ident.equals(Popup.getItemPlay().getName()))
				{
					// Play acts as a toggle on the cached state. From "stop" it starts at the
					// cached song index, so song "3" calls playStart(3), or at 0 when no song is
					// set. From "pause" it resumes, and from "play" it pauses.
					if(State.get("state").equals("stop"))
					{
						int pos = (State.get("song") != null) ? Integer.parseInt(State.get("song")):0;
						Control.playStart(pos);
					}
					else if(State.get("state").equals("pause"))
						Control.playResume();
					else if(State.get("state").equals("play"))
						Control.playPause();
				}
				else if(ident.equals(Popup.getItemStop().getName()))
					Control.playStop();
			}
		}

		@Override
		public void mouseClicked(MouseEvent evt)
		{
			// A double-click on the icon follows the same rule as the Show item.
			if(evt.getClickCount() == 2)
			{
				if(Organiser.isVisible() || Compact.isVisible())
				{
				}
				else
					Organiser.setVisible(true);
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {} 

		@Override
		public void mouseExited(MouseEvent e) {} 

		@Override
		public void mousePressed(MouseEvent e) {} 

		@Override
		public void mouseReleased(MouseEvent e) {} 


		@Override
		public void hostUpdated(UpdateEvent update)
		{
			// Only player or current-playlist updates matter. Both refresh the caches here on the
			// caller's thread, but only player updates schedule a redraw on the event thread.
			if(!update.isPlayer() && !update.isCurrent())
				return;
			State = Information.getState();
			Playlist = Information.getCurrent();
			if(update.isPlayer())
				SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								updatePlayer();
							}
						});
		}

		private void updatePlayer()
		{
			Map<String,String> song;
			StringBuffer sb;
			// While playing, the song at the cached index supplies the text. For Artist "A", no
			// Album and Title "T", the text is "A\nT".
			if(State.get("state").equals("play"))
			{
				Popup.setItemPlayAsPause();
				if(State.get("song") != null)
				{
					song = Playlist.get(Integer.parseInt(State.get("song")));
					sb = new StringBuffer();
					sb.append(song.get("Artist"));
					if(song.get("Album") != null)
					{
						sb.append("\n");
						sb.append(song.get("Album"));
					}
					if(song.get("Title") != null)
					{
						sb.append("\n");
						sb.append(song.get("Title"));
					}
					/*
					* Display a message only if on Tray
					*/
					if(Organiser.isVisible() || Compact.isVisible())
					{
					}
					else
						displayMessage(Lang.get("Tray.Message.Title"), sb.toString(), TrayIcon.MessageType.INFO);
					setToolTip(sb.toString());
				}
				else if (State.get("song") == null)
					setToolTip(Lang.get("Tray.Tooltip"));
			}
			else
				Popup.setItemPlayAsPlay();
		}

		/**
		 * Fills the caches once so the menu label and tooltip match the host before the first
		 * update arrives.
		 */
		public void initSettings()
		{
			State = Information.getState();
			Playlist = Information.getCurrent();
			updatePlayer();
		}
	}
}
