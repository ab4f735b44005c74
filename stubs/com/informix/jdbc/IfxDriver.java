/*
 * Registers with DriverManager when loaded, then answers informix-sqli URLs with a local Derby
 * database rather than an Informix server.
 */
package com.informix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Informix JDBC driver and its server: a jdbc:informix-sqli: URL opens the local
 * Derby database that its DATABASE attribute names.
 */
public class IfxDriver implements Driver
{
	static
	{
		try
		{
			DriverManager.registerDriver(new IfxDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url)) return null;
		return DriverManager.getConnection("jdbc:derby:" + url.replaceAll("(?i).*;DATABASE=([^;]*).*", "$1"));
	}

	public boolean acceptsURL(String url)
	{
		return url.startsWith("jdbc:informix-sqli:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger()
	{
		return Logger.getLogger("com.informix.jdbc");
	}
}
