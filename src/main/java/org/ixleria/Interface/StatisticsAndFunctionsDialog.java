package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.ixleria.Host.Status;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Widgets.ResizeIcon;

/**
 * This modal dialog shows host statistics and lists of enabled and disabled commands. Widgets are
 * built lazily by their getters and cached in fields, so each one is created only once.
 */
public class StatisticsAndFunctionsDialog extends JDialog
{
	// Serial version UID
	private static final long				serialVersionUID	= 1L;
	
	// Items of the dialog
	private JPanel							jContentPane		= null;

	// Stats panel and items
	private JPanel							panelStatistics		= null;
	private JLabel							labelArtists		= null;
	private JTextField						fieldArtists		= null;
	private JLabel							labelAlbums			= null;
	private JTextField						fieldAlbums			= null;
	private JLabel							labelSongs			= null;
	private JTextField						fieldSongs			= null;
	private JLabel							labelUptime			= null;
	private JTextField						fieldUptime			= null;
	private JLabel							labelPlaytime		= null;
	private JTextField						fieldPlaytime		= null;
	private JLabel							labelDbPlaytime		= null;
	private JTextField						fieldDbPlaytime		= null;
	private JLabel							labelDbUpdate		= null;
	private JTextField						fieldDbUpdate		= null;

	// Enabled and disabled commands panels
	private JPanel							panelEnabled		= null;
	private JScrollPane						scrollEnabled		= null;
	private JList<String>					listEnabled			= null;
	private JPanel							panelDisabled		= null;
	private JScrollPane						scrollDisabled		= null;
	private JList<String>					listDisabled		= null;

	// The status bar
	private JPanel							panelStatus			= null;
	private JLabel							iconResize			= null;

	// Store variables specific to this dialog
	private Status							State;
	private Map<String, String>				Lang;
	private Interact						Interface;

	/**
	 * This creates the dialog with default language strings and no host state
	 * 
	 * @param owner
	 *            What window this dialog is centered on
	 */
	public StatisticsAndFunctionsDialog(Window owner)
	{
		super(owner);

		// Set up the constant variables
		Lang = new HashMap<String, String>()
		{
			{
				put("Statistics.Window.Title", "Statistics and Functions");
				put("Statistics.Info.Artists", "Artists");
				put("Statistics.Info.Albums", "Albums");
				put("Statistics.Info.Songs", "Songs");
				put("Statistics.Info.Uptime", "Uptime");
				put("Statistics.Info.Playtime", "Playtime");
				put("Statistics.Info.DbPlaytime", "Database Playtime");
				put("Statistics.Info.DbUpdate", "Database Update");
				put("Statistics.Section.Statistics", "Host Statistics");
				put("Statistics.Section.Enabled", "Enabled Commands");
				put("Statistics.Section.Disabled", "Disabled Commands");
			};
		};

		// Initialize the settings and this dialog
		initDialog(owner);
	}

	/**
	 * This is the typical usage of this dialog with all the extra data included
	 * 
	 * @param state The state that contains the information
	 * @param lang The language that the dialog should be set to
	 * @param owner The window to center the dialog on
	 */
	public StatisticsAndFunctionsDialog(Status state, Map<String, String> lang, Window owner)
	{
		super(owner);

		// Set up the variables that pass along to the dialog
		State = state;
		// The map is used as given and read whenever a label or section title is first built.
		Lang = lang;

		// Set up the internal functions helper class
		Interface = new Interact();

		// Initialize the settings and this dialog
		initDialog(owner);
	}

	/**
	 * This initializes this dialog
	 * 
	 * @param owner
	 *            What window this dialog is centered on
	 */
	private void initDialog(Window owner)
	{
		setModal(true);
		setTitle(Lang.get("Statistics.Window.Title"));
		setIconImage(Constants.getIcon());
		setContentPane(getJContentPane());
		// The dialog is packed first so that its natural size becomes the minimum and it cannot be
		// shrunk below its content.
		pack();
		setMinimumSize(getSize());
		// The dialog is centred only after packing, since centring uses the final size.
		setLocationRelativeTo(owner);
	}

	/**
	 * This is a helper function to set up a panel row for a label and a field
	 * 
	 * @param label
	 *            The label to use in the panel
	 * @param widget
	 *            The widget (field) to use with the label
	 * @return The new panel row
	 */
	private JPanel getPanelRow(JLabel label, JComponent widget)
	{
		// A fixed label width lines up the fields of every row into one column.
		label.setPreferredSize(new Dimension(Constants.getLabelWidth(), label.getPreferredSize().height));
		// The maximum height is capped near the preferred height so BoxLayout does not stretch the
		// field when the row grows taller.
		widget.setMaximumSize(new Dimension(widget.getMaximumSize().width, widget.getPreferredSize().height
				+ Constants.getPaddingHeight()));
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(label);
		row.add(Box.createHorizontalStrut(Constants.getLabelSpacer()));
		row.add(widget);
		// Trailing glue takes up any extra width so the label and field stay packed to the left.
		row.add(Box.createHorizontalGlue());
		return row;
	}

	/**
	 * This is the default method for setting up the dialog content which includes the various panels and the
	 * status bar widget
	 * 
	 * @return The new configured content to add to the dialog
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			// Create the borderlayout and add the panels
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());

			// Always add the status bar
			jContentPane.add(getPanelStatus(), BorderLayout.SOUTH);

			// Decide if we include the disabled commands panel or not
			if (getListDisabled().getModel().getSize() < 1)
			{
				jContentPane.add(getPanelStatistics(), BorderLayout.CENTER);
				jContentPane.add(getPanelEnabled(), BorderLayout.EAST);
			}
			else
			{
				jContentPane.add(getPanelStatistics(), BorderLayout.NORTH);
				jContentPane.add(getPanelEnabled(), BorderLayout.WEST);
				jContentPane.add(getPanelDisabled(), BorderLayout.EAST);
			}
		}
		return jContentPane;
	}

	/**
	 * This sets up the statistics panel of the app
	 * 
	 * @return The new configured statistics panel
	 */
	private JPanel getPanelStatistics()
	{
		if (panelStatistics == null)
		{
			GridLayout gridLayout = new GridLayout();
			// Seven rows, one for each statistic added below. A new statistic needs this count
			// raised.
			gridLayout.setRows(7);
			gridLayout.setVgap(Constants.getRowGap());
			panelStatistics = new JPanel();
			panelStatistics.setLayout(gridLayout);
			panelStatistics.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Statistics.Section.Statistics"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
					new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			panelStatistics.add(getPanelRow(getLabelArtists(), getFieldArtists()));
			panelStatistics.add(getPanelRow(getLabelAlbums(), getFieldAlbums()));
			panelStatistics.add(getPanelRow(getLabelSongs(), getFieldSongs()));
			panelStatistics.add(getPanelRow(getLabelUptime(), getFieldUptime()));
			panelStatistics.add(getPanelRow(getLabelPlaytime(), getFieldPlaytime()));
			panelStatistics.add(getPanelRow(getLabelDbPlaytime(), getFieldDbPlaytime()));
			panelStatistics.add(getPanelRow(getLabelDbUpdate(), getFieldDbUpdate()));
		}
		return panelStatistics;
	}

	/**
	 * This sets up the enabled commands panel of the app
	 * 
	 * @return The new configured enabled commands panel
	 */
	private JPanel getPanelEnabled()
	{
		if (panelEnabled == null)
		{
			panelEnabled = new JPanel();
			panelEnabled.setLayout(new FlowLayout());
			panelEnabled.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Statistics.Section.Enabled"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			// A FlowLayout lets the scroll pane keep its preferred size instead of filling the
			// panel.
			panelEnabled.add(getScrollEnabled(), null);
		}
		return panelEnabled;
	}

	/**
	 * This sets up the disabled commands panel of the app
	 * 
	 * @return The new configured disabled commands panel
	 */
	private JPanel getPanelDisabled()
	{
		if (panelDisabled == null)
		{
			panelDisabled = new JPanel();
			panelDisabled.setLayout(new FlowLayout());
			panelDisabled.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Statistics.Section.Disabled"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12),
					new Color(51, 51, 51)));
			panelDisabled.add(getScrollDisabled(), null);
		}
		return panelDisabled;
	}

	/**
	 * This sets up the status panel of the app that includes the resize widget to the right corner
	 * 
	 * @return The new configured status panel
	 */
	private JPanel getPanelStatus()
	{
		if (panelStatus == null)
		{
			panelStatus = new JPanel();
			// panelStatus is already assigned above, so this call returns the same panel rather
			// than building a new one.
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			// Glue pushes the resize icon to the right corner of the status bar.
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getIconResize(), null);
		}
		return panelStatus;
	}

	/**
	 * This sets up the resize icon label and attaches a size listener so the window can be resized
	 * 
	 * @return The icon label with the resize mouse listener added to it
	 */
	private JLabel getIconResize()
	{
		if (iconResize == null)
		{
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			// One listener serves both press and drag events, so the same object is registered for
			// mouse and mouse motion.
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}

	/**
	 * This sets up the enabled commands panel scroll pane
	 * 
	 * @return The new configured enabled commands scroll pane
	 */
	private JScrollPane getScrollEnabled()
	{
		if (scrollEnabled == null)
		{
			scrollEnabled = new JScrollPane();
			// The scroll bar is always shown so the panel width does not jump when the list grows
			// past the view.
			scrollEnabled.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollEnabled.setViewportView(getListEnabled());
		}
		return scrollEnabled;
	}

	/**
	 * This sets up the disabled commands panel scroll pane
	 * 
	 * @return The new configured disabled commands scroll pane
	 */
	private JScrollPane getScrollDisabled()
	{
		if (scrollDisabled == null)
		{
			scrollDisabled = new JScrollPane();
			scrollDisabled.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollDisabled.setViewportView(getListDisabled());
		}
		return scrollDisabled;
	}

	/**
	 * This sets up the enabled commands panel list
	 * 
	 * @return The new enabled commands panel list populated with all enabled commands
	 */
	private JList getListEnabled()
	{
		if (listEnabled == null)
		{
			// With no host state the list is empty. In the single-argument dialog that means no
			// disabled commands panel is shown.
			if (State == null)
				listEnabled = new JList<String>();
			else
				listEnabled = new JList<String>(State.getEnabled().toArray(new String[0]));
		}
		return listEnabled;
	}

	/**
	 * This sets up the disabled commands panel list
	 * 
	 * @return The new disabled commands panel list populated with all disabled commands
	 */
	private JList getListDisabled()
	{
		if (listDisabled == null)
		{
			if (State == null)
				listDisabled = new JList<String>();
			else
				listDisabled = new JList<String>(State.getDisabled().toArray(new String[0]));
		}
		return listDisabled;
	}

	/**
	 * This sets up the number of artists field
	 * 
	 * @return The new artists number field configured appropriately
	 */
	private JTextField getFieldArtists()
	{
		if (fieldArtists == null)
		{
			fieldArtists = new JTextField(Interface.fetchColumns());
			// The field is read-only and fully transparent with no border, so it reads like a
			// label but its text can still be selected.
			fieldArtists.setEditable(false);
			fieldArtists.setOpaque(false);
			fieldArtists.setBorder(BorderFactory.createEmptyBorder());
			// A zero-alpha background keeps any parent that paints through from showing a coloured
			// box behind the text.
			fieldArtists.setBackground(new Color(0, 0, 0, 0));
		}
		return fieldArtists;
	}

	/**
	 * This sets up the number of albums field
	 * 
	 * @return The new albums number field configured appropriately
	 */
	private JTextField getFieldAlbums()
	{
		if (fieldAlbums == null)
		{
			fieldAlbums = new JTextField(Interface.fetchColumns());
			fieldAlbums.setEditable(false);
			fieldAlbums.setOpaque(false);
			fieldAlbums.setBorder(BorderFactory.createEmptyBorder());
			fieldAlbums.setBackground(new Color(0, 0, 0, 0));
		}
		return fieldAlbums;
	}

	/**
	 * This sets up the number of songs field
	 * 
	 * @return The new songs number field configured appropriately
	 */
	private JTextField getFieldSongs()
	{
		if (fieldSongs == null)
		{
			fieldSongs = new JTextField(Interface.fetchColumns());
			fieldSongs.setEditable(false);
			fieldSongs.setOpaque(false);
			fieldSongs.setBorder(BorderFactory.createEmptyBorder());
			fieldSongs.setBackground(new Color(0, 0, 0, 0));
		}
		return fieldSongs;
	}

	/**
	 * This sets up the uptime field
	 * 
	 * @return The new uptime field configured appropriately
	 */
	private JTextField getFieldUptime()
	{
		if (fieldUptime == null)
		{
			fieldUptime = new JTextField(Interface.fetchColumns());
			fieldUptime.setEditable(false);
			fieldUptime.setOpaque(false);
			fieldUptime.setBorder(BorderFactory.createEmptyBorder());
			fieldUptime.setBackground(new Color(0, 0, 0, 0));
			// The minimum is pinned to the preferred size so time strings keep their room when the
			// window is made smaller.
			fieldUptime.setMinimumSize(fieldUptime.getPreferredSize());
		}
		return fieldUptime;
	}

	/**
	 * This sets up the playtime field
	 * 
	 * @return The new playtime field configured appropriately
	 */
	private JTextField getFieldPlaytime()
	{
		if (fieldPlaytime == null)
		{
			fieldPlaytime = new JTextField(Interface.fetchColumns());
			fieldPlaytime.setEditable(false);
			fieldPlaytime.setOpaque(false);
			fieldPlaytime.setBorder(BorderFactory.createEmptyBorder());
			fieldPlaytime.setBackground(new Color(0, 0, 0, 0));
			fieldPlaytime.setMinimumSize(fieldPlaytime.getPreferredSize());
		}
		return fieldPlaytime;
	}

	/**
	 * This sets up the database playtime field
	 * 
	 * @return The new database playtime field configured appropriately
	 */
	private JTextField getFieldDbPlaytime()
	{
		if (fieldDbPlaytime == null)
		{
			fieldDbPlaytime = new JTextField(Interface.fetchColumns());
			fieldDbPlaytime.setEditable(false);
			fieldDbPlaytime.setOpaque(false);
			fieldDbPlaytime.setBorder(BorderFactory.createEmptyBorder());
			fieldDbPlaytime.setBackground(new Color(0, 0, 0, 0));
			fieldDbPlaytime.setMinimumSize(fieldDbPlaytime.getPreferredSize());
		}
		return fieldDbPlaytime;
	}

	/**
	 * This sets up the database last update field
	 * 
	 * @return The new database last update field configured appropriately
	 */
	private JTextField getFieldDbUpdate()
	{
		if (fieldDbUpdate == null)
		{
			fieldDbUpdate = new JTextField(Interface.fetchColumns());
			fieldDbUpdate.setEditable(false);
			fieldDbUpdate.setOpaque(false);
			fieldDbUpdate.setBorder(BorderFactory.createEmptyBorder());
			fieldDbUpdate.setBackground(new Color(0, 0, 0, 0));
		}
		return fieldDbUpdate;
	}

	/**
	 * This sets up the artists label
	 * 
	 * @return The new artists label configured
	 */
	private JLabel getLabelArtists()
	{
		if (labelArtists == null)
		{
			labelArtists = new JLabel();
			labelArtists.setText(Lang.get("Statistics.Info.Artists"));
		}
		return labelArtists;
	}

	/**
	 * This sets up the albums label
	 * 
	 * @return The new albums label configured
	 */
	private JLabel getLabelAlbums()
	{
		if (labelAlbums == null)
		{
			labelAlbums = new JLabel();
			labelAlbums.setText(Lang.get("Statistics.Info.Albums"));
		}
		return labelAlbums;
	}

	/**
	 * This sets up the songs label
	 * 
	 * @return The new songs label configured
	 */
	private JLabel getLabelSongs()
	{
		if (labelSongs == null)
		{
			labelSongs = new JLabel();
			labelSongs.setText(Lang.get("Statistics.Info.Songs"));
		}
		return labelSongs;
	}

	/**
	 * This sets up the uptime label
	 * 
	 * @return The new uptime label configured
	 */
	private JLabel getLabelUptime()
	{
		if (labelUptime == null)
		{
			labelUptime = new JLabel();
			labelUptime.setText(Lang.get("Statistics.Info.Uptime"));
		}
		return labelUptime;
	}

	/**
	 * This sets up the playtime label
	 * 
	 * @return The new playtime label configured
	 */
	private JLabel getLabelPlaytime()
	{
		if (labelPlaytime == null)
		{
			labelPlaytime = new JLabel();
			labelPlaytime.setText(Lang.get("Statistics.Info.Playtime"));
		}
		return labelPlaytime;
	}

	/**
	 * This sets up the database playtime label
	 * 
	 * @return The new database playtime label configured
	 */
	private JLabel getLabelDbPlaytime()
	{
		if (labelDbPlaytime == null)
		{
			labelDbPlaytime = new JLabel();
			labelDbPlaytime.setText(Lang.get("Statistics.Info.DbPlaytime"));
		}
		return labelDbPlaytime;
	}

	/**
	 * This sets up the database last update label
	 * 
	 * @return The new database last update label configured
	 */
	private JLabel getLabelDbUpdate()
	{
		if (labelDbUpdate == null)
		{
			labelDbUpdate = new JLabel();
			labelDbUpdate.setText(Lang.get("Statistics.Info.DbUpdate"));
		}
		return labelDbUpdate;
	}

	/**
	 * This sets the visibility state for the dialog
	 * 
	 * @param state
	 *            If the dialog should be shown
	 */
	@Override
	public void setVisible(boolean state)
	{
		// The fields are refilled from the host state every time the dialog is shown, so each
		// showing reflects the latest statistics. Hiding it skips the refresh.
		if (state)
			Interface.setState();

		super.setVisible(state);
	}

	/**
	 * This manages all the internal functions and data the dialog uses
	 */
	private class Interact
	{
		/**
		 * Variables
		 */
		// The number formatter
		private NumberFormat		nFormat		= NumberFormat.getInstance();
		// The number of columns to use
		private Integer				nColumns	= 0;

		/**
		 * This is the default initializer
		 */
		public Interact()
		{
		}

		/**
		 * This formats the seconds we pass and returns a formatted string
		 * 
		 * @param time
		 *            The seconds in a String form we want to format
		 * @return The formatted string representing elapsed time we have passed
		 */
		private String formatElapsed(String time)
		{
			// Convert the seconds passed to a distinct seconds, minutes and hours
			long total = Long.parseLong(time);
			// Splitting a total of seconds, e.g. 90061: days 1, hours 25 (the full count, not yet
			// reduced by the days), minutes from 90061 - 3600*25 = 61, so 1, and seconds 61 - 60 =
			// 1.
			long idays = TimeUnit.SECONDS.toDays(total);
			long ihrs = TimeUnit.SECONDS.toHours(total);
			long imin = TimeUnit.SECONDS.toMinutes((long) (total - Math.pow(60, 2) * ihrs));
			// Minutes and seconds are whatever is left after the whole hours, so both stay in
			// 0..59 and the hours carry any days.
			long isec = TimeUnit.SECONDS.toSeconds((long) (total - Math.pow(60, 2) * ihrs - 60 * imin));

			// Convert the hours or days to a string in a formatted human-wise string
			String pass = (idays > 0 ? Lang.get("Statistics.Runtime.Days") : Lang.get("Statistics.Runtime.Hours"));
			// The template is picked by whether there is at least one whole day, and its MDAYS,
			// MHRS, MMIN and MSEC markers are replaced. A marker the template lacks is left out of
			// the result.
			pass = pass.replaceAll("MDAYS", nFormat.format(idays));
			// Hours shown are only what is left after the whole days, so 25 hours with 1 day
			// prints as 1.
			String shrs = nFormat.format(ihrs - (24 * idays));
			pass = pass.replaceAll("MHRS", shrs);

			// Convert the minutes to a string in a formatted human-wise string
			String smin = (imin < 10 ? "0" + imin : Long.toString(imin));
			pass = pass.replaceAll("MMIN", smin);

			// Convert the seconds to a string in a formatted human-wise string
			String ssec = (isec < 10 ? "0" + isec : Long.toString(isec));
			pass = pass.replaceAll("MSEC", ssec);

			// Return the final result which is the formatted human-wise string
			return pass;
		}

		/**
		 * This formats the epoch time we pass and returns a formatted string as specified in the language map
		 * 
		 * @param epoch
		 *            The epoch time in a String form we want to format
		 * @return The human-readable formatted date string of the date we have passed
		 */
		private String formatEpoch(String epoch)
		{
			// Convert the epoch seconds to milliseconds and format them with the language date format
			String date = new SimpleDateFormat(Lang.get("Statistics.Date.Format")).format(new Date(Long
					.parseLong(epoch) * 1000));
			return date;
		}

		/**
		 * This is a helper function to calculate the number of columns we should use based on the number of characters
		 * in one of the day text strings divided by 2
		 * 
		 * @return The number of characters to fill a text field when the text box is empty
		 */
		public int fetchColumns()
		{
			// If the number of columns have not been calculated yet then do so
			if (nColumns <= 0)
				nColumns = Lang.get("Statistics.Runtime.Days").length();

			// Return the columns to use
			return (nColumns / 2);
		}

		/**
		 * This resets all the text fields with the proper values
		 */
		public void setState()
		{
			// Capture and set all the statistics valus we need from the status host object
			Map<String, String> stats = State.getStatistics();
			// Counts are parsed as int and shown with locale grouping, e.g. 12345 shows as
			// "12,345" in an English locale. A missing or non-numeric value throws here, before
			// setVisible can show the dialog.
			getFieldArtists().setText(nFormat.format(Integer.parseInt(stats.get("artists"))));
			getFieldAlbums().setText(nFormat.format(Integer.parseInt(stats.get("albums"))));
			getFieldSongs().setText(nFormat.format(Integer.parseInt(stats.get("songs"))));
			getFieldUptime().setText(formatElapsed(stats.get("uptime")));
			getFieldPlaytime().setText(formatElapsed(stats.get("playtime")));
			getFieldDbPlaytime().setText(formatElapsed(stats.get("db_playtime")));
			getFieldDbUpdate().setText(formatEpoch(stats.get("db_update")));
		}
	}
}
