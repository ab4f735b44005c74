/*
 * Command-line administration tool for the tours database. main strips the last argument as the
 * command, builds an ApplicationMode from the rest, and hands both to go. go maps the command to a
 * number with parseArguments, opens one connection, runs the matching task, then commits, closes,
 * and shuts the database down. The tasks are: consistency checks, backup, switching built-in user
 * authentication on or off, replacing hotels, compressing a scratch table, and refreshing
 * statistics. The deadlock demo instead runs three DeadlockForcer threads on their own connections
 * while the main thread waits for them.
 */
package IxviLor;

import IxviLor.serializabletypes.Tour;

import com.ibm.db2j.util.JDBCDisplayUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AdminHelper {

	/******** FIELDS ******************************************/
	public static final String ARG1 = "check_consistency";
	public static final String ARG2 = "back_up";
	public static final String ARG3 = "built-in_users_on";
	public static final String ARG4 = "built-in_users_off";
	public static final String ARG5 = "rearrange_hotels";
	public static final String ARG6 = "force_deadlock";
	public static final String ARG7 = "compress_table";
	public static final String ARG8 = "update_statistics";
	// The command is always the last command-line argument.
	private static final int NUMBEROFARGS = 8;
	/**
	 * Joined with " | " so the usage line shows every accepted command, in the same order as the
	 * numbers parseArguments returns (check_consistency is 1, update_statistics is 8).
	 */
	private static final String LEGALARGUMENTS = (ARG1 + " | " + ARG2 + " | " +
			ARG3 + " | " + ARG4 + " | " + ARG5 + " | " + 
			ARG6 + " | " + ARG7 + " | " + ARG8);
	private static final String USAGESTRING = "Usage: java " + "IxviLor.AdminHelper" +
			" [ hostname portnumber [r] ] " + LEGALARGUMENTS;

	/**
	 * Set by go before any task runs. DeadlockForcer reads it in its constructor, so the threads
	 * get connection settings only if they are built after this assignment.
	 */
	public ApplicationMode mymode;

/************** MAIN **************************************/
	  public static void main(String [] args) {
	  		
		// Every argument except the last goes to ApplicationMode; the last is the command. For
		// example, ["host", "1527", "back_up"] gives ApplicationMode ["host", "1527"]. With one
		// argument or none, ApplicationMode gets an empty array.
		int argCount = args.length;
		String[] tempargs = args;
		
		if ( argCount > 1 )  {
			tempargs = new String[argCount-1];
			for ( int i = 0; i < argCount - 1; i++ ) {
				tempargs[i] = args[i];
			}			
		}
		else tempargs = new String[0];
		     
		ApplicationMode runmode = new ApplicationMode(tempargs);
		// The full, unstripped array is passed on because parseArguments reads the command from
		// its last slot.
		new AdminHelper().go(runmode, args);
	}
	  
	  void go(ApplicationMode amode, String[] args) {
		System.out.println("AdminHelper starting");
		mymode = amode;

	    try  {
	    	// The arguments are parsed before connecting, so an unknown or missing command prints
	    	// the usage and throws into the catch below without opening a connection.
	    	int commandId = parseArguments( args );
	    	
	    	Connection conn = mymode.connectToDB2j();
	    
	    	if ( commandId == 1 )   
	    		checkConsistencyOfAllTables( conn );

	    	if ( commandId == 2 )   
	    		backUpDatabase( conn );
	    	 
	    	if ( commandId == 3 )   
	    		turnOnBuiltInUsers( conn );
	    	
	    	if (commandId == 4)
	    		turnOffBuiltInUsers( conn );
	    	
	    	if ( commandId == 5 )  
	    		changeSomeHotels( conn );

	    	if ( commandId == 6 )	{
   		    	
   		    	// DeadlockForcer is an inner class, so these constructors read mymode from this
   		    	// instance. Roles 1 and 2 lock the two availability tables in opposite orders;
   		    	// role 3 only observes.
   		    	DeadlockForcer fd1 = new DeadlockForcer(1);
   		    	DeadlockForcer fd2 = new DeadlockForcer(2);
   		    	DeadlockForcer fd3 = new DeadlockForcer(3);
   		    	Thread one = new Thread (fd1);
   		    	Thread two = new Thread (fd2);
   		    	Thread three = new Thread (fd3);
   		    	// Thread three sleeps 13 seconds before scanning, while threads one and two sleep
   		    	// 9 seconds between their two updates. It therefore scans after both threads are
   		    	// blocked on each other; the minimum priority only adds to that ordering.
   		    	three.setPriority(Thread.MIN_PRIORITY);
   		    	one.start();
   		    	two.start();
   		    	three.start();  // reports the locks the two previous threads are contending for.
   		    	// need to wait for the individual threads to finish otherwise rollback
   		    	// will wipe out the locks
   		    	while(one.isAlive())
   		    		Thread.currentThread().sleep(500);
   		        while(two.isAlive())
   		    		Thread.currentThread().sleep(500);
   		        while(three.isAlive())
   		    		Thread.currentThread().sleep(500);   			    	
	    	}

	    	if ( commandId == 7 )   
	    		compressTable( conn );
	    	
	    	if ( commandId == 8 )   
	    		updateStatistics( conn );
	    	
	    	// Reached only when the task returned normally. Any Throwable skips the commit, close
	    	// and quitDB2j and goes straight to the error printout.
	    	conn.commit();
	    	conn.close();	
			mymode.quitDB2j();

	        } //end try
	    	  	catch (Throwable e) {
		    	  System.out.println("exception thrown:");
		    	  // Also prints the exceptions that parseArguments throws for bad input, including
		    	  // the one with an empty message for no arguments.
		    	  CreateToursDB.errorPrint(e);
		    	} //end catch			
	    
		// Printed in every case, because the catch above swallows all failures.
		System.out.println("AdminHelper finished");
		
	}

	/** Parses the arguments given on the command line and returns the command
	*    that the user is requesting.
	* @return int. This number tells which command was requested, so the go
	*    method can determine what code to run.
	* @param args  The command-line arguments.
	*/
	private int parseArguments(String[] args)
	throws Exception {
	// Matching ignores case, so "BACK_UP" and "back_up" both return 2. Only the last argument is
	// compared; earlier ones belong to ApplicationMode.
	int length = args.length;
	// if no arguments, print the usage and stop
	if ( length == 0 ) {
	  System.out.println(USAGESTRING);
	  // An empty message is enough, because the usage line has already been printed; the exception
	  // only stops go before it connects.
	  throw new Exception("");
	}
    String arg = args[length - 1];

    if (arg.equalsIgnoreCase(ARG1)) return 1;
    if (arg.equalsIgnoreCase(ARG2) ) return 2;
    if (arg.equalsIgnoreCase(ARG3) ) return 3;
    if (arg.equalsIgnoreCase(ARG4) ) return 4;
    if (arg.equalsIgnoreCase(ARG5) ) return 5;
    if (arg.equalsIgnoreCase(ARG6) ) return 6;
    if (arg.equalsIgnoreCase(ARG7) ) return 7;
    if (arg.equalsIgnoreCase(ARG8) ) return 8;
    
    System.out.println(USAGESTRING);
    throw new Exception("Illegal arguments.");   	    
	}

	/***************AdminHelper methods **************/
	  
	  /** Subjects all the tables in the application to consistency checks.
	   *  The consistency checker traverses the column values in tables and the indexes
	   *  and checks for consistency within and among them.
	   */
	public static void checkConsistencyOfAllTables(Connection conn)
	  throws SQLException 
	  {
		Statement s = conn.createStatement();

		// Joins every schema with its tables, including the system tables, and calls checkTable on
		// each pair inside the query. Column 3 holds each table's boolean result.
		ResultSet rs = s.executeQuery(
		  "SELECT schemaname, tablename, ConsistencyChecker::checkTable(schemaname, tablename) FROM sys.sysschemas s, sys.systables t WHERE s.schemaid = t.schemaid");
		boolean consistent = true;
		// Starts true and only ever turns false. If the query returns no rows, the "all
		// consistent" message is still printed.
		boolean allconsistent = true;
		
		
		while ( rs.next() ) {
		  consistent = rs.getBoolean(3);
		  if ( ! consistent ) {
		  	allconsistent = false;
		  	System.out.println(rs.getString(1) + "." + rs.getString(2) + " is not consistent.");
		  }
		}

		rs.close();
		if ( allconsistent ) 
		  System.out.println("All tables are consistent.");
		
		s.close();
	  }
	  
	  /** backUpDatabase
	   * Backs up the database to a directory named "mybackup" followed by
	   * today's date.
	   * @param conn A connection to the Cloudscape database.
	   */
	  
	  public static void backUpDatabase(Connection conn)
	  throws SQLException {
	  	// The backup directory name is the fixed prefix with JCalendar.getToday() appended, so
	  	// each day's backup gets its own name.
	  	String backupdirectory = "mybackup" + JCalendar.getToday();
	  	
	  	// The directory goes in as a bound parameter, cast to String so that the database's backup
	  	// method receives a String argument.
	  	String updateString = "CALL Factory::getDatabaseOfConnection()" +
		  ".backup(CAST (? AS java.lang.String))";
		PreparedStatement ps = conn.prepareStatement(updateString);
		ps.setString(1, backupdirectory);
		ps.executeUpdate();
		ps.close();

	  	  
	  	System.out.println("backed up database to " + backupdirectory);
	  }
	  
	  /** turnOnBuiltInUsers method.
	   * The body of this method has the code to turn on Cloudscape's
	   * internal user authorization.
	   * @param conn A connection to Cloudscape. Must have required permissions.
	   * @throws java.sql.SQLException if an SQL error occurs.
	   */

	  public static void turnOnBuiltInUsers(Connection conn)
	  throws SQLException 
	  {
		System.out.println("Turning on authentication.");
		Statement s = conn.createStatement();
		// The same Statement is reused for every call and query. Under JDBC, running a new
		// statement closes the ResultSet from the previous query, so each rs is read right after
		// it is produced.
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.connection.requireAuthentication', 'true')");
		  System.out.println("Confirming requireAuthentication:");
		  ResultSet rs = s.executeQuery("VALUES PropertyInfo::getDatabaseProperty" +
		  	"('db2j.connection.requireAuthentication')");
		  // The property lookup returns one row. The first column is printed as a read-back check
		  // of the value just set.
		  rs.next();
		  System.out.println(rs.getString(1));

		System.out.println("Setting authentication scheme to BUILTIN.");
		// The steps run in this order: authentication is required, the built-in provider is
		// chosen, the user entries are created, and the default mode is set to no access. Then the
		// named users are granted full or read-only access, so only listed users keep access.
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.authentication.provider', 'BUILTIN')");
		  
		System.out.println("Creating some sample users, including sa with a password of cloud3x9");
		// Each user is stored as a database property whose name carries the user name and whose
		// value is the password.
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.user.sa', 'cloud3x9')");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.user.guest', 'java5w6x')");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.user.mary', 'little7xylamb')");
		System.out.println("Setting default connection mode to no access (user authorization).");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.database.defaultConnectionMode', 'noAccess')");
		System.out.println("Confirming default connection mode:");
		rs = s.executeQuery("VALUES PropertyInfo::getDatabaseProperty" +
			"('db2j.database.defaultConnectionMode')");
		rs.next();
		System.out.println(rs.getString(1));
		
		System.out.println("Defining read-write users.");
		// UserUtility::add records the user in the access lists that are read back below: sa and
		// mary get full access, and guest gets read-only access.
		s.executeUpdate("CALL UserUtility::add" +
		  "('sa', UserUtility::FULL_ACCESS_PERMISSION)");
		s.executeUpdate("CALL UserUtility::add" +
		  "('mary', UserUtility::FULL_ACCESS_PERMISSION)");
		System.out.println("Defining read-only users.");
		s.executeUpdate("CALL UserUtility::add" +
		  "('guest', UserUtility::READ_ACCESS_PERMISSION)");

		// check that there are two users with full access, one with read-only
		System.out.println("Confirming full-access users:.");
		rs = s.executeQuery("VALUES PropertyInfo::getDatabaseProperty" +
			"('db2j.database.fullAccessUsers')");
		rs.next();
		System.out.println(rs.getString(1));
		System.out.println("Confirming read-only users:");
		rs = s.executeQuery("VALUES PropertyInfo::getDatabaseProperty" +
			"('db2j.database.readOnlyAccessUsers')");
		rs.next();
		System.out.println(rs.getString(1));
		
		// Set last so that the properties above are not restricted to database scope.
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.database.propertiesOnly', 'false')");

		s.close();
	  }

	  /** turnOffBuiltInUsers method.
	   * The body of this method has the code to turn off Cloudscape's
	   * internal user authorization. This is how Cloudscape is initially installed,
	   * with no values present for any of the following properties.
	   * @param conn a Connection to the Cloudscape database.
	   * @throws java.sql.SQLException if an SQL error occurs.
	   */

	  public static void turnOffBuiltInUsers(Connection conn)
	  throws SQLException 
	  {
		Statement s = conn.createStatement();

		System.out.println("Turning off authentication.");

		// Undoes each property that turnOnBuiltInUsers set, passing null for the provider, the
		// three user entries and both access lists. The default mode goes back to full access, so
		// connections no longer need to be listed users.
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.connection.requireAuthentication', 'false')");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.authentication.provider', null)");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.user.sa', null)");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.user.guest', null)");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.user.mary', null)");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.database.defaultConnectionMode', 'fullAccess')");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.database.fullAccessUsers', null)");
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.database.readOnlyAccessUsers', null)");		
		s.executeUpdate("CALL PropertyInfo::setDatabaseProperty" +
		  "('db2j.database.propertiesOnly', 'false')");

		System.out.println("Confirming requireAuthentication:");
		// Only the two properties that decide whether access is open are read back and printed.
		ResultSet rs = s.executeQuery("VALUES PropertyInfo::getDatabaseProperty" +
			"('db2j.connection.requireAuthentication')");
		rs.next();
		System.out.println(rs.getString(1));
		System.out.println("Confirming default connection mode:");
		rs = s.executeQuery("VALUES PropertyInfo::getDatabaseProperty" +
			"('db2j.database.defaultConnectionMode')");
		rs.next();
		System.out.println(rs.getString(1));
			
		System.out.println("Turned off all the user-related properties.");
		
		s.close();
	  }

	  /** changeSomeHotels method.
	   * The body of this method has the code to insert and delete some hotels,
	   * to cause the cancelling and rebooking of some tours.
	   * @param conn A connection to the Cloudscape database.
	   * @throws java.sql.SQLException if an SQL error occurs.
	   */
	  public static void changeSomeHotels(Connection conn)
	  throws SQLException 
	  {
		Statement s = conn.createStatement();

		System.out.println("Adding some new hotels, and deleting some others. Any affected tours will automatically be re-booked by some triggers.");

	    // Parameters 8 and 9 are the first and last high-season months; NOHIGHSEASON in both means
	    // the hotel has no high season.
	    String insertString = "INSERT INTO hotels (hotel_id, hotel_name, city_id, tour_level, normal_rate, high_season_rate, number_rooms_in_block, high_season_begin, high_season_end) " + 
	    "VALUES " +
	      "(?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// A single PreparedStatement is reused for all five rows. Parameters keep their values
		// between executions, so each row sets all nine again to avoid inheriting the previous
		// hotel's values.
		PreparedStatement insertNewHotels = conn.prepareStatement(insertString);
		insertNewHotels.setInt(1, 301);
		insertNewHotels.setString(2, "Hotel Van Dijk");
		insertNewHotels.setInt(3, 1);
		insertNewHotels.setShort(4, Tour.ECONOMYTOURLEVEL);
		// setScale(2) turns the exact double 30.0 into 30.00 without rounding. Money columns
		// therefore get two decimal places.
		insertNewHotels.setObject(5, new BigDecimal(30.0).setScale(2));
		insertNewHotels.setObject(6, new BigDecimal(60.0).setScale(2));
		insertNewHotels.setInt(7, 12);
		insertNewHotels.setShort(8, (short) 2);
		insertNewHotels.setShort(9, (short) 9);
		insertNewHotels.executeUpdate();		    	  	  	  
		insertNewHotels.setInt(1, 302);
		insertNewHotels.setString(2, "Hotel Io");
		insertNewHotels.setInt(3, 1);
		insertNewHotels.setShort(4, Tour.STANDARDTOURLEVEL);
		insertNewHotels.setObject(5, new BigDecimal(55.0).setScale(2));
		insertNewHotels.setObject(6, new BigDecimal(90.0).setScale(2));
		insertNewHotels.setInt(7, 12);
		insertNewHotels.setShort(8, (short) 2);
		insertNewHotels.setShort(9, (short) 9);
		insertNewHotels.executeUpdate();		    	  	  	  
		insertNewHotels.setInt(1, 333);
		insertNewHotels.setString(2, "Bay View Hotel");
		insertNewHotels.setInt(3, 11);
		insertNewHotels.setShort(4, Tour.FIRSTCLASSTOURLEVEL);
		insertNewHotels.setObject(5, new BigDecimal(100.0).setScale(2));
		insertNewHotels.setObject(6, new BigDecimal(140.0).setScale(2));
		insertNewHotels.setInt(7, 12);
		// no high season for this hotel
		insertNewHotels.setShort(8, Hotel.NOHIGHSEASON);
		insertNewHotels.setShort(9, Hotel.NOHIGHSEASON);		
		insertNewHotels.executeUpdate();		    	  	  	  
		insertNewHotels.setInt(1, 415);
		insertNewHotels.setString(2, "Villa Botticelli");
		insertNewHotels.setInt(3, 39);
		insertNewHotels.setShort(4, Tour.ECONOMYTOURLEVEL);
		insertNewHotels.setObject(5, new BigDecimal(30.0).setScale(2));
		insertNewHotels.setObject(6, new BigDecimal(55.0).setScale(2));
		insertNewHotels.setInt(7, 12);
		insertNewHotels.setShort(8, (short) 2);
		insertNewHotels.setShort(9, (short) 9);
		insertNewHotels.executeUpdate();		    	  	  	  
		insertNewHotels.setInt(1, 423);
		insertNewHotels.setString(2, "Hotel Bandeirantes");
		insertNewHotels.setInt(3, 41);
		insertNewHotels.setShort(4, Tour.FIRSTCLASSTOURLEVEL);
		insertNewHotels.setObject(5, new BigDecimal(130.0).setScale(2));
		insertNewHotels.setObject(6, new BigDecimal(150.0).setScale(2));
		insertNewHotels.setInt(7, 12);
		// This hotel's high season begins in month 9 and ends in month 1, unlike the other rows,
		// which run from month 2 to month 9.
		insertNewHotels.setShort(8, (short) 9);
		insertNewHotels.setShort(9, (short) 1);
		insertNewHotels.executeUpdate();
		
		// The inserts are committed before the delete. The replacement hotels are therefore stored
		// before any triggers on the deleted rows fire.
		conn.commit();
		System.out.println("Added five new hotels."); 
		System.out.println("Now deleting some hotels. Some triggers may fire.");
		
		// One DELETE removes five hotels by id; the printed messages attribute the rebooking of
		// the affected tours to triggers on this table.
		s.executeUpdate("DELETE FROM Hotels WHERE hotel_id IN (VALUES 1, 2, 33, 115, 123)");
		
		conn.commit();
			
		System.out.println("Hotels successfully deleted. Affected tours have been rebooked."); 
	  }
	  
	  /**
	   * Runs one role of the deadlock demo on its own connection taken from am; the conn argument
	   * is not read. It has the same three roles as DeadlockForcer.run, but prints through
	   * CreateToursDB.SQLExceptionPrint and labels the victim force_deadlock_a or
	   * force_deadlock_b.
	   */
	  public static void forceDeadlock(Connection conn, ApplicationMode am, int role)
		throws Throwable {
		/* This method is designed to lock the HotelAvailability and FlightAvailability
		 * tables in different order, A.K.A. not using a global ordering scheme. When deadlock is
		 * detected, it should choose one of the participants as a victim and
		 * throw error SQLState 40001. The other one should then succeed.
		 */

		 	if (role == 1) {
				// lock some rows in HotelAvailability,
				// and then try to do the same in FlightAvailability.
					Connection conn1 = am.connectToDB2j();
					Statement s1 = conn1.createStatement();
					try {
				    	// This update takes an exclusive lock on the hotel 9 rows and holds it
				    	// through the 9-second sleep. Role 2 meanwhile holds a lock on the flight
				    	// row, so the next update here waits on role 2 while role 2 waits on this
				    	// one.
				    	s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
				    	System.out.println ("exclusive lock on some rows in hotelavailability table.");
				    	
						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Now will try to lock rows in FlightAvailability.");			    	
				    	s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");
					}
					catch (SQLException se) {
						// Only SQLState 40001, the deadlock victim, is handled. Any other SQL
						// error is rethrown. The retry below runs once, and a second failure
						// propagates out of the method.
						if ( ! se.getSQLState().equals("40001")) // deadlock
							throw se;

						System.out.println("force_deadlock_a was chosen as a victim. Here's the error message:");
						CreateToursDB.SQLExceptionPrint(se);
				    	System.out.println("We'll try the transaction again.");					
						s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
				    	System.out.println ("exclusive lock on some rows in hotelavailability table.");

						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Now will try to lock rows in FlightAvailability.");
				    	s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");
					}
					// Both the increment and the reset are rolled back, so the demo leaves the
					// availability rows unchanged.
					conn1.rollback();
					s1.close();
					conn1.close();
		    }

			if (role == 2) {					
					Connection conn2 = am.connectToDB2j();
					Statement s = conn2.createStatement();
					try {
				    	// The mirror image of role 1: it locks the flight row first and the hotel
				    	// 9 rows second, which closes the lock cycle.
				    	s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
				    	System.out.println ("exclusive lock on some rows in flightavailability table.");
				    	
						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Now will try to lock rows in HotelAvailability.");			    	
				    	s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");
					}
					catch (SQLException se) {
						if ( ! se.getSQLState().equals("40001")) // deadlock
							throw se;

						System.out.println("force_deadlock_b was chosen as a victim. Here's the error message:");
						CreateToursDB.SQLExceptionPrint(se);
				    	System.out.println("We'll try the transaction again.");					
						s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
				    	System.out.println ("exclusive lock on some rows in flightavailability table.");

						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Now will try to lock rows in HotelAvailability.");
				    	s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");
					}
					conn2.rollback();
					s.close();
					conn2.close();
		}
		
		if (role == 3) { 
			Connection conn4 = am.connectToDB2j();
			Statement s = conn4.createStatement();
			try {
				// 13 seconds is longer than the 9-second hold in roles 1 and 2. When this role
				// queries, both lockers have made their first update and are waiting on their
				// second.
				Thread.sleep(13000);
			}
			catch (InterruptedException e) { }
			// The LOCKS table is joined with the transaction table to list the locks held or
			// awaited on the two availability tables. DisplayResults prints the result set
			// currently open on s.
			s.executeQuery("SELECT Locks.xid, Locks.Type, TableName, Mode, Lockname, State FROM LOCKS,"
					+ " NEW TransactionTable() AS Trans WHERE Locks.xid = Trans.xid AND TABLENAME IN (VALUES 'HOTELAVAILABILITY', 'FLIGHTAVAILABILITY')");
			System.out.println("Current locks on HotelAvailability and FlightAvailability:");
			com.ibm.db2j.util.JDBCDisplayUtil.DisplayResults(System.out,s,conn4);
			// Lists the SQL text of every transaction with a lock in WAIT state, that is, the
			// blocked second updates.
			s.executeQuery("SELECT XID, SQL_TEXT FROM NEW TransactionTable() AS Trans"
					+ " WHERE XID IN (SELECT XID FROM Locks WHERE state = 'WAIT')");
			com.ibm.db2j.util.JDBCDisplayUtil.DisplayResults(System.out,s,conn4);
			conn4.commit();
			s.close();
			conn4.close();
		}
			
	} // end forceDeadlock

	  public static void compressTable(Connection conn)
	  throws SQLException {
	  	Statement s = conn.createStatement();
	  	
	  	// First, create a copy of the Cities table to practice with.
	  	  
	  	s.executeUpdate("CREATE TABLE CitiesCopy (city_id int, city City)");
	  	System.out.println("Creating a table to practice with.");
	  	s.executeUpdate("INSERT INTO CitiesCopy SELECT city_id, city FROM Cities");
	  	System.out.println("Inserted some data.");
	  	//Some deletes cause free space.
	  	s.executeUpdate("DELETE FROM CitiesCopy where city_id  < 80");
	  	// The deletion of every row with city_id below 80 is committed, leaving free space that
	  	// SpaceTable can report before the compress.
	  	conn.commit();
	  	System.out.println("Deleted some data.");
	  	// ESTIMSPACESAVING is read from the SpaceTable row or rows for CITIESCOPY, named in upper
	  	// case, and printed in bytes. The same query after ALTER TABLE ... COMPRESS shows how much
	  	// was reclaimed.
	  	ResultSet rs = s.executeQuery("SELECT ESTIMSPACESAVING FROM NEW SpaceTable('CITIESCOPY') AS st");
	  	while ( rs.next() ) {
		  	System.out.println("Before compressing: unused space of at least " + rs.getInt(1) + " bytes.");
	  	}
	   	s.executeUpdate("ALTER TABLE CitiesCopy COMPRESS");
	  	System.out.println("Compressed space in CitiesCopy.");
	  	rs = s.executeQuery("SELECT ESTIMSPACESAVING FROM NEW SpaceTable('CITIESCOPY') AS st");
	  	while ( rs.next() ) {
		  	System.out.println("After compressing: unused space of at least " + rs.getInt(1) + " bytes.");
	  	}
	  	rs.close();
	 	s.executeUpdate("DROP TABLE CitiesCopy");
	  	System.out.println("Dropped the practice table.");
	  	s.close();
	  }
	  
	  // Updates the statistics of every user table in the APP schema.
	  public static void updateStatistics(Connection conn)
	  throws SQLException {
	  	String tableName = "";
	  	Statement s = conn.createStatement();
	  	// A second Statement runs the updates. Executing on s would close rs while the loop is
	  	// still reading it.
	  	Statement t = conn.createStatement();
	  	// Restricts the list to ordinary tables (tabletype 'T') in the APP schema, so system
	  	// tables are left alone.
	  	ResultSet rs = s.executeQuery("SELECT tablename FROM SYS.SYSTABLES t, " +
	  	  "SYS.SYSSCHEMAS y WHERE t.schemaid = y.schemaid AND y.schemaname = 'APP' AND t.tabletype = 'T'");
	  	while ( rs.next() ) {
	  		tableName = rs.getString(1);
	  		// The table name is appended unquoted, as the catalog returns it.
	  		t.executeUpdate("UPDATE STATISTICS FOR TABLE " + tableName);
	  		System.out.println("Updating statistics for " + tableName);
	  	}
	  	rs.close();
	  	s.close();
	  	t.close();
	  }
	  
	  /**
	   * An inner class, so the constructor can copy the outer instance's mymode. Each instance
	   * runs one role in its own thread and on its own connection.
	   */
	  public class DeadlockForcer implements Runnable
	{
	  int role;
	  ApplicationMode am;
	  
	  public DeadlockForcer (int rolea) {
	  	role = rolea;
	  	am = mymode;
	  	// Prints the role number when each of the three forcers is constructed.
	  	System.out.println(role);
	  }
	  public void run() {	  				

		// Every failure, including a non-deadlock SQL error or a failed retry, is caught and
		// printed here. The thread then ends, so the isAlive loops in go still finish.
		try {
	 		if (role == 1) {
				// lock some rows in HotelAvailability,
				// and then try to do the same in FlightAvailability.
					Connection conn1 = am.connectToDB2j();
					Statement s1 = conn1.createStatement();
					try {
				    	// The hotel 9 rows stay exclusively locked for 9 seconds before this
				    	// thread asks for the flight row that thread two already holds.
				    	s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
				    	System.out.println ("Thread one has an exclusive lock on some rows in hotelavailability table.");
				    	
						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Now it will try to lock rows in FlightAvailability.");			    	
				    	s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");
					}
					catch (SQLException se) {
						// SQLState 40001 means this thread was chosen as the deadlock victim. It
						// retries the same two updates once; other SQL states are rethrown to the
						// outer catch.
						if ( ! se.getSQLState().equals("40001")) // deadlock
							throw se;

						System.out.println("Thread one was chosen as a victim. Here's the error message:");
						printSQLMessage(se);
				    	System.out.println("Thread one will try the transaction again.");					
						s1.executeUpdate("UPDATE HotelAvailability SET rooms_taken = rooms_taken + 1 WHERE hotel_id = 9");
				    	System.out.println ("Thread one has exclusive lock on some rows in hotelavailability table.");

						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Thread one will try to lock rows in FlightAvailability.");
				    	s1.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = 0 WHERE flight_id = 'AA1116'");
					}
					// Rolled back in both outcomes, so neither the increment nor the reset is
					// kept.
					conn1.rollback();
					s1.close();
					conn1.close();
		    }

			if (role == 2) {					
					Connection conn2 = am.connectToDB2j();
					Statement s = conn2.createStatement();
					try {
				    	// Locks the flight row first and the hotel 9 rows second, the reverse of
				    	// thread one, creating the wait cycle.
				    	s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
				    	System.out.println ("Thread two has exclusive lock on some rows in flightavailability table.");
				    	
						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Thread two will try to lock rows in HotelAvailability.");			    	
				    	s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");
					}
					catch (SQLException se) {
						if ( ! se.getSQLState().equals("40001")) // deadlock
							throw se;

						System.out.println("Thread two was chosen as a victim. Here's the error message:");
						printSQLMessage(se);
				    	System.out.println("Thread two will try the transaction again.");					
						s.executeUpdate("UPDATE FlightAvailability SET economy_seats_taken = economy_seats_taken + 1 WHERE flight_id = 'AA1116'");
				    	System.out.println ("Thread two has exclusive lock on some rows in flightavailability table.");

						try {
								Thread.sleep(9000);
							}
							catch (InterruptedException e) { }
							
				    	System.out.println("Thread two will try to lock rows in HotelAvailability.");
				    	s.executeUpdate("UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9");
					}
					conn2.rollback();
					s.close();
					conn2.close();
		}
		
		if (role == 3) { 
			Connection conn4 = am.connectToDB2j();
			Statement s = conn4.createStatement();
			try {
				// Sleeps longer than the other threads' 9-second hold so that it scans while both
				// are blocked.
				Thread.sleep(13000);
			}
			catch (InterruptedException e) { }
			System.out.println("Thread three scanning Locks table");
			s.executeQuery("SELECT Locks.xid, Locks.Type, TableName, Mode, Lockname, State FROM LOCKS,"
					+ " NEW TransactionTable() AS Trans WHERE Locks.xid = Trans.xid AND TABLENAME IN (VALUES 'HOTELAVAILABILITY', 'FLIGHTAVAILABILITY')");
			System.out.println("Current locks on HotelAvailability and FlightAvailability:");
			// DisplayResults prints the result set that the query above left open on s.
			JDBCDisplayUtil.DisplayResults(System.out,s,conn4);
			s.executeQuery("SELECT XID, SQL_TEXT FROM NEW TransactionTable() AS Trans"
					+ " WHERE XID IN (SELECT XID FROM Locks WHERE state = 'WAIT')");
			JDBCDisplayUtil.DisplayResults(System.out,s,conn4);
			conn4.commit();
			s.close();
			conn4.close();
		}
		} catch (Throwable t) {
			CreateToursDB.errorPrint(t);
		}
	}
	  
	/**
	 * Prints the SQLState, vendor error code and message of the deadlock exception on separate
	 * lines.
	 */
	private void printSQLMessage(SQLException se) {
	System.out.println("SQLState:   " + se.getSQLState());
	System.out.println("Error Code: " + se.getErrorCode());
	System.out.println("Message:  " + se.getMessage());
	}	

	  
	} // end DeadlockForcer class
} // end AdminHelper class
