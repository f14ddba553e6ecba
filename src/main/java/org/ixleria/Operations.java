/*
 * Holds static file and host-account helpers that report success as a boolean and log any I/O
 * failure as severe through the given Ledger. fileCopy and fileWrite copy into a target file,
 * overwriting it. hostCreate copies the host template into a new per-host database and registers
 * it through the Comptroller, undoing the copy if that fails; hostRemove does the reverse.
 */
package org.ixleria;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.Map;

import org.ixleria.Database.Comptroller;

public class Operations {
 private static final String CLASS = "org.ixleria.Operations";
 /**
  * Chunk size for fileWrite's read loop.
  */
 private static final int BUFFER = 8192;
 
 public static boolean fileCopy(Ledger logger, File source, File target) { 
  try {
   FileChannel in = (new FileInputStream(source)).getChannel();
   FileChannel out = (new FileOutputStream(target)).getChannel();
   // transferTo may move fewer bytes than asked, so it is called until the whole file is copied.
   // Both channels are closed only on success.
   long size = in.size();
   for (long done = 0; done < size; ) { done += in.transferTo(done, size - done, out); }
   in.close(); out.close();
   return true;
  } catch (FileNotFoundException e) {
   logger.Severe(CLASS, "fileCopy", e);
  } catch (IOException e) {
   logger.Severe(CLASS, "fileCopy", e);
  } catch (NonReadableChannelException e) {
   logger.Severe(CLASS, "fileCopy", e);  
  } catch (NonWritableChannelException e) {
   logger.Severe(CLASS, "fileCopy", e);
  }
  return false;
 }
  
 /**
  * Reads the stream to its end into target; closing the buffered wrapper also closes the stream
  * that was passed in.
  */
 public static boolean fileWrite(Ledger logger, InputStream stream, File target) {
  try {
   byte [] buffer = new byte [BUFFER];
   FileOutputStream fs = new FileOutputStream (target);
   BufferedInputStream in = new BufferedInputStream(stream);
   BufferedOutputStream out = new BufferedOutputStream(fs);
      
   int size = 0;
   while((size = in.read(buffer)) != -1 ) { out.write(buffer, 0, size); }            

   // Pushes the bytes still held in the buffer out to the file.
   out.flush();
   in.close(); out.close();
   return true;
  } catch (FileNotFoundException e) {
   logger.Severe(CLASS, "fileWrite", e);
  } catch (IOException e) {
   logger.Severe(CLASS, "fileWrite", e);   
  } catch (NonReadableChannelException e) {
   logger.Severe(CLASS, "fileWrite", e);   
  } catch (NonWritableChannelException e) {
   logger.Severe(CLASS, "fileWrite", e);
  }
  return false;
 }
 
 public static boolean hostCreate(Ledger logger, Comptroller manager, Map <String, String> lang,
                                     Map <String, String> details) {

  if (details.size() > 0) {
   String filename = details.get("Identifier");       
   // Each run of whitespace or non-word characters becomes one underscore, so "Living Room #2"
   // gives "Living_Room_2.db3".
   filename = filename.replaceAll("[\\s\\W]+", "_");
   filename += ".db3";
   File destination = new File(Lyra.rootUser + Lyra.HOST + filename);  
   // An existing file makes this return false, so two identifiers that map to the same filename
   // cannot both be created.
   if (! destination.isFile() ) {
    // Without a copy of the template there is no host database, so the host is not registered.
    if (! fileCopy(logger, new File (Lyra.rootProgram + Lyra.HOST + Lyra.TEMPLATE), destination)) {
     destination.delete();
     return false;
    }

    // Stored in details so the caller and insertHost both see the generated name.
    details.put("Filename", filename);
    boolean success = manager.insertHost(details.get("Identifier"),
                                         details.get("Host"),
                                         details.get("Port"),
                                         details.get("Password"),
                                         details.get("Filename"));

    if (success) {  
     logger.Info(CLASS, "hostCreate", lang.get("Host.Insert").replaceAll("MHOST", details.get("Identifier")));
     return true;
    }
    else if (destination.isFile()) { destination.delete(); }
   }
  }

  return false;
 }
 
 public static boolean hostRemove(Ledger logger, Comptroller manager, Map <String, String> lang,
                                     Map <String, String> details) {
  // The connected host is left in place, yet the call still reports success.
  if (details.get("Identifier").equals(Lyra.activeHost)) { return true; }
  
  if (details.containsKey("Filename")) {   
   File destination = new File(Lyra.rootUser + Lyra.HOST + details.get("Filename"));    
   boolean success = manager.deleteHost(details.get("Identifier"));
   if (success) {
    // The file is deleted only after the record is gone.
    if (destination.isFile()) { destination.delete(); }
    logger.Info(CLASS, "hostRemove", lang.get("Host.Remove").replaceAll("MHOST", details.get("Identifier")));
    return true;
   }
  }
  
  return false;
 }
 
 public static String extractFileExtension (String name) {
  int dot = name.lastIndexOf('.');
  // Returns the extension with its dot, e.g. ".gz" for "a.tar.gz"; with no dot, or only a leading
  // dot as in ".profile", it returns "".
  return (dot > 0 && dot < name.length()) ? name.substring(dot) : "";
 }
 
 public static String extractFileExtension (File path) {
  return extractFileExtension(path.getName());
 }
}
