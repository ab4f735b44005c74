package com.ibm.db2j.database;

import com.ibm.db2j.catalog.TypeDescriptor;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Stand-in for the engine's database factory: the type factory the aggregates use, and the
 * database of the connection, which backs itself up through Derby.
 */
public class Factory
{
	public static Factory getTypeFactory()
	{
		return new Factory();
	}

	/** The SQL type that holds values of the named Java class. */
	public TypeDescriptor getTypeDescriptor(String javaClass, boolean nullable)
	{
		int jdbcType = Types.JAVA_OBJECT;
		if (javaClass.equals("java.lang.Double")) jdbcType = Types.DOUBLE;
		if (javaClass.equals("java.lang.Integer")) jdbcType = Types.INTEGER;
		if (javaClass.equals("java.lang.String")) jdbcType = Types.VARCHAR;
		final int id = jdbcType;
		return () -> id;
	}

	/** The database of the connection of the statement that calls it. */
	public static Database getDatabaseOfConnection()
	{
		return new Database();
	}

	public static class Database implements java.io.Serializable
	{
		/** Copies the database into the directory. */
		public void backup(String directory) throws SQLException
		{
			PreparedStatement ps = DriverManager.getConnection("jdbc:default:connection")
				.prepareStatement("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)");
			ps.setString(1, directory);
			ps.execute();
			ps.close();
		}
	}
}
