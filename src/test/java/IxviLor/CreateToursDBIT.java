/*
 * Runs CreateToursDB as a separate Java process in temporary working directories, in its plain,
 * extra, syncsource and repsource modes, and checks its console output by counts and substrings.
 * Where a build should succeed, the test then opens the database it left over JDBC and checks the
 * rows. plainBuild works on a copy of the database that Programs.builtDatabase builds once and
 * shares. The other tests start from a new directory holding only tours.jar. Each test that
 * connects calls Programs.shutdown at the end, so the database in that directory is closed.
 */
package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** CreateToursDB in its three build modes. */
public class CreateToursDBIT
{
	/**
	 * Returns the first column of the first row. The test queries are all COUNT(*) queries, which
	 * always give exactly one row.
	 */
	private static int count(Connection conn, String sql) throws SQLException
	{
		ResultSet rs = conn.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}

	private static int occurrences(String text, String part)
	{
		// The limit -1 keeps trailing empty pieces, so the count is still right when the text ends
		// with part. For example, "a\nCreated x\nCreated " splits into "a", "x" and "", which
		// counts as 3 - 1 = 2. Quoting makes part match literally.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void plainBuild() throws Exception
	{
		File dir = Programs.builtDatabase();
		String out = Programs.buildOutput;
		// Aliases, tables, indexes, views, other aliases, stored statements, triggers.
		assertEquals(18 + 15 + 6 + 2 + 6 + 13 + 4, occurrences(out, "\nCreated "));
		// Lines starting "Created " sum to 64 in the assertion above; a "Created" at the very
		// start of the output, with no newline before it, would not be counted.
		assertTrue(out.contains("Created aggregate MaxButONE"));
		for (String table : new String[] { "COUNTRY", "CITIES", "AIRLINES", "FLIGHTS", "HOTELS", "MAPS" })
			assertTrue(out, out.matches("(?s).*\n[1-9]\\d* records retrieved from " + table + " table.*"));
		assertTrue(out.contains("Amsterdam") && out.contains("AA1700") && out.contains("NL: Netherlands"));
		assertTrue(out.endsWith("Database shut down normally\nCreateToursDB finished\n"));
		try (Connection conn = Programs.connect(dir))
		{
			// 16 × 400 = 6400 availability rows.
			assertEquals(16 * 400, count(conn, "SELECT COUNT(*) FROM FlightAvailability"));
			// Hotel 9 needs 400 dates from today on with no rooms taken.
			assertEquals(400, count(conn, "SELECT COUNT(*) FROM HotelAvailability "
				+ "WHERE hotel_id = 9 AND rooms_taken = 0 AND booking_date >= CURRENT_DATE"));
		}
		Programs.shutdown(dir);
	}

	/** A new working directory holding tours.jar. */
	private static File withJar() throws Exception
	{
		File dir = Files.createTempDirectory("jar").toFile();
		// The run needs tours.jar in its working directory; the next test shows what happens
		// without it.
		Files.copy(new File(Programs.TARGET, "tours.jar").toPath(), new File(dir, "tours.jar").toPath(),
			StandardCopyOption.COPY_ATTRIBUTES);
		return dir;
	}

	@Test
	public void extraBuildStoresFourToursAndStatistics() throws Exception
	{
		File dir = withJar();
		String out = Programs.run(dir, "", 0, "IxviLor.CreateToursDB", "extra");
		// Four tours are reported in the output, and the query below finds four stored with a
		// positive total cost.
		assertEquals(4, occurrences(out, "\ncreated one tour.\n"));
		assertTrue(out.contains("Added SysVisual stored prepared statements."));
		assertEquals(15, occurrences(out, "\nCreated statistics for "));
		assertTrue(out.contains("1 jar files stored in database"));
		try (Connection conn = Programs.connect(dir))
		{
			assertEquals(4, count(conn, "SELECT COUNT(*) FROM CustomizedTours WHERE getTotalCost > 0"));
			assertEquals(5, count(conn, "SELECT COUNT(DISTINCT hotel_id) FROM HotelBookings "
				+ "WHERE hotel_id IN (1, 2, 33, 115, 123)"));
			// The stored statement has to run and return at least one row.
			assertTrue(conn.createStatement().executeQuery("EXECUTE STATEMENT SysVisualTables").next());
		}
		Programs.shutdown(dir);
	}

	@Test
	public void synchronizationSourceInstallsTheJar() throws Exception
	{
		File dir = withJar();
		String out = Programs.run(dir, "", 0, "IxviLor.CreateToursDB", "syncsource");
		assertTrue(out.contains("Using the buildmode: synchronization source"));
		assertTrue(out.contains("1 jar files stored in database"));
		assertTrue(out.contains("Files in this jar file include: \n") && out.contains("\nIxviLor/CreateToursDB\n"));
		assertTrue(out.contains("Enabled database class loading by setting database classpath."));
		try (Connection conn = Programs.connect(dir))
		{
			// The database classpath must name the jar stored as APP.ToursLogic.
			ResultSet rs = conn.createStatement().executeQuery(
				"VALUES PropertyInfo::getDatabaseProperty('db2j.database.classpath')");
			rs.next();
			assertEquals("APP.ToursLogic", rs.getString(1));
			rs = conn.createStatement().executeQuery("SELECT MIN(flight_date) FROM FlightAvailability");
			rs.next();
			// The earliest flight is on 1 January of the current year; java.sql.Date.toString
			// gives yyyy-mm-dd.
			assertEquals(JCalendar.getYear(JCalendar.getToday()) + "-01-01", rs.getDate(1).toString());
		}
		Programs.shutdown(dir);
	}

	@Test
	public void missingJarEndsTheBuildWithStatusOne() throws Exception
	{
		// The new directory has no tours.jar, so the run must exit with status 1.
		String out = Programs.run(Files.createTempDirectory("nojar").toFile(), "", 1,
			"IxviLor.CreateToursDB", "repsource");
		assertTrue(out.contains("Couldn't find jar file, didn't store logic in database"));
		// Even after the failure, the run still prints its closing line.
		assertTrue(out.contains("CreateToursDB finished"));
	}
}
