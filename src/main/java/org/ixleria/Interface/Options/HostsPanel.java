package org.ixleria.Interface.Options;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.Constants;
import org.ixleria.Interface.HostCreateDialog;
import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * Host list editor. Changes are not written to the database here; rows are only tagged ADD or
 * REMOVE in the model, and getState hands the tagged list back to the caller.
 */
public class HostsPanel extends JPanel {
	
	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Panel containing the Main Control Buttons
	 */
	private JPanel panelControl = null;
	
	/**
	 * Button to Insert a new Host
	 */
	private JButton buttonInsert = null;
	
	/**
	 * Button to Remove a selected Host
	 */
	private JButton buttonRemove = null;
	
	/**
	 * Scroll Panel to contain the Current Hosts List
	 */
	private JScrollPane scrollCurrent = null;
	
	/**
	 * List of current configured Hosts
	 */
	private JList listCurrent = null;
	
	/**
	 * Labels for Language Translation
	 */
	private Map<String, String> Lang;
	
	/**
	 * Active Ledger
	 */
	private Ledger Logger;
	
	/**
	 * Active Comptroller
	 */
	private Comptroller Manager;
	
	/**
	 * Active Parent Dialog
	 */
	private Window Parent;
	
	/**
	 * List Model containing the Complete Selection of Hosts
	 */
	HostListModel hostModel;
	
	/**
	 * The Internal Actions Interface
	 */
	Interact Interface;
	
	/**
	 * Default Constructor
	 */
	public HostsPanel() {
		super();
		// This constructor supplies only a theme label and leaves Logger, Manager, Parent and
		// Interface null. The border title and tooltips look up absent keys and get null, and the
		// buttons register a null listener.
		Lang = new HashMap<String, String>() {
			{
				put("Options.Interface.Theme", "Java Theme");
			}
		};
		initFrame();
	}
	
	/**
	 * Constructor used to instantiate this Panel.
	 * 
	 * @param myLedger Active Ledger
	 * @param myComptroller Active Comptroller
	 * @param myLang Active Language Labels
	 * @param myParent Parent Dialog
	 */
	public HostsPanel(Ledger myLedger, Comptroller myComptroller, Map<String, String> myLang, Window myParent) {
		super();
		Logger = myLedger;
		Manager = myComptroller;
		Lang = myLang;
		Parent = myParent;
		Interface = new Interact();
		initFrame();
	}
	
	/**
	 * Initialise the Frame
	 */
	private void initFrame() {
		
		//	Set the Layout
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// The border title comes from the language map, so the map must be assigned before
		// initFrame runs.
		this.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Options.Host.Group.Main"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
		
		//	Add the Control Panel and the Scroll Pane
		this.add(getPanelControl(), null);
		this.add(getScrollCurrent(), null);
	}
	
	/**
	 * Get and return the Scroll Panel which contains the List of
	 * configured Hosts.
	 * 
	 * @return Scroll Pane containing the Host List
	 */
	private JScrollPane getScrollCurrent() {
		if (scrollCurrent == null) {
			scrollCurrent = new JScrollPane();
			scrollCurrent.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollCurrent.setViewportView(getListCurrent());
		}
		return scrollCurrent;
	}
	
	/**
	 * Return the Current Configured list of Hosts
	 * 
	 * @return List Containing the Hosts we will use for Streaming
	 */
	private JList getListCurrent() {
		if (listCurrent == null) {
			listCurrent = new JList();
			listCurrent.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		return listCurrent;
	}
	
	/**
	 * Return the Panel which contains the Control Buttons
	 * 
	 * @return Copy of the Active Control Panel
	 */
	private JPanel getPanelControl() {
		if (panelControl == null) {
			panelControl = new JPanel();
			// getPanelControl is called again while building; this is safe only because
			// panelControl was assigned just above, so the call returns it instead of recursing.
			panelControl.setLayout(new BoxLayout(getPanelControl(), BoxLayout.Y_AXIS));
			panelControl.add(Box.createVerticalGlue());
			panelControl.add(getButtonInsert(), null);
			panelControl.add(Box.createVerticalStrut(Constants.getNormalGap()));
			panelControl.add(getButtonRemove(), null);
			panelControl.add(Box.createVerticalGlue());
		}
		return panelControl;
	}
	
	/**
	 * Return the Button which we use to Insert a Host into the List
	 * 
	 * @return Button we are using to insert a new Host to the List
	 */
	private JButton getButtonInsert() {
		if (buttonInsert == null) {
			buttonInsert = new JButton();
			buttonInsert.setToolTipText(Lang.get("Options.Host.Insert.Tip"));
			buttonInsert.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Addition")));
			buttonInsert.setName("HOST.INSERT");
			// Both buttons share one listener, which tells them apart by component name, so these
			// names must stay distinct.
			buttonInsert.addActionListener(Interface);
		}
		return buttonInsert;
	}
	
	/**
	 * Return the Button which we use to mark the selected Hosts for Removal
	 * 
	 * @return Button we are using to remove Hosts from the List
	 */
	private JButton getButtonRemove() {
		if (buttonRemove == null) {
			buttonRemove = new JButton();
			buttonRemove.setToolTipText(Lang.get("Options.Host.Remove.Tip"));
			buttonRemove.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Remove")));
			buttonRemove.setName("HOST.REMOVE");
			buttonRemove.addActionListener(Interface);
		}
		return buttonRemove;
	}
	
	/**
	 * Return the State of the List of Hosts, this value includes all of the
	 * marked elements which will not have been committed to the Database at
	 * this point.
	 * 
	 * @return List of Hosts for which we edit for streaming data
	 */
	public List<Map<String, String>> getState() {
		
		//	The List Model Must have been initialised
		if (this.hostModel != null) {
			// Returns the live backing list, not a copy; the caller sees, and can alter, the
			// pending ADD and REMOVE tags.
			return this.hostModel.getModelList();
		}
		return null;
	}
	
	/**
	 * Set the State of the Panel, we require access to the List Model
	 * when we Add or Remove a Host from the List.
	 */
	public void setState() {
		// The list stays without a model, and insert or remove actions have no hostModel, until
		// this has been called with a Comptroller present.
		this.Interface.setState();
	}
	
	/**
	 * Retain the List of Hosts and their pending Changes.
	 */
	private class HostListModel implements ListModel {
		
		/**
		 * The List of Hosts and their pending Changes
		 */
		private List<Map<String, String>> myList;
		
		/**
		 * The Registered Listeners for this List
		 */
		private List<ListDataListener> myListener = new LinkedList<ListDataListener>();
		
		/**
		 * The Class Name we use for Ledger Reference
		 */
		private static final String CLASS = "org.ixleria.Interface.Options.HostsPanel.Interact";
		
		/**
		 * Take no arguments as we'll be setting the data as we go, but
		 * the list is one which is used for internal management.
		 */
		public HostListModel() {
			this.myList = new LinkedList<Map<String, String>>();
		}
		
		/**
		 * Use the provided List Object as the backing List
		 * 
		 * @param myList List we are to manage
		 */
		public HostListModel(List<Map<String, String>> myList) {
			// Wraps the given list without copying it, so tags written by insertRow and removeRow
			// change the caller's maps and list directly.
			this.myList = myList;
		}
		
		/**
		 * Return the List which we are using to display and manage the
		 * Hosts.
		 * 
		 * @return List containing the Hosts and their pending Changes
		 */
		public List<Map<String, String>> getModelList() {
			return this.myList;
		}
		
		@Override
		public void addListDataListener(ListDataListener listDataListener) {
			this.myListener.add(listDataListener);
		}
		
		@Override
		public Object getElementAt(int index) {
			
			//	Return a String which represents the current element
			Map<String, String> element = this.myList.get(index);
			
			//	What is the Type of the Element?
			String format = element.get("Type").equals("REMOVE") ? "Options.Host.Format.Remove" : "Options.Host.Format.Normal";
			// Every row needs Type, Identifier, Host and Port. Because replaceAll treats its
			// replacement as a regex replacement, a '$' or '\' in a value changes the output or
			// throws.
			return Lang.get(format)
				.replaceAll("MNAME", element.get("Identifier"))
				.replaceAll("MHOST", element.get("Host"))
				.replaceAll("MPORT", element.get("Port"));
			
		}
		
		@Override
		public int getSize() {
			return this.myList.size();
		}
		
		@Override
		public void removeListDataListener(ListDataListener listDataListener) {
			this.myListener.remove(listDataListener);
		}

		/**
		 * Insert a new Element into the List Structure, this is an
		 * element which will be then displayed as to be added to
		 * the active Database Entries.
		 * 
		 * @param element The Element we are to Insert
		 */
		public void insertRow(Map<String, String> element) {
			
			//	Add with an 'Insert' Type
			int size = this.myList.size();
			// Tags the caller's map in place, so the dialog's result map itself becomes the list
			// row.
			element.put("Type", "ADD");
			this.myList.add(element);
			Logger.Info(
				CLASS, 
				"insertRow", 
				Lang.get("Options.Log.Host.Insert")
					.replaceAll("MNAME", element.get("Identifier"))
					.replaceAll("MHOST", element.get("Host"))
					.replaceAll("MPORT", element.get("Port"))
					);
			// The new row sits at the old size, so the interval is that single index; for example,
			// inserting into 3 rows reports 3 to 3.
			this.fireContentsChanged(ListDataEvent.INTERVAL_ADDED, size, size);
		}
		
		/**
		 * Remove an Element from the List Structure, this is an
		 * element which will be then displayed as to be removed
		 * from the current Database Entries.
		 * 
		 * @param index The Index of the Element we are to Remove
		 */
		public void removeRow(int index) {
			
			//	Make sure we are in bounds
			if (index < 0 || index >= this.myList.size()) {
				return;
			}
			
			//	Update the Object
			Map<String, String> element = this.myList.get(index);
			// Removal only retags the row; the row stays in the list so it is still shown and the
			// index range is unchanged.
			element.put("Type", "REMOVE");
			Logger.Info(
				CLASS, 
				"removeRow", 
				Lang.get("Options.Log.Host.Remove")
				.replaceAll("MNAME", element.get("Identifier"))
				.replaceAll("MHOST", element.get("Host"))
				.replaceAll("MPORT", element.get("Port"))
				);
			// Out-of-range indices return early above, so no event fires for them.
			this.fireContentsChanged(ListDataEvent.CONTENTS_CHANGED, index, index);
		}
		
		/**
		 * Remove an Element from the List Structure, this is an
		 * element which will be then displayed as to be removed
		 * from the current Database Entries.
		 * 
		 * @param min Start Index we are to Remove
		 * @param max End Index we are to Remove
		 */
		public void removeRows(int min, int max) {
			
			//	Make sure we are in bounds
			if (min > max) {
				// The whole range must be valid, or nothing is tagged; a range that is only partly
				// in bounds is not trimmed.
				return;
			}
			if (min < 0) {
				return;
			}
			if (max >= this.myList.size()) {
				return;
			}
			
			//	Step though and update the Map
			for (int index = min; index <= max; index++) {
				
				//	Select the Object
				Map<String, String> element = this.myList.get(index);
				element.put("Type", "REMOVE");
				Logger.Info(
					CLASS, 
					"removeRows", 
					Lang.get("Options.Log.Host.Remove")
					.replaceAll("MNAME", element.get("Identifier"))
					.replaceAll("MHOST", element.get("Host"))
					.replaceAll("MPORT", element.get("Port"))
					);
			}
			// One event covers the whole span; for example, tagging rows 2 to 4 notifies listeners
			// of the interval 2 to 4.
			this.fireContentsChanged(ListDataEvent.CONTENTS_CHANGED, min, max);
		}
		
		/**
		 * Trigger the Content Changed Event on all registered Listeners.
		 * 
		 * @param eventType Event Type
		 * @param min The Minimum Index from which we will add to the list
		 * @param max The Maximum Index from which we will add to the list
		 */
		private void fireContentsChanged(int eventType, int min, int max) {
			
			//	Create the Event
			ListDataEvent myEvent = new ListDataEvent(this, eventType, min, max);
			
			//	Step Through each of the Listeners and announce the Event
			for (int index = this.myListener.size()-1; index >= 0; index--) {
				
				//	Select the Registered Listener and Fire
				ListDataListener myListener = this.myListener.get(index);
				
				//	Is this an add or update event
				if (eventType == ListDataEvent.INTERVAL_ADDED) {
					// Event types other than INTERVAL_ADDED are all sent as contentsChanged.
					myListener.intervalAdded(myEvent);
					
				} else {
					myListener.contentsChanged(myEvent);
				}
			}
		}
	}
	
	/**
	 * Internal Interface to control the Actions
	 */
	private class Interact implements ActionListener {
		
		/**
		 * Initialise the Interface
		 */
		public Interact() {
			super();
		}
		
		/**
		 * Set the State of the Panel, loading the Hosts from the
		 * Comptroller into the List Model
		 */
		public void setState() {
			
			//	Only possible with an active Comptroller
			if (Manager != null) {
				
				//	Update the Model
				hostModel = new HostListModel(Manager.getHostComplete());
				// Each call replaces the model with a fresh one loaded from the Comptroller,
				// discarding any pending tags held by the previous model.
				getListCurrent().setModel(hostModel);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent myEvent) {
			
			//	What is the Source of the Event?
			if (myEvent.getSource() instanceof JButton) {
				String myAction = ((JButton) myEvent.getSource()).getName();
				// Matched by component name, so this depends on the names given to the buttons.
				if (myAction.equals(getButtonInsert().getName())) {
									
					//	Insert Button
					Map<String, String> myResult = HostCreateDialog.getHostDetails(Logger, Lang, Parent);
					
					//	Add the Result if it's not empty
					if (myResult.size() > 0) {
						// An empty map from the dialog means nothing was entered, and no row is
						// added.
						hostModel.insertRow(myResult);
					}

				} else if (myAction.equals(getButtonRemove().getName())) {
					
					//	Removal Button - If you have elements, otherwise nothing to do
					int[] mySelection = getListCurrent().getSelectedIndices();
					// With single-interval selection, the indices are contiguous and ascending, so
					// the first and last give the full range; for example, [2, 3, 4] becomes 2 to
					// 4.
					if (mySelection.length > 1) {
						
						//	Remove the Selected Elements
						int min = mySelection[0];
						int max = mySelection[mySelection.length - 1];
						hostModel.removeRows(min, max);
						
					} else if (mySelection.length == 1) {
						
						//	Single Selection
						hostModel.removeRow(mySelection[0]);
					}
				}
			}
		}
	}
}
