/*
 * Makes HTTP GET or POST requests with form-encoded arguments and returns either the text of a
 * reply or, for images, the name of the file written. The public fetch methods all go through
 * fetchCommon, which logs a warning and returns null on a non-200 status, an unexpected content
 * type, a bad address or an I/O error.
 */
package org.ixleria.Widgets;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.ixleria.Ledger;
import org.ixleria.Operations;

public class HTTPClient {
	private Ledger Logger;
	private Map<String, String> Lang;

	private static final String CLASS = "org.ixleria.Widgets.HTTPClient";
	private static final String CLIENT = "Lyra";
	public static final String ENCODING = "UTF-8";

	public HTTPClient(Ledger logger, Map<String, String> lang) {
		Logger = logger;
		Lang = lang;
	}

	/******************************************************************************/

	@SuppressWarnings("resource")
	private String fetchCommon(String address, Map<String, String> args, boolean post, File dest) {
		try {
			StringBuffer sb_post = new StringBuffer();
			// Keys and values are form-encoded and joined in the map's iteration order;
			// artist=AC/DC becomes artist=AC%2FDC, and a space becomes +.
			for (String key : args.keySet()) {
				if (sb_post.length() > 0) {
					sb_post.append("&");
				}
				sb_post.append(URLEncoder.encode(key, ENCODING));
				sb_post.append("=");
				sb_post.append(URLEncoder.encode(args.get(key), ENCODING));
			}

			if (!post && sb_post.length() > 0) {
				address = address + "?" + sb_post.toString();
				Logger.Info(CLASS, "fetchCommon", Lang.get("Fetch.Request.GET").replace("MURL", address));
			}

			URL link = new URL(address);
			HttpURLConnection conn = (HttpURLConnection) link.openConnection();
			// The User-Agent is the client name followed by the OS architecture, name and version
			// and the JVM version.
			conn.setRequestProperty("User-Agent", CLIENT + " (os:" + System.getProperty("os.arch") + " " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "; jre:" + System.getProperty("java.vm.version") + ")");
			conn.setDoInput(true);
			conn.setRequestMethod(post ? "POST" : "GET");

			// The body is written only when there are arguments, so a POST with none sends an
			// empty body.
			if (post && sb_post.length() > 0) {
				// setDoOutput must be set before getOutputStream, and the flush sends the body
				// before the response code is read.
				conn.setDoOutput(true);
				PrintWriter pout = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), ENCODING), true);
				pout.print(sb_post.toString());
				pout.flush();

				Logger.Info(CLASS, "fetchCommon", Lang.get("Fetch.Request.POST").replace("MURL", address).replace("MPARAM", sb_post.toString()));
			}

			// Only status 200 has its body read; any other code is logged and gives null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String line;
				InputStream theData = conn.getInputStream();

				// Text responses are read with their line breaks removed and returned as a single
				// string.
				// A reply without a content type is refused like any unexpected type.
				if (dest == null && String.valueOf(conn.getContentType()).toLowerCase().startsWith("text")) {
					BufferedReader pin = new BufferedReader(new InputStreamReader(theData, ENCODING));
					StringBuffer sb_input = new StringBuffer();
					while ((line = pin.readLine()) != null) {
						sb_input.append(line);
					}

					Logger.Fine(CLASS, "fetchCommon", Lang.get("Fetch.Request.Reply").replace("MBODY", sb_input.toString()));
					pin.close();

					return sb_input.toString();
				} else if (dest != null && String.valueOf(conn.getContentType()).toLowerCase().startsWith("image")) {
					// A directory as the target gives null. A missing file is created first, and a
					// path that exists but is not a regular file, or that cannot be created, also
					// gives null.
					if (dest.isDirectory()) {
						return null;
					}

					if (!dest.isFile()) {
						if (dest.exists() || !dest.createNewFile()) {
							return null;
						}
					}

					Operations.fileWrite(Logger, theData, dest);
					// Only the file's name is returned, not its path.
					return dest.getName();
				} else {
					Logger.Warn(CLASS, "fetchCommon", Lang.get("Fetch.Error.Content").replace("MTYPE", String.valueOf(conn.getContentType())));
				}
			} else {
				Logger.Warn(CLASS, "fetchCommon", Lang.get("Fetch.Error.Return").replaceAll("MCODE", Integer.toString(conn.getResponseCode())));
			}
		} catch (MalformedURLException e) {
			Logger.Warn(CLASS, "fetchCommon", Lang.get("Fetch.Error.Address").replace("MERR", e.toString()));
		} catch (IOException e) {
			Logger.Warn(CLASS, "fetchCommon", Lang.get("Fetch.Error.InputOutput").replace("MERR", e.toString()));
		}

		return null;
	}

	public String fetchPost(String address, Map<String, String> args) {
		return fetchCommon(address, args, true, null);
	}

	public String fetchGet(String address, Map<String, String> args) {
		return fetchCommon(address, args, false, null);
	}

	public String fetchImage(String address, File dest) {
		// Images are fetched with GET and no arguments, so the address is used as given.
		return fetchCommon(address, new HashMap<String, String>(), false, dest);
	}
}
