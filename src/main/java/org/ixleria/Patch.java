/*
 * Upgrades the host and main databases to the current schema. Each static entry makes a Patch with
 * the stored version, where null counts as "0.0.0", and calls its confirm method. That method
 * tests each upgrade step, oldest first, against the stored version and runs every step that is
 * newer. Because the stored version is never changed between steps, a "0.0.0" database receives
 * every step in order.
 */
package org.ixleria;

import java.util.ArrayList;
import java.util.List;

import org.ixleria.Database.Interface;

public class Patch {
 private Interface Db;
 private Ledger Logger;
 private String Version;
          
 private static final String CLASS = "org.ixleria.Patch";
 
 private Patch(Ledger logger, Interface db, String version) {
  Logger = logger; Db = db;  
  Version = (version != null) ? version : "0.0.0";   
 }

 public static void hostPatch(Ledger logger, Interface db, String version) {
  Patch myPatch = new Patch(logger, db, version);
  myPatch.confirmHost();
 }

 public static void mainPatch(Ledger logger, Interface db, String version) {
  Patch myPatch = new Patch(logger, db, version);  
  myPatch.confirmMain();
 }

 /**
  * True when current is older: the parts are compared as integers from left to right, so "1.0.1"
  * against "1.0.2" gives 1=1, 0=0, 1<2 and so true, while equal versions give false.
  */
 private boolean compareVersion(String current, String target) {
  String [] curr = current.split("\\.", 3);
  String [] tgt = target.split("\\.", 3);
  
  for (int count = 0; count < curr.length; count++) {
   if (Integer.parseInt(curr[count]) < Integer.parseInt(tgt[count])) { return true; }
   else if (Integer.parseInt(curr[count]) > Integer.parseInt(tgt[count])) { return false; }
  }
  
  return false;
 }
 
 private void confirmHost() {
// Expected Version to be: 1.0.2   
  if (compareVersion(Version, "1.0.1")) {
   Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.1");
   // Rebuilds the Song table to add the Art column: the old table is renamed, the new one is
   // created, rows are copied with Art set to NULL and the old table is emptied.
   updateVersion(new ArrayList <String> () {{
    add("ALTER TABLE host.Song RENAME TO oldSong");
    add("CREATE TABLE host.Song (File        TEXT    NOT NULL, Artist      TEXT, Album       TEXT, Title       TEXT    NOT NULL, " + 
        "Genre       TEXT, Time        NUMBER  NOT NULL, Track       TEXT, Date        NUMBER, Rating      NUMBER, Art         TEXT, " + 
        "CONSTRAINT pkHost_Song PRIMARY KEY (File))");
    add("INSERT INTO host.Song SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating, NULL FROM host.oldSong");
    add("DELETE FROM host.oldSong");
    // The view lists up to 150 songs with a positive rating, highest first.
    add("CREATE VIEW host.favRating AS SELECT File AS File, Rating AS Rating FROM Song WHERE Rating IS NOT NULL AND Rating > 0 ORDER BY Rating DESC LIMIT 150 ");          
    // Records the version that the 1.0.2 step later updates in place.
    add("INSERT INTO host.Statistic (Key, Value) VALUES ('program_version','1.0.1')");
  }});}

  if (compareVersion(Version, "1.0.2")) {
   Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.2");
   updateVersion(new ArrayList <String> () {{
    // Only changes the version row inserted by the 1.0.1 step.
    add("UPDATE host.Statistic SET Value='1.0.2' WHERE KEY='program_version'");
  }});} 
 }
 
 private void confirmMain() {
// Expected Version to be: 1.0.2   
  if (compareVersion(Version, "1.0.1")) {
   updateVersion(new ArrayList <String> () {{ 
    // Runs while the list is being built, before updateVersion executes any statement.
    Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.1");
    // Adds the LastDotFm settings read elsewhere, including the Session value that Lyra compares
    // against "0".
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Key', 'YOUR_LASTFM_API_KEY', 'Application key identifying Lyra to the Last.fm service for integration.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Secret', 'YOUR_LASTFM_API_SECRET', 'Singature key used in the signature component of the Last.fm requests.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Session', '0', 'Session key issued once authentication took place, which identifies the user account specifically.   Unlimited in time span for use, but can be revoked by the user.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Site', 'http://ws.audioscrobbler.com/2.0/', 'Last.fm request site address.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Authorize', 'http://www.last.fm/api/auth/', 'Users needs to authorize Lyra for integration.  This is the site address required for this authorization.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Join', 'http://www.last.fm/join/', 'Users can register to Last.fm in order to have an account established for them.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Username', '0', 'Last.fm account username.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('LastDotFm.Country', 'United States', 'Last.fm country for buy link searches.')");
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('Program.Version', '1.0.1', 'Lyra Application Version Identifier.')");          
  }});} 

  if (compareVersion(Version, "1.0.2")) {
   updateVersion(new ArrayList <String> () {{ 
    Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.2"); 
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('State.Organizer.Search.Display', 'false', 'Search Toolbar - Enables the visibility of the object.')");
    // Setting.Interface.Block is the value Lyra checks for "pane" to choose its blocking
    // mechanism.
    add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('Setting.Interface.Block', 'dialog', 'Interface Setting - Block Mechanism Selected / Look and Feel.  (dialog/pane)')"); 
    // Program.Version was inserted by the 1.0.1 step.
    add("UPDATE main.Setting SET Value='1.0.2' WHERE Tag='Program.Version'"); 
  }});} 
 }
 
 private void updateVersion(List <String> updates) {
  // Every statement of one step runs between updateCommence and updateComplete, and the database
  // is vacuumed afterwards.
  Db.updateCommence();
  
  for (String update : updates) { Db.updateSingleRows(update); }   
  Db.updateComplete();
  Db.Vacuum();
 }
}
