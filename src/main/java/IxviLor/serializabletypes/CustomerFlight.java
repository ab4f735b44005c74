package IxviLor.serializabletypes;

import IxviLor.AvailabilityException;
import IxviLor.BudgetException;
import IxviLor.CityChoiceException;
import IxviLor.Group;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A booked flight of a tour: of the group's candidate flights between two cities, the shortest
 * one that has seats at the group's level and fits the budget, one seat per person.
 */
public class CustomerFlight implements Serializable
{
	static final long serialVersionUID = 8860356329216074121L;

	/** The seat cursor statement and column of each level, 1 to 3. */
	private static final String[] CURSORS = {null, "flightAvailabilityCursorEconomy",
		"flightAvailabilityCursorBusiness", "flightAvailabilityCursorFirstClass"};
	private static final String[] SEATCOLUMNS = {null, "economy_seats_taken",
		"business_seats_taken", "firstclass_seats_taken"};

	public City departCity;
	public City arriveCity;
	public int level;
	private int groupId;
	private Date date;
	private int seats;
	private Flight flight;
	private BigDecimal cost;

	public BigDecimal getCost()
	{
		return cost;
	}

	/**
	 * Books the shortest candidate from proposeAFlight that costs no more than budgetLeft and
	 * has seats on every segment, taking its seats.
	 */
	public void book(Connection conn, BigDecimal budgetLeft)
		throws CityChoiceException, AvailabilityException, BudgetException, SQLException
	{
		boolean candidates = false;
		boolean tooDear = false;
		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT proposeAFlight");
		ps.setInt(1, groupId);
		ps.setString(2, departCity.getAirport());
		ps.setString(3, arriveCity.getAirport());
		ResultSet rs = ps.executeQuery();
		// The first candidate that fits is booked and the loop stops. The shortest flight is
		// booked only if proposeAFlight returns candidates shortest first.
		while ((flight == null) && rs.next())
		{
			candidates = true;
			Flight f = (Flight) rs.getObject(1);
			BigDecimal c = getCost(conn, f);
			if (c.compareTo(budgetLeft) > 0)
			{
				tooDear = true;
			}
			else if (takeSeats(conn, f, false))
			{
				takeSeats(conn, f, true);
				flight = f;
				cost = c;
			}
		}
		rs.close();
		ps.close();

		// Order of errors: no candidates at all gives CityChoiceException. If none was booked and
		// at least one was over budget, BudgetException follows, even when others lacked seats.
		// Otherwise AvailabilityException.
		if (!candidates)
		{
			throw new CityChoiceException(departCity, arriveCity);
		}
		if ((flight == null) && tooDear)
		{
			throw new BudgetException(this);
		}
		if (flight == null)
		{
			throw new AvailabilityException(this);
		}
	}

	/**
	 * Whether every segment of f has seats free at the group's level on the date. With take,
	 * the seats are also taken, through the cursor.
	 */
	private boolean takeSeats(Connection conn, Flight f, boolean take) throws SQLException
	{
		int legs = 2;
		Flight second = f.getNextLeg();
		if (second == null)
		{
			// The cursor takes two segments, so a one-segment flight passes its segment twice.
			second = f;
			legs = 1;
		}
		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT " + CURSORS[level]);
		ps.setString(1, f.getFlightId());
		ps.setInt(2, f.getSegmentNumber());
		ps.setString(3, second.getFlightId());
		ps.setInt(4, second.getSegmentNumber());
		ps.setDate(5, date);
		ResultSet rs = ps.executeQuery();
		PreparedStatement update = conn.prepareStatement("UPDATE FlightAvailability SET " +
			SEATCOLUMNS[level] + " = ? WHERE CURRENT OF " + rs.getCursorName());
		int legsWithSeats = 0;
		while (rs.next())
		{
			int taken = rs.getInt(1);
			// Element [3] is the airline's seat count at the group's level, looked up again for
			// each row.
			if (taken + seats <= getAirlineTerms(conn, rs.getString(2))[3])
			{
				legsWithSeats++;
			}
			// With take, seats are added on every row, even a full one. book passes take only
			// after a check without take returned true.
			if (take)
			{
				update.setInt(1, taken + seats);
				update.executeUpdate();
			}
		}
		rs.close();
		update.close();
		ps.close();
		return legsWithSeats == legs;
	}

	/**
	 * The price of the seats: per segment, miles * basic_rate, less the distance discount
	 * (distance_discount per mile beyond 1000, at most 0.3), times the level factor.
	 */
	private BigDecimal getCost(Connection conn, Flight f) throws SQLException
	{
		double perSeat = 0;
		for (Flight leg = f; leg != null; leg = leg.getNextLeg())
		{
			double[] terms = getAirlineTerms(conn, leg.getFlightId());
			double discount = 0;
			if (leg.getMiles() > 1000)
			{
				// Example: 1500 miles, basic_rate 0.1, distance_discount 0.0004. The discount is
				// min(0.3, 0.0004 * 500) = 0.2, giving 1500 * 0.1 * 0.8 = 120 per economy seat.
				discount = Math.min(0.3, terms[1] * (leg.getMiles() - 1000));
			}
			perSeat += leg.getMiles() * terms[0] * (1 - discount) * terms[2];
		}
		// Three seats at 120 give 360.00. new BigDecimal(double) keeps the exact binary value, and
		// HALF_UP then rounds it to cents.
		return new BigDecimal(perSeat * seats).setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * The basic rate, distance discount, level factor and seats at the group's level of the
	 * flight's airline, the first two characters of the flight id.
	 */
	private double[] getAirlineTerms(Connection conn, String flightId) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("SELECT basic_rate, distance_discount, " +
			"business_level_factor, firstclass_level_factor, economy_seats, business_seats, " +
			"firstclass_seats FROM Airlines WHERE airline = ?");
		// A flight id shorter than two characters throws StringIndexOutOfBoundsException.
		ps.setString(1, flightId.substring(0, 2));
		ResultSet rs = ps.executeQuery();
		rs.next();
		double[] terms = new double[4];
		terms[0] = rs.getDouble(1);
		terms[1] = rs.getDouble(2);
		// Economy, and any level other than standard or first class, uses factor 1 and
		// economy_seats.
		terms[2] = 1;
		terms[3] = rs.getInt(5);
		if (level == Tour.STANDARDTOURLEVEL)
		{
			terms[2] = rs.getDouble(3);
			terms[3] = rs.getInt(6);
		}
		if (level == Tour.FIRSTCLASSTOURLEVEL)
		{
			terms[2] = rs.getDouble(4);
			terms[3] = rs.getInt(7);
		}
		rs.close();
		ps.close();
		return terms;
	}

	/** Inserts the FlightBookings row of the booked flight. */
	public void storeBooking(Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(
			"INSERT INTO FlightBookings VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setString(1, flight.getFlightId());
		ps.setInt(2, flight.getSegmentNumber());
		ps.setInt(3, groupId);
		ps.setDate(4, date);
		Flight second = flight.getNextLeg();
		if (second == null)
		{
			// A one-segment flight stores SQL NULL for the second segment.
			ps.setNull(5, java.sql.Types.CHAR);
			ps.setNull(6, java.sql.Types.INTEGER);
		}
		else
		{
			ps.setString(5, second.getFlightId());
			ps.setInt(6, second.getSegmentNumber());
		}
		ps.setInt(7, seats);
		ps.setBigDecimal(8, cost);
		ps.setString(9, Tour.getStringForLevel(level));
		ps.executeUpdate();
		ps.close();
	}

	public String toString()
	{
		return "Flight from " + departCity + " to " + arriveCity + " on " + date + ": " + flight +
			", " + seats + " " + Tour.getStringForLevel(level) + " seats, " + cost;
	}

	public CustomerFlight(City departCity, City arriveCity, Date date, Group group)
	{
		this.departCity = departCity;
		this.arriveCity = arriveCity;
		this.date = date;
		level = group.getLevel();
		groupId = group.getId();
		seats = group.getNumberOfPeople();
	}
}
