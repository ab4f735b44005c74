package IxviLor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * A row of Hotels, built in SQL as NEW Hotel(...) from its nine columns. The high season runs
 * from high_season_begin through high_season_end, months zero-based; it may wrap the year end.
 */
public class Hotel implements Serializable
{
	/**
	 * Fixed, so that Hotel objects already stored stay readable after the class is recompiled.
	 */
	static final long serialVersionUID = 3419561288457362814L;

	/**
	 * Held in high_season_begin when the hotel has no high season. high_season_end is then
	 * ignored.
	 */
	public static final short NOHIGHSEASON = -1;

	private int hotel_id;
	private String hotel_name;
	private int city_id;
	private int tour_level;
	private BigDecimal normal_rate;
	private BigDecimal high_season_rate;
	private int number_rooms_in_block;
	private int high_season_begin;
	private int high_season_end;

	public int getId()
	{
		return hotel_id;
	}

	public String getName()
	{
		return hotel_name;
	}

	public int getLevel()
	{
		return tour_level;
	}

	public BigDecimal getNormalRate()
	{
		return normal_rate;
	}

	public BigDecimal getHighRate()
	{
		return high_season_rate;
	}

	/** True when any night from from up to to falls in the high season. */
	public boolean isHigh(java.util.Date from, java.util.Date to)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(from);
		// A do-while, so the first night is always checked, even when to is not after from.
		do
		{
			if (isHighMonth(day.get(Calendar.MONTH)))
			{
				return true;
			}
			day.add(Calendar.DATE, 1);
		}
		while (day.getTime().before(to));
		return false;
	}

	private boolean isHighMonth(int month)
	{
		if (high_season_begin == NOHIGHSEASON)
		{
			return false;
		}
		if (high_season_begin <= high_season_end)
		{
			return (month >= high_season_begin) && (month <= high_season_end);
		}
		// This is a season that wraps the year end. With begin 10 and end 1, months 10, 11, 0 and
		// 1 count as high.
		return (month >= high_season_begin) || (month <= high_season_end);
	}

	/**
	 * The cost of rooms rooms from from to to: the high season rate when the stay touches the
	 * season, else the normal rate, times nights and rooms.
	 */
	public BigDecimal getCost(Date from, Date to, int rooms)
	{
		BigDecimal rate = isHigh(from, to) ? high_season_rate : normal_rate;
		// 3 nights for 2 rooms at 100.00 cost 600.00. The multiplier is an integer, so the result
		// keeps the rate's scale.
		return rate.multiply(new BigDecimal(JCalendar.getDateDifference(from, to) * rooms));
	}

	/** True when no night from from up to to has fewer than rooms rooms free. */
	public boolean isAvailable(Connection conn, Date from, Date to, int rooms)
		throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM HotelAvailability " +
			"WHERE hotel_id = ? AND booking_date >= ? AND booking_date < ? " +
			"AND rooms_taken > ?");
		ps.setInt(1, hotel_id);
		ps.setDate(2, from);
		ps.setDate(3, to);
		// A night is too full when more than block minus rooms are taken. With a block of 20 and 3
		// rooms asked, any night with more than 17 taken counts.
		ps.setInt(4, number_rooms_in_block - rooms);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int fullNights = rs.getInt(1);
		rs.close();
		ps.close();
		return fullNights == 0;
	}

	/** The hotel of the current row of a SELECT * of Hotels. */
	public Hotel(ResultSet row) throws SQLException
	{
		// Columns are read by name, so the column order of the SELECT does not matter.
		this(row.getInt("hotel_id"), row.getString("hotel_name"), row.getInt("city_id"),
			row.getInt("tour_level"), row.getBigDecimal("normal_rate"),
			row.getBigDecimal("high_season_rate"), row.getInt("number_rooms_in_block"),
			row.getInt("high_season_begin"), row.getInt("high_season_end"));
	}

	public Hotel(int hotel_id, String hotel_name, int city_id, int tour_level,
		BigDecimal normal_rate, BigDecimal high_season_rate, int number_rooms_in_block,
		int high_season_begin, int high_season_end)
	{
		this.hotel_id = hotel_id;
		this.hotel_name = hotel_name;
		this.city_id = city_id;
		this.tour_level = tour_level;
		this.normal_rate = normal_rate;
		this.high_season_rate = high_season_rate;
		this.number_rooms_in_block = number_rooms_in_block;
		this.high_season_begin = high_season_begin;
		this.high_season_end = high_season_end;
	}
}
