/*
 * Wraps one SQLite JDBC connection: Connect opens it with foreign keys and recursive triggers on,
 * and every read helper goes through Query, which binds each parameter as a string by position and
 * returns a myConnections holder. The helper closes that holder once the rows are copied into
 * maps, lists, arrays or single values. Reads never throw; failures are logged through the Ledger
 * and show up as empty collections or null. Writes either run one statement at a time or, through
 * updateMultipleRows, reuse one prepared statement inside a manual transaction that updateComplete
 * must end. Attach and Detach add or remove the HOST and LANG schemas on the same connection.
 */
package org.ixleria.Database;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.ixleria.Ledger;
import org.sqlite.SQLiteConfig;

public class Interface
{
	private Ledger Logger;
	/**
	 * Set by Connect and used by every other method, so Connect must succeed before any of them is
	 * called.
	 */
	private Connection Conn;
	
	/**
	 * Statement reused by updateMultipleRows for as long as myQuery stays the same; while it is
	 * non-null a manual transaction is open until updateComplete.
	 */
	private PreparedStatement myUpdates;
	private String myQuery;
	
	private static final String CR = System.getProperty("line.separator");
	private static final String CLASS = "org.ixleria.Database.Interface";
	
	//Attachable Database Names
	private static final String HOST = "HOST";
	private static final String LANG = "LANG";
	
	public Interface(Ledger Logger)
	{
		this.Logger = Logger;
	}
	
	//Database Methods
	public boolean Connect(File Path)
	{		
		try
		{
			// Loads the SQLite JDBC driver class so DriverManager can find a driver for the
			// jdbc:sqlite: URL.
			Class.forName("org.sqlite.JDBC");
			try
			{
				Conn = DriverManager.getConnection("jdbc:sqlite:" + Path.getAbsolutePath());
				SQLiteConfig Conf = new SQLiteConfig();
				Conf.enforceForeignKeys(true);
				Conf.enableRecursiveTriggers(true);
				Conf.apply(Conn);
				
				Conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}
			catch (SQLException e)
			{
				Logger.Severe(CLASS, "Connect", e);
				return false;
			}
		}
		catch (ClassNotFoundException e)
		{
			Logger.Severe(CLASS, "Connect", e);
			return false;
		}
		
		return true;
	}
	
	public void Disconnect()
	{
		try
		{
			Conn.close();
		}
		catch (SQLException e)
		{
			Logger.Severe(CLASS, "Disconnect", e);
		}
	}

	public void debugDatabase()
	{
		if(Logger.isLoggable("CONFIG"))
		{
			try
			{
				//Database Settings
				DatabaseMetaData Mtdt = Conn.getMetaData();
				StringBuffer Sb = new StringBuffer();
				Sb.append("-- Database Settings --" + CR);
				Sb.append("getURL: " + Mtdt.getURL() + CR);
				Sb.append("tgetDatabaseProductName: " + Mtdt.getDatabaseProductName() + CR); 
				Sb.append("tgetDatabaseProductVersion: " + Mtdt.getDatabaseProductVersion() + CR);
				Sb.append("tgetDriverName: " + Mtdt.getDriverName() + CR);
				Sb.append("tgetDriverVersion: " + Mtdt.getDriverVersion() + CR);
				
				Logger.Config(Sb.toString());
				
				//Database PRAGMA values
				
				Sb = new StringBuffer();
				Sb.append("-- Database PRAGMA Information --" + CR);
				
				Statement Spragma = Conn.createStatement();
				String[] elements = {"auto_vacuum", "cache_size", "case_sensitive_like", "count_changes", "default_cache_size", "fullfsync", "empty_result_callbacks", "encoding", "foreign_keys", "full_column_names", "journal_mode", "page_size", "journal_size_limit", "legacy_file_format", "locking_mode", "max_page_count", "read_uncommitted", "recursive_triggers", "reverse_unordered_selects", "short_column_names", "synchronous", "temp_store", "temp_store_directory"};
				for(String single:elements)
				{
					try
					{
						ResultSet Pragma = Spragma.executeQuery("PRAGMA " + single);
						while(Pragma.next())
						{
							Sb.append(single + ": " + Pragma.getString(1) + CR);
						}
						Pragma.close();
					}
					catch (SQLException e)
					{
						Sb.append(single + ": NOT SUPPORTED" + CR);
					}
				}
				Spragma.close();
				Logger.Config(Sb.toString());
								
				//Database Tables and Views
				Sb = new StringBuffer();
				Sb.append("-- Database Tables and Views --" + CR);
				String[] View = {"TABLE", "VIEW"};
				// Null catalog, schema and name patterns list every table and view the driver
				// reports, including attached schemas it exposes.
				ResultSet Tables = Mtdt.getTables(null, null, null, View);
				while(Tables.next())
				{
					Sb.append(Tables.getString("TABLE_SCHEM"));
					Sb.append("." + Tables.getString("TABLE_NAME") + CR);
				}
				Tables.close();
				
				Logger.Config(Sb.toString());
			}
			catch (SQLException e)
			{
				Logger.Warn(CLASS, "Debug", e);
			}
		}
	}
	
	//Query Methods
	public myConnections Query(String Query, String... Parameters)
	{
		// The holder is returned even when preparing or executing fails; reading its result set
		// then throws SQLException.
		myConnections Opened = new myConnections();
		if (Logger.isLoggable("FINE"))
		{
			// The logged text is for reading only; the statement actually run keeps its
			// placeholders and bound values.
			QueryDebug("Query", Query, Parameters); 
		}
		
		try
		{
			PreparedStatement Ps = Conn.prepareStatement(Query);
			Opened.setPreparedStatement(Ps);
			
			// JDBC parameters are 1-based: the n-th vararg fills the n-th ?, always bound as a
			// string.
			int Count = 1;
			for (String Arg : Parameters)
			{
				Ps.setString(Count, Arg);
				Count++;
			}
			ResultSet Rs = Ps.executeQuery();
			Opened.setResultSet(Rs);
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "Query", e);
		}
		
		return Opened; 
	}
	
	private void QueryDebug(String Method, String Query, String... Parameters)
	{
		for(String Arg:Parameters)
		{
			// Each argument replaces the next ? in order, wrapped in quotes, and quoteReplacement
			// keeps a $ or \ in the argument from being read as a group reference. For example
			// "WHERE a=? AND b=?" with x and y logs "WHERE a='x' AND b='y'".
			Query = Query.replaceFirst("\\?", Matcher.quoteReplacement("'" + Arg + "'"));
		}
		Logger.Fine(CLASS, "queryDebug", Query);
	} 
	
	/**
	 * Returns only the first row, keyed by column name; an empty map means either no row or a
	 * failed query. Columns sharing a name overwrite one another.
	 */
	public Map<String, String> getRow(String Query, String... Parameters)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		Map<String, String> Row = new HashMap<String, String>();
		try
		{
			Opened = Query(Query, Parameters);
			Rs = Opened.getResultSet();
			
			ResultSetMetaData Rowdata = Rs.getMetaData();
			int Colcount = Rowdata.getColumnCount();
			
			if(Rs.next())
			{
				for(int Col = 1; Col <= Colcount; Col++)
				{
					Row.put(Rowdata.getColumnName(Col), Rs.getString(Col));
				}
			}
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getRow", e);
			
			try
			{
				if(Opened!=null)
				{
					Opened.close();
				}
			}
			catch (SQLException e1) { }
		}
		
		return Row;
	}
	
	/**
	 * Appends one map per row to the caller's list; if reading fails partway, the rows added
	 * before the failure stay in the list.
	 */
	public void getRows(List<Map<String, String>> Rows, String Query, String... Parameters)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		try
		{
			Opened = Query(Query, Parameters);
			Rs = Opened.getResultSet();
			
			ResultSetMetaData Rowdata = Rs.getMetaData();
			int Colcount = Rowdata.getColumnCount();
			
			while(Rs.next())
			{
				Map<String, String> Row = new HashMap<String, String>();
				for(int Col = 1; Col <= Colcount; Col++)
				{
					Row.put(Rowdata.getColumnName(Col), Rs.getString(Col));
				}
				Rows.add(Row);
			}
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getRows", e);
			
			try
			{
				if(Opened!=null)
				{
					Opened.close();
				}
			}
			catch (SQLException e1) { }
		}
	}
	
	/**
	 * Both queries receive the same Parameters, so rowQuery must take the same placeholders as
	 * mainQuery.
	 */
	public String[][] getRows(String rowQuery, String mainQuery, String... Parameters)
	{
		//The array is sized by the row count that rowQuery returns; without a count there is no array
		Integer Rows = getInt(rowQuery, Parameters);
		if(Rows == null)
		{
			return null;
		}
		ResultSet Rs = null;
		myConnections Opened = null;
		
		try
		{
			Opened = Query(mainQuery, Parameters);
			Rs = Opened.getResultSet();
			int DCount = 1, RCount = 0, Depth = Rs.getMetaData().getColumnCount();
			String[][] Holder = new String[Rows][Depth];
			
			// The count caps the rows copied: with a count of 5 and 3 result rows, Holder[3] and
			// Holder[4] stay all null; with 7 result rows only the first 5 are kept.
			while(Rs.next() && RCount < Rows)
			{
				for(DCount = 1; DCount <= Depth; DCount++)
				{
					Holder[RCount][DCount-1] = Rs.getString(DCount);
				}
				RCount++;
			}
			Opened.close();
			
			return Holder;
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getRows", e);
			
			try
			{
				if(Opened!=null)
				{
					Opened.close();
				}
			}
			catch (SQLException e1) { }
		}
		
		return null;
	}
	
	/**
	 * The first column becomes the outer key and the remaining columns go into the inner map; a
	 * later row with the same key replaces the earlier one.
	 */
	public Map<String, Map<String, String>> getSet(String Query, String... Parameters)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		Map<String, Map<String, String>> Store = new HashMap<String, Map<String, String>>();
		try
		{
			Opened = Query(Query, Parameters);
			Rs = Opened.getResultSet();
			
			ResultSetMetaData Rowdata = Rs.getMetaData();
			int Colcount = Rowdata.getColumnCount();
			
			while(Rs.next())
			{
				Map<String, String> Row = new HashMap<String, String>();
				
				for(int Col = 2; Col <= Colcount; Col++)
				{
					Row.put(Rowdata.getColumnName(Col), Rs.getString(Col));
				}
				Store.put(Rs.getString(1), Row);
			}
			
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getSet", e);
			
			try
			{
				if(Opened!=null)
				{
					Opened.close();
				}
			}
			catch (SQLException e1) { }
		}
		
		return Store;
	}
	
	/**
	 * Adds the first column of every row to the caller's list; other columns are ignored.
	 */
	public void getColumn(List<String> List, String Query, String... Parameters)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		try
		{
			Opened = Query(Query, Parameters);
			Rs = Opened.getResultSet();
			
			while(Rs.next())
			{
				List.add(Rs.getString(1));
			}
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getColumn", e);
			
			try
			{
				if(Opened!=null)
				{
					Opened.close();
				}
			}
			catch (SQLException e1) { }
		}
	}
	
	/**
	 * Returns the first column of the first row, or null when there is no row or the query fails;
	 * an SQL NULL reads as 0 through getInt.
	 */
	public Integer getInt(String Query, String... Parameters)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		try
		{
			Opened = Query(Query, Parameters);
			Rs = Opened.getResultSet();
			
			if(Rs.next())
			{
				Integer Value = Rs.getInt(1);
				Opened.close();
				return Value;
			}
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getInt", e);
			
			try
			{
				Opened.close();
			}
			catch (SQLException e1) { }
		}
		return null;
	}
	
	/**
	 * A null result can mean no row, a failed query or an SQL NULL in the first column.
	 */
	public String getString(String Query, String... Parameters)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		try
		{
			Opened = Query(Query, Parameters);
			Rs = Opened.getResultSet();
			
			if(Rs.next())
			{
				String Value = Rs.getString(1);
				Opened.close();
				return Value;
			}
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getString", e);
			
			try
			{
				Opened.close();
			}
			catch (SQLException e1) { }
		}
		return null;
	}
	
	/**
	 * Fills the caller's map from two-column rows without parameters; a key already present,
	 * whether put there before the call or by an earlier row, keeps its value.
	 */
	public void getProperties(Map<String, String> Prop, String Query)
	{
		ResultSet Rs = null;
		myConnections Opened = null;
		
		try
		{
			Opened = Query(Query);
			Rs = Opened.getResultSet();
			
			while(Rs.next())
			{
				String Key = Rs.getString(1);
				if (!Prop.containsKey(Key))
					Prop.put(Key, Rs.getString(2));
			}
			Opened.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "getProperties", e);
			
			try
			{
				if(Opened!=null)
				{
					Opened.close();
				}
			}
			catch (SQLException e1) { }
		}
	}
	
	public DatabaseMetaData getMetaData() throws SQLException
	{
		return Conn.getMetaData();
	}
	
	//Update Methods
	public boolean updateMultipleRows(String Query, String... Parameters)
	{
		// A different query ends the open batch first and commits its rows, so the reused
		// statement never receives parameters meant for another query; the reference check lets
		// the same string object skip equals.
		if(myQuery != null && myQuery != Query && !myQuery.equals(Query))
		{
			updateComplete();
		}
		
		if (Logger.isLoggable("INFO"))
		{
			QueryDebug("Update", Query, Parameters);
		}
		
		try
		{
			// Only the first call of a batch turns autocommit off and prepares the statement;
			// later calls just rebind and execute, and nothing is committed until updateComplete.
			// For example three inserts with one query followed by updateComplete give one
			// prepared statement and one commit.
			if(myUpdates == null)
			{
				Conn.setAutoCommit(false);
				myUpdates = Conn.prepareStatement(Query);
				myQuery = Query;
			}
			
			int Count = 1;
			for (String Arg : Parameters)
			{
				myUpdates.setString(Count, Arg);
				Count++;
			}
			
			myUpdates.executeUpdate();
			
			return true;
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "updateMultipleRows", e);
			return false;
		}
	}
	
	/**
	 * Runs one statement under whatever autocommit mode is current, so inside an open batch it
	 * becomes part of that transaction.
	 */
	public boolean updateSingleRows(String Query, String... Parameters)
	{
		if (Logger.isLoggable("INFO"))
		{
			QueryDebug("Update", Query, Parameters);
		}
		
		PreparedStatement Update = null;
		try
		{
			Update = Conn.prepareStatement(Query);
			
			int Count = 1;
			for (String Arg : Parameters)
			{
				Update.setString(Count, Arg);
				Count++;
			}
			
			Update.executeUpdate();
			Update.close();
			
			return true;
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "updateSingleRows", e);
			try
			{
				if(Update != null)
				{
					Update.close();
				}
			}
			catch (SQLException e1) { }
			return false;
		}
	}
	
	//Attach/Detach API
	private boolean Attach(File Db, String Name)
	{
		// A missing file is refused before any SQL is run, so ATTACH never creates a new empty
		// database file here.
		if(!Db.exists())
		{
			return false;
		}
		
		try
		{
			// The file path and the schema name are both bound as parameters.
			PreparedStatement Qmeta = Conn.prepareStatement("ATTACH DATABASE ? AS ?");
			Qmeta.setString(1, Db.getAbsolutePath());
			Qmeta.setString(2, Name);
			Qmeta.executeUpdate();
			Qmeta.close();
			
			return true;
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "Attach", e);
			return false;
		}
	}
	
	public boolean attachHost(File Db)
	{
		return Attach(Db, HOST); 
	}
	
	public boolean attachLang(File Db)
	{
		return Attach(Db, LANG);
	}
	
	private void Detach(String Name)
	{
		try
		{
			PreparedStatement Qmeta = Conn.prepareStatement("DETACH DATABASE ?");
			Qmeta.setString(1, Name);
			Qmeta.executeUpdate();
			Qmeta.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "Detach", e);
		}
	}
	
	public void detachHost()
	{
		Detach(HOST);
	}
	
	public void detachLang()
	{
		Detach(LANG);
	}
	
	//Tool Methods
	public boolean updateCommence()
	{
		try
		{
			// Committing right after turning autocommit off ends any pending work and leaves the
			// connection in manual-commit mode for the statements that follow.
			Conn.setAutoCommit(false);
			Conn.commit();
			return true;
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "updateCommence", e);
			return false;
		}
	}
	
	public boolean updateComplete()
	{
		try
		{
			// Closing and clearing the shared statement makes the next updateMultipleRows call
			// prepare again and turn autocommit off again.
			if (myUpdates != null)
			{
				myUpdates.close();
				myUpdates = null;
			}
			Conn.commit();
			Conn.setAutoCommit(true);
			return true;
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "updateComplete", e);
			return false;
		}
	}
	
	public void Vacuum()
	{
		try
		{
			PreparedStatement Qmeta = Conn.prepareStatement("VACUUM");
			Qmeta.executeUpdate();
			Qmeta.close();
		}
		catch (SQLException e)
		{
			Logger.Warn(CLASS, "Vacuum", e);
		}
	}
	
	/**
	 * Pairs a statement with its result set so that one close releases both, the result set first.
	 */
	private class myConnections
	{
		private PreparedStatement myPrepared = null;
		private ResultSet myResult = null;
		
		public myConnections() { }
		
		public void setPreparedStatement(PreparedStatement Ps)
		{
			myPrepared = Ps;
		}
		
		public PreparedStatement getPreparedStatement()
		{
			return myPrepared;
		}
		
		public void setResultSet(ResultSet Rs)
		{
			myResult = Rs;
		}
		
		public ResultSet getResultSet() throws SQLException
		{
			// Query leaves this null when preparing or executing failed; throwing here sends the
			// read helpers into their catch so they return empty or null.
			if(myResult == null)
			{
				throw new SQLException("The query gave no result set");
			}
			return myResult;
		}
		
		public void close() throws SQLException
		{
			if(myResult != null)
			{
				myResult.close();
				myResult = null;
			}
			
			if(myPrepared != null)
			{
				myPrepared.close();
				myPrepared = null;
			}
		}
	}
}
