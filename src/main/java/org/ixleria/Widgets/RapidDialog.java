/*
 * Shows modal option dialogs whose titles and button labels come from the language map given at
 * construction. The three notice methods each pick an icon key and a title key and show a single
 * confirm button through createDialog. noticeHostFail shows a two-button choice through
 * createComplex and turns the chosen label into a boolean.
 */
package org.ixleria.Widgets;

import java.awt.Window;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.ixleria.Lyra;

public class RapidDialog {
	private Map<String, String> Lang;
	
	String[] Options;
	
	public RapidDialog(Map<String, String> lang) {
		Lang = lang;
		
		// Built once here, so the confirm label is read from the map a single time and every
		// notice dialog reuses it.
		Options = new String[1];
		Options[0] = Lang.get("Dialog.Confirm");
	}
	
	private void createDialog(Window parent, ImageIcon icon, String title, String message) {
		// Because an options array is passed, the buttons are exactly those strings, and the
		// returned choice is ignored.
		JOptionPane.showOptionDialog(parent, message, title, JOptionPane.OK_OPTION, JOptionPane.WARNING_MESSAGE,
				icon, Options, Options[0]);
	}
	
	public void noticeDialog(Window parent, String message) {
		ImageIcon icon = new ImageIcon(Lyra.getIconByMap("Prompt-Notice"));
		createDialog(parent, icon, Lang.get("Dialog.Notice"), message);
	}
	
	public void noticePass(Window parent, String message) {
		ImageIcon icon = new ImageIcon(Lyra.getIconByMap("Prompt-Pass"));
		createDialog(parent, icon, Lang.get("Dialog.Pass"), message);
	}
	
	public void noticeFail(Window parent, String message) {
		ImageIcon icon = new ImageIcon(Lyra.getIconByMap("Prompt-Fail"));
		createDialog(parent, icon, Lang.get("Dialog.Fail"), message);
	}
	
	private String createComplex(Window parent, ImageIcon icon, String title, String message, String ... options) {
		int reply = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.OK_OPTION, JOptionPane.WARNING_MESSAGE,
				icon, options, options[0]);
		// A closed dialog returns CLOSED_OPTION, which is read as the first option, so closing
		// counts as the first button.
		return (reply > JOptionPane.CLOSED_OPTION) ? options[reply] : options[0];
	}
	
	public boolean noticeHostFail(Window parent) {
		ImageIcon icon = new ImageIcon(Lyra.getIconByMap("Prompt-Fail"));
		String reply = createComplex(parent, icon, Lang.get("Dialog.Fail"), Lang.get("Dialog.Host"),
				Lang.get("Dialog.Close"), Lang.get("Dialog.Create"));
		// Close is the first option, so closing the window yields false; only picking the Create
		// label returns true.
		if (reply.equals(Lang.get("Dialog.Create")))
			return true;
		return false;
	}
	
}
