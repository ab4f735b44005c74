package IxviLor.serializabletypes;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A city of the tours, stored in Cities.city.
 */
public class City implements Serializable
{
	static final long serialVersionUID = 7514927265180135326L;

	public int city_id;
	private String name;
	private Location location;

	public String getName()
	{
		return name;
	}

	public String getAirport()
	{
		return location.getAirport();
	}

	public Location getLocation()
	{
		return location;
	}

	/**
	 * The city stored under id, or null. Also the SQL method alias findCity, so it must not
	 * commit or roll back.
	 */
	public static City findCity(Connection conn, int id) throws SQLException
	{
		City city = null;
		// Runs the stored statement getCityById, which must exist in the database. It takes the id
		// as its only parameter.
		PreparedStatement ps = conn.prepareStatement("EXECUTE STATEMENT getCityById");
		ps.setInt(1, id);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			// Only the first row is read, and its first column must hold a City.
			city = (City) rs.getObject(1);
		}
		rs.close();
		ps.close();
		return city;
	}

	public String toString()
	{
		return name;
	}

	public City(int city_id, String name, String country, String countryISOCode, String airport)
	{
		this.city_id = city_id;
		this.name = name;
		location = new Location(country, countryISOCode, airport);
	}
}
