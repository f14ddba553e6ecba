/*
 * Starts the player: a single Lyra instance, kept in Self, parses the command-line switches,
 * prepares the program and user directories, opens the settings database and loads Global settings
 * and Language strings. It then shows the organiser window and retries host setup until a host
 * connects or the user gives up. hostInitialise picks or creates a host, connects to it, attaches
 * and patches its database and wires the Updater to the clock, audit, library and window
 * listeners. The static path helpers build icon, help and cache paths from the two roots, and
 * completeExecution stops the workers, saves window state and exits.
 */
package org.ixleria;

import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.ixleria.Block.InfiniteDialogImpl;
import org.ixleria.Block.InfiniteProgressImpl;
import org.ixleria.Database.Audit;
import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Database.Library;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.CloseApplicationDialog;
import org.ixleria.Interface.Constants;
import org.ixleria.Interface.HostCreateDialog;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.LastDotFm.Snooper;
import org.ixleria.Widgets.RapidDialog;

public class Lyra {
 /**
  * Program-wide settings keyed by tag, filled first by the command-line switches and then by
  * Manager.fetchGlobal; the static path helpers read it too.
  */
 public static Map <String, String> Global = new HashMap<> ();
 /**
  * Stays empty until progInitialise attaches the language database, which is why the usage text
  * below is printed in plain English.
  */
 public Map <String, String> Language = new HashMap<> ();
 
 /**
  * Identifier of the connected host; Operations.hostRemove will not delete this one.
  */
 public static String activeHost;
 public static File rootProgram;
 public static File rootUser; 
 /**
  * The three path prefixes are built on first use and then reused, so later setting changes do not
  * alter them.
  */
 public static String pathIcon;
 public static String pathDocs;
 public static String pathCache;

 /**
  * Directory segments that are appended to rootProgram or rootUser.
  */
 public static final String PROG = "/.lyra/";
 public static final String CONF = "/conf/"; 
 public static final String HOST = "/host/";
 public static final String DOCS = "/docs/"; 
 public static final String ICON = "/icons/";
 public static final String LANG = "/lang/";
 public static final String LOGS = "/logs/"; 
 public static final String CACHE = "/cache/";
 
 public static final String TEMPLATE = "template.db3";
 public static final String DATABASE = "lyra.db3";
 public static final String LYRA = "Lyra.png";
 public static final String BLANK = "LastDotFm-Blank.png";

 /**
  * Assigned only after the constructor returns, so closeApplication does nothing while startup is
  * still running.
  */
 public static Lyra Self;
 private Comptroller Manager = null;
 private Interface Db = null;
 
 private Ledger Logger = null;
 private Audit Recorder = null;
 private Pendulum Clock  = null;
 private Playback Control = null;
 private Terminus Host = null;
 private Status Information = null;
 private Playlist Lists = null;
 private Library Songs = null;
 private Updater Watcher  = null;
 private Options Modes = null;
 private Snooper Snoop = null;
 
 private PlayerOrganiserFrame myOrg;
 private AbstractBlock myBlock;
 
 private static final String CLASS = "org.ixleria.Lyra";
 
//Main Program Entry Point  
 public static void main(String[] args) { 
  if (Self == null) { Self = new Lyra(args); } 
 }
 
 public Lyra(String[] args) {
  // Logger and Db must exist before progInitialise, which uses both.
  Logger = new Ledger();
  Db = new Interface(Logger);
  
  // False means a bad switch, an unusable program directory or a settings database that would not
  // open.
  if (progInitialise(args)) {
   // System Initialisation
   Logger.Info(CLASS, "Lyra", Language.get("Program.Initialise"));
   // The window is shown before host setup so that the host dialogs have a parent.
   myOrg = new PlayerOrganiserFrame(Language, Global);
   myOrg.setVisible(true);
   myOrg.setLocationRelativeTo(null);
   // With "pane" a glass-pane spinner blocks the window; otherwise myBlock stays null and
   // hostInitialise makes a dialog-based block.
   if (Global.get("Setting.Interface.Block").equals("pane")) {
    // Use an Infinite Progress Panel for blocking mechanism.
    myBlock = new InfiniteProgressImpl(Logger, Language.get("Host.Sync.Message.Initial"));
    myOrg.setGlassPane(((InfiniteProgressImpl)myBlock).getPane());
   }
   
   boolean loop = true;
   while (loop) {
    if (hostInitialise()) {
     Logger.Info(CLASS, "Lyra", Language.get("Host.Initialised"));
     return;
    }
  
    // Host Initialise Failed.
    RapidDialog dialog = new RapidDialog(Language);
    // The notice returns whether the user wants to try again.
    loop = dialog.noticeHostFail(myOrg);
    if (loop) {
     // With exactly one stored host that failed, its database file and record are removed, so the
     // next pass finds no hosts and offers the creation dialog.
     if (Manager.getHostCount() == 1) {
      File current = new File (rootUser + HOST + Manager.getHostSingle());
      if (current.exists()) { current.delete(); }   

      Manager.deleteHosts(); 
     }
    }
    else { completeExecution(); }
   }
   return;
  }

  // Reached only when progInitialise returned false.
  System.out.println("Invalid switch: ./reference [-X] [Argument]");
  System.out.println();
  System.out.println("-d : Debugging level: SEVERE, WARNING, INFO, CONFIG, FINE");
  System.out.println("-l : Program Language Support. Default: EN");
  System.out.println("-p : Program directory where database and defaults are located. Default: ./");
  System.out.println("-u : User directory where user specific files exist. Default: $HOME/.lyra/");
  System.out.println();
 }
 
 // Host System Initialisation 
 private boolean hostInitialise() {
  Map <String, String> details;
  // Read once, so after a host is created below the count is still 0 and the final else branch
  // loads the single new host.
  int hosts = Manager.getHostCount();

  if (hosts < 1) {
   // Create a new Host Account
   int attempts = 0;
   boolean success = false;
   
   // Up to three tries at entering valid details for a new host.
   while((!success) && (attempts < 3)) {
    details = HostCreateDialog.getHostDetails(Logger, Language, myOrg);
    success = Operations.hostCreate (Logger, Manager, Language, details);
    attempts++;
   }
  }
  
  if (hosts > 1) {
   // Select Host details and Initialise
   List <String> listing = Manager.getHostList();
   String [] ident = listing.toArray(new String[0]);
   ImageIcon icon = new ImageIcon(Lyra.getIconByMap("Prompt-Question"));

   Object first = ident[0];
   String s = (String)JOptionPane.showInputDialog(myOrg, Language.get("Host.Select.Dialog.Message"),
                                                  Language.get("Host.Select.Dialog.Title"), JOptionPane.PLAIN_MESSAGE,
                                                  icon, ident, first);
 
   // Cancelling the selection gives null, which leaves details empty and makes this method return
   // false.
   if ((s != null) && (s.length() > 0)) {
    details = Manager.getHostDetails(s);
    Logger.Info(CLASS, "hostInitialise", Language.get("Host.Select").replaceAll("MHOST", s));
   }
   else { details = new HashMap<> (); }
  }
  else { details = Manager.getHostDetails(); }
 
  if (details.size() > 0) {
   activeHost = details.get("Identifier");
   Host = new Terminus(Logger, details.get("Host"), details.get("Port"), details.get("Pass"));
   if (Host.Connect()) {
    Logger.Info(CLASS, "hostInitialise", Language.get("Database.Attach.Host"));
    // Host databases live under rootUser/host/ under the filename stored for the host.
    if (Db.attachHost(new File (rootUser, HOST + details.get("Filename")))) {
     // Brings the host database up to the current schema before any listener reads it.
     Patch.hostPatch(Logger, Db, Manager.getHostVersion());

     Watcher = new Updater (Logger, details, Language);
     Information = Watcher.startUpdate();
     // A null Status means the first update failed, so the connection is dropped and the caller
     // may retry.
     if (Information == null) { Host.Disconnect(); return false; }
   
     Clock = new Pendulum (Logger, Information, Language);
     Watcher.addCoreListener(Clock);
     Recorder = new Audit (Manager, Information, Logger, Language);
     Watcher.addCoreListener(Recorder);
     
     // The Snooper is only registered once a session value other than "0" has been stored.
     if (!Global.get("LastDotFm.Session").equals("0")) {
      Snoop = new Snooper(Information, Logger, Global, Language);
      Watcher.addCoreListener(Snoop);
     }
    
     if (myBlock == null) { myBlock = new InfiniteDialogImpl(Language, myOrg); }
     Songs = new Library (Logger, Manager, Host, myBlock, Information, Language);
     
     Lists = new Playlist (Logger, Manager, Host, Language);
     Control = new Playback (Logger, Host, Language);
     Modes = new Options (Logger, Host, Language);
    
     myOrg.initUpdate(Logger, Manager, Watcher, Clock, Information, Lists, Control, Modes);
     // Client listeners run from the last added to the first, so the library, added last, has
     // synced before the window's listeners reload from it.
     Watcher.addUpdateListener(Songs);
     return true;
    }
    else { Logger.Info(CLASS, "hostInitialise", Language.get("Database.Attach.Fail")); Host.Disconnect(); }
   }
   else { Logger.Info(CLASS, "hostInitialise", Language.get("Host.Fail")); }
  }
  
  return false;
 }
 
 
 // Program Initialisation
 private boolean progInitialise (String[] args) {
  // Matches a dash followed by one word character, such as "-d".
  Pattern regExp = Pattern.compile("^-(\\w)$"); 
  String key = "";
 
  for (int argCount = 0; argCount < args.length; argCount++) {
   // An empty key means the next argument must be a switch.
   if (key.isEmpty()) {       
    Matcher regMatch = regExp.matcher(args[argCount]);
    if (! regMatch.find()) { return false; }

    char argMatch = regMatch.group(1). charAt(0);
    switch (argMatch) {
     case 'd': key = "Debug.Level"; break;      
     case 'p': key = "Root.Program"; break;
     case 'l': key = "Program.Language"; break;
     case 'u': key = "Root.User"; break;
     default: return false;
    }

    // The argument after a switch is its value and may not itself look like a switch; for "-l EN"
    // this stores Program.Language=EN, while "-d -p" returns false. A switch given last with no
    // value is ignored.
    if ((++argCount) < args.length) { 
     regMatch = regExp.matcher(args[argCount]);
     if (regMatch.find()) { return false; }
     Global.put(key, args[argCount]);
     key = "";
    }
   }
  }

  // Defaults to the working directory, which must exist and be writable.
  rootProgram = (Global.containsKey("Root.Program")) ? new File (Global.get("Root.Program")) : new File ("./");
  if (! rootProgram.exists()) { return false; }
  if (! rootProgram.canWrite()) { return false; }
 
  rootUser = (Global.containsKey("Root.User")) ? new File (Global.get("Root.User")) : 
       new File (System.getProperty("user.home") + PROG);
  // First run: the user tree is created and the settings database is copied from the program's
  // conf directory.
  if (! rootUser.exists()) { 
   rootUser.mkdir();
   (new File (rootUser, CONF)).mkdir();
   (new File (rootUser, HOST)).mkdir();
   (new File (rootUser, LOGS)).mkdir();   
   
   Operations.fileCopy(Logger, new File (rootProgram, CONF + DATABASE), new File (rootUser, CONF + DATABASE));
  }

  // The cache directory is checked on its own and seeded with the blank image.
  if (! (new File (rootUser, CACHE)).exists()) {
   (new File (rootUser, CACHE)).mkdir(); 
   Operations.fileCopy(Logger, new File (rootProgram, CACHE + BLANK), new File (rootUser, CACHE + BLANK));
  }

  // Initialising the program database.
  if (Db.Connect(new File (rootUser, CONF + DATABASE))) {
   Manager = new Comptroller (Db); 
   // Patching runs before fetchGlobal so that settings added by a patch are loaded in the same
   // run.
   Patch.mainPatch(Logger, Db, Manager.getSystemVersion());
   Manager.fetchGlobal(Global);
   Logger.Adjust(Global);
   
   // Maps the Program.Language value to the language database filename.
   String language = Manager.getProgLanguage(Global.get("Program.Language"));
   if (Db.attachLang(new File (rootProgram, LANG + language))) {
    Language = Manager.fetchLanguage();
    Db.debugDatabase(); Logger.debugHash(Global); Logger.debugHash(Language);
    
    try {
     // Applies the installed look and feel whose name equals Setting.Interface.Theme; with no
     // match or an exception the default stays and startup still succeeds.
     for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
      if (Global.get("Setting.Interface.Theme").equals(info.getName())) {
       UIManager.setLookAndFeel(info.getClassName()); return true;
      }
     }
    } catch (Exception e) { /* Dump to default L&F */ }
    return true;
   }
  }
  
  return false;
 }
 
 // Shutdown
 private void completeExecution() { 
  // Updates and the clock are stopped before the host connection is closed.
  if (Watcher != null) { Watcher.stopUpdate(); }
  if (Clock != null) { Clock.stopRun(); }
  
  if (Host != null) {
   Logger.Info(CLASS, "completeExecution", Language.get("Host.Disconnect"));
   Host.Disconnect();
  }
  
  if (Db != null) {
   // Window state kept in Global during the session; State.Close.Prompt is written on its own.
   Manager.updateSettings(Global, "State.Organizer.");
   Manager.updateSettings(Global, "State.Compact.");
   Logger.Info(CLASS, "completeExecution", Language.get("Database.Disconnect"));   
   Db.Disconnect();
  }
  System.exit(0);
 }
 
 private void completeExecution(Window source) { 
  // With the close prompt turned off the program exits without asking.
  if (! Boolean.parseBoolean(Global.get("State.Close.Prompt"))) { completeExecution(); }
  
  boolean verdict = CloseApplicationDialog.getVerdict(Logger, Manager, Language, source);
  if (verdict) { completeExecution(); }
 }
 
 // Global Methods
 public static void closeApplication(Window source) {
  if (Self != null) { Self.completeExecution(source); }
 }

 public static void closeApplication() {
  if (Self != null) { 
   // Shows a generic error notice, then shuts down without the close prompt.
   RapidDialog rd = new RapidDialog(Self.Language);
   rd.noticeFail(null, Self.Language.get("Error.Generic"));
   Self.completeExecution();
  }
 }
 
 public static String getIconByMap(String ident) {
  // Constants.fileIcons maps an icon identifier to its filename.
  return getIconByFile(Constants.fileIcons.get(ident));
 }

 public static String getIconByFile(String filename) {
  if (pathIcon != null) { return pathIcon + filename; }
  
  // The prefix combines the program root, the icons folder and the icon set chosen in
  // Setting.Interface.Icons.
  pathIcon = rootProgram.getAbsolutePath() + ICON + "/" + Global.get("Setting.Interface.Icons") + "/";
  return pathIcon + filename;
 }
 

 public static String getDocsByMap(String ident) {
  return getDocsByFile(Constants.fileHelp.get(ident));
 }
 
 public static String getDocsByFile(String filename) {
  if (pathDocs != null) { return pathDocs + filename; }
  
  // Help pages are grouped by program language under the docs folder.
  pathDocs = rootProgram.getAbsolutePath() + DOCS + "/" + Global.get("Program.Language") + "/";
  return pathDocs + filename;
 }
 

 public static String getCacheByFile(String filename) {
  if (pathCache != null) { return pathCache + filename; }
  
  // The cache is under the user root, not the program root.
  pathCache = rootUser.getAbsolutePath() + CACHE + "/";
  return pathCache + filename;
 }
}
