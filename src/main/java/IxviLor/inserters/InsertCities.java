/*
 * Stores seven cities, each as an id, a serialized City object and its country code, through one
 * prepared statement, and adds up the rows each executeUpdate reports. confirmInsert reads the
 * objects back and prints them, and createSQLScript turns them into INSERT statements that rebuild
 * each City in SQL.
 */
package IxviLor.inserters;

import IxviLor.Util;
import IxviLor.serializabletypes.City;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Insert values into the Cities table.
 */
public class InsertCities implements Inserters
{
	/** Must match the number of makeEntry calls in insert. */
	private static int NUMCITIES = 7;
	private PreparedStatement insert;
	private String insertString;
	private int rowsInserted;
	private boolean insertableAsSQL = true;

	public boolean insert(Connection conn) throws SQLException
	{
		if (prepareStatements(conn))
		{
			// The id passed here becomes both the key column and the City's own id; the ids are
			// not consecutive.
			rowsInserted +=makeEntry(1, "Amsterdam", "Netherlands", "NL", "AMS");
			rowsInserted +=makeEntry(2, "Reykjavik", "Iceland", "IS", "KEF");
			rowsInserted +=makeEntry(11, "San Francisco", "United States", "US", "SFO");
			rowsInserted +=makeEntry(39, "Rome", "Italy", "IT", "FCO");
			rowsInserted +=makeEntry(41, "Sao Paulo", "Brazil", "BR", "GRU");
			rowsInserted +=makeEntry(50, "New York", "United States", "US", "JFK");
			rowsInserted +=makeEntry(84, "Santiago", "Chile", "CL", "SCL");
			Util.println("");
			Util.println(rowsInserted + " rows inserted into CITIES table");
			Util.println("");

			insert.close();

			// Only when all seven rows went in does insert report success.
			if (rowsInserted == NUMCITIES)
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

	private int makeEntry(int id, String name, String country, String code, String airport)
		throws SQLException
	{
		insert.setInt(1, id);
		// The City goes in as a Java object column value.
		insert.setObject(2, new City(id, name, country, code, airport));
		insert.setString(3, code);
		return insert.executeUpdate();
	}

	//verify that the operation worked.
	public void confirmInsert(Connection conn) throws SQLException
	{
		int count = 0;
		Statement s = conn.createStatement();

		Util.println("Show all the city data inserted: ");
		ResultSet rs = s.executeQuery("SELECT city FROM Cities");
		while (rs.next())
		{
			// The cast needs every value in the column to be a City; city_id is read directly as a
			// field.
			City c = (City) rs.getObject(1);
			Util.println(c.city_id + ": " + c + ", " + c.getLocation().getCountry() +
				", airport " + c.getAirport());
			count++;
		}
		rs.close();
		s.close();
		Util.println();
		Util.println(count + " records retrieved from CITIES table");
		Util.println();
	}

	/** Prints INSERT statements that build each City in VALUES with NEW City(...). */
	public boolean createSQLScript(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery("SELECT city FROM Cities");
		while (rs.next())
		{
			City c = (City) rs.getObject(1);
			// The country code is printed twice, inside NEW City and as the third column, and
			// wrapAsStringSQ doubles any single quote in a name.
			Util.println("INSERT INTO CITIES VALUES (" + c.city_id + ", NEW City(" + c.city_id +
				", " + Util.wrapAsStringWithCommaSQ(c.getName()) +
				Util.wrapAsStringWithCommaSQ(c.getLocation().getCountry()) +
				Util.wrapAsStringWithCommaSQ(c.getLocation().getCountryISOCode()) +
				Util.wrapAsStringSQ(c.getAirport()) + "), " +
				Util.wrapAsStringSQ(c.getLocation().getCountryISOCode()) + ");");
		}
		s.close();
		return insertableAsSQL;
	}

	public InsertCities()
	{
		super();
		// The parameters are the id, the City object and the country code, in table column order.
		insertString = "INSERT INTO Cities VALUES (?, ?, ?)";
		rowsInserted = 0;
	}
}
