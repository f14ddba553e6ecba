/*
 * Fetches album, artist and session data from a web service whose XML replies are rooted at lfm,
 * and sends now-playing, scrobble and playlist calls to it. One shared instance, made on the first
 * getInstance call, holds a Sender that carries each parameter map and an XPath evaluator that
 * reads the replies. Fetch methods call Request.executeParameters and parse the text it returns.
 * When the reply is missing or an expression fails, they yield null, an empty map or a partly
 * filled map. Transmit methods build parameter maps with the session key from Global and pass them
 * to Request.addParameters without reading any reply.
 */
package org.ixleria.LastDotFm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.ixleria.Ledger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Demarcation {

	private Ledger      Logger;
	private Map<String,String> Global;
	private Map<String,String> Lang;
	private Sender      Request;
	private XPath       Search;

	/**
	 * Holds the single instance. Its logger, global settings and language maps come from whichever
	 * getInstance call ran first.
	 */
	private static Demarcation OnesSelf;

	private static final String CLASS = "org.ixleria.LastDotFm.Demarcation";

	private Demarcation (Ledger logger, Map<String, String> global, Map<String,String> lang) {
		Logger  = logger;
		Global  = global;
		Lang    = lang;
		Request = new Sender (Logger, Global, Lang);
		Search  = XPathFactory.newInstance ().newXPath ();
	}

	public static Demarcation getInstance (Ledger logger, Map<String, String> global, Map<String,String> lang) {
		// Only the first call builds the instance; later calls return it and ignore their own
		// arguments. The check has no locking, so two threads that both see null can each build
		// one.
		if (OnesSelf == null) { OnesSelf = new Demarcation (logger, global, lang); }
		return OnesSelf;
	}

	/////////////////////////////////
	///////   Utility Methods
	/////////////////////////////////

	private InputSource getSource (String reply) {
		// An InputSource wraps a reader that is used up by one parse, so callers ask for a fresh
		// one for every XPath evaluation of the same reply.
		return new InputSource (new java.io.StringReader (reply));
	}

	/**
	 * Unescaping comes before tag stripping, so tags sent as entities are removed too. For
	 * example, "&lt;a href=\"x\"&gt;Read more&lt;/a&gt;" becomes "<a href=\"x\">Read more</a>" and
	 * then "Read more". The non-greedy pattern removes each tag on its own and keeps the text
	 * between tags.
	 */
	private String getString (String encoded) {
		return
		    org.apache.commons.lang.StringEscapeUtils.unescapeXml (encoded)
		    .replaceAll ("\\<.*?>", "")
		;
	}

	/**
	 * Returns the string value of the first node that matches. Under standard XPath rules, a
	 * well-formed reply with no match gives an empty string, not null; null comes only from a
	 * missing reply or a failed evaluation.
	 */
	private String getSingle (String search, Map<String,String> params) {
		String reply = Request.executeParameters (params);
		if (reply != null) {
			try {
				InputSource src = new InputSource (new java.io.StringReader (reply));
				return
				    Search.evaluate (
				        search,
				        src
				    )
				;
			} catch (XPathExpressionException e) {
				Logger.Severe (CLASS, "getSingle", e);
				return null;
			}
		}
		else { return null; }
	}

	/**
	 * Flattens the children of the matched node into a map from node name to text content. A child
	 * with the same name as an earlier one replaces it, and whitespace text nodes all share the
	 * DOM name #text. The result is empty when the reply is missing, nothing matches or evaluation
	 * fails.
	 */
	private Map<String,String> getMultiple (String search, Map<String,String> params) {
		Map<String, String> store = new HashMap<> ();
		String reply = Request.executeParameters (params);
		if (reply != null) {
			try {
				InputSource src = new InputSource (new java.io.StringReader (reply));
				Node group = (Node) Search.evaluate (
				        search, src, XPathConstants.NODE
				    );
				if (group == null) { return store; }
				NodeList list = group.getChildNodes ();
				for (int count = 0; count < list.getLength (); count++) {
					Node current = list.item (count);
					store.put (
					    current.getNodeName (), current.getTextContent ()
					);
				}
				return store;
			} catch (XPathExpressionException e) {
				Logger.Severe (CLASS, "getMultiple", e);
				return store;
			}
		}
		else { return store; }
	}

	/////////////////////////////////
	///////   Information Fetching
	/////////////////////////////////

	public String extractAlbumInfo_Art ( final String album, final String artist ) {
		return getSingle ( "/lfm/album/image[@size='large']", new HashMap<String,String> () {{
			put ( "method", "album.getInfo" );
			put ( "album", album );
			put ( "artist", artist );
			put ( "autocorrect", "1" );
		}} );
	}

	/**
	 * Combines two requests: album.getInfo gives the descriptive fields and tags, and
	 * album.getBuylinks, sent only when the first produced anything, adds Purchase links for the
	 * country stored in Global. Text fields go through getString, and Release is trimmed. Tags map
	 * a capitalised tag name to its url. lcode must be non-null, because it is lowercased before
	 * any request is made.
	 */
	public Map<String,Object> extractAlbumInfo ( final String album, final String artist, final String lcode ) {
		Map<String,Object> results = new HashMap<> ();
		Map<String,String> params  = new HashMap<String,String> () {{
			put ( "method", "album.getInfo" );
			put ( "album", album );
			put ( "artist", artist );
			put ( "autocorrect", "1" );
			put ( "lang", lcode.toLowerCase () );
		}};
		String reply = Request.executeParameters (params);
		if (reply != null) {
			try {
				// Each evaluate parses the reply again from a fresh source; an expression that
				// matches nothing stores an empty string under its key.
				results.put ("Artist",    getString (Search.evaluate ("/lfm/album/artist", getSource (reply))));
				results.put ("Image",                Search.evaluate ("/lfm/album/image[@size='large']", getSource (reply)));
				results.put ("Release",              Search.evaluate ("/lfm/album/releasedate", getSource (reply)).trim ());
				results.put ("Address",              Search.evaluate ("/lfm/album/url", getSource (reply)));
				results.put ("Title",     getString (Search.evaluate ("/lfm/album/name", getSource (reply))));
				results.put ("Listeners",            Search.evaluate ("/lfm/album/listeners", getSource (reply)));
				results.put ("Plays",                Search.evaluate ("/lfm/album/playcount", getSource (reply)));
				results.put ("Summary",   getString (Search.evaluate ("/lfm/album/wiki/summary", getSource (reply))));
				results.put ("Content",   getString (Search.evaluate ("/lfm/album/wiki/content", getSource (reply))));
				NodeList tags = (NodeList) Search.evaluate ("/lfm/album/toptags/*", getSource (reply), XPathConstants.NODESET);
				Map<String,String> tstore = new HashMap<> ();
				for (int ctags = 0; ctags < tags.getLength (); ctags++) {
					Node tag = tags.item (ctags);
					NodeList elem = tag.getChildNodes ();
					String key = null; String value = null;
					for (int celem = 0; celem < elem.getLength (); celem++) {
						Node current = elem.item (celem);
						if      (current.getNodeName ().toLowerCase ().equals ("name")) {
							key = current.getTextContent ();
						}
						else if (current.getNodeName ().toLowerCase ().equals ("url" )) {
							value = current.getTextContent ();
						}
					}
					if (key != null && value != null) {
						// capitalizeFully turns "hip hop" into "Hip Hop". Tags that differ only in
						// case therefore merge, and the last url wins.
						tstore.put (org.apache.commons.lang.WordUtils.capitalizeFully (getString (key)), value);
					}
				}
				results.put ("Tags", tstore);
			} catch (XPathExpressionException e) {
				Logger.Severe (CLASS, "extractAlbumInfo", e);
			}
		}
		// If an expression fails partway through, the keys filled before the failure still count,
		// so the buy-link request can run on a partial result.
		if (results.size () > 0) {
			params = new HashMap<String,String> () {{
				put ( "method", "album.getBuylinks" );
				put ( "album", album );
				put ( "artist", artist );
				put ( "autocorrect", "1" );
				put ( "country", Global.get ("LastDotFm.Country") );
			}};
			reply = Request.executeParameters (params);
			if (reply != null) {
				try {
					NodeList stores = (NodeList) Search.evaluate ("/lfm/affiliations/physicals/*", getSource (reply), XPathConstants.NODESET);
					Map<String,String> bstore = new HashMap<> ();
					for (int cstores = 0; cstores < stores.getLength (); cstores++) {
						Node store = stores.item (cstores);
						NodeList elem = store.getChildNodes ();
						String key = null; String value = null;
						for (int celem = 0; celem < elem.getLength (); celem++) {
							Node current = elem.item (celem);
							if      (current.getNodeName ().toLowerCase ().equals ("suppliername")) {
								key = current.getTextContent ();
							}
							else if (current.getNodeName ().toLowerCase ().equals ("buylink" )) {
								value = current.getTextContent ();
							}
						}
						// Supplier names are cleaned with getString but, unlike tags, are not
						// recapitalised; a repeated supplier keeps only its last buylink.
						if (key != null && value != null) { bstore.put (getString (key), value); }
					}
					results.put ("Purchase", bstore);
					return results;
				} catch (XPathExpressionException e) {
					Logger.Severe (CLASS, "extractAlbumInfo", e);
				}
			}
		}
		return results;
	}

	public String extractArtistInfo_Art ( final String artist ) {
		return getSingle ( "/lfm/artist/image[@size='large']", new HashMap<String,String> () {{
			put ( "method", "artist.getInfo" );
			put ( "artist", artist );
			put ( "autocorrect", "1" );
		}} );
	}

	/**
	 * Makes one artist.getInfo request and builds everything from it: the descriptive fields, Tags
	 * (tag name to url) and Similar (similar artist name to url). The same name-and-url child scan
	 * is used for tags and similar artists, and it skips any entry that lacks either child.
	 */
	public Map<String,Object> extractArtistInfo ( final String artist, final String lcode ) {
		Map<String,Object> results = new HashMap<> ();
		Map<String,String> params  = new HashMap<String,String> () {{
			put ( "method", "artist.getInfo" );
			put ( "artist", artist );
			put ( "autocorrect", "1" );
			put ( "lang", lcode.toLowerCase () );
		}};
		String reply = Request.executeParameters (params);
		if (reply != null) {
			try {
				results.put ("Image",                Search.evaluate ("/lfm/artist/image[@size='large']", getSource (reply)));
				results.put ("Address",              Search.evaluate ("/lfm/artist/url", getSource (reply)));
				results.put ("Title",     getString (Search.evaluate ("/lfm/artist/name", getSource (reply))));
				results.put ("Listeners",            Search.evaluate ("/lfm/artist/stats/listeners", getSource (reply)));
				results.put ("Plays",                Search.evaluate ("/lfm/artist/stats/playcount", getSource (reply)));
				results.put ("Summary",   getString (Search.evaluate ("/lfm/artist/bio/summary", getSource (reply))));
				results.put ("Content",   getString (Search.evaluate ("/lfm/artist/bio/content", getSource (reply))));
				NodeList tags = (NodeList) Search.evaluate ("/lfm/artist/tags/*", getSource (reply), XPathConstants.NODESET);
				Map<String,String> tstore = new HashMap<> ();
				for (int ctags = 0; ctags < tags.getLength (); ctags++) {
					Node tag = tags.item (ctags);
					NodeList elem = tag.getChildNodes ();
					String key = null; String value = null;
					for (int celem = 0; celem < elem.getLength (); celem++) {
						Node current = elem.item (celem);
						if      (current.getNodeName ().toLowerCase ().equals ("name")) {
							key = current.getTextContent ();
						}
						else if (current.getNodeName ().toLowerCase ().equals ("url" )) {
							value = current.getTextContent ();
						}
					}
					if (key != null && value != null) {
						tstore.put (org.apache.commons.lang.WordUtils.capitalizeFully (getString (key)), value);
					}
				}
				results.put ("Tags", tstore);
				NodeList stores = (NodeList) Search.evaluate ("/lfm/artist/similar/*", getSource (reply), XPathConstants.NODESET);
				Map<String,String> bstore = new HashMap<> ();
				for (int cstores = 0; cstores < stores.getLength (); cstores++) {
					Node store = stores.item (cstores);
					NodeList elem = store.getChildNodes ();
					String key = null; String value = null;
					for (int celem = 0; celem < elem.getLength (); celem++) {
						Node current = elem.item (celem);
						if      (current.getNodeName ().toLowerCase ().equals ("name")) {
							key = current.getTextContent ();
						}
						else if (current.getNodeName ().toLowerCase ().equals ("url" )) {
							value = current.getTextContent ();
						}
					}
					if (key != null && value != null) { bstore.put (getString (key), value); }
				}
				results.put ("Similar", bstore);
				// Returning here on success and falling through on failure both hand back the same
				// map, which is partly filled if an expression failed.
				return results;
			} catch (XPathExpressionException e) {
				Logger.Severe (CLASS, "extractArtistInfo", e);
			}
		}
		return results;
	}

	/////////////////////////////////
	///////   Session Management
	/////////////////////////////////

	public Map<String,String> extractAuthSession (final String token) {
		return getMultiple ( "/lfm/session", new HashMap<String,String> () {{
			put ( "method", "auth.getSession" );
			put ( "token", token );
		}} );
	}

	public String extractAuthToken () {
		return getSingle ( "/lfm/token", new HashMap<String,String> () {{
			put ( "method", "auth.getToken" );
		}} );
	}

	/////////////////////////////////
	///////   Data Transmission
	/////////////////////////////////

	public void transmitUpdateNowPlaying (String track, String artist, String album, String trackno, String duration) {
		// Track, artist and session key are always set, even when null. Album, track number and
		// duration are added only when present.
		Map<String, String> params = new HashMap<String,String> () {{
			put ("method" , "track.updateNowPlaying");
			put ("track"  , track);
			put ("artist" , artist);
			put ("sk"     , Global.get ("LastDotFm.Session"));
		}};
		if (album   != null) { params.put ("album", album); }
		if (trackno != null) { params.put ("trackNumber", trackno); }
		if (duration != null) { params.put ("duration", duration); }
		Request.addParameters (params);
	}

	/**
	 * start is a Unix time in seconds, written as decimal text into the timestamp parameter.
	 */
	public void transmitTrackScrobble (final Long start, String track, String artist, String album, String trackno, String duration) {
		Map<String, String> params = new HashMap<String,String> () {{
			put ("method"    , "track.scrobble");
			put ("timestamp" , Long.toString (start));
			put ("track"     , track);
			put ("artist"    , artist);
			put ("sk"        , Global.get ("LastDotFm.Session"));
		}};
		if (album    != null) { params.put ("album", album); }
		if (trackno  != null) { params.put ("trackNumber", trackno); }
		if (duration != null) { params.put ("duration", duration); }
		Request.addParameters (params);
	}

	public void transmitTrackScrobble (String track, String artist, String album, String trackno, String duration) {
		// Treats the track as just finished, so its start time is now minus its length. For
		// example, a current time of 1,000,000 s and a duration of "240" gives a start of 999,760.
		// duration must be an integer string, because Integer.parseInt throws on null or
		// non-numeric text.
		Long start = (System.currentTimeMillis () / 1000L) - Integer.parseInt (duration);
		transmitTrackScrobble (start, track, artist, album, trackno, duration);
	}

	public void transmitPlaylistCreate (List<Map<String,String>> playlist, final String identifier) {
		final String id =  getSingle ( "/lfm/playlists/playlist/id", new HashMap<String,String> () {{
			put ( "method", "playlist.create" );
			put ( "title", identifier );
			put ("sk"  , Global.get ("LastDotFm.Session"));
		}} );
		// getSingle returns an empty string when the reply has no playlist id, so the blank check
		// stops tracks from being added under an empty id. Each track then goes out as its own
		// addTrack call, using the map's Title and Artist entries.
		if (id != null && !id.trim ().isEmpty ()) {
			for (final Map<String,String> current : playlist) {
				Request.addParameters (new HashMap<String,String> () {{
					put ( "method"  , "playlist.addTrack" );
					put ( "playlistID", id );
					put ( "track"   , current.get ("Title") );
					put ( "artist"  , current.get ("Artist") );
					put ("sk"  , Global.get ("LastDotFm.Session"));
				}});
			}
		}
	}
}
