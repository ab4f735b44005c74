/*
 * Seeds FlightAvailability and HotelAvailability with zeroed rows. insert prepares both statements
 * and reads every flight id with its segment and every hotel id. For each date it then adds one
 * row per flight segment and one per hotel to two batches, runs them, and reports success only
 * when the summed counts match. confirmInsert prints the tables' row counts and createSQLScript
 * prints their rows as INSERT statements.
 */
package IxviLor.inserters;

import IxviLor.JCalendar;
import IxviLor.Util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

/**
 * Insert an empty FlightAvailability row for every flight segment and an empty
 * HotelAvailability row for every hotel, for each of numberOfDays days from today, or from
 * January 1 of this year. All rows go in one transaction, which the caller commits.
 */
public class InsertAvailability implements Inserters
{
	/**
	 * Count of consecutive dates; zero leaves the batches empty, and insert still returns true
	 * since 0 equals 0 times anything.
	 */
	private int numberOfDays;
	private boolean fromToday;
	private PreparedStatement insertFlight;
	private PreparedStatement insertHotel;
	private String insertFlightString;
	private String insertHotelString;
	/**
	 * Summed from the batch update counts; only the constructor zeroes it.
	 */
	private int rowsInserted;
	private boolean insertableAsSQL = true;

	public boolean insert(Connection conn) throws SQLException
	{
		if (prepareStatements(conn))
		{
			// flightIds and segments are parallel: index i of both describes one Flights row.
			Vector flightIds = new Vector();
			Vector segments = new Vector();
			Vector hotelIds = new Vector();
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery("SELECT flight_id, segment_number FROM Flights");
			while (rs.next())
			{
				flightIds.addElement(rs.getString(1));
				segments.addElement(new Integer(rs.getInt(2)));
			}
			rs.close();
			rs = s.executeQuery("SELECT hotel_id FROM Hotels");
			while (rs.next())
			{
				hotelIds.addElement(new Integer(rs.getInt(1)));
			}
			rs.close();
			s.close();

			Calendar day = Calendar.getInstance();
			day.setTime(JCalendar.getToday());
			if (!fromToday)
			{
				// Keeps today's year and moves to its first day.
				day.set(Calendar.DAY_OF_YEAR, 1);
			}
			for (int d = 0; d < numberOfDays; d++)
			{
				Date date = new Date(day.getTime().getTime());
				for (int i = 0; i < flightIds.size(); i++)
				{
					makeFlightEntry((String) flightIds.elementAt(i),
						((Integer) segments.elementAt(i)).intValue(), date);
				}
				for (int i = 0; i < hotelIds.size(); i++)
				{
					makeHotelEntry(((Integer) hotelIds.elementAt(i)).intValue(), date);
				}
				day.add(Calendar.DATE, 1);
			}
			// Each batch returns one update count per row; a driver reporting
			// Statement.SUCCESS_NO_INFO (-2) instead of 1 makes the sum miss the expected total.
			for (int count : insertFlight.executeBatch())
				rowsInserted += count;
			for (int count : insertHotel.executeBatch())
				rowsInserted += count;
			Util.println("");
			Util.println(rowsInserted + " rows inserted into FLIGHTAVAILABILITY and " +
				"HOTELAVAILABILITY tables");
			Util.println("");

			insertFlight.close();
			insertHotel.close();

			// For example, 30 days, 16 flight rows and 2 hotels expect 30 * (16 + 2) = 540 rows.
			if (rowsInserted == numberOfDays * (flightIds.size() + hotelIds.size()))
				return true;
		}
		return false;
	}

	public boolean prepareStatements(Connection conn) throws SQLException
	{
		insertFlight = conn.prepareStatement(insertFlightString);
		insertHotel = conn.prepareStatement(insertHotelString);
		if ((insertFlight != null) && (insertHotel != null))
			return true;
		return false;
	}

	/** Adds the row, with no seats taken, to the batch that insert runs. */
	private void makeFlightEntry(String flightId, int segment, Date date) throws SQLException
	{
		// The three parameters fill flight id, segment and date; the statement text fixes the
		// other three columns at 0.
		insertFlight.setString(1, flightId);
		insertFlight.setInt(2, segment);
		insertFlight.setDate(3, date);
		insertFlight.addBatch();
	}

	private void makeHotelEntry(int hotelId, Date date) throws SQLException
	{
		insertHotel.setInt(1, hotelId);
		insertHotel.setDate(2, date);
		insertHotel.addBatch();
	}

	//verify that the operation worked.
	public void confirmInsert(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		// Counts the whole table, so rows from earlier runs are included.
		ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM FlightAvailability");
		rs.next();
		Util.println(rs.getInt(1) + " records in FLIGHTAVAILABILITY table");
		rs.close();
		rs = s.executeQuery("SELECT COUNT(*) FROM HotelAvailability");
		rs.next();
		Util.println(rs.getInt(1) + " records in HOTELAVAILABILITY table");
		rs.close();
		s.close();
		Util.println();
	}

	/** Create SQL INSERT statements in standard SQL. */
	public boolean createSQLScript(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery("SELECT * FROM FlightAvailability");
		while (rs.next())
		{
			// Columns are read by position from SELECT *, so the printed values follow the table's
			// column order; the date prints as yyyy-mm-dd in quotes.
			Util.println("INSERT INTO FLIGHTAVAILABILITY VALUES (" +
				Util.wrapAsStringWithCommaSQ(rs.getString(1)) + rs.getInt(2) + ", " +
				Util.wrapAsStringWithCommaSQ(rs.getDate(3).toString()) + rs.getInt(4) + ", " +
				rs.getInt(5) + ", " + rs.getInt(6) + ");");
		}
		rs.close();
		rs = s.executeQuery("SELECT * FROM HotelAvailability");
		while (rs.next())
		{
			Util.println("INSERT INTO HOTELAVAILABILITY VALUES (" + rs.getInt(1) + ", " +
				Util.wrapAsStringWithCommaSQ(rs.getDate(2).toString()) + rs.getInt(3) + ");");
		}
		s.close();
		return insertableAsSQL;
	}

	public InsertAvailability(int numberOfDays, boolean fromToday)
	{
		super();
		this.numberOfDays = numberOfDays;
		this.fromToday = fromToday;
		insertFlightString = "INSERT INTO FlightAvailability VALUES (?, ?, ?, 0, 0, 0)";
		insertHotelString = "INSERT INTO HotelAvailability VALUES (?, ?, 0)";
		rowsInserted = 0;
	}
}
