package com.ibm.db2j.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the engine's system classes that SQL names without an alias (PropertyInfo,
 * UserUtility, ConsistencyChecker, dbclasses): each hands on to Derby's system procedures on the
 * connection of the statement that calls it. The engine's db2j.x properties are Derby's derby.x.
 */
public class SystemProcedures
{
	/** UserUtility's permissions: the property that lists the users who have it. */
	public static final String FULL_ACCESS_PERMISSION = "db2j.database.fullAccessUsers";
	public static final String READ_ACCESS_PERMISSION = "db2j.database.readOnlyAccessUsers";

	static String derby(String property)
	{
		return property.replaceFirst("^db2j\\.", "derby.");
	}

	private static ResultSet query(String sql, String... values) throws SQLException
	{
		Connection conn = DriverManager.getConnection("jdbc:default:connection");
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
			ps.setString(i + 1, values[i]);
		if (ps.execute()) return ps.getResultSet();
		ps.close();
		return null;
	}

	private static String value(ResultSet rs) throws SQLException
	{
		rs.next();
		String value = rs.getString(1);
		rs.close();
		return value;
	}

	/** PropertyInfo: a null value removes the property. */
	public static void setDatabaseProperty(String key, String value) throws SQLException
	{
		query("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)", derby(key), value);
	}

	public static String getDatabaseProperty(String key) throws SQLException
	{
		return value(query("VALUES SYSCS_UTIL.SYSCS_GET_DATABASE_PROPERTY(?)", derby(key)));
	}

	/** UserUtility: adds the user to the list of users with the permission. */
	public static void add(String user, String permission) throws SQLException
	{
		String users = getDatabaseProperty(permission);
		setDatabaseProperty(permission, users == null ? user : users + "," + user);
	}

	/** ConsistencyChecker: true where the table and its indexes agree. */
	public static boolean checkTable(String schema, String table) throws SQLException
	{
		return "1".equals(value(query("VALUES SYSCS_UTIL.SYSCS_CHECK_TABLE(?, ?)", schema, table)));
	}

	/** dbclasses: stores the jar file in the database under the name, in schema APP. */
	public static void install_jar(String path, String name, int deploy) throws SQLException
	{
		if (!new File(path).isFile())
			throw new SQLException("Jar file '" + path + "' does not exist.", "X0X63");
		query("CALL SQLJ.INSTALL_JAR(?, ?, " + deploy + ")", path, "APP." + name);
	}
}
