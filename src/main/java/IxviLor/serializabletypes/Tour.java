package IxviLor.serializabletypes;

import IxviLor.AvailabilityException;
import IxviLor.BudgetException;
import IxviLor.CityChoiceException;
import IxviLor.FlightBuilder;
import IxviLor.Group;
import IxviLor.Hotel;
import IxviLor.Util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A group's tour: from the home city to two other cities and back, three flights and two hotel
 * stays. Stored in CustomizedTours.customized_tour.
 */
public class Tour implements Serializable
{
	static final long serialVersionUID = 2461893540762391158L;

	public static final short ECONOMYTOURLEVEL = 1;
	public static final short STANDARDTOURLEVEL = 2;
	public static final short FIRSTCLASSTOURLEVEL = 3;

	/** Only needed while the tour is built, so it is not stored. */
	private transient Group group;
	private int groupId;
	private City city1;
	private City city2;
	private City city3;
	private Date date1;
	private Date date2;
	private Date date3;
	private CustomerFlight[] flights = new CustomerFlight[3];
	private HotelStay[] stays = new HotelStay[2];

	public static String getStringForLevel(int level)
	{
		// Any level other than 2 or 3 is reported as economy.
		if (level == STANDARDTOURLEVEL)
		{
			return "standard";
		}
		if (level == FIRSTCLASSTOURLEVEL)
		{
			return "first class";
		}
		return "economy";
	}

	public void printWelcomeGroup(Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("SELECT person FROM People WHERE " +
			"person_id = (SELECT main_person FROM Groups WHERE group_id = ?)");
		ps.setInt(1, groupId);
		ResultSet rs = ps.executeQuery();
		// Assumes the group and its main person exist; otherwise getObject fails on the missing
		// row.
		rs.next();
		Person mainPerson = (Person) rs.getObject(1);
		rs.close();
		ps.close();

		Util.println("Welcome, " + mainPerson + " and group " + groupId + "!");
		// group is transient, so this and getBudgetLeft work only on a tour built in this run, not
		// on one read back from CustomizedTours.
		Util.println("Your " + getStringForLevel(group.getLevel()) + " tour leaves " + city1 +
			" for " + city2 + " on " + date1 + ", goes on to " + city3 + " on " + date2 +
			" and comes home on " + date3 + ". Your budget is " + group.getBudget() + ".");
	}

	/**
	 * Builds the candidate flights of the three legs, then books each flight and hotel stay in
	 * turn within the budget still left.
	 */
	public void buildTheTour(Connection conn)
		throws CityChoiceException, BudgetException, AvailabilityException, SQLException
	{
		// proposeAFlight reads candidates per group, so all three legs are built before any
		// booking.
		FlightBuilder.buildFlights(conn, groupId, city1.getAirport(), city2.getAirport());
		FlightBuilder.buildFlights(conn, groupId, city2.getAirport(), city3.getAirport());
		FlightBuilder.buildFlights(conn, groupId, city3.getAirport(), city1.getAirport());

		// The order matters: each booking gets the budget left after the earlier ones. With a
		// budget of 2000 and a first flight of 600, the first stay may cost at most 1400.
		flights[0] = new CustomerFlight(city1, city2, date1, group);
		flights[0].book(conn, getBudgetLeft());
		stays[0] = new HotelStay(city2, date1, date2, group);
		stays[0].book(conn, getBudgetLeft());
		flights[1] = new CustomerFlight(city2, city3, date2, group);
		flights[1].book(conn, getBudgetLeft());
		stays[1] = new HotelStay(city3, date2, date3, group);
		stays[1].book(conn, getBudgetLeft());
		flights[2] = new CustomerFlight(city3, city1, date3, group);
		flights[2].book(conn, getBudgetLeft());
	}

	private BigDecimal getBudgetLeft()
	{
		return group.getBudget().subtract(getTotalCost());
	}

	public void printTourInfo(Connection conn)
	{
		Util.println("Your tour:");
		Util.println(flights[0]);
		Util.println(stays[0]);
		Util.println(flights[1]);
		Util.println(stays[1]);
		Util.println(flights[2]);
		Util.println("Total cost: " + getTotalCost());
	}

	/** Stores the tour in CustomizedTours and its bookings in FlightBookings and HotelBookings. */
	public void storeInDatabase(Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(
			"INSERT INTO CustomizedTours (group_id, customized_tour) VALUES (?, ?)");
		ps.setInt(1, groupId);
		// Serializes the whole tour, flights and stays included, but not the transient group.
		ps.setObject(2, this);
		ps.executeUpdate();
		ps.close();
		// Every flight and stay must be booked; a null entry throws NullPointerException.
		for (int i = 0; i < flights.length; i++)
		{
			flights[i].storeBooking(conn);
		}
		for (int i = 0; i < stays.length; i++)
		{
			stays[i].storeBooking(conn);
		}
	}

	/**
	 * Moves the stay of the group's stored tour at the hotel that arrives on the date to
	 * newHotel, or drops it where newHotel is null, writes the tour back (pseudoMethodIndexUpdate
	 * refreshes getTotalCost) and moves Groups.running_total by the change in its cost.
	 */
	public static void redoStay(Connection conn, int groupId, int hotelId, Date arrival,
		Hotel newHotel) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(
			"SELECT customized_tour FROM CustomizedTours WHERE group_id = ?");
		ps.setInt(1, groupId);
		ResultSet rs = ps.executeQuery();
		Tour tour = rs.next() ? (Tour) rs.getObject(1) : null;
		rs.close();
		ps.close();
		// A group with no stored tour is left unchanged.
		if (tour == null)
		{
			return;
		}
		// Taken before the change so that the difference can be applied. A 300 stay moved to a 250
		// hotel changes running_total by -50; a dropped stay changes it by -300.
		BigDecimal before = tour.getTotalCost();
		for (int i = 0; i < tour.stays.length; i++)
		{
			if ((tour.stays[i] != null) && tour.stays[i].isAt(hotelId, arrival))
			{
				if (newHotel == null)
				{
					// getTotalCost skips a null stay, but storeInDatabase cannot store this tour
					// again.
					tour.stays[i] = null;
				}
				else
				{
					tour.stays[i].moveTo(newHotel);
				}
			}
		}
		ps = conn.prepareStatement(
			"UPDATE CustomizedTours SET customized_tour = ? WHERE group_id = ?");
		// Written back even when no stay matched; the difference is then 0.
		ps.setObject(1, tour);
		ps.setInt(2, groupId);
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement(
			"UPDATE Groups SET running_total = running_total + ? WHERE group_id = ?");
		ps.setBigDecimal(1, tour.getTotalCost().subtract(before));
		ps.setInt(2, groupId);
		ps.executeUpdate();
		ps.close();
	}

	/** The cost of the flights and stays booked so far. */
	public BigDecimal getTotalCost()
	{
		// Starts at scale 2, so an empty tour gives 0.00.
		BigDecimal total = new BigDecimal("0.00");
		for (int i = 0; i < flights.length; i++)
		{
			if ((flights[i] != null) && (flights[i].getCost() != null))
			{
				total = total.add(flights[i].getCost());
			}
		}
		for (int i = 0; i < stays.length; i++)
		{
			if ((stays[i] != null) && (stays[i].getCost() != null))
			{
				total = total.add(stays[i].getCost());
			}
		}
		return total;
	}

	public Tour(Group group, City city1, City city2, City city3, Date date1, Date date2,
		Date date3)
	{
		this.group = group;
		groupId = group.getId();
		this.city1 = city1;
		this.city2 = city2;
		this.city3 = city3;
		this.date1 = date1;
		this.date2 = date2;
		this.date3 = date3;
	}
}
