/*
 * Reports playback progress to registered listeners, based on the host state cached in Status.
 * Construction and each player update event run Update, which stops any running ticker and reads
 * the state. It then reports 0/0 when stopped, or a single elapsed/total when paused. When
 * playing, it records the end time and starts a thread that reports once a second. Process, myEnd
 * and myTotal are shared between Update and that thread.
 */
package org.ixleria.Host;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Ledger;

/**
 * Tracks playback elapsed {@literal &} total time once we have determined that it is playing.
 *
 */
public class Pendulum implements Runnable, UpdateListener {
	private Thread myThread;
	private List<PendulumListener> Clients;
	private boolean Process = true;

	/**
	 * End of the playing item in whole epoch seconds, and its length in seconds; the ticker thread
	 * reads both.
	 */
	long myEnd;
	int myTotal;

	private static final String CLASS = "org.ixleria.Host.Pendulum";
	private Ledger Logger;
	private Status Information;
	private Map<String, String> Lang;

	public Pendulum(Ledger Logger, Status Information, Map<String, String> Lang) {
		this.Logger = Logger;
		this.Information = Information;
		this.Lang = Lang;
		Clients = new LinkedList<PendulumListener>();
		Update();
	}

	private synchronized void Update() {
		if (myThread != null) {
			Process = false;
			myThread.interrupt();
			// Waits for the old ticker to end before a new one may set Process again.
			try { myThread.join(); } catch (InterruptedException e) { }
		}
		Map<String, String> state = Information.getState();
		if (state.get("state").equals("stop")) {
			Logger.Info(CLASS, "hostUpdated", Lang.get("Pendulum.Log.Stop"));
			fireUpdateRequired(0, 0);
		} else {
			int song = Integer.parseInt(state.get("song"));
			Map<String, String> current = Information.getCurrent().get(song);
			// The state's "time" is split on ":", and only its first part is taken as elapsed
			// seconds; the total comes from the item's "Time" field.
			int elapsed = Integer.parseInt(state.get("time").split(":")[0]);
			int total = Integer.parseInt(current.get("Time"));
			if (state.get("state").equals("pause")) {
				Logger.Info(CLASS, "hostUpdated", Lang.get("Pendulum.Log.Pause"));
				fireUpdateRequired(elapsed, total);
			} else {
				// Example: total 240 and elapsed 40 at 1000 s give myEnd 1200; at 1100 s, run
				// reports 240 - (1200 - 1100) = 140.
				myEnd = (System.currentTimeMillis() / 1000) + (total - elapsed);
				myTotal = total;
				Process = true;
				Logger.Info(CLASS, "hostUpdated", Lang.get("Pendulum.Log.Play"));
				myThread = new Thread(this);
				myThread.start();
			}
		}
	}

	public void addTimerListener(PendulumListener Client) {
		Clients.add(Client);
	}

	public void removeTimerListener(PendulumListener Client) {
		Clients.remove(Client);
	}

	public PendulumListener[] getTimerListeners() {
		return Clients.toArray(new PendulumListener[0]);
	}

	private void fireUpdateRequired(int Elapsed, int Total) {
		Logger.Finest(CLASS, "fireUpdateRequired", Lang.get("Pendulum.Log.Fire").replaceAll("MELAPSED", Integer.toString(Elapsed)).replaceAll("MTOTAL", Integer.toString(Total)));
		// Listeners are called from the last added to the first.
		for (int count = Clients.size() - 1; count >= 0; count = count - 1) {
			Clients.get(count).pendulumUpdated(Elapsed, Total);
		}
	}

	@Override
	public void hostUpdated(UpdateEvent Status) {
		if (Status.isPlayer()) {
			Update();
		}
	}

	@Override
	public void run() {
		int Elapsed = 0;
		// Stops once the computed elapsed reaches the total; an interrupt only ends the loop when
		// Process was cleared first.
		while (Process == true && Elapsed < myTotal) {
			try {
				Elapsed = myTotal - (int) (myEnd - (System.currentTimeMillis() / 1000));
				fireUpdateRequired(Elapsed, myTotal);
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Unlike Update, this does not wait for the ticker thread to finish.
	 */
	public void stopRun() {
		if (myThread != null) {
			Process = false;
			myThread.interrupt();
		}
	}
}
