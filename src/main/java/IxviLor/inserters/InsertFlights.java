/*
 * Loads one airline and sixteen single-segment flights. Each makeAirlineEntry and makeFlightEntry
 * call binds its arguments in column order and runs one INSERT, whose count is added up. insert
 * succeeds only when both totals match NUMAIRLINES and NUMFLIGHTS. confirmInsert prints a summary
 * line per row read back, and createSQLScript prints every row of both tables as a standard
 * INSERT.
 */
package IxviLor.inserters;

import IxviLor.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;

/**
 * Insert values into the Airlines and Flights tables. A flight's airline is the first two
 * characters of its flight_id; times are local, flying_time is in hours.
 */
public class InsertFlights implements Inserters
{
	/** Must match the numbers of makeAirlineEntry and makeFlightEntry calls in insert. */
	private static int NUMAIRLINES = 1;
	private static int NUMFLIGHTS = 16;
	private PreparedStatement insertAirline;
	private PreparedStatement insertFlight;
	private String insertAirlineString;
	private String insertFlightString;
	/**
	 * Counted apart from rowsInserted so each table's total can be checked.
	 */
	private int airlinesInserted;
	private int rowsInserted;
	private boolean insertableAsSQL = true;

	public boolean insert(Connection conn) throws SQLException
	{
		if (prepareStatements(conn))
		{
			// The values are positional: rate per mile, distance discount, business and first
			// class factors, then economy, business and first class seat counts.
			airlinesInserted +=makeAirlineEntry("AA", "American Airlines", 0.15, 0.0001, 1.8, 3.0, 150, 30, 12);

			// Flight ids come in pairs flying one route both ways with the same miles, as AA1111
			// SFO to SCL and AA1112 back, 5930 miles each. An arrival clock time earlier than the
			// departure, 14:30 after 22:00 here, falls on a later day.
			rowsInserted +=makeFlightEntry("AA1111", 1, "SFO", "22:00:00", "SCL", "14:30:00", "D", 11.5, 5930, "B767");
			rowsInserted +=makeFlightEntry("AA1112", 1, "SCL", "22:30:00", "SFO", "05:30:00", "D", 12.0, 5930, "B767");
			rowsInserted +=makeFlightEntry("AA1113", 1, "SFO", "07:00:00", "JFK", "15:30:00", "B", 5.5, 2586, "A321");
			rowsInserted +=makeFlightEntry("AA1114", 1, "JFK", "17:00:00", "SFO", "20:15:00", "D", 6.25, 2586, "A321");
			rowsInserted +=makeFlightEntry("AA1115", 1, "AMS", "10:00:00", "JFK", "12:15:00", "L", 8.25, 3639, "B777");
			rowsInserted +=makeFlightEntry("AA1116", 1, "JFK", "18:30:00", "AMS", "07:45:00", "D", 7.25, 3639, "B777");
			rowsInserted +=makeFlightEntry("AA1117", 1, "FCO", "11:00:00", "JFK", "14:45:00", "L", 9.75, 4280, "B777");
			rowsInserted +=makeFlightEntry("AA1118", 1, "JFK", "17:45:00", "FCO", "08:30:00", "D", 8.75, 4280, "B777");
			rowsInserted +=makeFlightEntry("AA1119", 1, "GRU", "22:00:00", "JFK", "06:45:00", "D", 9.75, 4760, "B767");
			rowsInserted +=makeFlightEntry("AA1120", 1, "JFK", "21:00:00", "GRU", "07:30:00", "D", 9.5, 4760, "B767");
			rowsInserted +=makeFlightEntry("AA1121", 1, "SCL", "21:30:00", "JFK", "07:00:00", "D", 10.5, 5107, "B767");
			rowsInserted +=makeFlightEntry("AA1122", 1, "JFK", "20:00:00", "SCL", "07:45:00", "D", 10.75, 5107, "B767");
			// Every flight here is segment 1, and every id starts with the airline code inserted
			// above.
			rowsInserted +=makeFlightEntry("AA1700", 1, "AMS", "09:00:00", "FCO", "11:15:00", "S", 2.25, 808, "A319");
			rowsInserted +=makeFlightEntry("AA1701", 1, "FCO", "12:30:00", "AMS", "15:00:00", "S", 2.5, 808, "A319");
			rowsInserted +=makeFlightEntry("AA1702", 1, "GRU", "08:00:00", "SCL", "11:00:00", "B", 4.0, 1630, "A321");
			rowsInserted +=makeFlightEntry("AA1703", 1, "SCL", "13:00:00", "GRU", "17:45:00", "L", 3.75, 1630, "A321");
			Util.println("");
			Util.println(airlinesInserted + " rows inserted into AIRLINES table");
			Util.println(rowsInserted + " rows inserted into FLIGHTS table");
			Util.println("");

			insertAirline.close();
			insertFlight.close();

			// Both tables must match; a count off in either makes insert return false after the
			// rows are already in.
			if ((airlinesInserted == NUMAIRLINES) && (rowsInserted == NUMFLIGHTS))
				return true;
		}
		return false;
	}

	public boolean prepareStatements(Connection conn) throws SQLException
	{
		insertAirline = conn.prepareStatement(insertAirlineString);
		insertFlight = conn.prepareStatement(insertFlightString);
		if ((insertAirline != null) && (insertFlight != null))
			return true;
		return false;
	}

	/** The rate is per mile; the discount is per mile beyond 1000, at most 0.3 in all. */
	private int makeAirlineEntry(String airline, String name, double basicRate,
		double distanceDiscount, double businessFactor, double firstClassFactor,
		int economySeats, int businessSeats, int firstClassSeats)
		throws SQLException
	{
		insertAirline.setString(1, airline);
		insertAirline.setString(2, name);
		insertAirline.setDouble(3, basicRate);
		insertAirline.setDouble(4, distanceDiscount);
		insertAirline.setDouble(5, businessFactor);
		insertAirline.setDouble(6, firstClassFactor);
		insertAirline.setInt(7, economySeats);
		insertAirline.setInt(8, businessSeats);
		insertAirline.setInt(9, firstClassSeats);
		// Returns the row count, 1 for a successful insert.
		return insertAirline.executeUpdate();
	}

	private int makeFlightEntry(String flightId, int segment, String orig, String departTime,
		String dest, String arriveTime, String meal, double flyingTime, int miles,
		String aircraft)
		throws SQLException
	{
		insertFlight.setString(1, flightId);
		insertFlight.setInt(2, segment);
		insertFlight.setString(3, orig);
		// Time.valueOf needs hh:mm:ss text and throws IllegalArgumentException otherwise.
		insertFlight.setTime(4, Time.valueOf(departTime));
		insertFlight.setString(5, dest);
		insertFlight.setTime(6, Time.valueOf(arriveTime));
		insertFlight.setString(7, meal);
		// Hours as a fraction, so 11.5 means eleven and a half hours.
		insertFlight.setDouble(8, flyingTime);
		insertFlight.setInt(9, miles);
		insertFlight.setString(10, aircraft);
		return insertFlight.executeUpdate();
	}

	//verify that the operation worked.
	public void confirmInsert(Connection conn) throws SQLException
	{
		int airlines = 0;
		int count = 0;
		Statement s = conn.createStatement();

		Util.println("Show all the airline and flight data inserted: ");
		ResultSet rs = s.executeQuery("SELECT airline, airline_full FROM Airlines");
		while (rs.next())
		{
			Util.println(rs.getString(1) + ": " + rs.getString(2));
			airlines++;
		}
		rs.close();
		// Only the route and times are printed; the other flight columns are left out of the
		// summary.
		rs = s.executeQuery("SELECT flight_id, orig_airport, depart_time, dest_airport, " +
			"arrive_time FROM Flights");
		while (rs.next())
		{
			Util.println(rs.getString(1) + " from " + rs.getString(2) + " at " + rs.getTime(3) +
				" to " + rs.getString(4) + " at " + rs.getTime(5));
			count++;
		}
		rs.close();
		s.close();
		Util.println();
		Util.println(airlines + " records retrieved from AIRLINES table");
		Util.println(count + " records retrieved from FLIGHTS table");
		Util.println();
	}

	/** Create SQL INSERT statements in standard SQL. */
	public boolean createSQLScript(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		// Both loops read columns by position from SELECT *, so the output follows the table's
		// column order.
		ResultSet rs = s.executeQuery("SELECT * FROM Airlines");
		while (rs.next())
		{
			// Doubles print through Double.toString, so 0.0001 appears as 1.0E-4, an approximate
			// numeric literal in SQL.
			Util.println("INSERT INTO AIRLINES VALUES (" +
				Util.wrapAsStringWithCommaSQ(rs.getString(1)) +
				Util.wrapAsStringWithCommaSQ(rs.getString(2)) + rs.getDouble(3) + ", " +
				rs.getDouble(4) + ", " + rs.getDouble(5) + ", " + rs.getDouble(6) + ", " +
				rs.getInt(7) + ", " + rs.getInt(8) + ", " + rs.getInt(9) + ");");
		}
		rs.close();
		rs = s.executeQuery("SELECT * FROM Flights");
		while (rs.next())
		{
			// Times print through Time.toString as hh:mm:ss and are quoted, the form Time.valueOf
			// reads back.
			Util.println("INSERT INTO FLIGHTS VALUES (" +
				Util.wrapAsStringWithCommaSQ(rs.getString(1)) + rs.getInt(2) + ", " +
				Util.wrapAsStringWithCommaSQ(rs.getString(3)) +
				Util.wrapAsStringWithCommaSQ(rs.getTime(4).toString()) +
				Util.wrapAsStringWithCommaSQ(rs.getString(5)) +
				Util.wrapAsStringWithCommaSQ(rs.getTime(6).toString()) +
				Util.wrapAsStringWithCommaSQ(rs.getString(7)) + rs.getDouble(8) + ", " +
				rs.getInt(9) + ", " + Util.wrapAsStringSQ(rs.getString(10)) + ");");
		}
		// Closing the statement also closes its last result set.
		s.close();
		return insertableAsSQL;
	}

	public InsertFlights()
	{
		super();
		// Nine parameters, in the order makeAirlineEntry binds them.
		insertAirlineString = "INSERT INTO Airlines VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Ten parameters, in the order makeFlightEntry binds them.
		insertFlightString = "INSERT INTO Flights VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		airlinesInserted = 0;
		rowsInserted = 0;
	}
}
