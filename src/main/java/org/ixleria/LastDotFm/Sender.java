/*
 * Queues parameter maps and sends them one at a time on a background thread at a limited rate.
 * addParameters appends a map and starts a worker if none is running. run drains the queue in
 * order, sleeping as getSpan says, and executeParameters signs each map and posts it to the
 * LastDotFm.Site address. Queue, Span and processDone are shared with the worker and are touched
 * only in synchronized methods.
 */
package org.ixleria.LastDotFm;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.ixleria.Ledger;
import org.ixleria.Widgets.HTTPClient;

public class Sender implements Runnable {
	private Ledger Logger;
	private Map<String, String> Global;
	private Map<String, String> Lang;
	private LinkedList<Map<String, String>> Queue = new LinkedList<Map<String, String>>();
	private LinkedList<Long> Span = new LinkedList<Long>();
	private Thread myThread = null;
	private boolean processDone = true;
	private HTTPClient Caller;

	private static final String CLASS = "org.ixleria.LastDotFm.Sender";
	private static final String DIGEST = "MD5";

	private static final int THROTTLE = 5;
	private static final long PERIOD = 1000;

	public Sender(Ledger logger, Map<String, String> global, Map<String, String> lang) {
		Logger = logger;
		Lang = lang;
		Global = global;
		Caller = new HTTPClient(Logger, Lang);
	}

	/******************************************************************************/

	private void addSpan() {
		addSpan(System.currentTimeMillis());
	}

	private synchronized void addSpan(Long process) {
		Span.add(process);

		if (Span.size() > THROTTLE) {
			Span.removeFirst();
		}
	}

	/**
	 * Wait in milliseconds: PERIOD less the gap between the oldest and newest kept start, or zero
	 * with under two starts or a gap over PERIOD. Starts at 0, 100, 200, 300 and 400 give 600;
	 * starts at 0 and 100 alone give 900.
	 */
	private synchronized Long getSpan() {
		if (Span.size() < 2) {
			return (long) 0;
		}

		long span = Span.getLast() - Span.getFirst();

		if (span > PERIOD) {
			return (long) 0;
		}

		return PERIOD - span;
	}

	/******************************************************************************/

	public synchronized void addParameters(Map<String, String> param) {
		Queue.addLast(param);

		if (processDone) {
			processDone = false;
			myThread = new Thread(this);
			myThread.start();
		}
	}

	private synchronized Map<String, String> getParameters() {
		return Queue.removeFirst();
	}

	private synchronized boolean moreParameters() {
		if (Queue.size() > 0) {
			return true;
		}
		// Marked done under the same lock as addParameters, so a call queued now starts a worker.
		processDone = true;
		return false;
	}

	/******************************************************************************/

	private void signParameters(Map<String, String> params) {
		// The key is added before sorting, so it is signed too. The sorted keys are joined, each
		// followed by its value, and then the secret is appended: {method=m, api_key=k} gives
		// api_keykmethodm plus the secret.
		params.put("api_key", Global.get("LastDotFm.Key"));
		String[] keys = params.keySet().toArray(new String[0]);
		Arrays.sort(keys);

		StringBuffer sb = new StringBuffer();
		for (String key : keys) {
			sb.append(key);
			sb.append(params.get(key));
		}
		sb.append(Global.get("LastDotFm.Secret"));

		try {
			MessageDigest md5 = MessageDigest.getInstance(DIGEST);
			byte[] bytes = md5.digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hexString = new StringBuilder(32);
			
			for (byte digestByte : bytes) {
				// Masking with 0xFF keeps bytes positive, and one-digit values get a leading zero,
				// so 0x0a gives 0a and the hash is 32 characters.
				String hexStr = Integer.toHexString(digestByte & 0xFF);
				if (hexStr.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hexStr);
			}

			params.put("api_sig", hexString.toString());
			return;
		} catch (NoSuchAlgorithmException e) {
			// On either failure the map gets no api_sig and is still sent.
			Logger.Warn(CLASS, "signParameters", Lang.get("LastDotFm.Error.Digest"));
		} catch (UnsupportedEncodingException e) {
			Logger.Warn(CLASS, "signParameters", Lang.get("LastDotFm.Error.Encoding"));
		}
	}

	public String executeParameters(Map<String, String> current) {
		signParameters(current);
		addSpan();
		return Caller.fetchPost(Global.get("LastDotFm.Site"), current);
	}

	/******************************************************************************/

	@Override
	public void run() {
		while (moreParameters()) {
			try {
				//pause before making call
				Long delay = getSpan();
				// An interrupt during the sleep is swallowed before the map is taken, so the map
				// stays queued for the next pass.
				if (delay > 0) {
					Logger.Fine(CLASS, "run", Lang.get("LastDotFm.Queue.Delay").replaceAll("MDELAY", Long.toString(delay)));
					Thread.sleep(delay);
				}

				//make the call finally
				Map<String, String> current = getParameters();
				executeParameters(current);
			} catch (InterruptedException e) {
			}
		}
	}
}
