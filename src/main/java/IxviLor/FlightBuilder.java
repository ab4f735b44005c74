package IxviLor;

import IxviLor.serializabletypes.Flight;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Builds a group's candidate flights, and clears out old flight availability.
 */
public class FlightBuilder
{
	/**
	 * Stores in FlightObjects, as Flight objects, every direct and one-transfer flight of the
	 * group from orig to dest.
	 */
	public static void buildFlights(Connection conn, int groupId, String orig, String dest)
		throws SQLException
	{
		// These three statements are prepared once and reused for every row below, and their
		// parameters are overwritten each round.
		PreparedStatement flightInfo = conn.prepareStatement("EXECUTE STATEMENT getFlightInfo");
		PreparedStatement fullFlightInfo =
			conn.prepareStatement("EXECUTE STATEMENT getFullFlightInfo");
		PreparedStatement insert = conn.prepareStatement("EXECUTE STATEMENT insertFlightObject");

		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT getDirectFlights");
		ps.setString(1, orig);
		ps.setString(2, dest);
		ResultSet rs = ps.executeQuery();
		while (rs.next())
		{
			flightInfo.setString(1, rs.getString(1));
			insertFlight(insert, readFlight(flightInfo), groupId);
		}
		rs.close();
		ps.close();

		// Each row names two legs: columns 1 and 2 select the first, columns 3 and 4 the second.
		// The second is added to the first with addLeg before the insert.
		ps = conn.prepareStatement("EXECUTE STATEMENT getFullTransferFlightInOneBlow");
		ps.setString(1, orig);
		ps.setString(2, dest);
		rs = ps.executeQuery();
		while (rs.next())
		{
			fullFlightInfo.setString(1, rs.getString(1));
			fullFlightInfo.setInt(2, rs.getInt(2));
			Flight f = readFlight(fullFlightInfo);
			fullFlightInfo.setString(1, rs.getString(3));
			fullFlightInfo.setInt(2, rs.getInt(4));
			f.addLeg(readFlight(fullFlightInfo));
			insertFlight(insert, f, groupId);
		}
		rs.close();
		ps.close();
		flightInfo.close();
		fullFlightInfo.close();
		insert.close();
	}

	/** The first row of a getFlightInfo or getFullFlightInfo statement, as a Flight. */
	private static Flight readFlight(PreparedStatement info) throws SQLException
	{
		ResultSet rs = info.executeQuery();
		// next is not checked, so a statement with no row makes the getters below throw
		// SQLException.
		rs.next();
		Flight f = new Flight(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getTime(4),
			rs.getString(5), rs.getTime(6), rs.getDouble(7), rs.getInt(8));
		rs.close();
		return f;
	}

	private static void insertFlight(PreparedStatement insert, Flight f, int groupId)
		throws SQLException
	{
		insert.setString(1, f.getTripId());
		// The Flight object itself is the value of column 2.
		insert.setObject(2, f);
		insert.setInt(3, groupId);
		insert.executeUpdate();
	}

	/**
	 * Deletes the FlightAvailability rows dated before today. Also the SQL method alias
	 * cleanOutFlightAvailability, so it must not commit or roll back.
	 */
	public static void cleanOutFlightAvailability(Connection conn) throws SQLException
	{
		PreparedStatement ps =
			conn.prepareStatement("DELETE FROM FlightAvailability WHERE flight_date < ?");
		// Rows dated today are kept. Only earlier dates are deleted.
		ps.setDate(1, JCalendar.getToday());
		ps.executeUpdate();
		ps.close();
	}
}
