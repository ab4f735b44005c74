package IxviLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import IxviLor.serializabletypes.City;
import IxviLor.serializabletypes.Picture;

import java.awt.Frame;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4, 21 and 22 on a database built by CreateToursDB, and the rules its schema keeps. */
public class BuiltDatabaseIT
{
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
	public void scriptHoldsTheSchemaAndEveryRow() throws Exception
	{
		Programs.shutdown(dir);
		String out = Programs.run(dir, "", 0, "IxviLor.CreateScript");
		conn = Programs.connect(dir);
		assertTrue(out.contains("\nCREATE CLASS ALIAS FOR IxviLor.Hotel;\n"));
		assertTrue(out.contains("\nCREATE TRIGGER pseudoMethodIndexUpdate AFTER UPDATE OF customized_tour"));
		String[][] tables = { { "COUNTRIES", "Countries" }, { "FLIGHTS", "Flights" },
			{ "AIRLINES", "Airlines" }, { "CITIES", "Cities" }, { "HOTELS", "Hotels" },
			{ "FLIGHTAVAILABILITY", "FlightAvailability" }, { "HOTELAVAILABILITY", "HotelAvailability" } };
		for (String[] table : tables)
		{
			assertEquals(table[0], ((Number) value("SELECT COUNT(*) FROM " + table[1])).intValue(),
				out.split("\nINSERT INTO " + table[0] + " VALUES \\(", -1).length - 1);
		}
		assertTrue(out.contains("INSERT INTO CITIES VALUES (50, NEW City(50, 'New York'"));
		assertTrue(out.contains("INSERT INTO COUNTRIES VALUES ('Cote d''Ivoire', 'CI', 'Africa');"));
	}

	@Test
	public void routinesAreCallableFromSQL() throws Exception
	{
		assertEquals(JCalendar.getToday(), value("VALUES CURRENT_JDATE()"));
		assertEquals("New York", ((City) value("VALUES findCity(50)")).getName());
		assertEquals("Rome", value("VALUES findCity(getCurrentConnection(), 39).getName()"));
		assertEquals("AA1111", value("EXECUTE STATEMENT getDirectFlights USING VALUES ('SFO', 'SCL')"));
		assertEquals(Integer.valueOf(31), value("VALUES DATE_DIF(DATE('2027-01-01'), DATE('2027-02-01'))"));
		assertEquals(Integer.valueOf(150), value("VALUES TIME_DIF(TIME('10:00:00'), TIME('12:30:00'))"));
		PreparedStatement ps = conn.prepareStatement("SELECT \"NAME\" FROM NEW jarvti(?) AS j "
			+ "WHERE j.\"NAME\" = 'IxviLor/BuildATour.class'");
		ps.setString(1, new File(Programs.TARGET, "tours.jar").getPath());
		assertTrue(ps.executeQuery().next());
		ps = conn.prepareStatement("UPDATE FlightAvailability SET flight_date = ? "
			+ "WHERE flight_id = 'AA1111' AND flight_date = CURRENT_DATE");
		ps.setDate(1, new JCalendar().getDay(-1));
		ps.executeUpdate();
		conn.createStatement().execute("CALL CLEANOUTFLIGHTAVAILABILITY(getCurrentConnection())");
		assertEquals(0, ((Number) value("SELECT COUNT(*) FROM FlightAvailability "
			+ "WHERE flight_date < CURRENT_DATE")).intValue());
		conn.rollback();
	}

	@Test
	public void mapDisplaysInAWindow() throws Exception
	{
		Picture map = (Picture) value("SELECT map FROM maps WHERE country_ISO_code = 'IT'");
		map.display();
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
	public void checkConstraintsRejectBadRows() throws Exception
	{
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
		conn.createStatement().executeUpdate("INSERT INTO Countries VALUES ('Highland', 'HH', 'Europe')");
		conn.rollback();
	}
}
