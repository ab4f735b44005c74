/*
 * Builds a travel-booking database schema by running SQL strings kept in numbered Hashtables, and
 * prints a progress message after each one. The constructor fills paired maps with the statements
 * and messages under keys 1..N, and the public counts set how many keys each create method reads.
 * The order of calls matters: createMainDatabaseObjects creates class aliases, tables, indexes,
 * views and method aliases, and these must exist before createStoredPreparedStatements and
 * createTriggers run, because those statements name the tables, aliases and methods.
 * createStatistics builds its statements at run time from the tables it finds, and createSQLScript
 * prints the fixed statements as a script instead of running them.
 */
package IxviLor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Holds every statement and its progress message in per-kind map pairs keyed by Integer 1..N. Each
 * create method walks one pair in key order on the given connection.
 */
public class CreateSchema
{

	/**
	 * Each count must equal the number of keys put in the matching map. A larger count makes get
	 * return null for the missing key, and that null goes to executeUpdate; a smaller count skips
	 * the last entries without notice.
	 */
	public static int CLASSALIASCOUNT    = 18;

	// tables

	/** the number of tables we want to create */
	public static int TABLECOUNT		 = 15;
	public static int INDEXCOUNT         = 6;
	public static int VIEWCOUNT          = 2;
	public static int OTHERALIASCOUNT    = 6;
	/**
	 * Matches storedPreparedStatements keys 1..13; key 4 has its message set twice, and the second
	 * put wins.
	 */
	public static int SPSSTATEMENTCOUNT  = 13;
	public static int TRIGGERCOUNT       = 4;
	public static int LOGICCOUNT         = 1;

	/**
	 * Shared by createStoredPreparedStatements and createTriggers, which each overwrite it with a
	 * new Statement and close it after their loop.
	 */
	private Statement s;
	/**
	 * Each statement map has a comment map with the same keys, so key i in both describes one
	 * database object.
	 */
	private Hashtable classAliases;
	private Hashtable classAliasComments;
    private Hashtable tables;
    private Hashtable tableComments;
	private Hashtable indexes;
	private Hashtable indexComments;
	private Hashtable views;
	private Hashtable viewComments;
	private Hashtable otherAliases;
	private Hashtable otherAliasComments;
	private Hashtable storedPreparedStatements;
	private Hashtable spsComments;
	private Hashtable triggers;
	private Hashtable triggerComments;
	private Hashtable logic;
	private Hashtable logicComments;
	/**
	 * Not filled by the constructor; createStatistics builds new maps on each call.
	 */
	private Hashtable statistics;
	private Hashtable statisticsComments;

	/**
	 * Assigned only here, so createSQLScript returns true.
	 */
	private boolean insertableAsSQL = true;


	public boolean createClassAliases(Connection conn)
		throws SQLException {

		return executeStatements(conn, classAliases, classAliasComments, CLASSALIASCOUNT);
	}

	public boolean createTables(Connection conn)
		throws SQLException {


		return executeStatements(conn, tables, tableComments, TABLECOUNT);
	}

	public boolean createIndexes(Connection conn)
		throws SQLException {

		return executeStatements(conn, indexes, indexComments, INDEXCOUNT);

	}

	public boolean createViews(Connection conn)
		throws SQLException {


		return executeStatements(conn, views, viewComments, VIEWCOUNT);

	}

	public boolean createOtherAliases(Connection conn)
		throws SQLException {


		return executeStatements(conn, otherAliases, otherAliasComments, OTHERALIASCOUNT);

	}

	/**
	 * Runs the five groups in dependency order: tables use alias types such as City, Tour and
	 * Picture, and indexes and views need the tables. The && chain stops at the first false, but
	 * each step returns true or throws, so in practice a SQLException is what ends the chain
	 * early.
	 */
	public boolean createMainDatabaseObjects(Connection conn)
		throws SQLException {
		// classAliases must go first
		if (createClassAliases(conn) &&
			createTables(conn) &&
			createIndexes(conn) &&
			createViews(conn) &&
			createOtherAliases(conn)) {
			return true;
		}
		return false;
	}


	public boolean createStoredPreparedStatements(Connection conn)
		throws SQLException {
		// Auto-commit makes each CREATE STATEMENT commit on its own as soon as it runs, whatever
		// mode the caller had set.
		conn.setAutoCommit(true);
		s = conn.createStatement();
		for (int i = 1; i <= SPSSTATEMENTCOUNT; i++) {
			s.executeUpdate((String)storedPreparedStatements.get(new Integer(i)));
			System.out.println(spsComments.get(new Integer(i)));
		}
		s.close();
		// The connection is left in manual-commit mode afterwards, even if it was in auto-commit
		// before. If a statement throws, this line is never reached and auto-commit stays on.
		conn.setAutoCommit(false);
		// conn was already used above, so a null conn would have failed at createStatement;
		// reaching this point yields true.
		if (conn != null) {
			return (true);
		}
		else {
			return(false);
		}
	}



	public boolean createTriggers(Connection conn)
		throws SQLException {

		// Trigger 2 calls TriggerActions and CURRENT_JDATE, so the class alias and method alias
		// from createMainDatabaseObjects must already exist. The triggers also act on Hotels and
		// CustomizedTours, which must exist too.
		conn.setAutoCommit(true);

		s = conn.createStatement();
		for (int i = 1; i <= TRIGGERCOUNT; i++) {
			s.executeUpdate((String)triggers.get(new Integer(i)));
			System.out.println(triggerComments.get(new Integer(i)));
		}

		s.close();
		conn.setAutoCommit(false);
		if (conn != null) {
			return (true);
		}
		else {
			return(false);
		}
	}

	
	/**
	 * Sets the database classpath property so that classes can be
	 * loaded from the database.
	 */
	public boolean createDatabaseClasspath(Connection conn) throws SQLException {
		// Uses a local Statement and does not change auto-commit. After createTriggers or
		// createStoredPreparedStatements has switched auto-commit off, the property change takes
		// effect only when the caller commits.
		Statement s = conn.createStatement();

		for (int i = 1; i <= LOGICCOUNT; i++) {
			s.executeUpdate((String)logic.get(new Integer(i)));
			System.out.println(logicComments.get(new Integer(i)));
		}

		s.close();
		if (conn != null) {
			return (true);
		}
		else {
			return(false);
		}
	}
	/** This method is different, since it needs to update one
	    statistic row per existing table, not per each of line in
	    TABLECOUNT */

	public boolean createStatistics(Connection conn)
		throws SQLException {

		// New maps on each call, so the statements match the tables that exist now, not those from
		// an earlier call.
		statistics = new Hashtable();
		statisticsComments = new Hashtable();


		String ct = "UPDATE STATISTICS FOR TABLE ";
		String ctc = "Created statistics for " ;
		int i = 1;
		DatabaseMetaData dbmd = conn.getMetaData();
		String[] tt = new String[1];
		tt[0] = "TABLE";
		// Lists only objects of type TABLE in schema APP, so views such as Segments_SeatBookings
		// get no UPDATE STATISTICS statement.
		ResultSet rs = dbmd.getTables("", "APP", "%", tt);
		while (rs.next())
		{
			String tableName = rs.getString ("TABLE_NAME");
			statistics.put(new Integer(i), ct + tableName);
			statisticsComments.put(new Integer(i), ctc + tableName + ".");
			i++;
		}
		rs.close();

		// i starts at 1 and is incremented after each put, so it ends one past the last key. With
		// 15 tables the keys are 1..15, i is 16 and the count is 15. With no tables the count is
		// 0, the loop does nothing and the method returns true.
		return executeStatements(conn, statistics, statisticsComments, i - 1);



	}

	public boolean createSQLScript(Connection conn) throws SQLException {

		// Prints the statements in the same order the create methods run them, so the output can
		// be replayed in order. The logic and statistics maps are not printed.
		createScriptForStatements(classAliases, CLASSALIASCOUNT);
		createScriptForStatements(tables, TABLECOUNT);
		createScriptForStatements( indexes, INDEXCOUNT);
		createScriptForStatements(views, VIEWCOUNT);
		createScriptForStatements(otherAliases, OTHERALIASCOUNT);
		createScriptForStatements(storedPreparedStatements, SPSSTATEMENTCOUNT);
		createScriptForStatements(triggers, TRIGGERCOUNT);

		// Only printing happens above, so the result is the field's value and not the outcome of
		// any statement.
		return insertableAsSQL;

	}

	private static boolean executeStatements(Connection conn, Hashtable dbos, Hashtable comments, int count)
	    throws SQLException {
		// One Statement runs every entry in turn. A failing entry throws out of the loop, so
		// earlier objects stay created and later ones are not tried.
		Statement st = conn.createStatement();

		for (int i = 1; i <= count; i++) {
			st.executeUpdate((String)dbos.get(new Integer(i)));
			System.out.println(comments.get(new Integer(i)));
		}
		st.close();
		// Any failure arrives as a SQLException, so a completed loop always returns true.
		if (conn != null) {
			return (true);
		}
		else {
			return(false);
		}
	}

	private static void createScriptForStatements(Hashtable dbos, int count)
	   {
	   		// Appends the semicolon that the stored strings lack, which makes each line a separate
	   		// script statement.
	   		for (int i = 1; i <= count; i++) {
	   			System.out.println(dbos.get(new Integer(i)) + ";");
	   		}
		}


	public CreateSchema () {

		// Fills every map except the statistics maps. The keys within each map must stay
		// contiguous from 1 so that the count-driven loops find each entry.
		classAliases = new Hashtable();
	    classAliasComments = new Hashtable();
        tables = new Hashtable();
		tableComments = new Hashtable();
		indexes = new Hashtable();
		indexComments = new Hashtable() ;
		views = new Hashtable();
		viewComments = new Hashtable();
		otherAliases = new Hashtable();
		otherAliasComments = new Hashtable();
		storedPreparedStatements = new Hashtable();
		spsComments = new Hashtable();
		triggers = new Hashtable();
		triggerComments = new Hashtable();
		logic = new Hashtable();
		logicComments = new Hashtable();



        // tables contain auto-increment fields as needed.
       
        tables.put(new Integer(1), "CREATE TABLE Countries (" +
          "country varchar(26) CONSTRAINT COUNTRIES_UNIQUE_NAMES UNIQUE, " +
          "country_ISO_code char(2) CONSTRAINT COUNTRIES_PK PRIMARY KEY, " +
          "region varchar(26) " +
          "CONSTRAINT Countries_UC " +
          "CHECK (country_ISO_code.equals(country_ISO_code.toUpperCase()))" +
          ")");
        // Countries accepts an ISO code only if it is already uppercase: its CHECK compares the
        // value with its own toUpperCase(), so 'us' fails and 'US' passes. That code is the key
        // that Cities and maps reference.
        tableComments.put(new Integer(1), "Created table Countries");

        // References Countries, so it must keep a key after 1. The city column is typed by the
        // City class alias, so the class aliases must run first.
        tables.put(new Integer(2), "CREATE TABLE Cities (city_id int " +
          "CONSTRAINT CITIES_PK PRIMARY KEY, city City, " +
          "country_ISO_code CHAR(2) CONSTRAINT countries_fk " +
          "REFERENCES Countries" +
		  ")" +
		  "PROPERTIES db2j.storage.pageSize=8192, db2j.storage.pageReservedSpace=10 " +
		  "SET LOCKING = TABLE");
        tableComments.put(new Integer(2), "Created table Cities");

        // tour_level may hold only the three Tour constants. The high-season months must lie
        // between Hotel::NOHIGHSEASON and Calendar::DECEMBER, which rely on the Hotel and
        // java.util.Calendar class aliases, and city_id must already exist in Cities.
        tables.put(new Integer(3), "CREATE TABLE hotels (hotel_id int " +
          "CONSTRAINT hotels_PK PRIMARY KEY, " +
          " hotel_name VARCHAR(40) NOT NULL, " +
          "city_id int NOT NULL " +
          "CONSTRAINT cities_fk REFERENCES Cities, " +
          "tour_level SMALLINT CONSTRAINT level_check " +
          "CHECK (tour_level IN" +
          "   (Tour::ECONOMYTOURLEVEL," +
          " Tour::STANDARDTOURLEVEL, " +
          "   Tour::FIRSTCLASSTOURLEVEL)), " +
          "normal_rate DECIMAL(6,2) NOT NULL, " +
          "high_season_rate DECIMAL(6,2) NOT NULL, " +
          "number_rooms_in_block INT NOT NULL, " +
          "high_season_begin SMALLINT DEFAULT Hotel::NOHIGHSEASON " +
          "   CONSTRAINT begin_check " +
          "CHECK    (high_season_begin BETWEEN Hotel::NOHIGHSEASON AND " +
          "   Calendar::DECEMBER), " +
          "high_season_end SMALLINT DEFAULT Hotel::NOHIGHSEASON " +
          "   CONSTRAINT end_check " +
          "CHECK    (high_season_end BETWEEN Hotel::NOHIGHSEASON AND " +
          "   Calendar::DECEMBER))");
        tableComments.put(new Integer(3), "Created table Hotels");

        // The composite key allows one row per hotel per date. rooms_taken starts at 0 and is
        // compared with number_rooms_in_block by the hotel-finding statements.
        tables.put(new Integer(4), "CREATE TABLE HotelAvailability " +
          "(hotel_id INT CONSTRAINT hotels_fk REFERENCES Hotels, " +
          "booking_date DATE,  " +
          "rooms_taken INT DEFAULT 0," +
          "CONSTRAINT HOTELAVAILABILITY_PK " +
          "PRIMARY KEY (hotel_id, booking_date))");
        tableComments.put(new Integer(4), "Created table HotelAvailability");


        // person_id is generated by the database. The CHECK calls parentInTable on the stored
        // Person and passes it the current connection, so each inserted or updated row is checked
        // against the table contents at that moment.
        tables.put(new Integer(5), "CREATE TABLE People " +
          "(person_id INT DEFAULT AUTOINCREMENT CONSTRAINT PEOPLE_PK PRIMARY KEY,  " +
		  "person Person " +
		  "CONSTRAINT has_parent " +
		  "CHECK (person.parentInTable(getCurrentConnection())))");
        tableComments.put(new Integer(5), "Created table People");


        // The checks link the counts: 2 kids and 3 adults require number_people = 5, and a group
        // with budget 1000.00 is rejected once running_total exceeds 1000.00.
        tables.put(new Integer(6),
          "CREATE TABLE Groups(" +
	       "group_id INT DEFAULT AUTOINCREMENT " +
          "CONSTRAINT Groups_PK PRIMARY KEY, " +
          "number_kids INT, " +
          "number_adults INT, " +
		  "number_people INT " +
		  "CONSTRAINT people_check " +
		  "CHECK(number_people=number_kids+number_adults), " +
		  "main_person INT, " +
		  "number_rooms INT, " +
		  "city_id INT, " +
          "address VARCHAR(100), " +
		  "phone VARCHAR(15), " +
		  "tour_level SMALLINT CONSTRAINT level_check2 " +
		  "CHECK (tour_level IN " +
		  "(Tour::ECONOMYTOURLEVEL, " +
		  "Tour::STANDARDTOURLEVEL, " +
		  "Tour::FIRSTCLASSTOURLEVEL)), " +
		  "budget DECIMAL(11,2), " +
		  "running_total DECIMAL(11,2) " +
		  "CONSTRAINT spending_check " +
		  "CHECK (running_total <= budget))");
        tableComments.put(new Integer(6), "Created table Groups");

        // Keyed by hotel, group and arrival, so one group can book the same hotel again only with
        // a different arrival date.
        tables.put(new Integer(7), "CREATE TABLE HotelBookings " +
          "(hotel_id INT CONSTRAINT hotel_foreign_key2 REFERENCES Hotels, " +
          " group_id INT CONSTRAINT groups_foreign_key REFERENCES Groups, " +
          " arrival DATE, " +
          " departure DATE, " +
          " number_rooms INT, " +
		  "total_cost DECIMAL(10,2), " +
          "CONSTRAINT HOTELBOOKINGS_PK PRIMARY KEY (hotel_id, group_id, arrival))");
        tableComments.put(new Integer(7), "Created table HotelBookings");

        // The composite key stops a person from being listed twice in the same group.
        tables.put(new Integer(8), "CREATE TABLE Groups_People " +
          "(group_id int, " +
          " person_id int, " +
          " CONSTRAINT GROUPS_PEOPLE_PK " +
          "PRIMARY KEY (group_id, person_id))");
        tableComments.put(new Integer(8), "Created table Groups_People");

        // The pair (flight_id, segment_number) identifies one leg and is the target of the
        // two-column foreign keys in FlightAvailability and FlightBookings. meal may hold only one
        // of four letters.
        tables.put(new Integer(9), "CREATE TABLE Flights " +
          "(flight_id char(6), " +
          " segment_number INT, " +
          " orig_airport CHAR(3), depart_time TIME, " +
          " dest_airport CHAR(3), arrive_time TIME, " +
		  "meal char(1) " +
		  "CONSTRAINT MEAL_CONSTRAINT " +
		  "CHECK (meal " +
		  "IN ('B', 'L', 'D', 'S')), " +
          " flying_time DOUBLE PRECISION, miles INT, " +
          " aircraft VARCHAR(6), " +
          " CONSTRAINT FLIGHTS_PK PRIMARY KEY (flight_id, segment_number))");
        tableComments.put(new Integer(9), "Created table Flights");

        // One row per leg per date. The three seat counters start at 0 and are the columns that
        // the three FlightAvailability cursor statements select FOR UPDATE.
        tables.put(new Integer(10), "CREATE TABLE FlightAvailability " +
          "(flight_id CHAR(6), " +
          " segment_number int, " +
          " flight_date DATE, " +
          " economy_seats_taken INT DEFAULT 0, " +
          " business_seats_taken INT DEFAULT 0, " +
          " firstclass_seats_taken INT DEFAULT 0, " +
          "CONSTRAINT FLIGHTAVAILABILITY_PK PRIMARY KEY (flight_id, segment_number, flight_date), " +
          "CONSTRAINT flights_foreign_key2 FOREIGN KEY(" +
          "flight_id, segment_number" +
          ") REFERENCES Flights)");
        tableComments.put(new Integer(10), "Created table FlightAvailability");

        // Only the first leg carries a foreign key to Flights. The segment_two columns may be
        // null, and Segments_SeatBookings turns a non-null second leg into its own row.
        tables.put(new Integer(11), "CREATE TABLE FlightBookings " +
		  "(flight_id CHAR(6), " +
          "segment_number INT, group_id INT " +
          "CONSTRAINT groups_foreign_key2 REFERENCES Groups, " +
          " travel_date DATE, " +
          " segment_two_flight_id CHAR(6), " +
          " segment_two_segment_number INT, " +
          " number_seats INT, " +
		  " fixed_rate DECIMAL(10,2), " +
		  "travel_level VARCHAR(15), " +
		  "CONSTRAINT FLIGHTBOOKINGS_PK " +
		  "PRIMARY KEY (flight_id, segment_number, group_id, travel_date), " +
		  "CONSTRAINT flights_foreign_key FOREIGN KEY (" +
		  "flight_id, segment_number) REFERENCES Flights)");
        tableComments.put(new Integer(11), "Created table FlightBookings");


        tables.put(new Integer(12), "CREATE TABLE Airlines" +
          "(airline CHAR(2) CONSTRAINT AIRLINES_PK PRIMARY KEY, " +
          " airline_full VARCHAR(24), basic_rate DOUBLE PRECISION, " +
          " distance_discount double PRECISION, " +
          " business_level_factor DOUBLE PRECISION, " +
          " firstclass_level_factor DOUBLE PRECISION, economy_seats INT, " +
          " business_seats INT, " +
          " firstclass_seats INT)");
        tableComments.put(new Integer(12), "Created table Airlines");

        // Stores whole Flight objects per group. insertFlightObject fills the three columns in
        // declared order, and proposeAFlight reads fields and methods of the stored object.
        tables.put(new Integer(13), "CREATE TABLE FlightObjects " +
          "(flight_id VARCHAR(21), flight_object Flight, group_id INT, " +
		  "CONSTRAINT FlightObjects_pk PRIMARY KEY(flight_id, group_id), " +
	 	  " CONSTRAINT groups_foreign_key4 FOREIGN KEY (group_id) REFERENCES Groups)");
        tableComments.put(new Integer(13), "Created table FlightObjects");

        // getTotalCost holds a copy of customized_tour.getTotalCost(), which triggers 3 and 4 keep
        // current so that index 6 can index a plain column.
        tables.put(new Integer(14), "CREATE TABLE CustomizedTours" +
		  "(group_id INT CONSTRAINT CUSTOMIZEDTOURS_PK PRIMARY KEY, " +
        "customized_tour Tour NOT NULL, " +
		  "getTotalCost DECIMAL(7,2), " +
	 	  "CONSTRAINT groups_foreign_key3 FOREIGN KEY (" +
		  "group_id) REFERENCES Groups) " +
		  "PROPERTIES db2j.storage.pageSize=8192, db2j.storage.pageReservedSpace=0");
        tableComments.put(new Integer(14), "Created table CustomizedTours");

        // Keyed by country and the boolean mapIsBig, so a country can have at most two maps, one
        // big and one not.
        tables.put(new Integer(15), "CREATE TABLE maps " +
		  "(country_ISO_code CHAR(2) CONSTRAINT country_foreign_key2 REFERENCES Countries ," +
		   "  mapIsBig boolean, map Picture,thumbnail BIT VARYING(52800)," +
		   "CONSTRAINT maps_pk PRIMARY KEY (country_ISO_code, mapIsBig)) " +
		   "PROPERTIES db2j.storage.pageSize=65536, db2j.storage.pageReservedSpace=0");

          tableComments.put(new Integer(15), "Created table Maps");

		// These two indexes cover the orig_airport and dest_airport filters used by the flight
		// stored statements.
		indexes.put(new Integer(1), "CREATE BTREE INDEX OrigIndex ON Flights" +
		  "(orig_airport)");
		indexComments.put(new Integer(1), "Created index OrigIndex");

		indexes.put(new Integer(2), "CREATE BTREE INDEX DestIndex ON Flights" +
		  "(dest_airport)");
		indexComments.put(new Integer(2), "Created index DestIndex");

        // Unique, so a city cannot have two hotels with the same name at the same tour level.
        indexes.put(new Integer(3), "CREATE UNIQUE BTREE INDEX " +
		  "Hotels_Uniqueness on Hotels (city_id, tour_level, hotel_name)");
		indexComments.put(new Integer(3), "Created index Hotels_Uniqueness");

		// Indexes booking_date, which the hotel-finding statements filter by range.
		indexes.put(new Integer(4), "CREATE BTREE INDEX HotelDates " +
		  "ON HotelAvailability (booking_date)");
   		indexComments.put(new Integer(4), "Created index HotelDates");

        indexes.put(new Integer(5), "CREATE BTREE INDEX HotelDates2 " +
                    "ON HotelBookings (arrival)");
        indexComments.put(new Integer(5), "Created index HotelDates2");

		// remember to call update statistics afterward.
		indexes.put(new Integer(6), "CREATE BTREE INDEX " +
                    "TourCosts " +
                    "ON CustomizedTours (getTotalCost)");

        indexComments.put(new Integer(6), "Created index on CustomizedTours");

		// Returns one row per leg booked: a booking with a second leg gives two rows, one for each
		// flight and segment, and a booking without one gives a single row.
		views.put(new Integer(1), "CREATE VIEW Segments_SeatBookings " +
            "(flight_id, segment_number, number_seats, travel_date) " +
            "AS SELECT flight_id, segment_number, number_seats," +
            " travel_date " +
            "FROM FlightBookings " +
            "UNION ALL " +
            "SELECT segment_two_flight_id AS flight_id, " +
            "segment_two_segment_number AS segment_number, " +
            "number_seats, travel_date " +
            "FROM FlightBookings " +
            "WHERE segment_two_flight_id IS NOT NULL");
		viewComments.put(new Integer(1), "Created view Segments_SeatBookings");

		// Selects every column from a table function created with NEW, so the view shape follows
		// what LockTable returns.
		views.put(new Integer(2), "CREATE VIEW Locks " +
		  "AS SELECT * FROM NEW LockTable() AS locks");
		viewComments.put(new Integer(2), "Created view Locks");

        // Maps SQL names to static Java methods. CURRENT_JDATE is called by trigger 2, so these
        // aliases must exist before createTriggers.
        otherAliases.put(new Integer(1), "CREATE METHOD ALIAS " +
          "findCity " +
          "FOR City.findCity");
        otherAliasComments.put(new Integer(1), "Created method alias findCity");

        otherAliases.put(new Integer(2), "CREATE METHOD ALIAS " +
          "cleanOutFlightAvailability " +
          "FOR IxviLor.FlightBuilder.cleanOutFlightAvailability");
        otherAliasComments.put(new Integer(2), "Created method alias cleanOutFlightAvailability");

    otherAliases.put(new Integer(3), "CREATE METHOD ALIAS " +
                     "CURRENT_JDATE" +
                     " FOR JCalendar.getToday");
    otherAliasComments.put(new Integer(3), "Created method alias CURRENT_JDATE");


    otherAliases.put(new Integer(4), "CREATE METHOD ALIAS " +
                     "DATE_DIF" +
                     " FOR JCalendar.getDateDifference");
    otherAliasComments.put(new Integer(4), "Created method alias DATE_DIF");
    
    otherAliases.put(new Integer(5), "CREATE METHOD ALIAS " +
                     "TIME_DIF" +
                     " FOR JCalendar.getTheTimeDifference");
    otherAliasComments.put(new Integer(5), "Created method alias TIME_DIF");

	// Registers a user aggregate under the name MaxButONE, backed by the named definition class.
	otherAliases.put(new Integer(6), "CREATE AGGREGATE MaxButONE FOR " +
					 "IxviLor.aggregates.MaxButOneDef");
	otherAliasComments.put(new Integer(6), "Created aggregate MaxButONE");


		// Each USING VALUES clause gives one value per ? in order; here 'SFO' fills the origin
		// filter and 'SCL' the destination filter. The join keeps flight ids that have one leg
		// leaving the origin and a leg reaching the destination.
		storedPreparedStatements.put(new Integer(1), "CREATE STATEMENT getDirectFlights " +
                    "AS SELECT orig_flights.flight_id " +
                    "FROM (select flight_id from flights WHERE " +
                    "orig_airport = ?) orig_flights, " +
                    "(select flight_id from flights WHERE " +
                    "dest_airport = ?) dest_flights " +
                    "WHERE orig_flights.flight_id = " +
                    "dest_flights.flight_id USING VALUES ('SFO', 'SCL') ");
        spsComments.put(new Integer(1), "Created statement getDirectFlights");

        storedPreparedStatements.put(new Integer(2), "CREATE STATEMENT getFlightInfo " +
          "AS SELECT " +
          "flight_id, segment_number, orig_airport, depart_time, dest_airport," +
          " arrive_time, flying_time, miles FROM Flights WHERE flight_id = ? " +
		  "USING VALUES ('AA1111')");

		spsComments.put(new Integer(2), "Created statement getFlightInfo");

		// The three parameters follow FlightObjects' column order: flight id, Flight object, group
		// id.
		storedPreparedStatements.put(new Integer(3), "CREATE STATEMENT insertFlightObject AS " +
		  "INSERT INTO FlightObjects VALUES (?, ?, ?)");
		spsComments.put(new Integer(3), "Created statement insertFlightObject");

		// Compares only the hour fields of the two legs. An arrival at 14:50 and a departure at
		// 16:05 give 16 - 14 = 2, which passes; a difference of 24 or more would fail.
		String betweenClause = "BETWEEN -23 AND 23";
		spsComments.put(new Integer(4), "Created statement insertFlightObject");

		// The first leg leaves the requested origin and the second reaches the requested
		// destination, they meet at the same airport, and the flight ids must differ so one flight
		// is not paired with itself.
		storedPreparedStatements.put(new Integer(4), "CREATE STATEMENT getFullTransferFlightInOneBlow " +
		  "AS SELECT firstleg.flight_id, firstleg.segment_number, " +
		  "secondleg.flight_id, secondleg.segment_number " +
		  "FROM (SELECT flight_id, segment_number, arrive_time, dest_airport " +
		  "FROM Flights WHERE orig_airport = ?) firstleg, " +
		  "(SELECT flight_id, segment_number, orig_airport, depart_time " +
		  "FROM Flights WHERE dest_airport = ?) secondleg " +
		  "WHERE firstleg.dest_airport = secondleg.orig_airport " +
		  "AND firstleg.flight_id <> secondleg.flight_id " +
		  "AND secondleg.depart_time.getHours() " +
		  "- firstleg.arrive_time.getHours() " + betweenClause + " " +
		  "USING VALUES ('SFO', 'SCL')");
		spsComments.put(new Integer(4), "Created statement getFullTransferFlightInOneBlow");

		// Adds segment_number to the filter, so at most one leg matches because (flight_id,
		// segment_number) is the Flights key.
		storedPreparedStatements.put(new Integer(5), "CREATE STATEMENT getFullFlightInfo " +
		  "AS SELECT " +
		  "flight_id, segment_number, orig_airport, depart_time, dest_airport," +
		  " arrive_time, flying_time, miles FROM Flights " +
		  "WHERE flight_id = ? AND segment_number = ? USING " +
		  "VALUES ('AA1111', 1)");

		spsComments.put(new Integer(5), "Created statement getFullFlightInfo");

        // Excludes a hotel if any day in the range [start, end) has fewer free rooms than
        // requested. With a block of 20 and 15 taken, 5 free is less than 10, so the hotel drops
        // out. The five sample values are city, level, rooms, start and end.
        storedPreparedStatements.put(new Integer(6), "CREATE STATEMENT findAvailableHotel " +
                                     "AS SELECT * " +
                                     "FROM hotels " +
                                     "WHERE city_id = ? " +
                                     " AND tour_level = ? " +
                                     " AND hotel_id NOT IN " +
                                     "     (SELECT hotel_id FROM HotelAvailability " +
                                     "     WHERE (hotels.number_rooms_in_block - " +
                                     "rooms_taken) < ? " +
                                     "    AND booking_date >= ? AND booking_date < ? ) " +
                                     "USING VALUES "  +
                                     "(50, 1, 10, DATE'1999-01-01', DATE'1999-01-01')");
        spsComments.put(new Integer(6), "Created statement findAvailableHotel");

		// flight_object->orig_airport reads a field of the stored object, and rows are sorted by
		// the result of getTotalDuration() on each object.
		storedPreparedStatements.put(new Integer(7), "CREATE STATEMENT proposeAFlight " +
                                     "AS SELECT flight_object, " +
                                     "    flight_object.getTotalDuration() AS Duration " +
		  "FROM FlightObjects " +
		  "WHERE group_id = ? " +
		  "AND flight_object->orig_airport = ? " +
		  "AND flight_object->dest_airport = ? " +
		  "ORDER BY Duration USING VALUES (2, 'SFO', 'JFK')");
		spsComments.put(new Integer(7), "Created statement proposeAFlight");


		// The three cursor statements differ only in the seat column. Each selects two (flight,
		// segment) pairs on one date, so one cursor can update the counts of both legs of a trip.
		storedPreparedStatements.put(new Integer(8), "CREATE STATEMENT " +
                                     "flightAvailabilityCursorEconomy AS " +
                                     "SELECT economy_seats_taken, flight_id, " +
                                     "segment_number FROM Flightavailability " +
                                     "WHERE ((flight_id = ? AND segment_number = ? ) " +
                                     "  OR (flight_id = ? AND segment_number = ? )) " +
                                     "  AND flight_date = ? " +
                                     "FOR UPDATE OF economy_seats_taken USING VALUES " +
                                     "('AA1700', 1, 'AA1111', 1, CURRENT_DATE)");
        spsComments.put(new Integer(8), "Created statement flightAvailabilityCursorEconomy");

		storedPreparedStatements.put(new Integer(9), "CREATE STATEMENT " +
                                     "flightAvailabilityCursorBusiness AS " +
                                     " SELECT business_seats_taken, flight_id, " +
                                     "segment_number FROM Flightavailability " +
                                     "WHERE ((flight_id = ? AND segment_number = ? ) " +
                                     "  OR (flight_id = ? AND segment_number = ? )) " +
                                     "  AND flight_date = ? " +
                                     "FOR UPDATE OF business_seats_taken USING VALUES " +
                                     "('AA1700', 1, 'AA1111', 1, CURRENT_DATE)");
        spsComments.put(new Integer(9), "Created statement flightAvailabilityCursorBusiness");

		storedPreparedStatements.put(new Integer(10), "CREATE STATEMENT " +
                                     "flightAvailabilityCursorFirstClass AS " +
                                     " SELECT firstclass_seats_taken, flight_id, " +
                                     "segment_number FROM Flightavailability " +
                                     "WHERE ((flight_id = ? AND segment_number = ? ) " +
                                     "  OR (flight_id = ? AND segment_number = ? )) " +
                                     "  AND flight_date = ? " +
                                     "FOR UPDATE OF firstclass_seats_taken USING VALUES " +
                                     "('AA1700', 1, 'AA1111', 1, CURRENT_DATE)");
        spsComments.put(new Integer(10), "Created statement flightAvailabilityCursorFirstClass");


		// Returns the stored City object for one city_id.
		storedPreparedStatements.put(new Integer(11), "CREATE STATEMENT getCityById AS " +
									 "SELECT city FROM Cities WHERE city_id = ? " +
									 "USING VALUES (50)");
		spsComments.put(new Integer(11), "Created statement getCityById");

        // The same as findAvailableHotel with one more filter, hotel_id <> ?, that skips a given
        // hotel, so it takes six sample values instead of five.
        storedPreparedStatements.put(new Integer(12), "CREATE STATEMENT findAnotherAvailableHotel " +
                                     "AS SELECT * " +
                                     "FROM hotels " +
                                     "WHERE city_id = ? " +
                                     " AND tour_level = ? " +
									 " AND hotel_id <> ? " +
                                     "AND hotel_id NOT IN " +
                                     " (SELECT hotel_id FROM HotelAvailability " +
                                     " WHERE (hotels.number_rooms_in_block - " +
                                     "rooms_taken) < ? AND booking_date >= ? AND booking_date < ? ) " +
                                     "USING VALUES "  +
                                     "(50, 1, 1, 10, DATE'1999-01-01', DATE'1999-01-01')");
        spsComments.put(new Integer(12), "Created statement findAnotherAvailableHotel");

        // FOR UPDATE without a column list lets the cursor update any column of the selected
        // HotelBookings rows.
        storedPreparedStatements.put(new Integer(13), "CREATE STATEMENT badBookingsCursor " +
                                     "AS SELECT * " +
                                     "FROM HotelBookings " +
                                     "WHERE hotel_id = ? FOR UPDATE USING VALUES 100");
        spsComments.put(new Integer(13), "Created statement badBookingsCursor");


		// Class aliases let the SQL above name a class by a short name such as City, Tour, Picture
		// or Flight in column types and in Class::member references.
		classAliases.put(new Integer(1), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Adult");
		classAliasComments.put(new Integer(1), "Created alias for " +
                       "IxviLor.serializabletypes.Adult");

		classAliases.put(new Integer(2), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.City");
		classAliasComments.put(new Integer(2), "Created alias for " +
                       "IxviLor.serializabletypes.City");

		classAliases.put(new Integer(3), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.Hotel");
		classAliasComments.put(new Integer(3), "Created alias for " +
                       "IxviLor.Hotel");

		classAliases.put(new Integer(4), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.HotelStay");
		classAliasComments.put(new Integer(4), "Created alias for " +
                       "IxviLor.serializabletypes.HotelStay");

		classAliases.put(new Integer(5), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Flight");
		classAliasComments.put(new Integer(5), "Created alias for " +
                       "IxviLor.serializabletypes.Flight");

		classAliases.put(new Integer(6), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.FlightBuilder");
		classAliasComments.put(new Integer(6), "Created alias for " +
                       "IxviLor.FlightBuilder");

		// This entry states the alias JGROUP explicitly; the others give none.
		classAliases.put(new Integer(7), "CREATE Class alias JGROUP FOR " +
		  "IxviLor.Group");
		classAliasComments.put(new Integer(7), "Created alias JGROUP for " +
                       "IxviLor.Group");

		classAliases.put(new Integer(8), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.inserters.InsertCities");
		classAliasComments.put(new Integer(8), "Created alias for " +
                       "IxviLor.inserters.InsertCities");

		classAliases.put(new Integer(9), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.inserters.InsertCountries");
		classAliasComments.put(new Integer(9), "Created alias for " +
                       "IxviLor.inserters.InsertCountries");

		classAliases.put(new Integer(10), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Location");
		classAliasComments.put(new Integer(10), "Created alias for " +
                       "IxviLor.serializabletypes.Location");

		classAliases.put(new Integer(11), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Person");
		classAliasComments.put(new Integer(11), "Created alias for " +
                       "IxviLor.serializabletypes.Person");

		classAliases.put(new Integer(12), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Picture");
		classAliasComments.put(new Integer(12), "Created alias for " +
                       "IxviLor.serializabletypes.Picture");

		classAliases.put(new Integer(13), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Tour");
		classAliasComments.put(new Integer(13), "Created alias for " +
                       "IxviLor.serializabletypes.Tour");

		classAliases.put(new Integer(14), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.serializabletypes.Child");
		classAliasComments.put(new Integer(14), "Created alias for " +
                       "IxviLor.serializabletypes.Child");

        classAliases.put(new Integer(15),
          "CREATE CLASS ALIAS FOR " +
          "IxviLor.triggers.TriggerActions");
        classAliasComments.put(new Integer(15),
          "Created alias for " +
          "IxviLor.triggers.TriggerActions");


		classAliases.put(new Integer(16), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.vti.jdbc1_2.jarvti");
		classAliasComments.put(new Integer(16), "Created alias for " +
                       "IxviLor.vti.jdbc1_2.jarvti");

		classAliases.put(new Integer(17), "CREATE CLASS ALIAS FOR " +
		  "IxviLor.JCalendar");
		classAliasComments.put(new Integer(17), "Created alias for " +
                       "IxviLor.JCalendar");



		// Makes Calendar::DECEMBER in the hotels checks resolve.
		classAliases.put(new Integer(18), "CREATE CLASS ALIAS FOR " +
		  "java.util.Calendar");
		classAliasComments.put(new Integer(18), "Created alias for " +
                       "java.util.Calendar");


		// Runs once per DELETE statement on Hotels and removes the HotelAvailability rows of every
		// hotel being deleted, found through the old transition rows. It fires before the delete,
		// so those rows are gone before their parent hotel is removed.
		triggers.put(new Integer(1), "CREATE TRIGGER HotelsCascadingDelete1 " +
                     "BEFORE DELETE ON Hotels " +
                     "FOR EACH STATEMENT " +
                     "DELETE FROM HotelAvailability " +
                     "WHERE hotel_id IN " +
                     "(SELECT hotel_id from NEW TriggerOldTransitionRows()" +
                     " AS DeletedHotels)");
		triggerComments.put(new Integer(1), "Created trigger HotelsCascadingDelete1");

       // Runs once per deleted hotel row and passes the current connection and today's date from
       // the CURRENT_JDATE alias to TriggerActions.
       triggers.put(new Integer(2), "CREATE TRIGGER HotelsCascadingDelete2 " +
                     "BEFORE DELETE ON Hotels " +
                     "FOR EACH ROW " +
                     "CALL TriggerActions::deleteOrRedoHotelBooking(getCurrentConnection(), " +
                     "CURRENT_JDATE())");
		triggerComments.put(new Integer(2), "Created trigger HotelsCascadingDelete2");

		// After an insert, recomputes getTotalCost from the stored Tour for the inserted group
		// ids, keeping index 6 in step with the object.
		triggers.put(new Integer(3), "CREATE TRIGGER pseudoMethodIndexInsert " +
					"AFTER INSERT ON CustomizedTours FOR EACH STATEMENT UPDATE CustomizedTours " +
					"SET getTotalCost = customized_tour.getTotalCost() " +
					"WHERE group_id IN (select group_id FROM NEW)");
		triggerComments.put(new Integer(3), "Created trigger pseudoMethodIndexInsert");

		// Fires only when customized_tour itself is updated, so the trigger's own update of
		// getTotalCost does not set it off again.
		triggers.put(new Integer(4), "CREATE TRIGGER pseudoMethodIndexUpdate " +
					"AFTER UPDATE OF customized_tour ON CustomizedTours FOR EACH STATEMENT UPDATE CustomizedTours " +
					"SET getTotalCost = customized_tour.getTotalCost() " +
					"WHERE group_id IN (select group_id FROM NEW)");
		triggerComments.put(new Integer(4), "Created trigger pseudoMethodIndexUpdate");

		// Calls a static method through Class::method syntax to set a database property, and
		// createDatabaseClasspath runs it through the logic map.
		logic.put(new Integer(1), "CALL PropertyInfo::setDatabaseProperty" +
			"('db2j.database.classpath', 'APP.ToursLogic')");
		logicComments.put(new Integer(1), "Enabled database class loading by setting " +
			"database classpath.");

	}

}
