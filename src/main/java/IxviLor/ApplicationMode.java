package IxviLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Holds the connection settings for one of two modes. Embedded is the default; RmiJdbc client mode
 * replaces the driver, the protocol, the host and the port. The database name always comes from
 * the IxviLor.dbName system property.
 */
public class ApplicationMode
{
    public static final short EMBEDDED = 1;
	public static final short RMIJDBCCLIENT = 4;
	public static final String EMBEDDEDDRIVER = "com.ibm.db2j.jdbc.DB2jDriver";
	public static final String RMICLIENTDRIVER = 
				"com.ibm.db2j.integration.rmijdbc.RmiJdbcDriver";

	private short whichmode = EMBEDDED;
	private String hostname = "";
	private String portnumber = "";
	private String driver = EMBEDDEDDRIVER;
	private String protocol = "jdbc:db2j:";
	private String dbName = "toursDB";
	private String extra = "";
	private boolean appropriateDriverBooted = false;
	private short numberOfConnections = 0;

	private void setDatabaseName() {
		   dbName = getDatabaseName();
	}

	public static String getDatabaseName() {
		//look for system property to name the database to connect to
		return System.getProperty("IxviLor.dbName", "toursDB");
	}
		

	private void setRmiJdbcVariables(String h, String p)
	{
		whichmode = RMIJDBCCLIENT;
		hostname = h;
		portnumber = p;
		driver = RMICLIENTDRIVER;
		protocol = "jdbc:db2j:rmi:";
	}
	   
	public Connection connectToDB2j(String andAttributes) throws Throwable
	{
		Connection conn;

		// In embedded mode the URL is protocol, name and attributes, for example
		// "jdbc:db2j:toursDB;create=true".
		String URL = protocol + dbName + andAttributes;
		String appmode = "embedded";

		if (whichmode == RMIJDBCCLIENT)
		{
			URL = protocol + "//" + hostname + ":" + portnumber + "/" +
					dbName + andAttributes;
			appmode = "RmiJdbc client";
		}
		
		// The embedded engine runs in this JVM, so a system property reaches it. It is set before
		// getConnection so it is in place when the database boots.
		if (whichmode == EMBEDDED)
		{
			Properties p = System.getProperties();
			p.put("db2j.storage.rowLocking", "false");	
		}
		
		// The driver is loaded once per instance. quitDB2j clears the flag after a shutdown, so
		// the next connect loads it again.
		if ( ! appropriateDriverBooted )
		{
			Class.forName (driver).newInstance();
			appropriateDriverBooted = true;
			println("Loaded the " + appmode + " JDBC driver");
		}
		try {
			conn = DriverManager.getConnection(URL);
			numberOfConnections++;
		}
		catch (SQLException sqle) {
			String sql_state = sqle.getSQLState();
			Util.println(sql_state);
			// For these two SQL states the connection is retried once, with a user name and
			// password read from stdin. Any other state is rethrown. The retry does not add to
			// numberOfConnections.
			if (sql_state.equals("XJ006") || sql_state.equals("04501")) {
				conn = DriverManager.getConnection(URL, getUserName(),
									getPassword ());
			}
			else  {
				throw sqle;
			}
		}
		println("Connected to database " + dbName);
		// Auto-commit is off on every connection handed out, so callers must commit their own
		// work.
		conn.setAutoCommit(false);
		return conn;	
	}
	
	public Connection connectToDB2j()
		throws Throwable
	{
		return connectToDB2j("");
	}
	   
	public boolean quitDB2j()
	{
		boolean correct = true;

		//In embedded mode, an application should shut down the database.
		if (whichmode == EMBEDDED)
		{
			boolean gotSQLExc = false;
			try {
				// A shutdown that works is reported by a thrown SQLException. A normal return from
				// getConnection means the database did not shut down.
				DriverManager.getConnection("jdbc:db2j:;shutdown=true");
			} catch (SQLException se) {
				gotSQLExc = true;
				appropriateDriverBooted = false;
			}
			if (! gotSQLExc) {
				System.out.println("Database did not shut down normally");
				correct = false;
			}

			else {
				System.out.println("Database shut down normally");
			}
		}

		return correct;
	}

	/* 
	* Helpers for querying user for user/password
	*/
	private static String getUserName() throws java.io.IOException {
		return queryUser ("Provide a valid user name");
	}
	
	private static String getPassword () throws java.io.IOException {
		return queryUser ("Provide the password for that user name");
	}
	
	// One reader for every prompt, so that answers piped in are not lost to a dropped reader's
	// buffer. It is left open so that System.in stays usable for later prompts.
	static final java.io.BufferedReader reader =
			new java.io.BufferedReader (
				new java.io.InputStreamReader (System.in));

	private static String queryUser (String prompt) throws java.io.IOException {
		String reply = null;
		System.out.print (prompt + ": ");
		try {
			reply = reader.readLine();
		} catch (java.io.IOException e) {
			System.out.println ("Could not read response from stdin");
			throw e;
		}
		return reply;
	}

   private void println(Object o)
   {
   	   // Messages print only until a second connection is counted. On the second connect the
   	   // counter is already 2 before the "Connected" message, so repeated connects stay quiet.
   	   if (numberOfConnections < 2)
	   {
       	Util.println(o); 
	   }
	}

	public ApplicationMode() {
		   setDatabaseName();
	}

	public ApplicationMode(String hst, String prt, String r)
	{
		setRmiJdbcVariables(hst, prt);
		setDatabaseName();
	}
	   
	/**
	 * Exactly three arguments select RmiJdbc mode, with arg[0] as the host and arg[1] as the port;
	 * arg[2] is not read. No arguments means embedded mode. Any other count prints a warning and
	 * stays embedded.
	 */
	public ApplicationMode(String[] arg)
	{
		this();
		if (arg.length == 3)
		{
			setRmiJdbcVariables(arg[0], arg[1]);
		}
		if ( (arg.length != 0) && (arg.length != 3) )
		{
			System.out.println("Bad argument length. Assuming embedded mode.");
		}
		setDatabaseName();
	}
	
	
	
}
