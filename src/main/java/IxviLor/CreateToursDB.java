package IxviLor;

import IxviLor.inserters.InsertAvailability;
import IxviLor.inserters.InsertCities;
import IxviLor.inserters.InsertCountries;
import IxviLor.inserters.InsertFlights;
import IxviLor.inserters.InsertHotels;
import IxviLor.inserters.InsertJars;
import IxviLor.inserters.InsertMaps;
import IxviLor.inserters.Inserters;

import com.ibm.db2j.tools.databasePreloader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Creates and fills the sample database in one of three build modes: plain, extra, or
 * synchronization source. It ends the JVM with exitstatus.
 */
public class CreateToursDB
{
	private static final short NORMAL = 0;
	private static final short EXTRA = 1;
	private static final short SYNCSOURCE = 3;	//'repsource'
	
	ApplicationMode mymode;
	private short howToBuild;
	private String buildmode = "plain";	
	private int exitstatus = 0;


	public static void main(String[] args)
	{
		new CreateToursDB().go(args);
	}

	void go(String[] args)
	{
		howToBuild = NORMAL;
		// parseArguments runs first and removes the build-mode word. The rest are the connection
		// arguments: {"extra","h","p","r"} becomes {"h","p","r"}, which selects RmiJdbc mode.
		mymode = new ApplicationMode(parseArguments(args));
		System.out.println("CreateToursDB starting");
		System.out.println("Building the sample database, " +
						ApplicationMode.getDatabaseName() + ".");
		System.out.println("Using the buildmode: " + buildmode);
		
		if (howToBuild == EXTRA)
		{
			//Add JDBC metadata stored prepared statements
			Properties p = System.getProperties();
			// The property is set before the connection is made, so the statements are added while
			// the database is being created.
			p.put("db2j.jdbc.metadataStoredPreparedStatements",
										"onDatabaseCreation");
		}
			
		try
		{
			String urlAttributes = "" ;
			// The attribute is added to the database URL, for example
			// "jdbc:db2j:toursDB;create=true" or ";createSource=true".
			if (howToBuild != SYNCSOURCE)
			{
				urlAttributes = ";create=true";
			}
			else
			{
				urlAttributes = ";createSource=true";
			}

			Connection conn = mymode.connectToDB2j(urlAttributes);
			if (howToBuild == EXTRA)
			{
				//wait for the metadata stored prepared statements to be added
				try {
					// The wait is a fixed 120 seconds. An interrupt ends it early with no message.
					Thread.sleep(120000);}
					catch (InterruptedException e){
				}
				System.out.println("Added JDBC metadata stored prepared statements.");
			}
			CreateSchema cs = new CreateSchema();

			if ( ! cs.createMainDatabaseObjects(conn))
			{
				// Returning here skips the data inserts, the shutdown, the final message and
				// System.exit.
				return; //Error message will have been printed
			}

			Inserters insertData = new InsertCountries();
			// Each table is inserted in its own transaction. A failed insert is rolled back so the
			// next table starts clean. confirmInsert runs either way.
			if (insertData.insert(conn))
			{
				conn.commit();
			}

			/*---------------------------------------------------------------
			* If the insert failed, roll back the transaction before
			* doing another insert.
			*---------------------------------------------------------------*/
			else
			{
				conn.rollback();
			}

			//Confirm the insert
			insertData.confirmInsert(conn);

			//Insert cities
			insertData = new InsertCities();
			if (insertData.insert(conn))
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}

			//Confirm the insert
			insertData.confirmInsert(conn);

			//Insert flights
			insertData = new InsertFlights();
			if (insertData.insert(conn))
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}

			//Confirm the insert
			insertData.confirmInsert(conn);

			//Insert hotels
			insertData = new InsertHotels();
			if (insertData.insert(conn))
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}

			//Confirm the insert
			insertData.confirmInsert(conn);

			insertData = new InsertMaps();
			if (insertData.insert(conn))
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}

			//Confirm the insert
			insertData.confirmInsert(conn);

			/*---------------------------------------------------------------
			* Insert the availability of hotels and flights; the
			* amount depends on the build mode.
			*---------------------------------------------------------------*/
			if (howToBuild == NORMAL)
			{
				insertData = new InsertAvailability(400, true);
			}
			if (howToBuild == SYNCSOURCE)
			{
				insertData = new InsertAvailability(400, false);
			}
			if (howToBuild == EXTRA)
			{
				insertData = new InsertAvailability(1000, true);
			}
			if (insertData.insert(conn))
			{
				conn.commit();
			}
			else
			{
				conn.rollback();
			}
		
			cs.createStoredPreparedStatements(conn);

			/*---------------------------------------------------------------
			* Create triggers.
			*---------------------------------------------------------------*/
			cs.createTriggers(conn);

			/*---------------------------------------------------------------
			* Commit the database setup -- everything above this point.
			* The extra build then inserts four tours in a new transaction.
			*---------------------------------------------------------------*/
			conn.commit();
			if (howToBuild == EXTRA)
			{
				// Four tours are built, each committing inside buildOneTour.
				new BuildATour(mymode).buildOneTour(conn, true);
				new BuildATour(mymode).buildOneTour(conn, true);
				new BuildATour(mymode).buildOneTour(conn, true);
				new BuildATour(mymode).buildOneTour(conn, true);			

				/*---------------------------------------------------------------
				* Once the tour has been built, we can fill in the prepared
				*  statements and statistics.
				*---------------------------------------------------------------*/
				databasePreloader.addSysVisualStatements(conn);
				System.out.println("Added SysVisual stored prepared statements.");
				cs.createStatistics(conn);
			}

			// The jar and the database classpath are installed only for the extra and sync source
			// builds.
			if ((howToBuild == EXTRA) || ((howToBuild == SYNCSOURCE)))
			{
				try {
					//The insert logic jar will also be installed in the database.
					insertData = new InsertJars();
					insertData.insert(conn);
					insertData.confirmInsert(conn);
					cs.createDatabaseClasspath(conn);
				}
				catch (SQLException e)
				{
					// Any SQLException from this step sets the exit status to 1, even one that is
					// rethrown. Only X0X63 is logged and lets the build go on.
					exitstatus = 1;
					if (e.getSQLState().equals("X0X63")) {
						System.out.println("Couldn't find jar file, didn't store logic in database");
					}
					else throw e;
				}
			}

			// And commit
			conn.commit();
			conn.close();
			System.out.println("Committed transactions and closed connection");
			mymode.quitDB2j();
		}
		catch (Throwable e)
		{
			System.out.println("exception thrown:");
			errorPrint(e);
		}
		System.out.println("CreateToursDB finished");
		// The status is 1 only when the jar step raised an SQLException. Other failures still exit
		// with 0.
		System.exit(exitstatus);
	}

	/**
	 * Finds the first "extra", "syncsource" or "repsource" argument, ignoring case, and removes
	 * it. Only the first match is removed. With no match the same array is returned.
	 */
	private String[] parseArguments(String[] args) {
		int length = args.length;
		int index = 0;

		while (index < length) {
			if (args[index].equalsIgnoreCase("extra")) {
				howToBuild = EXTRA;
				buildmode = "extra";
				return stripAString(args, index);
			}
			if ((args[index].equalsIgnoreCase("syncsource")) |
				(args[index].equalsIgnoreCase("repsource"))) {
				howToBuild = SYNCSOURCE;
				buildmode = "synchronization source";
				return stripAString(args, index);
			}

			index++;
		}
		return args;
	}

	/*---------------------------------------------------------------
	* Copy the array, except for the string at index.
	*---------------------------------------------------------------*/
	private String[] stripAString(String[] arg, int index) {
		int length = arg.length;

		// The caller passes an index that lies inside arg, so length is at least 1. For example
		// {"a","extra","b"} with index 1 gives {"a","b"}.
		String[] newargs = new String[length - 1];
		int index2 = 0;	

		for(int j = 0; j < length - 1; j++)
        {            
        	// The source index skips the removed slot once, so every later element shifts down by
        	// one.
        	if (index2 == index)
			{
				index2 += 1;
			}

            newargs[j] = arg[index2];
			index2 += 1;
        }
		return newargs;
	}

  /**************
   * Utility functions
   **************/

    /**
     * Prints details of an exception. SQLExceptions are printed with their
     *  whole chain.
     *
     * @param e  any exception
     */
    static void errorPrint(Throwable e) {
        if (e instanceof SQLException)
            SQLExceptionPrint((SQLException)e);
        else {
            System.out.println("A non SQL error occured.");
            System.out.println(e);
          	e.printStackTrace ();
        }
    }

    /**
     * Prints the details of an SQLException chain.  Details included are SQL State, Error
     *  code, Exception message.
     *
     * @param sqle  the SQLException from which to print details.
     */
   static void SQLExceptionPrint(SQLException sqle) {
		// Walks the whole chain through getNextException until it reaches null.
		while (sqle != null) {
			System.out.println(Util.lineSeparator() +
                                "--SQLException Caught--" +
                                Util.lineSeparator());
            
            String sql_state = sqle.getSQLState();
        	System.out.println("SQLState:   " + sql_state);
            System.out.println("Error Code: " + sqle.getErrorCode());
            System.out.println("Message:  " + sqle.getMessage());
            /* Sometimes the exception wraps an underlying exception,
				            so print that out too. */
        	sqle.printStackTrace ();

			// For this state the hint prints the system directory: db2j.system.home, or user.dir
			// if that property is not set.
			if ("XJ004".equals(sql_state))
			{
				System.out.println("Hint: Your system directory is set to " +
					System.getProperty("db2j.system.home",
							System.getProperty("user.dir")));
				System.out.println("That means that Cloudscape is looking for toursDB in that directory.");
				System.out.println("Pre-built version of database is in /demo/databases off of db2j_home");
				System.out.println("If you are doing the tutorial, your version of the database should be in your tutorial_system directory.");
			}

			sqle = sqle.getNextException();
		}
     }

}
