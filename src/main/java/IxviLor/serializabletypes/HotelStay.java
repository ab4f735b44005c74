package IxviLor.serializabletypes;

import IxviLor.AvailabilityException;
import IxviLor.BudgetException;
import IxviLor.Group;
import IxviLor.Hotel;
import IxviLor.JCalendar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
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
	 * Books the cheapest hotel from findAvailableHotel whose cost (the high season rate when the
	 * stay touches the season, else the normal rate, times nights and rooms) is within
	 * budgetLeft, and takes its rooms.
	 */
	public void book(Connection conn, BigDecimal budgetLeft)
		throws AvailabilityException, BudgetException, SQLException
	{
		boolean found = false;
		int nights = JCalendar.getDateDifference(arrival, departure);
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
			Hotel h = new Hotel(rs.getInt("hotel_id"), rs.getString("hotel_name"),
				rs.getInt("city_id"), rs.getInt("tour_level"), rs.getBigDecimal("normal_rate"),
				rs.getBigDecimal("high_season_rate"), rs.getInt("number_rooms_in_block"),
				rs.getInt("high_season_begin"), rs.getInt("high_season_end"));
			BigDecimal rate = h.getNormalRate();
			if (h.isHigh(arrival, departure))
			{
				rate = h.getHighRate();
			}
			BigDecimal c = rate.multiply(new BigDecimal(nights * rooms));
			if ((c.compareTo(budgetLeft) <= 0) && ((hotel == null) || (c.compareTo(cost) < 0)))
			{
				hotel = h;
				cost = c;
			}
		}
		rs.close();
		ps.close();

		if (!found)
		{
			throw new AvailabilityException(this);
		}
		if (hotel == null)
		{
			throw new BudgetException(this);
		}
		addRooms(conn, hotel.getId(), arrival, departure, rooms);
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
		while (night.getTime().before(to))
		{
			Date d = new Date(night.getTime().getTime());
			update.setInt(1, rooms);
			update.setInt(2, hotelId);
			update.setDate(3, d);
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

	public String toString()
	{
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
