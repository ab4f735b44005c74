package IxviLor.inserters;

import IxviLor.Util;
import IxviLor.serializabletypes.Picture;
import IxviLor.serializabletypes.URLPicture;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Insert a small map of each country of the cities into the maps table, from the images
 * /maps/<ISO code>.png: the picture object in map, its bytes in thumbnail.
 */
public class InsertMaps implements Inserters
{
	/** Must match the number of makeEntry calls in insert. */
	private static int NUMMAPS = 6;
	private PreparedStatement insert;
	private String insertString;
	private int rowsInserted;
	/** Pictures are Java objects, which plain SQL cannot insert. */
	private boolean insertableAsSQL = false;

	public boolean insert(Connection conn) throws SQLException, Exception
	{
		if (prepareStatements(conn))
		{
			rowsInserted +=makeEntry("NL", "Netherlands");
			rowsInserted +=makeEntry("IS", "Iceland");
			rowsInserted +=makeEntry("US", "United States");
			rowsInserted +=makeEntry("IT", "Italy");
			rowsInserted +=makeEntry("BR", "Brazil");
			rowsInserted +=makeEntry("CL", "Chile");
			Util.println("");
			Util.println(rowsInserted + " rows inserted into MAPS table");
			Util.println("");

			insert.close();

			// True only when the update counts add up to NUMMAPS, so a new makeEntry needs NUMMAPS
			// raised.
			if (rowsInserted == NUMMAPS)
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

	private int makeEntry(String code, String name) throws SQLException, Exception
	{
		// getResource returns null when /maps/<code>.png is not on the class path, and toString
		// then throws NullPointerException.
		URLPicture map = new URLPicture(
			InsertMaps.class.getResource("/maps/" + code + ".png").toString(), name);
		insert.setString(1, code);
		insert.setBoolean(2, false);
		// The same picture goes in twice: as an object in map and as its bytes in thumbnail.
		insert.setObject(3, map);
		insert.setBytes(4, map.getContent());
		return insert.executeUpdate();
	}

	//verify that the operation worked.
	public void confirmInsert(Connection conn) throws SQLException
	{
		int count = 0;
		Statement s = conn.createStatement();

		Util.println("Show all the maps inserted: ");
		ResultSet rs = s.executeQuery("SELECT country_ISO_code, map FROM maps");
		while (rs.next())
		{
			// Every map value must be a Picture; a null map throws NullPointerException here.
			Util.println(rs.getString(1) + ": " + ((Picture) rs.getObject(2)).getPictureName());
			count++;
		}
		rs.close();
		s.close();
		Util.println();
		Util.println(count + " records retrieved from MAPS table");
		Util.println();
	}

	/** Prints only a comment: pictures cannot be inserted as SQL. */
	public boolean createSQLScript(Connection conn) throws SQLException
	{
		Util.println("-- The maps table holds Picture objects, which cannot be inserted as SQL.");
		// Always false, so callers know the script holds no maps rows.
		return insertableAsSQL;
	}

	public InsertMaps()
	{
		super();
		insertString = "INSERT INTO maps VALUES (?, ?, ?, ?)";
		rowsInserted = 0;
	}
}
