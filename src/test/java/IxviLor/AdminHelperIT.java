/*
 * Runs AdminHelper commands as separate processes on freshly built databases and checks their
 * printed output. admin() runs one command with no typed input and also requires the closing
 * "AdminHelper finished" line, so a run that stops early fails there. The rearrangement test first
 * books rooms and builds two tours. It then checks which bookings were moved or deleted, the new
 * costs, the stored tour totals and the availability counts. The rebook and delete lines it looks
 * for have the form printed by TriggerActions.deleteOrRedoHotelBooking.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import IxviLor.serializabletypes.Tour;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/** The AdminHelper commands on a database built by CreateToursDB. */
public class AdminHelperIT
{
	/**
	 * On failure the whole output is the assertion message, so whatever was printed before the
	 * failure shows in the report.
	 */
	private static String admin(File dir, String command) throws Exception
	{
		String out = Programs.run(dir, "", 0, "IxviLor.AdminHelper", command);
		assertTrue(out, out.endsWith("AdminHelper finished\n"));
		return out;
	}

	@Test
	public void checksBacksUpCompressesAndUpdatesStatistics() throws Exception
	{
		File dir = Programs.builtDatabase();
		assertTrue(admin(dir, "check_consistency").contains("\nAll tables are consistent.\n"));
		// The backup folder is named "mybackup" plus today's date as JCalendar renders it. The
		// seg0 check confirms that database files were written under that folder.
		String backup = "mybackup" + JCalendar.getToday();
		assertTrue(admin(dir, "back_up").contains("backed up database to " + backup));
		assertTrue(new File(dir, backup + "/toursDB/seg0").isDirectory());
		String out = admin(dir, "compress_table");
		// (?s) lets .* span lines, and \d+ accepts any byte counts, since the sizes vary. The five
		// messages must still appear in this order.
		assertTrue(out, out.matches("(?s).*Deleted some data.\nBefore compressing: unused space of at "
			+ "least \\d+ bytes.\nCompressed space in CitiesCopy.\nAfter compressing: unused space of "
			+ "at least \\d+ bytes.\nDropped the practice table.*"));
		out = admin(dir, "update_statistics");
		// Splitting on the prefix gives one more piece than it has matches, so subtracting one
		// counts the tables updated: 15.
		assertEquals(out, 15, out.split("\nUpdating statistics for ").length - 1);
		assertTrue(out.contains("\nUpdating statistics for CUSTOMIZEDTOURS\n"));
	}

	@Test
	public void builtInUsersOnThenOff() throws Exception
	{
		File dir = Programs.builtDatabase();
		String out = admin(dir, "built-in_users_on");
		assertTrue(out, out.contains("Confirming requireAuthentication:\ntrue\n"));
		assertTrue(out.contains("Confirming default connection mode:\nnoAccess\n"));
		assertTrue(out.contains("Confirming full-access users:.\nsa,mary\nConfirming read-only users:\nguest\n"));
		// Each pair holds a prompt the program prints and the answer to type at it.
		String[][] login = { { "Provide a valid user name: ", "sa" },
			{ "Provide the password for that user name: ", "cloud3x9" } };
		out = Programs.interact(dir, login, "IxviLor.AdminHelper", "built-in_users_off");
		// Authentication is still on from the previous command, so the program prints the error
		// code and then prompts for a login.
		assertTrue(out, out.contains("04501\nProvide a valid user name: "));
		assertTrue(out.contains("Confirming requireAuthentication:\nfalse\n"));
		assertTrue(out.contains("Turned off all the user-related properties."));
		// After the properties are turned off, a plain run with no login connects again.
		out = admin(dir, "check_consistency");
		assertTrue(out, out.contains("Connected to database toursDB\nAll tables are consistent."));
	}

	@Test
	public void rearrangedHotelsRebookOrDeleteTheirBookingsAndTours() throws Exception
	{
		File dir = Programs.builtDatabase();
		JCalendar days = new JCalendar();
		// The first sample tour, of group 1, stays at hotels 1 (days 10 to 14) and 115.
		Programs.run(dir, "", 0, "IxviLor.BuildATour");
		try (Connection conn = Programs.connect(dir))
		{
			// A booking of group 1 that has started; and group 2, with no tour, takes all twelve
			// rooms of hotel 301 when its booking moves there, so that group 3's cannot.
			PreparedStatement ps = conn.prepareStatement("INSERT INTO HotelBookings VALUES (?, ?, ?, ?, ?, 0)");
			// Each row is hotel, group, arrival and departure as day offsets from today, and
			// rooms; the cost is 0. The first booking arrives on day -2, before today, so it is
			// deleted without a search. The second takes 12 rooms at hotel 1 for days 20 to 23;
			// when it moves to hotel 301 it fills that hotel, leaving no room for group 3's stay.
			Object[][] bookings = { { 2, 1, -2, 1, 1 }, { 1, 2, 20, 23, 12 } };
			// Group 1 comes from the first tour, so this row gives the second booking its group 2.
			conn.createStatement().executeUpdate("INSERT INTO Groups (number_kids, number_adults, "
				+ "number_people, budget, running_total) VALUES (0, 1, 1, 100, 0)");
			for (Object[] b : bookings)
			{
				ps.setInt(1, (Integer) b[0]);
				ps.setInt(2, (Integer) b[1]);
				ps.setDate(3, days.getDay((Integer) b[2]));
				ps.setDate(4, days.getDay((Integer) b[3]));
				ps.setInt(5, (Integer) b[4]);
				ps.executeUpdate();
			}
			conn.commit();
		}
		// The database is shut down so that the next program run can open it.
		Programs.shutdown(dir);
		// The third sample tour at level 1: group 3 stays at hotel 1 from day 20 to 23.
		Programs.run(dir, "\n\n\n1\n", 0, "IxviLor.BuildATour");
		String out = admin(dir, "rearrange_hotels");
		assertTrue(out, out.contains("Added five new hotels."));
		// Group 1's stays at hotels 1 and 115 move to the new hotels 301 and 415.
		assertTrue(out.contains("from hotel 1 to hotel 301.") && out.contains("from hotel 115 to hotel 415."));
		assertTrue(out.contains("Deleted the booking of group 1 arriving " + days.getDay(-2)));
		assertTrue(out.contains("Deleted the booking of group 3 arriving " + days.getDay(20) + " at hotel 1."));
		assertTrue(out.contains("Hotels successfully deleted. Affected tours have been rebooked."));
		try (Connection conn = Programs.connect(dir))
		{
			ResultSet rs = conn.createStatement().executeQuery("SELECT normal_rate, high_season_rate, "
				+ "high_season_begin, high_season_end, (SELECT total_cost FROM HotelBookings "
				+ "WHERE group_id = 1 AND hotel_id = 301) FROM Hotels WHERE hotel_id = 301");
			assertTrue(rs.next());
			// The stay covers the nights of days 10 to 13. The high-season rate applies if any of
			// those nights falls in a month from high_season_begin to high_season_end. The
			// expected cost is that rate times 4 nights for the one room.
			boolean high = false;
			for (int day = 10; day < 14; day++)
			{
				int month = JCalendar.getMonth(days.getDay(day));
				high |= month >= rs.getInt(3) && month <= rs.getInt(4);
			}
			assertEquals(rs.getBigDecimal(high ? 2 : 1).multiply(new BigDecimal(4)), rs.getBigDecimal(5));
			rs = conn.createStatement().executeQuery("SELECT c.customized_tour, c.getTotalCost, "
				+ "g.running_total, (SELECT SUM(fixed_rate) FROM FlightBookings f WHERE f.group_id = "
				+ "c.group_id) + (SELECT SUM(total_cost) FROM HotelBookings h WHERE h.group_id = "
				+ "c.group_id) FROM CustomizedTours c, Groups g WHERE g.group_id = c.group_id");
			// Exactly two tours remain, for groups 1 and 3. For each, the stored tour's total must
			// equal the getTotalCost column, the group's running total, and the sum of its flight
			// rates plus hotel costs.
			for (int tours = 0; tours < 2; tours++)
			{
				assertTrue(rs.next());
				BigDecimal total = ((Tour) rs.getObject(1)).getTotalCost();
				for (int i = 2; i <= 4; i++)
				{
					assertEquals(total, rs.getBigDecimal(i));
				}
			}
			assertTrue(!rs.next());
			rs = conn.createStatement().executeQuery("VALUES ((SELECT SUM(rooms_taken) FROM "
				+ "HotelAvailability WHERE hotel_id = 415), (SELECT COUNT(*) FROM HotelAvailability "
				+ "WHERE hotel_id IN (1, 2, 33, 115, 123)))");
			assertTrue(rs.next());
			// Hotel 415 holds 4 room-nights from group 1's moved stay, and no availability rows
			// remain for the five deleted hotels.
			assertEquals("4 0", rs.getInt(1) + " " + rs.getInt(2));
		}
		Programs.shutdown(dir);
	}

	@Test
	public void forcedDeadlockHasAVictimThatRetries() throws Exception
	{
		String out = admin(Programs.builtDatabase(), "force_deadlock");
		// The \1 back-reference requires the thread named as the victim to be the one that
		// retries.
		assertTrue(out, out.matches("(?s).*Thread (one|two) was chosen as a victim. Here's the error "
			+ "message:\nSQLState:   40001\n.*Thread \\1 will try the transaction again.*"));
		assertTrue(out.contains("Current locks on HotelAvailability and FlightAvailability:"));
		// The lock listing must show an exclusive row lock on HotelAvailability in a waiting
		// state.
		assertTrue(out.matches("(?s).*\\|ROW *\\|HOTELAVAILABILITY .*\\|X *\\|.*\\|WAIT.*"));
		assertTrue(out.contains("|UPDATE HotelAvailability SET rooms_taken = 0 WHERE hotel_id = 9"));
	}

	@Test
	public void noOrUnknownCommandPrintsTheUsage() throws Exception
	{
		// Both an empty argument list and an unknown command must print the usage and still finish
		// normally.
		for (String[] args : new String[][] { {}, { "reorganize" } })
		{
			String[] command = new String[args.length + 1];
			command[0] = "IxviLor.AdminHelper";
			System.arraycopy(args, 0, command, 1, args.length);
			// Runs in Programs.TARGET rather than in a built database.
			String out = Programs.run(Programs.TARGET, "", 0, command);
			assertTrue(out, out.contains("Usage: java IxviLor.AdminHelper [ hostname portnumber [r] ] "
				+ "check_consistency | back_up |"));
			assertTrue(out.endsWith("AdminHelper finished\n"));
		}
	}
}
