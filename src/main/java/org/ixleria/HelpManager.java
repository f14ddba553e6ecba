/*
 * Shows a PDF help document in its own Swing window through the IcePDF viewer, with a custom
 * toolbar of icon buttons that are wired to one shared SwingController. Creation is lazy:
 * getViewerFrame builds the frame around getViewerPanel, and getViewerPanel opens the file, sets
 * fit and view modes, and assembles the toolbar plus the library's split pane. Each toolbar button
 * is created once and locked before it is handed to the controller, so later attempts to restyle
 * or resize it have no effect. closeViewer releases the document and the controller; after that,
 * the cached panel and frame still point at a disposed controller.
 */
package org.ixleria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.Border;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.ixleria.Interface.Constants;

/**
 * Help Manager.<br>
 * Class that handles IcePDF View commands.
 */
public class HelpManager {

	/**
	 * One controller per instance, shared by every button and by the split pane the panel builds,
	 * so all of them act on the same open document.
	 */
	SwingController viewerController;

	/**
	 * PDF path passed to openDocument on the first getViewerPanel call; changing it afterwards has
	 * no effect on a panel that already exists.
	 */
	String filePath;

	private JLockedButton buttonPrint = null;
	private JLockedButton buttonSearch = null;
	private JLockedToggleButton buttonPane = null;
	private JLockedButton buttonFirst = null;
	private JLockedButton buttonPrev = null;
	private JLockedButton buttonNext = null;
	private JLockedButton buttonLast = null;
	private JLockedButton buttonZoomIn = null;
	private JLockedButton buttonZoomOut = null;

	private JLockedToggleButton togglePan = null;
	private JLockedToggleButton toggleSelect = null;
	private JLockedToggleButton toggleWidth = null;

	private JPanel viewerPanel = null;
	private JFrame viewerFrame = null;

	/**
	 * Identifier for this manager; the path-taking constructors set it to the file path, while the
	 * default constructor leaves it null.
	 */
	private String stateName;

	/**
	 * Text table for the window title and tooltips; a missing key makes the matching Lang.get
	 * return null, giving a null title or tooltip.
	 */
	private Map<String, String> Lang;

	private String Title;

	/**
	 * True only for the instance built by the no-argument constructor, which is reported by
	 * isDefault.
	 */
	private boolean Base = false;

	/**
	 * Construct a new HelpManager, with the default PDF document and built-in texts.<br>
	 * The viewer frame is built right away.
	 */
	public HelpManager() {
		Base = true;
		// Built by plain string concatenation, so Lyra.DOCS must supply any separator between the
		// root and the file name.
		filePath = Lyra.rootProgram + Lyra.DOCS + "Default.pdf";
		// Anonymous HashMap subclass whose instance initializer fills in the built-in texts; it
		// uses the same keys that the two map-taking constructors expect from their callers.
		Lang = new HashMap<String, String>() {
			{
				put("Help.Window.Title", "Lyra - Help");

				put("Tooltip.Help.Print", "Print Document");
				put("Tooltip.Help.Search", "Search");
				put("Tooltip.Help.Pane", "View/Hide Pane");

				put("Tooltip.Help.First", "Goto First Page");
				put("Tooltip.Help.Prev", "Back a Page");
				put("Tooltip.Help.Next", "Forward a Page");
				put("Tooltip.Help.Last", "Goto Last Page");

				put("Tooltip.Help.ZoomIn", "Zoom In");
				put("Tooltip.Help.ZoomOut", "Zoom Out");

				put("Tooltip.Help.Pan", "Pan Mode");
				put("Tooltip.Help.Select", "Selection Mode");
				put("Tooltip.Help.Width", "Adjust Zoom to Page Width");
			}
		};
		Title = Lang.get("Help.Window.Title");
		viewerController = new SwingController();
		// Unlike the other constructors, this one builds the frame and opens the PDF at once, so
		// it must run where Swing work is allowed.
		getViewerFrame();
	}

	/**
	 * Construct a new HelpManager, with the pre-defined data.
	 * 
	 * @param lang
	 * @param path
	 */
	public HelpManager(Map<String, String> lang, String path) {
		filePath = path;
		Lang = lang;
		// The title comes from the map here, whereas the three-argument constructor takes it
		// directly, so both paths fill Title before the frame is built.
		Title = Lang.get("Help.Window.Title");
		// Name and path start out equal; setName can change the name later without touching
		// filePath.
		setName(path);
		viewerController = new SwingController();
	}

	/**
	 * Construct a new HelpManager, with the pre-defined data.
	 * 
	 * @param lang
	 * @param title
	 * @param path
	 */
	public HelpManager(Map<String, String> lang, String title, String path) {
		Lang = lang;
		Title = title;
		filePath = path;
		setName(path);
		viewerController = new SwingController();
	}

	public boolean isDefault() {
		return Base;
	}

	/**
	 * Builds the panel on the first call only; later calls return the same instance without
	 * reopening the file.
	 */
	public JPanel getViewerPanel() {
		if (viewerPanel == null) {
			SwingViewBuilder factory = new SwingViewBuilder(viewerController);
			// The document is opened before the toolbar and split pane are built, so the panel is
			// assembled with the file already loaded.
			viewerController.openDocument(filePath);
			viewerController.setPageFitMode(DocumentViewController.PAGE_FIT_WINDOW_WIDTH, true);
			viewerController.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
			// Building the toolbar here creates and registers every button through the getters
			// below.
			viewerPanel = buildViewerPanel(factory);
		}
		return viewerPanel;
	}

	/**
	 * Lazily creates one frame around the panel; the frame is packed, so its size follows the
	 * panel's preferred size.
	 */
	public JFrame getViewerFrame() {
		if (viewerFrame == null) {
			viewerFrame = new JFrame();
			viewerFrame.getContentPane().add(getViewerPanel());
			viewerFrame.setTitle(Title);
			viewerFrame.setIconImage(Constants.getIcon());
			viewerFrame.pack();
			// Closing the window only hides it, so the same frame and open document can be shown
			// again by calling getViewerFrame.
			viewerFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
		return viewerFrame;
	}

	private JPanel buildViewerPanel(SwingViewBuilder factory) {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(buildCompleteToolBar(), BorderLayout.NORTH);
		// The utility pane comes from the library's builder, and the custom toolbar takes the
		// place of the toolbar the builder would otherwise supply.
		panel.add(factory.buildUtilityAndDocumentSplitPane(true), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Order of adds sets the on-screen order: file actions, page navigation, zoom, then modes,
	 * with separators between the groups.
	 */
	private JToolBar buildCompleteToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.add(getButtonPrint());
		toolbar.add(getButtonSearch());
		toolbar.add(getButtonPane());
		toolbar.addSeparator();
		toolbar.add(getButtonFirst());
		toolbar.add(getButtonPrev());
		toolbar.add(getButtonNext());
		toolbar.add(getButtonLast());
		toolbar.addSeparator();
		toolbar.add(getButtonZoomIn());
		toolbar.add(getButtonZoomOut());
		toolbar.addSeparator();
		toolbar.add(getToggleWidth());
		toolbar.add(getTogglePan());
		toolbar.add(getToggleSelect());
		toolbar.requestFocus();
		toolbar.setRollover(true);
		return toolbar;
	}

	/**
	 * Each button getter follows the same pattern: create once, set icon and tooltip from Lang,
	 * lock, then register with the controller, which drives the button's action and enabled state.
	 */
	private JButton getButtonPrint() {
		if (buttonPrint == null) {
			buttonPrint = new JLockedButton();
			buttonPrint.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Printer")));
			buttonPrint.setToolTipText(Lang.get("Tooltip.Help.Print"));
			// Locking happens before registration, so any border, colour, opacity or size change
			// made after this point is ignored.
			buttonPrint.setLocked(true);
			viewerController.setPrintButton(buttonPrint);
		}
		return buttonPrint;
	}

	private JButton getButtonSearch() {
		if (buttonSearch == null) {
			buttonSearch = new JLockedButton();
			buttonSearch.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Search")));
			buttonSearch.setToolTipText(Lang.get("Tooltip.Help.Search"));
			buttonSearch.setLocked(true);
			viewerController.setSearchButton(buttonSearch);
		}
		return buttonSearch;
	}

	/**
	 * Toggle-button variant of the same pattern, because showing or hiding the utility pane is an
	 * on/off state.
	 */
	private JToggleButton getButtonPane() {
		if (buttonPane == null) {
			buttonPane = new JLockedToggleButton();
			buttonPane.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Pane")));
			buttonPane.setToolTipText(Lang.get("Tooltip.Help.Pane"));
			buttonPane.setLocked(true);
			viewerController.setShowHideUtilityPaneButton(buttonPane);
		}
		return buttonPane;
	}

	private JButton getButtonFirst() {
		if (buttonFirst == null) {
			buttonFirst = new JLockedButton();
			buttonFirst.setIcon(new ImageIcon(Lyra.getIconByMap("Help-First")));
			buttonFirst.setToolTipText(Lang.get("Tooltip.Help.First"));
			buttonFirst.setLocked(true);
			viewerController.setFirstPageButton(buttonFirst);
		}
		return buttonFirst;
	}

	private JButton getButtonPrev() {
		if (buttonPrev == null) {
			buttonPrev = new JLockedButton();
			buttonPrev.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Previous")));
			buttonPrev.setToolTipText(Lang.get("Tooltip.Help.Prev"));
			buttonPrev.setLocked(true);
			viewerController.setPreviousPageButton(buttonPrev);
		}
		return buttonPrev;
	}

	private JButton getButtonNext() {
		if (buttonNext == null) {
			buttonNext = new JLockedButton();
			buttonNext.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Next")));
			buttonNext.setToolTipText(Lang.get("Tooltip.Help.Next"));
			buttonNext.setLocked(true);
			viewerController.setNextPageButton(buttonNext);
		}
		return buttonNext;
	}

	private JButton getButtonLast() {
		if (buttonLast == null) {
			buttonLast = new JLockedButton();
			buttonLast.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Last")));
			buttonLast.setToolTipText(Lang.get("Tooltip.Help.Last"));
			buttonLast.setLocked(true);
			viewerController.setLastPageButton(buttonLast);
		}
		return buttonLast;
	}

	/**
	 * Fit-to-width is a toggle, matching the PAGE_FIT_WINDOW_WIDTH mode the panel starts in.
	 */
	private JToggleButton getToggleWidth() {
		if (toggleWidth == null) {
			toggleWidth = new JLockedToggleButton();
			toggleWidth.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Width")));
			toggleWidth.setToolTipText(Lang.get("Tooltip.Help.Width"));
			toggleWidth.setLocked(true);
			viewerController.setFitWidthButton(toggleWidth);
		}
		return toggleWidth;
	}

	private JButton getButtonZoomIn() {
		if (buttonZoomIn == null) {
			buttonZoomIn = new JLockedButton();
			buttonZoomIn.setIcon(new ImageIcon(Lyra.getIconByMap("Help-ZoomIn")));
			buttonZoomIn.setToolTipText(Lang.get("Tooltip.Help.ZoomIn"));
			buttonZoomIn.setLocked(true);
			viewerController.setZoomInButton(buttonZoomIn);
		}
		return buttonZoomIn;
	}

	private JButton getButtonZoomOut() {
		if (buttonZoomOut == null) {
			buttonZoomOut = new JLockedButton();
			buttonZoomOut.setIcon(new ImageIcon(Lyra.getIconByMap("Help-ZoomOut")));
			buttonZoomOut.setToolTipText(Lang.get("Tooltip.Help.ZoomOut"));
			buttonZoomOut.setLocked(true);
			viewerController.setZoomOutButton(buttonZoomOut);
		}
		return buttonZoomOut;
	}

	private JToggleButton getTogglePan() {
		if (togglePan == null) {
			togglePan = new JLockedToggleButton();
			togglePan.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Pan")));
			togglePan.setToolTipText(Lang.get("Tooltip.Help.Pan"));
			togglePan.setLocked(true);
			viewerController.setPanToolButton(togglePan);
		}
		return togglePan;
	}

	private JToggleButton getToggleSelect() {
		if (toggleSelect == null) {
			toggleSelect = new JLockedToggleButton();
			toggleSelect.setIcon(new ImageIcon(Lyra.getIconByMap("Help-Select")));
			toggleSelect.setToolTipText(Lang.get("Tooltip.Help.Select"));
			toggleSelect.setLocked(true);
			viewerController.setTextSelectToolButton(toggleSelect);
		}
		return toggleSelect;
	}

	/**
	 * Closes the document, then disposes the controller; the frame and panel stay cached, so this
	 * should be the last call on the instance.
	 */
	public void closeViewer() {
		viewerController.closeDocument();
		viewerController.dispose();
	}

	/**
	 * Returns the name set by setName, which is the file path unless it was changed, and null for
	 * the default instance.
	 */
	public String getName() {
		return stateName;
	}

	public void setName(String name) {
		stateName = name;
	}

	/**
	 * Lock interface for buttons
	 */
	private class JLockedButton extends JButton {
		/**
		 * JButton subclass that ignores appearance and size setters while locked, keeping the look
		 * chosen here.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Generic constructor, with null values to everything.
		 */
		public JLockedButton() {
			super();
		}

		/**
		 * Set it to locked mode.
		 * 
		 * @param lock
		 */
		public void setLocked(boolean lock) {
			// Only affects calls that come afterwards; settings applied while the button was
			// unlocked stay in place.
			myLocked = lock;
		}

		/**
		 * Each override below uses the same guard: delegate to JButton only while unlocked,
		 * otherwise silently drop the call.
		 */
		@Override
		public void setBorder(Border b) {
			if (!myLocked)
				super.setBorder(b);
		}

		@Override
		public void setForeground(Color fg) {
			if (!myLocked)
				super.setForeground(fg);
		}

		@Override
		public void setBackground(Color bg) {
			if (!myLocked)
				super.setBackground(bg);
		}

		@Override
		public void setOpaque(boolean isOpaque) {
			if (!myLocked)
				super.setOpaque(isOpaque);
		}

		@Override
		public void setPreferredSize(Dimension preferredSize) {
			if (!myLocked)
				super.setPreferredSize(preferredSize);
		}

		@Override
		public void setMaximumSize(Dimension maximumSize) {
			if (!myLocked)
				super.setMaximumSize(maximumSize);
		}

		@Override
		public void setMinimumSize(Dimension minimumSize) {
			if (!myLocked)
				super.setMinimumSize(minimumSize);
		}

		/**
		 * The lock status for this button<br>
		 * Default = false (unlocked)
		 */
		private boolean myLocked = false;
	}

	/**
	 * Lock interface for toggle buttons
	 */
	private class JLockedToggleButton extends JToggleButton {
		/**
		 * Toggle-button copy of JLockedButton with the same lock rules.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Generic constructor, with null values to everything.
		 */
		public JLockedToggleButton() {
			super();
		}

		/**
		 * Set it to locked mode.
		 * 
		 * @param lock
		 */
		public void setLocked(boolean lock) {
			// Unlike JLockedButton, this lock does not affect the selected state, so toggling
			// still works while locked.
			myLocked = lock;
		}

		@Override
		public void setBorder(Border b) {
			if (!myLocked)
				super.setBorder(b);
		}

		@Override
		public void setForeground(Color fg) {
			if (!myLocked)
				super.setForeground(fg);
		}

		@Override
		public void setBackground(Color bg) {
			if (!myLocked)
				super.setBackground(bg);
		}

		@Override
		public void setOpaque(boolean isOpaque) {
			if (!myLocked)
				super.setOpaque(isOpaque);
		}

		@Override
		public void setPreferredSize(Dimension preferredSize) {
			if (!myLocked)
				super.setPreferredSize(preferredSize);
		}

		@Override
		public void setMaximumSize(Dimension maximumSize) {
			if (!myLocked)
				super.setMaximumSize(maximumSize);
		}

		@Override
		public void setMinimumSize(Dimension minimumSize) {
			if (!myLocked)
				super.setMinimumSize(minimumSize);
		}

		/**
		 * The lock status for this button<br>
		 * Default = false (unlocked)
		 */
		private boolean myLocked = false;
	}
}
