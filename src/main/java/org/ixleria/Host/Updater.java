package org.ixleria.Host;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Ledger;

/**
 * Handles Listener registration and reporting of updates.
 * @category State
 */
public class Updater implements Runnable {
	/**
	 * @property List Clients
	 * Keeps track of all objects needing HostUpdates.
	 * @property List Core
	 * Keeps track of core objects like Options and System
	 * @property Ledger Logger
	 * @property Terminus Host
	 * Enables access to host.
	 * @property Status Information
	 * Lighter object for host data exchange informing clients.
	 * @property Map<String, String> Lang
	 */
	List<UpdateListener> Clients = new LinkedList<UpdateListener>();
	List<UpdateListener> Core = new LinkedList<UpdateListener>();
	Ledger Logger;
	Terminus Host;
	Status Information;
	Map<String, String> Lang;
	
	/**
	 * @property String CLASS
	 * Class name.
	 */
	private static final String CLASS = "org.ixleria.Host.Updater";
	private volatile boolean Process = true;
	
	/**
	 * Updater constructor.
	 * @param Ledger lger
	 * The logging object.
	 * @param Map<String, String> dets 
	 * Set of Host connection arguments.
	 * @param Map<String, String> lang
	 * The loaded language details for logging.
	 */
	public Updater(Ledger lger, Map<String, String> dets, Map<String, String> lang) {
		Logger = lger;
		Lang = lang;
		Host = new Terminus(Logger, dets.get("Host"), dets.get("Port"), dets.get("Pass"));
	}
	
	/**
	 * Launches main Runnable thread for updating status information.
	 * @return Status
	 * The initial status information
	 */
	public Status startUpdate() {
		// Status is built only after the connection succeeds. If connecting fails, no thread
		// starts and this returns null, or whatever Information already held.
		if(Host.Connect()) {
			Information = new Status(Logger, Host);
			Thread process = new Thread(this);
			process.start();
		}
		return Information;
	}
	
	/**
	 * Stops main Runnable thread for updating status information.
	 */
	public void stopUpdate() {
		Logger.Info(CLASS, "stopUpdate", Lang.get("Updater.Log.Close"));
		// The flag is cleared first so the loop in run exits instead of issuing another idle.
		// noidle then wakes the idle call that is blocked in run.
		Process = false;
		Host.writeBatch("Status.NoWait");
		Host.Disconnect();
	}
	
	/**
	 * Runnable thread method.
	 */
	@Override
	public void run() {
		Logger.Info(CLASS, "run", Lang.get("Updater.Log.Initial"));
		while(Process) {
			try {
				// idle blocks until the host reports a change, answering with "changed: name"
				// lines and then OK. Column 1 of those lines gives the subsystem names.
				Host.writeBatch("Status.Wait");
				List<String> lines = Host.readList(1);
				UpdateEvent update = new UpdateEvent(this, lines.toArray(new String[0]));
				fireUpdateRequired(update);
			} catch(Exception exc) {
				Logger.Info(CLASS, "run", Lang.get("Updater.Log.Error"));
				// A failed recovery returns false and ends the loop. After the retry limit,
				// Recover closes the application instead.
				Process = Host.Recover(exc);
			}
		}
	}
	
	/**
	 * Core listeners (potentially minimum handlers) registration.
	 * @param UpdateListener rul
	 * The listener needing updates.
	 */
	public void addCoreListener(UpdateListener rul) {
		Core.add(rul);
	}
	
	/**
	 * Core listeners unregistration.
	 * @param UpdateListener rul
	 * The listener that no longer needs updates.
	 */
	public void removeCoreListener(UpdateListener rul) {
		Core.remove(rul);
	}
	
	/**
	 * Core listeners retrieval.
	 * @return UpdateListener[]
	 * The current set of core listeners.
	 */
	public UpdateListener[] getCoreListeners() {
		return Core.toArray(new UpdateListener[0]);
	}
	
	/**
	 * Client listeners (optional part of the interface) registration.
	 * @param UpdateListener rul
	 * The listener needing updates.
	 */
	public void addUpdateListener(UpdateListener rul) {
		Clients.add(rul);
	}
	
	/**
	 * Client listeners unregistration.
	 * @param UpdateListener rul
	 * The listener that is no longer required.
	 */
	public void removeUpdateListener(UpdateListener rul) {
		Clients.remove(rul);
	}
	
	/**
	 * Client listeners retrieval.
	 * @return UpdateListener[]
	 * The current set of client listeners.
	 */
	public UpdateListener[] getUpdateListeners() {
		return Clients.toArray(new UpdateListener[0]);
	}
	
	/**
	 * Iterates over created listeners and calls hostUpdated method.
	 * @param UpdateEvent rue
	 * The update object.
	 */
	protected void fireUpdateRequired(UpdateEvent rue) {
		Logger.Info(CLASS, "fireUpdateRequired", Lang.get("Updater.Log.Fire").replaceAll("MEVENT", rue.toString()));
		// Status is updated before any listener runs, so listeners see the new state.
		Information.updateByEvent(rue);
		// Core listeners always run before client listeners. Within each list the loop goes from
		// last to first, so the most recently added listener is called first.
		for(int count = Core.size()-1; count >= 0; count -= 1) {
			Core.get(count).hostUpdated(rue);
		}
		for(int count = Clients.size()-1; count >= 0; count -= 1) {
			Clients.get(count).hostUpdated(rue);
		}
	}
}
