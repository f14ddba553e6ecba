/*
 * Holds fixed layout gaps, sizes, limits and delay values behind static getters, plus tables that
 * map icon and help keys to file names. Dialogs read the gaps when building BoxLayout struts. For
 * example, CloseApplicationDialog places the 5-pixel small gap under its notice and the 10-pixel
 * section gap before its buttons. The class is final and every member is static, so callers use it
 * without an instance.
 */
package org.ixleria.Interface;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.ixleria.Lyra;

public final class Constants {

	private static final int LABEL_WIDTH = 150;
	private static final int LABEL_SPACE = 15;
	private static final int ROW_SPACE = 3;
	private static final int SECT_SPACE = 10;
	private static final int WIDGET_HEIGHT = 4;
	private static final int WIDGET_WIDTH = 4;
	private static final int NORMAL_SPACE = 10;
	private static final int SMALL_SPACE = 5;
	private static final int INDENT_SPACE = 15;
	private static final int SCREEN_BUFFER = 75;
	private static final int TIP_INITIAL = 750;
	private static final int TIP_RESHOW = 750;
	private static final int TIP_DISMISS = 1500;
	private static final int ART_SIZE = 64;
	private static final int RATING_MAX = 5;
	private static final int DEF_VOLUME = 85;
	private static final int SEARCH_BUFFER = 4;

	public static final int getLabelWidth()
	{
		return LABEL_WIDTH;
	}

	public static final int getLabelSpacer()
	{
		return LABEL_SPACE;
	}

	public static final int getRowGap()
	{
		return ROW_SPACE;
	}

	/**
	 * 10 pixels; CloseApplicationDialog uses it before the button row and between Accept and
	 * Cancel.
	 */
	public static final int getSectionGap()
	{
		return SECT_SPACE;
	}

	public static final int getPaddingHeight()
	{
		return WIDGET_HEIGHT;
	}

	public static final int getPaddingWidth()
	{
		return WIDGET_WIDTH;
	}

	/**
	 * 5 pixels; CloseApplicationDialog uses it under the notice and on both sides of the prompt
	 * checkbox.
	 */
	public static final int getSmallGap()
	{
		return SMALL_SPACE;
	}

	public static final int getNormalGap()
	{
		return NORMAL_SPACE;
	}

	/**
	 * 15 pixels; CloseApplicationDialog puts it on both ends of the button row, inside the
	 * centring glue.
	 */
	public static final int getIndentGap()
	{
		return INDENT_SPACE;
	}

	public static final int getScreenBuffer()
	{
		return SCREEN_BUFFER;
	}

	public static final int getTipInitialDelay()
	{
		return TIP_INITIAL;
	}

	public static final int getTipReshowDelay()
	{
		return TIP_RESHOW;
	}

	public static final int getTipDismissDelay()
	{
		return TIP_DISMISS;
	}

	/**
	 * Loads the application icon from the program's icon directory
	 * 
	 */
	public static Image getIcon()
	{
		// The path joins the program root's absolute path, Lyra.ICON, a slash and Lyra.LYRA, and
		// each call creates a new ImageIcon; CloseApplicationDialog uses the result as its window
		// icon.
		return (new ImageIcon(Lyra.rootProgram.getAbsolutePath() + Lyra.ICON + "/" + Lyra.LYRA)).getImage();
	}

	public static int getArtSize()
	{
		return ART_SIZE;
	}

	/**
	 * Maps icon keys to file names, and several keys share one file. For example, Control-Remove
	 * and Control-Delete both give Control-Remove.png, and Playback-Fullscreen and
	 * Playback-Compact both give Player-Fullscreen.png. Button-Accept and Button-Cancel are the
	 * keys CloseApplicationDialog passes to Lyra.getIconByMap. final fixes only the reference, so
	 * the map contents can still change.
	 */
	public final static Map<String, String> fileIcons = new HashMap<String, String>(){{
		put("Prompt-Question", "Prompt-Question.png");
		put("Prompt-Volume", "Prompt-Volume.png");
		put("Prompt-Crossfade", "Prompt-Crossfade.png");
		put("Prompt-Notice", "Prompt-Notice.png");
		put("Prompt-Pass", "Prompt-Pass.png");
		put("Prompt-Fail", "Prompt-Fail.png");
		put("Button-Accept", "Button-Accept.png");
		put("Button-Cancel", "Button-Cancel.png");
		put("Button-Test", "Button-Gear.png");
		put("Button-Help", "Button-Help.png");
		put("Button-Addition", "Control-Plus.png");
		put("Button-Remove", "Control-Minus.png");
		put("Control-Shuffle", "Control-Shuffle.png");
		put("Control-Remove", "Control-Remove.png");
		put("Control-Delete", "Control-Remove.png");
		put("Control-Clear", "Control-Clear.png");
		put("Control-Save", "Control-Save.png");
		put("Help-Printer", "Acrobat-Printer.png");
		put("Help-Search", "Acrobat-Search.png");
		put("Help-Pane", "Acrobat-Pane.png");
		put("Help-First", "Acrobat-First.png");
		put("Help-Previous", "Acrobat-Prev.png");
		put("Help-Next", "Acrobat-Next.png");
		put("Help-Last", "Acrobat-Last.png");
		put("Help-Width", "Acrobat-Width.png");
		put("Help-ZoomIn", "Acrobat-Zoom-In.png");
		put("Help-ZoomOut", "Acrobat-Zoom-Out.png");
		put("Help-Pan", "Acrobat-Pan.png");
		put("Help-Select", "Acrobat-Select.png");
		put("Playback-Previous", "Player-Previous.png");
		put("Playback-Next", "Player-Next.png");
		put("Playback-Stop", "Player-Stop.png");
		put("Playback-Play", "Player-Play.png");
		put("Playback-Pause", "Player-Pause.png");
		put("Playback-Fullscreen", "Player-Fullscreen.png");
		put("Playback-Compact", "Player-Fullscreen.png");
		put("Options-Volume", "Options-Volume.png");
		put("Options-Crossfade", "Options-Crossfade.png");
		put("Options-Random-False", "Options-Random-False.png");
		put("Options-Random-True", "Options-Random-True.png");
		put("Options-Repeat-True", "Options-Repeat-True.png");
		put("Options-Repeat-False", "Options-Repeat-False.png");
		put("Options-Single-False", "Options-Single-False.png");
		put("Options-Single-True", "Options-Single-True.png");
		put("Options-Volume", "Options-Volume.png");
		put("Options-Mute", "Options-Mute.png");
		put("LastDotFm-Small", "LastDotFm-Small.png");
		put("LastDotFm-Large", "LastDotFm.png");
		put("Lyra-Sync", "Lyra-Sync.png");
		put("Rating-None", "Rating-No.png");
		put("Rating-Full", "Rating-Full.png");
		put("Rating-Empty", "Rating-Empty.png");
	}};

	/**
	 * Maps help keys to PDF file names, filled the same way as fileIcons through an anonymous
	 * HashMap subclass.
	 */
	public final static Map<String, String> fileHelp = new HashMap<String, String>(){{
		put("Help-Display", "Help.pdf");
		put("Help-Frequently", "Frequently.pdf");
		put("Help-About", "About.pdf");
	}};

	public static int getMaxRating()
	{
		return RATING_MAX;
	}

	public static int getDefaultVolume()
	{
		return DEF_VOLUME;
	}

	public static int getSearchBuffer()
	{
		return SEARCH_BUFFER;
	}
}
