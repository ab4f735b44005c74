/*
 * Builds the first sample tour and moves one flight date into the past. It then runs ArchiveData
 * and checks that the main database keeps no hotel bookings and no past flight availability.
 * Through ExternalInformixTable, joined with Hotels, it reads back the two archived stays from the
 * history database.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** ArchiveData moves old bookings, the second time through ExternalInformixTable. */
public class ArchiveDataIT
{
	@Test
	public void oldBookingsMoveToTheHistoryDatabase() throws Exception
	{
		File dir = Programs.builtDatabase();
		// The stays of the first sample tour arrive 10 and 14 days from today.
		Programs.run(dir, "", 0, "IxviLor.BuildATour");
		try (Connection conn = Programs.connect(dir))
		{
			PreparedStatement ps = conn.prepareStatement("UPDATE FlightAvailability SET flight_date = ? "
				+ "WHERE flight_id = 'AA1111' AND flight_date = CURRENT_DATE");
			// Today's AA1111 availability rows move to yesterday, so there is a past entry for
			// ArchiveData to clean out.
			ps.setDate(1, new JCalendar().getDay(-1));
			ps.executeUpdate();
			conn.commit();
		}
		Programs.shutdown(dir);
		String out = Programs.run(dir, "", 0, "IxviLor.ArchiveData");
		assertTrue(out, out.contains("Called the archiveRecordsReadWriteVTI method.\n"
			+ "Cleaned out old entries from the FlightAvailability table."));
		try (Connection conn = Programs.connect(dir))
		{
			ResultSet rs = conn.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM HotelBookings), "
				+ "(SELECT COUNT(*) FROM FlightAvailability WHERE flight_date < CURRENT_DATE) FROM Groups");
			rs.next();
			// Neither count can be negative, so a zero sum means both are zero. Reading one row
			// requires at least one group, which the tour provides.
			assertEquals(0, rs.getInt(1) + rs.getInt(2));
			// Ordering by arrival puts the stay 10 days out before the one 14 days out.
			rs = conn.createStatement().executeQuery("SELECT h.hotel_name, EIT.arrival "
				+ "FROM NEW IxviLor.vti.jdbc2_0.ExternalInformixTable('jdbc:informix-sqli://localhost:1526;"
				+ "DATABASE=" + dir + "/history', 'HotelBookings') AS EIT, Hotels h "
				+ "WHERE h.hotel_id = EIT.hotel_id ORDER BY EIT.arrival");
			assertTrue(rs.next());
			assertEquals("Hotel Het Grachtje " + new JCalendar().getDay(10), rs.getString(1) + " " + rs.getDate(2));
			assertTrue(rs.next());
			assertEquals("Pensione Trastevere " + new JCalendar().getDay(14), rs.getString(1) + " " + rs.getDate(2));
		}
		Programs.shutdown(dir);
	}
}
