/*
 * Wraps a database Interface with one synchronized method per query or update over the Main, Host
 * and Lang tables, so all calls through one instance run one at a time. Read methods either return
 * new collections or fill one the caller passes in. Filter maps are turned into WHERE clauses by
 * walking their keys: a null value becomes "IS NULL" with no bound argument, and any other value
 * becomes "=?" with its value bound in the same key order. Every method that writes through
 * updateMultipleRows issues one call per item and then calls updateComplete once at the end.
 */
package org.ixleria.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ixleria.Host.Terminus;

public class Comptroller
{
	/**
	 * Database access that every method goes through; it is set once by the constructor.
	 */
	Interface Db;
	
    /**
     * Language code used by getProgLanguage when the requested code has no row in Main.Language.
     */
    private static final String DEF_LANGUAGE = "EN";  // default locale for system
    
    /**
     * The value includes its own single quotes, so it is pasted into SQL as a string literal.
     * IFNULL swaps it in for NULL column values so that COUNT(DISTINCT) also counts the NULL
     * group, which COUNT ignores on its own.
     */
    private static final String PSEUDONULL	 = 	"'|->NULL<-|'";		// used in organiser to trap null values in GROUP BY
    
	public Comptroller(Interface db)
	{
		Db = db;
	}
	
	/***************************************************************************************************************************/
	/**/	// system settings
    public synchronized Map<String,String> fetchLanguage(){
        // Every Tag/Value row of Lang.Element is loaded into a new map, with the tag as key.
        Map<String,String> prop = new HashMap<String,String>(); 
        Db.getProperties(prop,"SELECT Tag, Value FROM Lang.Element");
        return prop;
	}
    /**
     * Adds the Main.Setting Tag/Value pairs to the caller's map rather than returning a new one.
     */
    public synchronized void fetchGlobal(Map<String,String> prop){
        Db.getProperties(prop,"SELECT Tag, Value FROM Main.Setting");
	}
    public synchronized String getSystemVersion(){
        return Db.getString("SELECT Value FROM main.Setting WHERE Tag=?", "Program.Version");
	}
    public synchronized String getHostVersion(){
        return Db.getString("SELECT Value FROM host.Statistic WHERE Key=?", "program_version");
	}
    public synchronized int getHostCount(){
        return Db.getInt("SELECT COUNT(*) FROM Main.Host");
    }
    public synchronized List<Map<String,String>> getHostComplete(){
        List<Map<String,String>> listing = new LinkedList<Map<String,String>>();
        // The constant 'CURRENT' column tags every returned row with Type=CURRENT, and rows are
        // sorted by Host.
        Db.getRows(listing,"SELECT Host, Port, Identifier, Pass, Filename, 'CURRENT' AS Type FROM Main.Host ORDER BY Host");
        return listing;
    }
    public synchronized Map<String,String> getHostDetails(){
        // There is no WHERE clause here, so this reads Main.Host without choosing a host, unlike
        // the overload that filters by Identifier.
        return Db.getRow("SELECT Host, Port, Identifier, Pass, Filename FROM Main.Host");
    }
    public synchronized Map<String,String> getHostDetails(String ident){
        return Db.getRow("SELECT Host, Port, Identifier, Pass, Filename FROM Main.Host WHERE Identifier=?", ident);
    }
    public synchronized Map<String,Map<String,String>> getHostLibrary(){
        // Returns the whole Host.Song table as a keyed set of rows, with File as the first
        // selected column.
        return Db.getSet("SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating FROM Host.Song");
    }
    public synchronized List<String> getHostList(){
        List<String> results = new LinkedList<String>();
        Db.getColumn(results, "SELECT Identifier FROM Main.Host ORDER BY Identifier");
        return results;
    }
    public synchronized String getHostSingle(){
        return Db.getString("SELECT Filename FROM main.Host");
    }
    public synchronized Map<String,String> getHostSong(String file){
        return Db.getRow("SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating FROM Host.Song WHERE File=?", file);
    }
	/**
	 * Returns each statistic as an Integer, leaving out program_version, which getHostVersion
	 * reads as a string.
	 */
	public synchronized Map<String,Integer> getHostStatistics(){
		List<String> keys = new LinkedList<String>();
		Map<String,Integer> pass = new HashMap<String,Integer>();
		Db.getColumn(keys,"SELECT Key FROM Host.Statistic WHERE Key <> ?","program_version");
		// keys is emptied as it is read, so each key costs one more query. With three keys, for
		// example, there are four queries in total.
		while(keys.size()>0) { // fetch the value of each statistic key
			String key = keys.remove(0);
			Integer value = Db.getInt("SELECT Value FROM Host.Statistic WHERE Key=?",key);
			pass.put(key, value);
		}
		return pass;
	}
    public synchronized String getProgLanguage(String code){
    	
    	// When no row matches the code, the lookup is repeated with DEF_LANGUAGE. A missing
    	// default row gives whatever getString returns for no match.
    	String loc = Db.getString("SELECT Filename FROM Main.Language WHERE Code=?", code);
    	if (loc != null) return loc;
    	else return Db.getString("SELECT Filename FROM Main.Language WHERE Code=?", DEF_LANGUAGE);
    	
    }
	/***************************************************************************************************************************/
	/**/	//organiser functions
    public synchronized String[][] getOrganiserAlbum(Map<String,String> filter, String nil, String unknown){
    	// Album, Artist and Genre listings all share getOrganiserFiltered and differ only in the
    	// column they group on.
    	return getOrganiserFiltered(filter,"Album",nil, unknown);
    }
    public synchronized String[][] getOrganiserArtist(Map<String,String> filter, String nil, String unknown){
    	return getOrganiserFiltered(filter,"Artist",nil, unknown);
    }
    public synchronized String[][] getOrganiserGenre(Map<String,String> filter, String nil, String unknown){
    	return getOrganiserFiltered(filter,"Genre",nil, unknown);
    }
    /**
     * Builds a one-column table of the distinct values of column under the filter. Row 0 always
     * holds nil, and a NULL group is relabelled as unknown.
     */
    private String[][] getOrganiserFiltered(Map<String,String> filter, String column, String nil, String unknown){
    	
        List<String> args = new LinkedList<String>();
        StringBuffer sb = new StringBuffer();
        
        for (String key : filter.keySet()){
        	// A filter on the column being listed is dropped, so the list is not cut down to the
        	// one value already chosen. The key must equal the upper-cased column name, for
        	// example ALBUM when column is Album.
        	if (key.equals(column.toUpperCase())) continue;
        	
        	// The first condition added opens the clause with WHERE and each later one uses AND.
        	// Because this depends on sb, keys that are skipped do not affect which keyword comes
        	// first.
        	String append = (sb.length()>0) ? "AND " : "WHERE ";
          if (filter.get(key)!=null) {
	          sb.append(append + key + "=? ");
	        	args.add(filter.get(key));
          } else {
          	sb.append(append + key + " IS NULL ");
          }
        }
        
        // A count query goes in with the row query, and the count uses IFNULL with PSEUDONULL so
        // that a NULL group is counted like the rows GROUP BY returns.
        String [][] data = Db.getRows(
            "SELECT COUNT(DISTINCT(IFNULL("+column+","+PSEUDONULL+"))) " +
            "FROM Host.Song " + sb.toString(),
            "SELECT "+column+" " +
            "FROM Host.Song " + sb.toString() +
            "GROUP BY "+column+" " +
            "ORDER BY "+column+" COLLATE NOCASE", args.toArray(new String[0]));
	       
        // SQLite sorts NULL before other values in ascending order, so a NULL group from GROUP BY
        // arrives as row 0. That row is renamed to the caller's unknown label.
        if(data.length>0 && data[0][0]==null) data[0][0] = unknown;
          // For example, three grouped rows give a four-row result: nil first, then the three rows
          // shifted down by one. Only row references are copied, so data's row arrays are reused
          // as they are.
          String pass[][] = new String[data.length+1][1];
          pass[0][0] = nil; // place blank entry in first slot
          System.arraycopy(data, 0, pass, 1, data.length);
        return pass;
    }
    
    public synchronized String[][] getOrganiserSongs(Map<String,String> filter){
        // getSongFilter and getSongArray walk the same map in the same key order and both skip
        // null values, which keeps each "=?" in line with its argument. The map must not change
        // between the two calls.
        String details = getSongFilter(filter);
        return Db.getRows(
            "SELECT COUNT(*) FROM Host.Song " + details,
            "SELECT Title  AS \"Title\", "+
            "Artist AS \"Artist\", "+
            "Album  AS \"Album\", "+
            "Time   AS \"Time\", "+
            "CAST(Track AS INTEGER) AS \"Track\", "+
            "Genre  AS \"Genre\", "+
            "Date   AS \"Date\", "+
            "Rating AS \"Rating\", "+
            "file   AS \"file\" "+
            "FROM Host.Song "+
            details +
            "ORDER BY Album, "+
            "Track, "+
            "Title",
            getSongArray(filter));
    }
    /**
     * fields is a comma-separated list of column names. Each one is matched against criteria with
     * LIKE, the matches are joined by OR, and the results are sorted by the same columns in the
     * same order.
     */
    public synchronized String[][] getOrganiserSongs(String fields, String criteria){
    		
    		List<String> pass = new ArrayList<String>();
    		StringBuffer amp = new StringBuffer();
    		StringBuffer sort = new StringBuffer();
    		
    		// For example, "Title,Artist" gives "Title LIKE ? OR Artist LIKE ?", a sort of
    		// "Title,Artist", and criteria bound twice.
    		for (String field : fields.split(",")){	// loop through each column in results
    			
    			if (amp.length()>0){
    				amp.append(" OR ");
    				sort.append(",");
    			}
    			
	    	    amp.append(field + " LIKE ?");
	    	    sort.append(field);
	    	    pass.add(criteria);
	    	}
    		
        return Db.getRows(
            "SELECT COUNT(*) FROM Host.Song WHERE " + amp.toString(),
            "SELECT Title  AS \"Title\", "+
            "Artist AS \"Artist\", "+
            "Album  AS \"Album\", "+
            "Time   AS \"Time\", "+
            "CAST(Track AS INTEGER) AS \"Track\", "+
            "Genre  AS \"Genre\", "+
            "Date   AS \"Date\", "+
            "Rating AS \"Rating\", "+
            "file   AS \"file\" "+
            "FROM Host.Song "+
            "WHERE " + amp.toString()+
            "ORDER BY " + sort.toString(),
            pass.toArray(new String[0]));
    }
    /**
     * Playlist names as an ordered list. getPlaylistLocal() runs the same query but returns a set.
     */
    public synchronized  List<String> getOrganiserPlaylists(){
    List<String> capture = new LinkedList<String>();
    Db.getColumn(capture, "SELECT Name FROM host.Playlist ORDER BY Name");
    return capture;
    }
    /**
     * Returns a single row with the song count, a Selected column fixed at 0, and the total Time.
     * IFNULL turns the NULL that SUM gives for no matching rows into 0.
     */
    public synchronized Map<String,String> getOrganiserStatus(Map<String,String> filter){
        
        List<String> args = new LinkedList<String>();
        StringBuffer sb = new StringBuffer();
        
        // Builds the clause in the same way as getOrganiserFiltered but skips no key, so every
        // filter entry applies.
        for (String key : filter.keySet()){
            
            String add = (sb.length()>0) ? "AND " : "WHERE ";
          if (filter.get(key)!=null) {
              sb.append(add + key + "=? ");
            args.add(filter.get(key));
          } else {
              sb.append(add + key + " IS NULL ");
          }
        }
            
        return Db.getRow("SELECT COUNT(*) AS \"Songs\", 0 AS \"Selected\", IFNULL(SUM(Time),0) AS \"Runtime\" FROM Host.Song "+sb.toString(),
            args.toArray(new String[0]));
    }
    /**
     * Same status row as above, but rows are matched by LIKE against each listed field, joined by
     * OR, as in getOrganiserSongs(fields, criteria).
     */
    public synchronized Map<String,String> getOrganiserStatus(String fields, String criteria){
        
        List<String> args = new LinkedList<String>();
	    	StringBuffer sb = new StringBuffer();
	    	
	    	for (String field : fields.split(",")){
	    		if (sb.length()>0) sb.append(" OR ");
	    	  sb.append(field + " LIKE ?");
	    	  args.add(criteria);
	    	}
        
       	return Db.getRow("SELECT COUNT(*) AS \"Songs\", 0 AS \"Selected\", IFNULL(SUM(Time),0) AS \"Runtime\" FROM Host.Song WHERE "+sb.toString(),
       			args.toArray(new String[0]));
    }
    public synchronized Set<String> getPlaylistLocal(){
    	List<String> capture = new LinkedList<String>();
    	Db.getColumn(capture, "SELECT Name FROM host.Playlist ORDER BY Name");
    	// The TreeSet sorts the names in natural String order and merges duplicates.
    	return new TreeSet<String>(capture);
    }
    public synchronized List<String> getPlaylistLocal(String name){
        List<String> capture = new LinkedList<String>();
        Db.getColumn(capture, "SELECT File FROM host.PlaylistSong WHERE Name=? ORDER BY Name", name);
        return capture;
    }
    public synchronized List<String> getPlaylistDecade(){
		List<String> capture = new LinkedList<String>();
		// Lists each non-null decade once. GROUP BY removes the repeats that come from the many
		// songs in a decade.
		Db.getColumn(capture, "SELECT Decade FROM host.Decades WHERE Decade IS NOT NULL GROUP BY Decade ORDER BY Decade");
		return capture;
	}
    public synchronized List<String> getPlaylistDecade(String decade){
		List<String> capture = new LinkedList<String>();
		// The string argument is cast to INTEGER so that it compares as a number against Decade.
		Db.getColumn(capture, "SELECT File FROM host.Decades WHERE Decade=CAST(? AS INTEGER)", decade);
		return capture;
	}
    /**
     * The favourite playlists select files through IN subqueries over the fav tables.
     * getPlaylistFSong and getPlaylistFRating read files from their tables directly.
     */
    public synchronized List<String> getPlaylistFArtist(){
        List<String> capture = new LinkedList<String>();
        Db.getColumn(capture, "SELECT File FROM host.Song WHERE Artist IN (SELECT Artist FROM host.favArtist)");
	    return capture;
	}
    public synchronized List<String> getPlaylistFAlbum(){
        List<String> capture = new LinkedList<String>();
        Db.getColumn(capture, "SELECT File FROM host.Song WHERE Album IN (SELECT Album FROM host.favAlbum)");
        return capture;
	}
    public synchronized List<String> getPlaylistFGenre(){
        List<String> capture = new LinkedList<String>();
        Db.getColumn(capture, "SELECT File FROM host.Song WHERE Genre IN (SELECT Genre FROM host.favGenre)");
        return capture;
	}
    public synchronized List<String> getPlaylistFSong(){
        List<String> capture = new LinkedList<String>();
        Db.getColumn(capture, "SELECT File FROM host.favSongs ");
        return capture;
	}
    public synchronized List<String> getPlaylistFRating(){
        List<String> capture = new LinkedList<String>();
        Db.getColumn(capture, "SELECT File FROM host.favRating ");
        return capture;
	}
    public synchronized void deletePlaylistLocal(String name){
		Db.updateSingleRows("DELETE FROM host.Playlist WHERE Name=?", name);
    }
    public synchronized void insertPlaylistLocal(String name){
        Db.updateSingleRows("INSERT INTO host.Playlist (Name) VALUES (?)", name);
	}
    /**
     * Only the "file" entry of each row is stored. A row without it binds a null File.
     */
    public synchronized  void insertPlaylistSong(String playlist, List<Map<String,String>> current){
        for(int count=0;count<current.size();count++){
             Map<String,String> row = current.get(count);
             Db.updateMultipleRows("INSERT INTO host.PlaylistSong (Name, File) VALUES (?,?)", playlist, row.get("file"));
          }
        Db.updateComplete();
    }
	/***************************************************************************************************************************/
	/**/	//organiser helpers
    private String getSongFilter(Map<String,String> filter){
        StringBuffer sb = new StringBuffer();
        int depth =0;
        
        for (String key : filter.keySet()){
                        
            // depth counts the conditions already written, so only the first one gets WHERE.
            String amp = (depth<1) ? "WHERE " : "AND ";
            if (filter.get(key)!=null) {
            	sb.append(amp + key + "=? ");
            } else {
            	sb.append(amp + key + " IS NULL ");            	
            }
            depth++;
        }

        return sb.toString();
    }
    /**
     * Builds the bind values for getSongFilter, skipping nulls just as that method writes IS NULL
     * for them, so the two stay aligned.
     */
    private String[] getSongArray(Map<String,String> filter){
        ArrayList<String> pass = new ArrayList<String>();
        for (String key : filter.keySet()){
              if(filter.get(key)!=null) pass.add(filter.get(key));
        }
        return pass.toArray(new String[0]);
    }
    /***************************************************************************************************************************/
	/**/	//songs
    public synchronized void getSongAlbum(List<String> store, String album){
        // Track is cast to INTEGER for sorting, so track 10 comes after track 9 rather than after
        // track 1.
        Db.getColumn(store,"SELECT File FROM Host.Song WHERE Album=? ORDER BY CAST(Track AS INTEGER)", album);
    }
    public synchronized void getSongAlbum(List<String> store, Map<String,String> filter){
        Db.getColumn(store, "SELECT File FROM Host.Song " + getSongFilter(filter) + "ORDER BY CAST(Track AS INTEGER)",
            getSongArray(filter));
    }
    public synchronized String getSongArt(String artist, String album){
    	// When several songs of the album match, the ORDER BY decides which Art value comes first.
    	return Db.getString("SELECT Art FROM Host.Song WHERE Artist=? AND Album=? ORDER BY Album, CAST(Track AS INTEGER)", artist, album);
    }
    public synchronized String getSongArt(String file){
        return Db.getString("SELECT Art FROM Host.Song WHERE File=? ORDER BY Album, CAST(Track AS INTEGER)", file);
    }
    public synchronized void getSongArtist(List<String>store, String artist){
        Db.getColumn(store,"SELECT File FROM Host.Song WHERE Artist=? ORDER BY Album, CAST(Track AS INTEGER)", artist);
    }
    public synchronized void getSongArtist(List<String> store, Map<String,String> filter){
        Db.getColumn(store,"SELECT File FROM Host.Song " +
            getSongFilter(filter) + "ORDER BY Album, CAST(Track AS INTEGER)",
            getSongArray(filter));
    }
    public synchronized void getSongGenre(List<String>store, String genre){
        Db.getColumn(store,"SELECT File FROM Host.Song WHERE Genre=? ORDER BY Title", genre);
    }
    public synchronized void getSongGenre(List<String> store, Map<String,String> filter){
        Db.getColumn(store,"SELECT File FROM Host.Song " +
            getSongFilter(filter) + "ORDER BY Title",
            getSongArray(filter));
    }
    /***************************************************************************************************************************/
	/**/	//updates & deletes
    // add audit
    public synchronized void insertAudit(String action, String ... filenames) {

            // Writes one audit row per filename, each stamped with SQLite's current UTC time. An
            // empty filenames array still calls updateComplete.
            for (String filename : filenames){
                Db.updateMultipleRows("INSERT INTO host.Audit (File, Action, Stamp) VALUES (?,?,DATETIME('NOW'))", filename, action);
            }
            Db.updateComplete();

    }
    // add cache filename
	public synchronized boolean insertCache(String artist, String album, String dest){
        // Sets the art path on every song of the artist/album pair, not just on one file.
        return Db.updateSingleRows("UPDATE host.Song SET Art=? WHERE Artist=? AND Album=?", dest, artist, album);
    }
    public synchronized boolean insertCache(String artist, String album){
        // Clears the art path to NULL for every song of the pair.
        return Db.updateSingleRows("UPDATE host.Song SET Art=NULL WHERE Artist=? AND Album=?", artist, album);
    }
    public synchronized boolean insertHost(String identifier, String host, String port, String password, String filename){
    // Without a password, the Password column is left out of the insert. Because SQLite's REPLACE
    // deletes the conflicting row first, the new row takes that column's default rather than
    // keeping the old value.
    if (password !=null)
    	return Db.updateSingleRows("INSERT OR REPLACE INTO Main.Host (Host, Port, Identifier, Password, Filename) VALUES (?,?,?,?,?)",
    			host, port, identifier, password, filename);
    else
        return Db.updateSingleRows("INSERT OR REPLACE INTO Main.Host (Host, Port, Identifier, Filename) VALUES (?,?,?,?)",
                host, port, identifier, filename);
    }
    /**
     * Takes entries off the caller's list until it is empty, so the list is empty when this
     * returns.
     */
    public synchronized void insertSongs(List<Map<String,String>> inserts){

        song: while (inserts.size()>0){                 // songs left to insert
        
            Map<String,String>    song = inserts.remove(0);
            List<String>    pass    = new LinkedList<String>();
            
            // A song missing any ROW_REQUIRED key is skipped entirely by the labelled continue,
            // and nothing is written for it. Every key must be present, so the order of the set
            // does not matter.
            for (String key:Terminus.ROW_REQUIRED.descendingSet()){
              if (!song.containsKey(key)) continue song;
            }
            StringBuffer sb = new StringBuffer();
            
            sb.append("INSERT INTO Host.Song (");
            
            // Only keys whose upper-case form is in ROW_ALLOW become columns. Each column's value
            // is added to pass at the same moment, so column and value order always match.
            for (String key : song.keySet()){
            	if (!Terminus.ROW_ALLOW.contains(key.toUpperCase())) continue;
            	sb.append(key+",");
            	pass.add(song.get(key));
            }
            
            sb.setLength(sb.length()-1);        // remove last comma
            sb.append(") VALUES (");
            // One placeholder is written per collected value. For example, two allowed keys give
            // "(file,Title) VALUES (?,?)" when those are the map's keys.
            for (int count=0;count<pass.size();count++){
                if (count>0) sb.append(",");
                sb.append("?");
            }
            sb.append(")");
            Db.updateMultipleRows(sb.toString(), pass.toArray(new String[0]));
        }
        Db.updateComplete();
    }
    /**
     * Like insertSongs, this takes entries off the caller's list and skips any song missing a
     * ROW_REQUIRED key.
     */
    public synchronized void updateSongs(List<Map<String,String>> updates){

    	    song: while (updates.size()>0){                 // songs left to update
    	
            Map<String,String>    song = updates.remove(0);
            List<String>    pass    = new LinkedList<String>();
            
            for (String key:Terminus.ROW_REQUIRED.descendingSet()){
              if (!song.containsKey(key)) continue song;
            }

            StringBuffer sb = new StringBuffer();
            
            sb.append("UPDATE Host.Song SET ");
            
            for (String key : song.keySet()){
            	// The lower-case "file" key is kept out of SET because it identifies the row; it
            	// is bound last, for the WHERE clause.
            	if ((key.equals("file")) || (!Terminus.ROW_ALLOW.contains(key.toUpperCase()))) continue;
            	sb.append(key+"=?,");
            	pass.add(song.get(key));
            }
            
            sb.setLength(sb.length()-1);        // remove last comma
            sb.append(" WHERE File=?");
            pass.add(song.get("file"));         // add file param to WHERE clause
            
            Db.updateMultipleRows(sb.toString(), pass.toArray(new String[0]));
        }
    	    Db.updateComplete();
	}
    public synchronized void updateSongRating(String file, String rating){
    	Db.updateSingleRows("UPDATE host.Song SET Rating=? WHERE File=?",rating,file);
    }
    /**
     * keys decides which statistics are written. A key with no entry in vals writes a null Value.
     */
    public synchronized void updateHostStatistics(Set<String> keys, Map<String, String> vals){
 	   
 	   for (String key : keys){
 		   Db.updateMultipleRows("UPDATE Host.Statistic SET Value=? WHERE Key=?", vals.get(key), key);
 	   }
 	   Db.updateComplete();
    }
    public synchronized void updateSettings(Map<String,String> settings, String filter){
    	for (String key: settings.keySet()){
    		// Only settings whose tag starts with filter are written. For example, the filter
    		// "State." skips "Program.Version".
    		if (!key.startsWith(filter)) continue;
        Db.updateMultipleRows("UPDATE Main.Setting SET Value=? WHERE Tag=?", settings.get(key), key);
    	}
        Db.updateComplete();
    }
    public synchronized void updateSettings(Map<String,String> settings){
        for (String key: settings.keySet()){
        Db.updateMultipleRows("UPDATE Main.Setting SET Value=? WHERE Tag=?", settings.get(key), key);
        }
        Db.updateComplete();
    }
    /**
     * Stores "false" for State.Close.Prompt.
     */
    public synchronized void updatePrompt(){
    	Db.updateSingleRows("UPDATE Main.Setting SET Value=? WHERE Tag=?", "false", "State.Close.Prompt");
    }    
    public synchronized  void deleteSongs(Set<String> deletes){
        // Deletes one song row per file path in the set, and all of them end with a single
        // updateComplete.
        for (String key : deletes){
            Db.updateMultipleRows("DELETE FROM Host.Song WHERE File=?", key);
        }
        Db.updateComplete();
    }
    public synchronized boolean deleteHost(String ident){

    	return Db.updateSingleRows("DELETE FROM main.Host WHERE Identifier=?", ident);
    	
    }
    public synchronized void deleteHosts(){

    	// Has no WHERE clause, so it removes every row in Main.Host.
    	Db.updateSingleRows("DELETE FROM main.Host");
    	
    }
}
