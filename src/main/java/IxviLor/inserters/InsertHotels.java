/*
 * Loads the sample Hotels rows and reads them back. insert prepares one nine-parameter INSERT,
 * binds and runs it once per hotel through makeEntry, and reports success only when the summed
 * update counts equal NUMHOTELS. confirmInsert prints a summary line per stored hotel and the row
 * count. createSQLScript prints every stored row as a standalone INSERT. Both readers show only
 * what insert has already written through the same database.
 */
package IxviLor.inserters;

import IxviLor.Util;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Insert values into the Hotels table. The high season runs from its begin month through its
 * end month, zero-based; -1 and -1 mean no high season.
 */
public class InsertHotels implements Inserters
{
	/** Must match the number of makeEntry calls in insert. */
	private static int NUMHOTELS = 19;
	/**
	 * Prepared by prepareStatements, reused by every makeEntry call, and closed at the end of
	 * insert.
	 */
	private PreparedStatement insert;
	private String insertString;
	private int rowsInserted;
	private boolean insertableAsSQL = true;

	public boolean insert(Connection conn) throws SQLException
	{
		if (prepareStatements(conn))
		{
			// Each executeUpdate adds its update count, normally 1, so 19 successful calls give
			// 19.
			rowsInserted +=makeEntry(1, "Hotel Het Grachtje", 1, 1, 45.0, 65.0, 12, 5, 7);
			rowsInserted +=makeEntry(2, "Hotel Prinsengracht", 1, 2, 95.0, 130.0, 15, 5, 7);
			rowsInserted +=makeEntry(3, "Amstel Grand Hotel", 1, 3, 160.0, 210.0, 20, -1, -1);
			rowsInserted +=makeEntry(9, "Hotel Chelsea Park", 50, 2, 110.0, 150.0, 15, 8, 11);
			rowsInserted +=makeEntry(10, "Bowery Inn", 50, 1, 55.0, 75.0, 12, 8, 11);
			rowsInserted +=makeEntry(12, "The Madison Plaza", 50, 3, 155.0, 220.0, 18, -1, -1);
			rowsInserted +=makeEntry(33, "Nob Hill Grand", 11, 3, 150.0, 190.0, 16, 5, 8);
			rowsInserted +=makeEntry(34, "Mission Street Inn", 11, 1, 40.0, 60.0, 10, -1, -1);
			rowsInserted +=makeEntry(35, "Hotel Union Square", 11, 2, 90.0, 120.0, 14, 5, 8);
			rowsInserted +=makeEntry(115, "Pensione Trastevere", 39, 1, 35.0, 55.0, 10, 3, 9);
			rowsInserted +=makeEntry(116, "Hotel Navona", 39, 2, 85.0, 115.0, 14, 3, 9);
			rowsInserted +=makeEntry(117, "Palazzo Borghese Hotel", 39, 3, 150.0, 200.0, 18, 3, 9);
			// A begin month after the end month wraps over the year end: 11 to 1, zero-based, is
			// December through February.
			rowsInserted +=makeEntry(123, "Hotel Paulista Palace", 41, 3, 140.0, 175.0, 20, 11, 1);
			rowsInserted +=makeEntry(124, "Pousada da Luz", 41, 1, 30.0, 45.0, 10, -1, -1);
			rowsInserted +=makeEntry(125, "Hotel Jardins", 41, 2, 75.0, 95.0, 15, 11, 1);
			rowsInserted +=makeEntry(140, "Hostal Bellavista", 84, 1, 35.0, 50.0, 12, 10, 1);
			rowsInserted +=makeEntry(141, "Hotel Providencia", 84, 2, 80.0, 105.0, 15, 10, 1);
			rowsInserted +=makeEntry(142, "Gran Hotel Andino", 84, 3, 145.0, 180.0, 18, 10, 1);
			rowsInserted +=makeEntry(150, "Guesthouse Laugavegur", 2, 1, 60.0, 90.0, 10, 5, 7);
			Util.println("");
			Util.println(rowsInserted + " rows inserted into HOTELS table");
			Util.println("");

			insert.close();

			// Any shortfall, such as a row the database refused to count, returns false after the
			// statement is already closed.
			if (rowsInserted == NUMHOTELS)
				return true;
		}
		return false;
	}

	public boolean prepareStatements(Connection conn) throws SQLException
	{
		insert = conn.prepareStatement(insertString);
		if (insert != null)
			return true;
		return false;
	}

	private int makeEntry(int id, String name, int cityId, int level, double normalRate,
		double highRate, int rooms, int seasonBegin, int seasonEnd)
		throws SQLException
	{
		// Parameters bind by position, so their order must match the Hotels column order, since
		// the INSERT names no columns.
		insert.setInt(1, id);
		insert.setString(2, name);
		insert.setInt(3, cityId);
		insert.setShort(4, (short) level);
		// The rate is stored with two decimals: 45.0 becomes 45.00. A rate with more than two
		// decimals makes setScale throw ArithmeticException, because no rounding mode is given.
		insert.setBigDecimal(5, BigDecimal.valueOf(normalRate).setScale(2));
		insert.setBigDecimal(6, BigDecimal.valueOf(highRate).setScale(2));
		insert.setInt(7, rooms);
		// Narrowed to short; -1 is kept as is and marks no high season.
		insert.setShort(8, (short) seasonBegin);
		insert.setShort(9, (short) seasonEnd);
		return insert.executeUpdate();
	}

	//verify that the operation worked.
	public void confirmInsert(Connection conn) throws SQLException
	{
		int count = 0;
		Statement s = conn.createStatement();

		Util.println("Show all the hotel data inserted: ");
		ResultSet rs = s.executeQuery("SELECT hotel_id, hotel_name, city_id, tour_level, " +
			"normal_rate FROM Hotels");
		while (rs.next())
		{
			// tour_level is read as an int, although makeEntry writes it as a short.
			Util.println(rs.getInt(1) + ": " + rs.getString(2) + ", city " + rs.getInt(3) +
				", level " + rs.getInt(4) + ", " + rs.getBigDecimal(5) + " per night");
			count++;
		}
		rs.close();
		s.close();
		Util.println();
		Util.println(count + " records retrieved from HOTELS table");
		Util.println();
	}

	/** Create SQL INSERT statements in standard SQL. */
	public boolean createSQLScript(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery("SELECT * FROM Hotels");
		while (rs.next())
		{
			// No separator is appended after the name, so the text from
			// Util.wrapAsStringWithCommaSQ must supply it before the city id.
			Util.println("INSERT INTO HOTELS VALUES (" + rs.getInt(1) + ", " +
				Util.wrapAsStringWithCommaSQ(rs.getString(2)) + rs.getInt(3) + ", " +
				rs.getInt(4) + ", " + rs.getBigDecimal(5) + ", " + rs.getBigDecimal(6) + ", " +
				rs.getInt(7) + ", " + rs.getInt(8) + ", " + rs.getInt(9) + ");");
		}
		s.close();
		// Always true here, because every column prints as a plain SQL literal.
		return insertableAsSQL;
	}

	public InsertHotels()
	{
		super();
		insertString = "INSERT INTO Hotels VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		rowsInserted = 0;
	}
}
