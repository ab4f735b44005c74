package IxviLor.triggers;

import IxviLor.Hotel;
import IxviLor.Util;
import IxviLor.serializabletypes.HotelStay;
import IxviLor.serializabletypes.Tour;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Methods that triggers call. They run inside the triggering statement, so they must not commit,
 * roll back or change autocommit.
 */
public class TriggerActions
{
	/**
	 * Called for each deleted Hotels row (trigger HotelsCascadingDelete2). Each booking of the
	 * deleted hotel that has not started by today moves to another hotel of the same city and
	 * level with the rooms free, at that hotel's cost; the others, and those with no such hotel,
	 * are deleted. The group's stored tour follows (Tour.redoStay).
	 */
	public static void deleteOrRedoHotelBooking(Connection conn, Date today) throws SQLException
	{
		Statement s = conn.createStatement();
		ResultSet deleted = s.executeQuery("SELECT hotel_id, city_id, tour_level " +
			"FROM NEW TriggerOldTransitionRows() AS DeletedHotel");
		// Called once per deleted row, so the transition table holds just that row and only the
		// first is read.
		deleted.next();
		int hotelId = deleted.getInt(1);
		int cityId = deleted.getInt(2);
		int level = deleted.getInt(3);
		deleted.close();
		s.close();

		PreparedStatement findHotel =
			conn.prepareStatement("EXECUTE STATEMENT findAnotherAvailableHotel");
		PreparedStatement bookings = conn.prepareStatement("EXECUTE STATEMENT badBookingsCursor");
		bookings.setInt(1, hotelId);
		ResultSet rs = bookings.executeQuery();
		// Both statements name the open cursor, so they act on the booking rs is on. They can only
		// be prepared after the query, once the cursor name exists.
		PreparedStatement rebook = conn.prepareStatement("UPDATE HotelBookings SET hotel_id = ?, " +
			"total_cost = ? WHERE CURRENT OF " + rs.getCursorName());
		PreparedStatement delete = conn.prepareStatement("DELETE FROM HotelBookings " +
			"WHERE CURRENT OF " + rs.getCursorName());
		while (rs.next())
		{
			int groupId = rs.getInt("group_id");
			Date arrival = rs.getDate("arrival");
			Date departure = rs.getDate("departure");
			int rooms = rs.getInt("number_rooms");
			Hotel newHotel = null;
			// A booking arriving today still counts as not started. An earlier one skips the
			// search and is deleted.
			if (!arrival.before(today))
			{
				findHotel.setInt(1, cityId);
				findHotel.setInt(2, level);
				findHotel.setInt(3, hotelId);
				findHotel.setInt(4, rooms);
				findHotel.setDate(5, arrival);
				findHotel.setDate(6, departure);
				ResultSet found = findHotel.executeQuery();
				// Only the first hotel found is used.
				if (found.next())
				{
					newHotel = new Hotel(found);
				}
				found.close();
			}
			if (newHotel != null)
			{
				rebook.setInt(1, newHotel.getId());
				rebook.setBigDecimal(2, newHotel.getCost(arrival, departure, rooms));
				rebook.executeUpdate();
				// Marks the rooms taken at once, so a later booking in this loop cannot be moved
				// into the same rooms.
				HotelStay.addRooms(conn, newHotel.getId(), arrival, departure, rooms);
				Util.println("Rebooked group " + groupId + " arriving " + arrival +
					" from hotel " + hotelId + " to hotel " + newHotel.getId() + ".");
			}
			else
			{
				delete.executeUpdate();
				Util.println("Deleted the booking of group " + groupId + " arriving " + arrival +
					" at hotel " + hotelId + ".");
			}
			// Runs for both outcomes. newHotel is null here when the booking was deleted.
			Tour.redoStay(conn, groupId, hotelId, arrival, newHotel);
		}
		rs.close();
		rebook.close();
		delete.close();
		bookings.close();
		findHotel.close();
	}
}
