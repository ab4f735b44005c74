package com.ibm.db2j.integration.rmijdbc;

import com.ibm.db2j.jdbc.DB2jDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stand-in for the engine's RmiJdbc client driver: takes jdbc:db2j:rmi://host:port/name;attributes
 * URLs to the server that RmiJdbcServer runs, through Derby's network client, and speaks the
 * engine's SQL as DB2jDriver does.
 */
public class RmiJdbcDriver extends DB2jDriver
{
	static
	{
		try
		{
			DriverManager.registerDriver(new RmiJdbcDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url)) return null;
		return open("jdbc:derby:" + url.substring("jdbc:db2j:rmi:".length()), info);
	}

	public boolean acceptsURL(String url)
	{
		return url.startsWith("jdbc:db2j:rmi:");
	}
}
