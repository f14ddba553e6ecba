/*
 * Builds a titled panel of host playback controls and moves their values to and from a Status:
 * four checkboxes for consume, random, repeat and single, and a crossfade slider running 0 to 15.
 * Each control is made lazily by its getter on first call. A control is enabled only when the
 * Status's set of enabled modes holds the name that Terminus.PROTOCOL gives for its mode key.
 * setState copies the state map from Status into the controls through the inner Interact class,
 * and getState reads the enabled controls back out as strings. Both constructors build the whole
 * layout, so every getter has already run before either state method is called.
 */
package org.ixleria.Interface.Options;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;

import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Interface.Constants;

public class OptionsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Each widget field stays null until its getter first runs; after that the getter returns the
	 * same instance, so a widget is never built twice or placed in two rows.
	 */
	private JPanel        panelContent  = null;
	private JLabel        labelConsume  = null;
	private JCheckBox     checkConsume  = null;
	private JLabel        labelCrossfade  = null;
	private JSlider       sliderCrossfade  = null;
	private JLabel        labelRandom  = null;
	private JCheckBox     checkRandom  = null;
	private JLabel        labelRepeat  = null;
	private JCheckBox     checkRepeat  = null;
	private JLabel        labelSingle  = null;
	private JCheckBox     checkSingle  = null;

	/**
	 * Info supplies the live state for setState, and Enabled holds the mode names that decide
	 * which controls can be used.
	 */
	private Status Info;
	private Map<String,String> Lang;
	private Set<String> Enabled;

	private Interact Interface = new Interact ();

	/**
	 * Fills in built-in English labels and tooltips and an empty Enabled set, so every control
	 * starts disabled; Info is left null.
	 */
	public OptionsPanel () {
		Lang = new HashMap<String,String> () {{
			put ("Options.HostOptions.Crossfade", "Crossfade");
			put ("Options.HostOptions.Consume"  , "Consume");
			put ("Options.HostOptions.Random"   , "Random");
			put ("Options.HostOptions.Repeat"   , "Repeat");
			put ("Options.HostOptions.Single"   , "Single");
			put ("Tooltip.Options.Consume"      , "When consume is activated, each song played is removed from playlist...");
			put ("Tooltip.Options.Crossfade"    , "Sets crossfading between songs...");
			put ("Tooltip.Options.Random"       , "Sets random state...");
			put ("Tooltip.Options.Repeat"       , "Sets repeat state...");
			put ("Tooltip.Options.Single"       , "When single is activated, playback is stopped after current song, or song is repeated if the repeat mode is enabled...");
		}};
		Enabled = new TreeSet<> ();
		initFrame ();
	}

	/**
	 * Enabled must be read from info before initFrame runs, because each widget getter checks it
	 * once, when the widget is created.
	 */
	public OptionsPanel (Map<String, String> lang, Status info) {
		Lang = lang; Info = info;
		Enabled = Info.getEnabledAsSet ();
		initFrame ();
	}

	/////////////////////////////////
	///////   Initialization Routines
	/////////////////////////////////

	private void initFrame () {
		setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
		add (getPanelContent ());
		// The vertical glue takes up any spare height, so the options box stays at the top instead
		// of being stretched.
		add (Box.createVerticalGlue ());
	}

	/////////////////////////////////
	///////   Object Getter Methods
	/////////////////////////////////

	private JPanel getPanelContent () {
		// A GridLayout of five rows gives every option row the same height, with
		// Constants.getRowGap between rows.
		if (panelContent == null) {
			GridLayout gridLayout = new GridLayout ();
			gridLayout.setColumns (1);
			gridLayout.setRows (5);
			gridLayout.setVgap ( Constants.getRowGap ());
			panelContent = new JPanel ();
			panelContent.setLayout (gridLayout);
			panelContent.setBorder (javax.swing.BorderFactory.createTitledBorder (
			                    null, "Host Playback Options", TitledBorder.DEFAULT_JUSTIFICATION,
			                    TitledBorder.DEFAULT_POSITION, new java.awt.Font ("Dialog", java.awt.Font.BOLD, 12),
			                    new java.awt.Color (51, 51, 51)
			                ));
			// The rows appear in the order they are added here: consume, crossfade, random,
			// repeat, then single.
			panelContent.add (getPanelRow (getLabelConsume  (), getCheckConsume  ()));
			panelContent.add (getPanelRow (getLabelCrossfade(), getSliderCrossfade()));
			panelContent.add (getPanelRow (getLabelRandom   (), getCheckRandom   ()));
			panelContent.add (getPanelRow (getLabelRepeat   (), getCheckRepeat   ()));
			panelContent.add (getPanelRow (getLabelSingle   (), getCheckSingle   ()));
		}
		return panelContent;
	}

	private JCheckBox getCheckConsume () {
		if (checkConsume == null) {
			checkConsume = new JCheckBox ();
			checkConsume.setToolTipText (Lang.get ("Tooltip.Options.Consume"));
			checkConsume.setName ("OPTIONS.CONSUME");
			// Enabled state is fixed here, at creation. If the set of enabled modes changes later,
			// the widget does not follow unless it is enabled again by other code.
			checkConsume.setEnabled (
			    Enabled.contains (Terminus.PROTOCOL.get ("Mode.Consume"))
			);
		}
		return checkConsume;
	}

	private JLabel getLabelConsume () {
		if (labelConsume == null) {
			labelConsume = new JLabel ();
			labelConsume.setText (Lang.get ("Options.HostOptions.Consume"));
		}
		return labelConsume;
	}

	private JSlider getSliderCrossfade () {
		if (sliderCrossfade == null) {
			// Crossfade range is 0 to 15, so a major tick every 5 labels 0, 5, 10 and 15. JSlider has
			// no (orientation, min, max) form, so the starting value 7 is given too.
			sliderCrossfade = new JSlider (JSlider.HORIZONTAL, 0, 15, 7);
			sliderCrossfade.setToolTipText (Lang.get ("Tooltip.Options.Crossfade"));
			sliderCrossfade.setName ("OPTIONS.CROSSFADE");
			sliderCrossfade.setMajorTickSpacing (5);
			sliderCrossfade.setMinorTickSpacing (1);
			sliderCrossfade.setPaintTicks (true);
			sliderCrossfade.setPaintLabels (true);
			sliderCrossfade.setEnabled (
			    Enabled.contains (Terminus.PROTOCOL.get ("Mode.Crossfade"))
			);
		}
		return sliderCrossfade;
	}

	private JLabel getLabelCrossfade () {
		if (labelCrossfade == null) {
			labelCrossfade = new JLabel ();
			labelCrossfade.setText (Lang.get ("Options.HostOptions.Crossfade"));
		}
		return labelCrossfade;
	}

	private JCheckBox getCheckRandom () {
		if (checkRandom == null) {
			checkRandom = new JCheckBox ();
			checkRandom.setToolTipText (Lang.get ("Tooltip.Options.Random"));
			checkRandom.setName ("OPTIONS.RANDOM");
			checkRandom.setEnabled (
			    Enabled.contains (Terminus.PROTOCOL.get ("Mode.Random"))
			);
		}
		return checkRandom;
	}

	private JLabel getLabelRandom () {
		if (labelRandom == null) {
			labelRandom = new JLabel ();
			labelRandom.setText (Lang.get ("Options.HostOptions.Random"));
		}
		return labelRandom;
	}

	private JCheckBox getCheckRepeat () {
		if (checkRepeat == null) {
			checkRepeat = new JCheckBox ();
			checkRepeat.setToolTipText (Lang.get ("Tooltip.Options.Repeat"));
			checkRepeat.setName ("OPTIONS.REPEAT");
			checkRepeat.setEnabled (
			    Enabled.contains (Terminus.PROTOCOL.get ("Mode.Repeat"))
			);
		}
		return checkRepeat;
	}

	private JLabel getLabelRepeat () {
		if (labelRepeat == null) {
			labelRepeat = new JLabel ();
			labelRepeat.setText (Lang.get ("Options.HostOptions.Repeat"));
		}
		return labelRepeat;
	}

	private JCheckBox getCheckSingle () {
		if (checkSingle == null) {
			checkSingle = new JCheckBox ();
			checkSingle.setToolTipText (Lang.get ("Tooltip.Options.Single"));
			checkSingle.setName ("OPTIONS.SINGLE");
			checkSingle.setEnabled (
			    Enabled.contains (Terminus.PROTOCOL.get ("Mode.Single"))
			);
		}
		return checkSingle;
	}

	private JLabel getLabelSingle () {
		if (labelSingle == null) {
			labelSingle = new JLabel ();
			labelSingle.setText (Lang.get ("Options.HostOptions.Single"));
		}
		return labelSingle;
	}

	/////////////////////////////////
	///////   Utility Methods
	/////////////////////////////////

	private JPanel getPanelRow (JLabel label, JComponent widget) {
		// Every label gets the same preferred width from Constants, so the widgets start at one
		// shared x position in all five rows.
		label.setPreferredSize (new Dimension (Constants.getLabelWidth (), label.getPreferredSize ().height));
		// Capping the widget's maximum height at its preferred height plus padding stops BoxLayout
		// from stretching it to fill the whole grid cell; its maximum width is left as it was.
		widget.setMaximumSize (new Dimension (widget.getMaximumSize ().width, widget.getPreferredSize ().height + Constants.getPaddingHeight ()));
		JPanel row = new JPanel ();
		row.setLayout (new BoxLayout (row, BoxLayout.X_AXIS));
		row.add (label);
		row.add (Box.createHorizontalStrut (Constants.getLabelSpacer ()));
		row.add (widget);
		// The trailing glue takes up the leftover width, which keeps the row packed to the left.
		row.add (Box.createHorizontalGlue ());
		return row;
	}

	/////////////////////////////////
	///////   Interface Methods
	/////////////////////////////////

	public void setState () { Interface.setState (); }
	/**
	 * Only enabled controls are reported, so a mode the host does not offer is left out of the map
	 * rather than sent as false. For example, if only random is enabled and ticked, the result is
	 * just Host.Options.Random = "true". Checkbox values are "true" or "false", and crossfade is
	 * the slider value in decimal.
	 */
	public Map<String,String> getState () {
		// Inside the anonymous HashMap subclass, the getter calls still resolve to this panel's
		// methods, because the map has no members with those names.
		return new HashMap<String,String> () {{
			if (getCheckConsume ().isEnabled ()) {
				put ("Host.Options.Consume", Boolean.toString (getCheckConsume ().isSelected ()));
			}
			if (getCheckRandom ().isEnabled ()) {
				put ("Host.Options.Random", Boolean.toString (getCheckRandom ().isSelected ()));
			}
			if (getCheckRepeat ().isEnabled ()) {
				put ("Host.Options.Repeat", Boolean.toString (getCheckRepeat ().isSelected ()));
			}
			if (getCheckSingle ().isEnabled ()) {
				put ("Host.Options.Single", Boolean.toString (getCheckSingle ().isSelected ()));
			}
			if (getSliderCrossfade ().isEnabled ()) {
				put ("Host.Options.Crossfade", Integer.toString (getSliderCrossfade ().getValue ()));
			}
		}};
	}

	/**
	 * Interact carries only the inward direction, from the Status state map into the widgets; the
	 * outer setState just forwards to it.
	 */
	private class Interact {
		public Interact () {}

		public void setState () {
			// The state map uses lowercase keys (consume, xfade, random, repeat, single), unlike
			// the Host.Options keys that getState writes.
			Map<String,String> state = Info.getState ();
			// When a key is missing, the checkbox keeps its current selection. Selection is set
			// even on a disabled checkbox, so it shows the host state without being editable.
			if (state.containsKey ("consume")) {
				getCheckConsume ().setSelected (Status.fetchState (state.get ("consume")));
			}
			// MPD leaves xfade out of the state while crossfade is 0, so a missing key reads as 0.
			// Integer.parseInt throws on a non-numeric value; JSlider clamps out-of-range
			// numbers into 0 to 15.
			getSliderCrossfade ().setValue (Integer.parseInt (state.getOrDefault ("xfade", "0")));
			if (state.containsKey ("random")) {
				getCheckRandom ().setSelected (Status.fetchState (state.get ("random")));
			}
			if (state.containsKey ("repeat")) {
				getCheckRepeat ().setSelected (Status.fetchState (state.get ("repeat")));
			}
			if (state.containsKey ("single")) {
				getCheckSingle ().setSelected (Status.fetchState (state.get ("single")));
			}
		}
	}

}
