/*
 * All tests share one built database and one connection, opened before the first test and closed,
 * with a shutdown, after the last. value() returns the first column of a query's first row and
 * fails when there is no row. The script test shuts the database down and reconnects, replacing
 * the shared connection, so the other tests still get a live one whatever the run order. The other
 * tests call SQL routines, show a stored map, read a picture served over HTTP and check rejected
 * rows.
 */
package IxviLor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import IxviLor.serializabletypes.City;
import IxviLor.serializabletypes.Picture;
import IxviLor.serializabletypes.URLPicture;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** A database built by CreateToursDB: its script, maps and routines, and the rules it keeps. */
public class BuiltDatabaseIT
{
	/**
	 * Shared by every test in the class; set in open().
	 */
	private static File dir;
	private static Connection conn;

	@BeforeClass
	public static void open() throws Exception
	{
		dir = Programs.builtDatabase();
		conn = Programs.connect(dir);
	}

	@AfterClass
	public static void close() throws Exception
	{
		conn.close();
		Programs.shutdown(dir);
	}

	private static Object value(String sql) throws SQLException
	{
		ResultSet rs = conn.createStatement().executeQuery(sql);
		assertTrue(sql, rs.next());
		Object value = rs.getObject(1);
		rs.close();
		return value;
	}

	@Test
	public void scriptReplaysIntoANewDatabaseInIj() throws Exception
	{
		// CreateScript runs in a separate process, so the database is shut down first and
		// reconnected afterwards.
		Programs.shutdown(dir);
		String out = Programs.run(dir, "", 0, "IxviLor.CreateScript");
		conn = Programs.connect(dir);
		// As the README has it: the lines that are not SQL commented out, a CONNECT put first.
		String script = "CONNECT 'jdbc:db2j:copyDB;create=true';\n"
			+ out.replaceAll("(?m)^(?=.*[^;]$)", "--");
		Files.write(new File(dir, "copy.sql").toPath(), script.getBytes(StandardCharsets.UTF_8));
		String ij = Programs.run(dir, "", 0, "-Dij.driver=com.ibm.db2j.jdbc.DB2jDriver",
			"org.apache.derby.tools.ij", "copy.sql");
		assertTrue(ij, !ij.contains("ERROR"));
		// The script's relative CONNECT, run by ij from dir, creates copyDB there; each table's
		// row count is then compared with the built database.
		Connection copy = DriverManager.getConnection("jdbc:db2j:" + dir + "/copyDB");
		for (String table : new String[] { "Countries", "Cities", "Airlines", "Flights", "Hotels",
			"FlightAvailability", "HotelAvailability" })
		{
			ResultSet rs = copy.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
			rs.next();
			assertEquals(table, value("SELECT COUNT(*) FROM " + table), rs.getObject(1));
		}
		copy.close();
	}

	@Test
	public void routinesAreCallableFromSQL() throws Exception
	{
		assertEquals(JCalendar.getToday(), value("VALUES CURRENT_JDATE()"));
		assertEquals("New York", ((City) value("VALUES findCity(50)")).getName());
		assertEquals("Rome", value("VALUES findCity(getCurrentConnection(), 39).getName()"));
		assertEquals("AA1111", value("EXECUTE STATEMENT getDirectFlights USING VALUES ('SFO', 'SCL')"));
		// January 1 to February 1 is 31 days, and 10:00 to 12:30 is 150 minutes.
		assertEquals(Integer.valueOf(31), value("VALUES DATE_DIF(DATE('2027-01-01'), DATE('2027-02-01'))"));
		assertEquals(Integer.valueOf(150), value("VALUES TIME_DIF(TIME('10:00:00'), TIME('12:30:00'))"));
	}

	@Test
	public void mapDisplaysInAWindow() throws Exception
	{
		Picture map = (Picture) value("SELECT map FROM maps WHERE country_ISO_code = 'IT'");
		map.display();
		// Looks for the showing picture window among all frames and disposes of it; the test fails
		// if none is found.
		for (Frame frame : Frame.getFrames())
		{
			if (frame instanceof PictureFrame && frame.isShowing())
			{
				assertEquals("Italy", frame.getTitle());
				JLabel label = (JLabel) ((JFrame) frame).getContentPane().getComponent(0);
				assertTrue(((ImageIcon) label.getIcon()).getIconWidth() > 0);
				frame.dispose();
				return;
			}
		}
		fail("no picture window");
	}

	@Test
	public void pictureOfAStreamOfUnknownLengthKeepsItsURLAndReadsWhole() throws Exception
	{
		byte[] image = Files.readAllBytes(new File("src/main/resources/maps/IT.png").toPath());
		// Port 0 takes any free port, and the server listens only on loopback.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Sent in two chunks, a pause apart, with no content length.
			exchange.sendResponseHeaders(200, 0);
			OutputStream body = exchange.getResponseBody();
			body.write(image, 0, 100);
			body.flush();
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
			}
			body.write(image, 100, image.length - 100);
			body.close();
		});
		server.start();
		try
		{
			URLPicture map = new URLPicture("http://localhost:" + server.getAddress().getPort() + "/IT.png", "Italy");
			// An http URL is not local, and the content must match every byte even though the body
			// arrived in two parts.
			assertTrue(!map.isLocal);
			assertArrayEquals(image, map.getContent());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void checkConstraintsRejectBadRows() throws Exception
	{
		// Each of these statements must fail with SQLState 23513.
		String[] bad = {
			"INSERT INTO Countries VALUES ('Lowland', 'lo', 'Europe')",
			"INSERT INTO People (person) VALUES (NEW Child('A', 'B', 9999))",
			"INSERT INTO Groups (number_kids, number_adults, number_people, budget, running_total) "
				+ "VALUES (0, 1, 1, 100, 101)",
			"UPDATE Hotels SET tour_level = 4 WHERE hotel_id = 1",
			"UPDATE Hotels SET high_season_end = 12 WHERE hotel_id = 1" };
		for (String sql : bad)
		{
			try
			{
				conn.createStatement().executeUpdate(sql);
				fail(sql);
			}
			catch (SQLException e)
			{
				assertEquals(sql, "23513", e.getSQLState());
			}
		}
		// A similar valid row is accepted, then rolled back so the shared database is unchanged.
		conn.createStatement().executeUpdate("INSERT INTO Countries VALUES ('Highland', 'HH', 'Europe')");
		conn.rollback();
	}
}
