/*
 * Runs the web application in an embedded Jetty server on a copy of the database CreateToursDB
 * built. The engine home property points at that copy, so the servlets find toursDB there. The
 * first test reads Hostal Bellavista's season months from Hotels and picks stays inside and
 * outside its high season. It fills one hotel's rooms on one night. Then it checks the HTML of
 * OpeningServlet and GetHotelsForCity. The second test calls handleException directly and captures
 * what it writes to System.err.
 */
package IxviLor;

import static org.junit.Assert.assertTrue;

import IxviLor.servlets.OpeningServlet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/** The servlets in a servlet container, on a database built by CreateToursDB. */
public class ServletsIT
{
	/**
	 * Shuts down the whole embedded engine, since the URL has no database name, so the next
	 * connection boots it again with the new home. The exception that shutdown reports is ignored.
	 * DB2jDriver.copyProperties only ever sets derby.* values and never clears them, so
	 * derby.system.home is cleared here; otherwise a null home would keep the old directory.
	 */
	private static void restartEngine(File home)
	{
		try
		{
			DriverManager.getConnection("jdbc:db2j:;shutdown=true");
		}
		catch (SQLException e)
		{
		}
		System.clearProperty("derby.system.home");
		if (home == null) System.clearProperty("db2j.system.home");
		else System.setProperty("db2j.system.home", home.getPath());
	}

	private static String get(Server server, String path) throws Exception
	{
		// The server was started on port 0, so the real port is read back from its first
		// connector.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return new String(new URL("http://localhost:" + port + path).openStream().readAllBytes(),
			StandardCharsets.UTF_8);
	}

	/** Days from today to the first day from tomorrow on that falls in the month (zero-based). */
	private static int firstDayIn(int month)
	{
		// Starts at 1 (tomorrow) and adds a day until the month matches. The month must be one
		// that JCalendar.getMonth can return, or the loop never ends.
		int days = 1;
		while (JCalendar.getMonth(new JCalendar().getDay(days)) != month)
			days++;
		return days;
	}

	/** The hotels page of Santiago for three nights from so many days from today. */
	private static String santiago(Server server, int days) throws Exception
	{
		// Three nights: check-in so many days from today, check-out three days after that. City 84
		// is the one the opening page lists as Santiago.
		Date from = new JCalendar().getDay(days), to = new JCalendar().getDay(days + 3);
		return get(server, "/GetHotelsForCity?cityId=84&YEAR1=" + JCalendar.getYear(from)
			+ "&MONTH1=" + JCalendar.getMonth(from) + "&DATE1=" + JCalendar.getDate(from)
			+ "&YEAR2=" + JCalendar.getYear(to) + "&MONTH2=" + JCalendar.getMonth(to)
			+ "&DATE2=" + JCalendar.getDate(to));
	}

	@Test
	public void openingPageAndHotelsForACity() throws Exception
	{
		File dir = Programs.builtDatabase();
		String[] rates;
		int inside, outside;
		try (Connection conn = Programs.connect(dir))
		{
			// Hostal Bellavista's high season wraps the year end: a stay in its last month is
			// inside it, one halfway to its first month outside.
			ResultSet rs = conn.createStatement().executeQuery("SELECT high_season_rate, normal_rate, "
				+ "high_season_begin, high_season_end FROM Hotels WHERE hotel_id = 140");
			assertTrue(rs.next());
			rates = new String[] { rs.getString(1), rs.getString(2) };
			// A begin month after the end month means the high season runs over the year end.
			assertTrue(rs.getInt(3) > rs.getInt(4));
			inside = firstDayIn(rs.getInt(4));
			// The midpoint of the months lies between the season's end and its next begin. For
			// example, begin 10 and end 2 give (10 + 2) / 2 = 6, which is outside the season.
			outside = firstDayIn((rs.getInt(3) + rs.getInt(4)) / 2);
			// Sets 14 rooms taken for hotel 141 on the second night of the inside stay. The page
			// for that stay then expects Hotel Providencia to show false.
			PreparedStatement ps = conn.prepareStatement("UPDATE HotelAvailability SET rooms_taken = 14 "
				+ "WHERE hotel_id = 141 AND booking_date = ?");
			ps.setDate(1, new JCalendar().getDay(inside + 1));
			ps.executeUpdate();
			conn.commit();
		}
		// Restarts the engine after the JDBC work so the web application boots it with its home
		// set to the copied directory.
		restartEngine(dir);
		Server server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading lets the web application use the driver and JCalendar from
		// the test's class path.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		try
		{
			String page = get(server, "/OpeningServlet");
			assertTrue(page, page.contains("<FORM METHOD=GET ACTION=\"GetHotelsForCity\">"));
			assertTrue(page.contains("<OPTION VALUE=\"84\">Santiago"));
			assertTrue(page.contains("<SELECT NAME=YEAR2><OPTION>" + JCalendar.getYear(JCalendar.getToday())));
			assertTrue(page.contains("<SELECT NAME=MONTH1>\n<OPTION VALUE=" + JCalendar.getMonth(JCalendar.getToday())));
			String hotels = santiago(server, inside);
			assertTrue(hotels, hotels.contains("<h1>Hotels and Availability for Santiago</h1>"));
			// Inside the season, the rate shown is high_season_rate (rates[0]); outside it, at the
			// next check, it is normal_rate (rates[1]).
			assertTrue(hotels.contains("<td>Hostal Bellavista</td>\n<td>economy</td>\n"
				+ "<td>" + rates[0] + " per day</td>\n<td>true</td>"));
			assertTrue(hotels.matches("(?s).*<td>Hotel Providencia</td>\n<td>standard</td>\n"
				+ "<td>\\d+\\.00 per day</td>\n<td>false</td>.*"));
			hotels = santiago(server, outside);
			assertTrue(hotels, hotels.contains("<td>Hostal Bellavista</td>\n<td>economy</td>\n"
				+ "<td>" + rates[1] + " per day</td>\n<td>true</td>"));
			// A request with only YEAR1 must come back as the error text, starting with a
			// NumberFormatException report.
			String error = get(server, "/GetHotelsForCity?cityId=84&YEAR1=2027");
			assertTrue(error, error.startsWith("-ERROR Got Non SQL Exception: \n*** Exception: "
				+ "java.lang.NumberFormatException"));
		}
		finally
		{
			server.stop();
			// Clears the home again so later tests boot the engine without it.
			restartEngine(null);
		}
	}

	@Test
	public void errorWithNoResponseLeavesStandardErrorOpen()
	{
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes sure every print reaches the buffer before it is read.
		System.setErr(new PrintStream(bytes, true));
		try
		{
			// As init reports a driver that does not load.
			new OpeningServlet()
			{
				{
					// The instance initializer of an anonymous subclass calls the protected
					// handleException with no response object.
					handleException(new ClassNotFoundException("com.ibm.db2j.jdbc.DB2jDriver"), null);
				}
			};
		}
		finally
		{
			System.setErr(err);
		}
		String out = bytes.toString();
		assertTrue(out, out.startsWith("-ERROR Got Non SQL Exception"));
		// The exception's stack trace must follow its name.
		assertTrue(out, out.contains("java.lang.ClassNotFoundException: com.ibm.db2j.jdbc.DB2jDriver\n\tat "));
	}
}
