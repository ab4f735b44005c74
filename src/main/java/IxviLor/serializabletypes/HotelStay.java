package IxviLor.serializabletypes;

import IxviLor.AvailabilityException;
import IxviLor.BudgetException;
import IxviLor.Group;
import IxviLor.Hotel;
import IxviLor.vti.jdbc2_0.ExternalInformixTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * A stay of a group in one city from arrival to departure, in the cheapest hotel of its level
 * that has the rooms free and fits the budget.
 */
public class HotelStay implements Serializable
{
	static final long serialVersionUID = -5981266735146470322L;

	public String cityName;
	public int level;
	private int cityId;
	private int groupId;
	private int rooms;
	private Date arrival;
	private Date departure;
	private Hotel hotel;
	private BigDecimal cost;

	public BigDecimal getCost()
	{
		return cost;
	}

	/**
	 * Books the cheapest hotel from findAvailableHotel whose cost (Hotel.getCost) is within
	 * budgetLeft, and takes its rooms.
	 */
	public void book(Connection conn, BigDecimal budgetLeft)
		throws AvailabilityException, BudgetException, SQLException
	{
		boolean found = false;
		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT findAvailableHotel");
		ps.setInt(1, cityId);
		ps.setInt(2, level);
		ps.setInt(3, rooms);
		ps.setDate(4, arrival);
		ps.setDate(5, departure);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			found = true;
			Hotel h = new Hotel(rs);
			BigDecimal c = h.getCost(arrival, departure, rooms);
			// Keeps the cheapest hotel within budget. The strict < keeps the first of equal costs.
			// cost is read only once hotel is set.
			if ((c.compareTo(budgetLeft) <= 0) && ((hotel == null) || (c.compareTo(cost) < 0)))
			{
				hotel = h;
				cost = c;
			}
		}
		rs.close();
		ps.close();

		// No hotel with the rooms free gives AvailabilityException. Hotels found but none within
		// budget gives BudgetException.
		if (!found)
		{
			throw new AvailabilityException(this);
		}
		if (hotel == null)
		{
			throw new BudgetException(this);
		}
		// Rooms are taken only for the chosen hotel, after the whole scan.
		addRooms(conn, hotel.getId(), arrival, departure, rooms);
	}

	/** Whether this is the stay at the hotel that arrives on the date. */
	boolean isAt(int hotelId, Date date)
	{
		// Only for a booked stay; with no hotel this throws NullPointerException.
		return (hotel.getId() == hotelId) && arrival.equals(date);
	}

	/** Moves the stay to the hotel, at that hotel's cost. */
	void moveTo(Hotel h)
	{
		hotel = h;
		// Only the cost changes here; HotelAvailability is left as it was.
		cost = h.getCost(arrival, departure, rooms);
	}

	/**
	 * Adds rooms to the hotel's HotelAvailability for each night from from up to to, inserting
	 * the rows that are missing.
	 */
	public static void addRooms(Connection conn, int hotelId, Date from, Date to, int rooms)
		throws SQLException
	{
		PreparedStatement update = conn.prepareStatement("UPDATE HotelAvailability " +
			"SET rooms_taken = rooms_taken + ? WHERE hotel_id = ? AND booking_date = ?");
		PreparedStatement insert = conn.prepareStatement(
			"INSERT INTO HotelAvailability VALUES (?, ?, ?)");
		Calendar night = Calendar.getInstance();
		night.setTime(from);
		// Nights run from arrival up to, not including, departure. Arriving 1 June and leaving 4
		// June takes the nights of 1, 2 and 3 June.
		while (night.getTime().before(to))
		{
			Date d = new Date(night.getTime().getTime());
			update.setInt(1, rooms);
			update.setInt(2, hotelId);
			update.setDate(3, d);
			// No row for that night yet, so one is inserted with rooms as rooms_taken. The column
			// order is hotel_id, booking_date, rooms_taken.
			if (update.executeUpdate() == 0)
			{
				insert.setInt(1, hotelId);
				insert.setDate(2, d);
				insert.setInt(3, rooms);
				insert.executeUpdate();
			}
			night.add(Calendar.DATE, 1);
		}
		update.close();
		insert.close();
	}

	/** Inserts the HotelBookings row of the booked stay. */
	public void storeBooking(Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(
			"INSERT INTO HotelBookings VALUES (?, ?, ?, ?, ?, ?)");
		ps.setInt(1, hotel.getId());
		ps.setInt(2, groupId);
		ps.setDate(3, arrival);
		ps.setDate(4, departure);
		ps.setInt(5, rooms);
		ps.setBigDecimal(6, cost);
		ps.executeUpdate();
		ps.close();
	}

	/** The database old bookings are archived in, and its URL for ExternalInformixTable. */
	static final String HISTORYURL = "jdbc:db2j:history";
	static final String HISTORYVTIURL = "jdbc:informix-sqli://localhost:1526;DATABASE=history";

	/** Creates the history database and its HotelBookings table, where they are missing. */
	public static void makeHistoryDatabase() throws SQLException
	{
		// create=true opens the database if it exists and creates it otherwise.
		Connection history = DriverManager.getConnection(HISTORYURL + ";create=true");
		// The table name is looked up in upper case in schema APP, as an unquoted CREATE TABLE
		// name is stored.
		if (!history.getMetaData().getTables(null, "APP", "HOTELBOOKINGS", null).next())
		{
			history.createStatement().executeUpdate("CREATE TABLE HotelBookings " +
				"(hotel_id INT, group_id INT, arrival DATE, departure DATE, " +
				"number_rooms INT, total_cost DECIMAL(10,2))");
		}
		history.close();
	}

	/**
	 * Moves the bookings that arrive before the date from the database of the calling statement
	 * to the history database.
	 */
	public static void archiveRecords(Date before) throws SQLException
	{
		// The connection of the SQL statement that called this method, so this only works when
		// invoked from SQL.
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		Connection history = DriverManager.getConnection(HISTORYURL);
		PreparedStatement insert = history.prepareStatement(
			"INSERT INTO HotelBookings VALUES (?, ?, ?, ?, ?, ?)");
		ResultSet rs = oldBookings(conn, before);
		while (rs.next())
		{
			// Columns are copied by position, so both HotelBookings tables need the same column
			// order.
			for (int i = 1; i <= 6; i++)
			{
				insert.setObject(i, rs.getObject(i));
			}
			insert.executeUpdate();
		}
		rs.close();
		history.close();
		// Rows are deleted only after all were copied; if a copy throws, nothing is deleted.
		deleteOldBookings(conn, before);
	}

	/**
	 * Moves the bookings that arrive before the date to the history database, inserting them
	 * through the updatable result of the read-write VTI ExternalInformixTable.
	 */
	public static void archiveRecordsReadWriteVTI(Connection conn, Date before) throws SQLException
	{
		ExternalInformixTable vti = new ExternalInformixTable(HISTORYVTIURL, "HotelBookings");
		ResultSet history = vti.executeQuery();
		ResultSet rs = oldBookings(conn, before);
		while (rs.next())
		{
			history.moveToInsertRow();
			for (int i = 1; i <= 6; i++)
			{
				history.updateObject(i, rs.getObject(i));
			}
			history.insertRow();
		}
		rs.close();
		history.close();
		vti.close();
		deleteOldBookings(conn, before);
	}

	private static ResultSet oldBookings(Connection conn, Date before) throws SQLException
	{
		// The caller reads and closes the returned result set.
		PreparedStatement ps = conn.prepareStatement(
			"SELECT * FROM HotelBookings WHERE arrival < ?");
		ps.setDate(1, before);
		return ps.executeQuery();
	}

	private static void deleteOldBookings(Connection conn, Date before) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("DELETE FROM HotelBookings WHERE arrival < ?");
		ps.setDate(1, before);
		ps.executeUpdate();
		ps.close();
	}

	public String toString()
	{
		// Needs a booked hotel; otherwise this throws NullPointerException.
		return "Stay in " + cityName + " from " + arrival + " to " + departure + ": " +
			hotel.getName() + ", " + rooms + " room(s), " + cost;
	}

	public HotelStay(City city, Date arrival, Date departure, Group group)
	{
		cityName = city.getName();
		cityId = city.city_id;
		this.arrival = arrival;
		this.departure = departure;
		level = group.getLevel();
		groupId = group.getId();
		rooms = group.getNumberOfRooms();
	}
}
