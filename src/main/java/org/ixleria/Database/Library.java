/*
 * Brings the stored song library in line with the host, once on construction and again on each
 * database update event from the host. It compares the stored statistics with the host's, and on
 * the first mismatch reads the host's full listing and sorts each record into insert, update or
 * unchanged against the stored library. The results and the new statistics go to the Comptroller.
 * The sync runs on its own thread while the caller waits for it, with the Block started around it
 * to show progress messages.
 */
package org.ixleria.Database;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.AbstractBlock;
import org.ixleria.Block.NullBlock;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Ledger;

public class Library implements Runnable, UpdateListener
{
	/* Class that is responsible for Syncing
	 * All the Lyra Library Database Files
	 */
	private Ledger Logger;
	private Comptroller Manager;
	private Terminus Host;
	
	private AbstractBlock Block;
	private Status Information;
	
	private Map<String, String> Lang;
	
	/**
	 * Non-null only while a sync is running; syncLibrary uses it to ignore a call that arrives
	 * during one.
	 */
	private Thread Synch = null;
	
	private static final String CLASS = "org.ixleria.Database.Library";
	
	public Library(Ledger Logger, Comptroller Manager, Terminus Host, AbstractBlock Block, Status Information, Map<String, String> Lang)
	{
		this.Logger = Logger;
		this.Manager = Manager;
		this.Host = Host;
		this.Block = Block;
		this.Information = Information;
		this.Lang = Lang;
		
		syncLibrary();
	}
	
	public Library(Ledger Logger, Comptroller Manager, Terminus Host, Status Information, Map<String, String> Lang)
	{
		this.Logger = Logger;
		this.Manager = Manager;
		this.Host = Host;
		this.Information = Information;
		this.Lang = Lang;
		this.Block = new NullBlock();
		
		syncLibrary();
	}
	
	public void syncLibrary()
	{
		if(Synch == null)
		{
			Block.startBlock();
			Synch = new Thread(this);
			
			Synch.start();
			
			try
			{
				// Joining straight after start makes the caller wait for the whole sync; an
				// interrupt ends the wait early and the Block is stopped anyway.
				Synch.join();
			}
			catch (InterruptedException e) {  }
			
			Block.stopBlock();
			Synch = null;
		}
	}
	
	@Override
	public void run()
	{
		Map<String, Integer> Database = Manager.getHostStatistics();
		Map<String, String> Server = Information.getStatistics();
		
		for(String Key:Database.keySet())
		{
			// The stored Integer is unboxed for the comparison; the first key whose count differs
			// triggers one full sync and the method returns, otherwise Sync.Skip is logged once
			// for each key.
			if(Database.get(Key) != Integer.parseInt(Server.get(Key)))
			{
				Logger.Info(CLASS, "syncLibrary", Lang.get("Sync.Start").replaceAll("MCAUSE", Key));
				
				try
				{
					Block.setMessage(Lang.get("Host.Sync.Message.Host"));
					Map<String, Map<String, String>> Library = Manager.getHostLibrary();
					int Elements = Library.size();
					Map<String, String> Rows = new HashMap<>();
					
					List<Map<String, String>> Insert = new LinkedList<>();
					List<Map<String, String>> Update = new LinkedList<>();
					
					Block.setMessage(Lang.get("Host.Sync.Message.Compare"));
					Host.writeBatch("Database.Listing");
					String Line;
					do
					{
						// The host sends key: value lines, and each file: line opens a new record.
						Line = Host.readLine();
						// A "file:" line or the end of input finishes the record gathered so far;
						// only a record holding a file is flushed, so the directory lines before
						// a folder's first file are not taken for a song.
						if((Line == null || Line.startsWith("file:")) && Rows.containsKey("file"))
						{
							String Event = Lang.get("Sync.Skip");
							if(Library.containsKey(Rows.get("file")))
							{
								Map<String, String> Song = Library.get(Rows.get("file"));
								for(String iKey:Rows.keySet())
								{
									// A song counts as changed only when a key other than file has
									// a non-null stored value that differs from the host's; keys
									// missing on either side are ignored.
									if(!iKey.equals("file") && Song.containsKey(iKey) && Rows.containsKey(iKey) && Song.get(iKey) != null && !Song.get(iKey).equals(Rows.get(iKey)))
									{
										Update.add(Rows);
										Event = Lang.get("Sync.Update");
										break;
									}
								}
								// Matched songs are removed, so whatever remains in Library
								// afterwards is the stored songs the host no longer lists.
								Library.remove(Rows.get("file"));
							}
							else
							{
								Insert.add(Rows);
								Event = Lang.get("Sync.Insert");
							}
							Logger.Info(CLASS, "syncLibrary", Event.replace("MFILE", Rows.get("file")));
							Rows = new HashMap<>();
						}
						if(Line != null && !Line.startsWith("directory:"))
						{
							// Split at the first ": " only, so "Title: A: B" keeps "A: B" as the
							// value; lines without ": " are dropped.
							String[] Cols = Line.split(": ", 2);
							if(Cols.length > 1)
							{
								Rows.put(Cols[0], Cols[1]);
							}
						}
					} while(Line != null);
					
					if(Insert.size() > 0)
					{
						Block.setMessage(Lang.get("Host.Sync.Message.Insert"));
						Manager.insertSongs(Insert);
					}
					
					if(Update.size() > 0)
					{
						Block.setMessage(Lang.get("Host.Sync.Message.Update"));
						Manager.updateSongs(Update);
					}
					// Deletion runs only when some songs matched and some remain: of 10 stored
					// songs with 7 matched, the 3 left are deleted; with none matched, all 10
					// remain and nothing is deleted.
					if(Library.size() != Elements && Library.size() > 0)
					{
						Block.setMessage(Lang.get("Host.Sync.Message.Delete"));
						Manager.deleteSongs(Library.keySet());
					}
					
					Block.setMessage(Lang.get("Host.Sync.Message.Statistics"));
					Manager.updateHostStatistics(Database.keySet(), Server);
				}
				catch (IOException e)
				{
					Logger.Severe(CLASS, "syncLibrary", e);
				}
				return;
			}
			Logger.Info(CLASS, "syncLibrary", Lang.get("Sync.Skip"));
		}
	}
	
	@Override
	public void hostUpdated(UpdateEvent Update)
	{
		// Skipped while the host's state reports updating_db, so no sync runs while the host is
		// still updating its database.
		if(Update.isDatabase() && Information.getState().get("updating_db") == null)
		{
			syncLibrary();
		}
	}
}
