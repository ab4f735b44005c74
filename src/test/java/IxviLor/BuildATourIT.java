package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** BuildATour with the answers typed at its prompts, and the extra build's four tours. */
public class BuildATourIT
{
	/**
	 * The answers to the first prompts: home, cities, level, budget, address, phone, then the
	 * main person's names; blank keeps the sample group's value.
	 */
	private static String answers(String... values)
	{
		// The trailing newline makes the last answer be read too.
		return String.join("\n", values) + "\n";
	}

	/** The first value of the query, whose parameters are the dates so many days from today. */
	private static int count(Connection conn, String sql, int... days) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < days.length; i++)
			ps.setDate(i + 1, new JCalendar().getDay(days[i]));
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	/** Seats taken on every flight and rooms on every night of a hotel. */
	private static int taken(Connection conn) throws SQLException
	{
		// Seats are counted in thousands, so one number checks both totals while rooms stay under
		// 1000. For example, 21 seats and 16 rooms give 21016.
		return count(conn, "SELECT SUM(economy_seats_taken + business_seats_taken + "
			+ "firstclass_seats_taken) FROM FlightAvailability") * 1000
			+ count(conn, "SELECT SUM(rooms_taken) FROM HotelAvailability");
	}

	@Test
	public void twoGroupsBuildAndStoreTheirTours() throws Exception
	{
		File dir = Programs.builtDatabase();
		// Each group takes the other sample's cities and level, and a budget and names of its own.
		String out = Programs.run(dir, answers("84", "11", "41", "3", "25000", "", "", "Ana", "Silva"),
			0, "IxviLor.BuildATour");
		assertTrue(out, out.contains("Welcome, Ana Silva and group 1!"));
		assertTrue(out.contains("Your first class tour leaves Santiago for San Francisco on "));
		assertTrue(out.contains("Your budget is 25000."));
		assertTrue(out.contains("Flight from San Francisco to Sao Paulo"));
		assertTrue(out.contains("created one tour."));
		out = Programs.run(dir, answers("50", "1", "39", "1", "15000", "", "", "Paul", "Smith"), 0,
			"IxviLor.BuildATour");
		assertTrue(out, out.contains("Welcome, Paul Smith and group 2!"));
		assertTrue(out.contains("Your economy tour leaves New York for Amsterdam on "));
		assertTrue(out.contains("Stay in Rome from "));
		assertTrue(out.contains("created one tour."));
		try (Connection conn = Programs.connect(dir))
		{
			assertEquals(2, count(conn, "SELECT COUNT(*) FROM CustomizedTours c, Groups g "
				+ "WHERE c.group_id = g.group_id AND c.getTotalCost = g.running_total "
				+ "AND c.getTotalCost = c.customized_tour.getTotalCost() AND g.running_total > 0"));
			assertEquals(6, count(conn, "SELECT COUNT(*) FROM People"));
			assertEquals(6, count(conn, "SELECT COUNT(*) FROM Groups_People"));
			// Seven legs make only six bookings, since one booking of group 1 has a second
			// segment.
			assertEquals(6, count(conn, "SELECT COUNT(*) FROM FlightBookings WHERE number_seats = 3"));
			assertEquals(1, count(conn, "SELECT COUNT(*) FROM FlightBookings "
				+ "WHERE segment_two_flight_id IS NOT NULL AND group_id = 1"));
			assertEquals(4, count(conn, "SELECT COUNT(*) FROM HotelBookings b, Hotels h WHERE "
				+ "b.hotel_id = h.hotel_id AND (b.group_id = 1 AND h.tour_level = 3 AND h.city_id IN "
				+ "(11, 41) OR b.group_id = 2 AND h.tour_level = 1 AND h.city_id IN (1, 39))"));
			// Three people on each of 7 flight legs; one room on each of 16 nights.
			assertEquals(7 * 3 * 1000 + 16, taken(conn));
			assertEquals(3, count(conn, "SELECT firstclass_seats_taken FROM FlightAvailability "
				+ "WHERE flight_id = 'AA1120' AND flight_date = ?", 14));
			assertEquals(1, count(conn, "SELECT rooms_taken FROM HotelAvailability "
				+ "WHERE hotel_id = 115 AND booking_date = ?", 17));
			// The first class flight home: per seat, miles at the airline's rate less its distance
			// discount, times the first class factor.
			ResultSet rs = conn.createStatement().executeQuery("SELECT b.fixed_rate, b.number_seats, "
				+ "f.miles, a.basic_rate, a.distance_discount, a.firstclass_level_factor FROM "
				+ "FlightBookings b, Flights f, Airlines a WHERE b.group_id = 1 AND f.orig_airport = "
				+ "'GRU' AND b.segment_two_flight_id IS NULL AND f.flight_id = b.flight_id AND "
				+ "f.segment_number = b.segment_number AND a.airline = SUBSTR(b.flight_id, 1, 2)");
			assertTrue(rs.next());
			int miles = rs.getInt(3);
			// No discount up to 1000 miles, and it is capped at 0.3. For example, 0.0002 times
			// 2000 extra miles gives 0.4, which is cut to 0.3.
			double discount = Math.min(0.3, rs.getDouble(5) * Math.max(0, miles - 1000));
			assertEquals(new BigDecimal(miles * rs.getDouble(4) * (1 - discount) * rs.getDouble(6)
				* rs.getInt(2)).setScale(2, RoundingMode.HALF_UP), rs.getBigDecimal(1));
		}
		Programs.shutdown(dir);
	}

	@Test
	public void failedToursStoreNothing() throws Exception
	{
		File dir = Programs.builtDatabase();
		try (Connection conn = Programs.connect(dir))
		{
			// Fills 30 business seats on every flight of day 20.
			PreparedStatement ps = conn.prepareStatement("UPDATE FlightAvailability SET "
				+ "business_seats_taken = 30 WHERE flight_date = ?");
			ps.setDate(1, new JCalendar().getDay(20));
			ps.executeUpdate();
			conn.commit();
		}
		Programs.shutdown(dir);
		String[][] failures = {
			{ answers("50", "2", "39", "", ""), "between New York and Reykjavik because there are no flights" },
			{ answers("39", "50", "1", "1", "10"), "from Rome to New York because all the available" },
			{ answers("11", "1", "50", "2", ""), "for you in Amsterdam because there are no available flights" } };
		// Each answer set must fail with its own reason. Together they must store nothing, as
		// checked below.
		for (String[] failure : failures)
		{
			String out = Programs.run(dir, failure[0], 0, "IxviLor.BuildATour");
			assertTrue(out, out.contains("Sorry, we can't make a") && out.contains(failure[1]));
		}
		try (Connection conn = Programs.connect(dir))
		{
			assertEquals(0, count(conn, "SELECT COUNT(*) FROM CustomizedTours")
				+ count(conn, "SELECT COUNT(*) FROM FlightBookings")
				+ count(conn, "SELECT COUNT(*) FROM HotelBookings")
				+ count(conn, "SELECT COUNT(*) FROM FlightObjects"));
			// 16 flights times 30 seats is 480000. No room and no other seat was taken.
			assertEquals(16 * 30 * 1000, taken(conn));
		}
		Programs.shutdown(dir);
	}
}
