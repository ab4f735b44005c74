package com.ibm.db2j.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the engine's embedded JDBC driver: takes jdbc:db2j:name;attributes URLs and runs
 * them on embedded Derby, whose system properties derby.x it sets from the engine's db2j.x. Its
 * connections and their statements speak the engine's SQL through Dialect.
 */
public class DB2jDriver implements Driver
{
	static
	{
		try
		{
			DriverManager.registerDriver(new DB2jDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Sets derby.x from db2j.x, but for db2j.storage.rowLocking: with Derby's table-level locking
	 * the first firing of a trigger whose action was recompiled waits on its own nested compile
	 * until the lock timeout, so Derby keeps its row-level locking.
	 */
	public static void copyProperties()
	{
		for (String name : System.getProperties().stringPropertyNames())
		{
			if (name.startsWith("db2j.") && !name.equals("db2j.storage.rowLocking"))
				System.setProperty("derby." + name.substring(5), System.getProperty(name));
		}
	}

	/** Boots Derby, again after a shutdown, with the engine's system properties. */
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url)) return null;
		copyProperties();
		new org.apache.derby.jdbc.EmbeddedDriver();
		return open("jdbc:derby:" + url.substring("jdbc:db2j:".length()), info);
	}

	/**
	 * Opens a Derby URL (";createSource=true" creates a plain database) and sets the stand-in up
	 * in a new database. Every user works in APP, whether it comes in the URL or the properties.
	 * A failed login is the engine's 04501.
	 */
	protected static Connection open(String url, Properties info) throws SQLException
	{
		Connection conn;
		try
		{
			conn = DriverManager.getConnection(url.replace(";createSource=true", ";create=true"), info);
		}
		catch (SQLException e)
		{
			if (e.getSQLState().equals("08004")) throw new SQLException(e.getMessage(), "04501", e);
			throw e;
		}
		ResultSet rs = conn.createStatement().executeQuery(
			"SELECT COUNT(*) FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'DB2J'");
		rs.next();
		if (rs.getInt(1) == 0) Routines.setUp(conn);
		rs.close();
		conn.createStatement().execute("SET SCHEMA APP");
		return wrap(conn);
	}

	/** A connection that speaks the engine's SQL over a Derby connection. */
	static Connection wrap(Connection conn)
	{
		return (Connection) Proxy.newProxyInstance(DB2jDriver.class.getClassLoader(),
			new Class<?>[] { Connection.class }, new Handler(conn, new Dialect(conn)));
	}

	/** Translates the SQL of the calls that take it, and runs the engine's own statements. */
	static class Handler implements InvocationHandler
	{
		final Object target;
		final Dialect dialect;

		Handler(Object target, Dialect dialect)
		{
			this.target = target;
			this.dialect = dialect;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			String name = m.getName();
			try
			{
				if (args != null && args[0] instanceof String && (name.startsWith("execute")
					|| name.startsWith("prepare") || name.equals("addBatch")))
				{
					if (target instanceof Statement && dialect.runEngineStatement((String) args[0]))
					{
						return name.equals("execute") ? (Object) Boolean.FALSE
							: name.equals("executeQuery") ? null : (Object) Integer.valueOf(0);
					}
					args[0] = dialect.translate((String) args[0]);
				}
				Object result = m.invoke(target, args);
				if (result instanceof Statement)
				{
					return Proxy.newProxyInstance(DB2jDriver.class.getClassLoader(),
						new Class<?>[] { m.getReturnType() }, new Handler(result, dialect));
				}
				return result;
			}
			catch (InvocationTargetException e)
			{
				throw engineException(e.getCause());
			}
		}
	}

	/**
	 * The exception a Java method run by a statement threw, where Derby wrapped it (38000), else
	 * the exception itself.
	 */
	static Throwable engineException(Throwable e)
	{
		for (Throwable t = e; t != null; t = t.getCause())
		{
			if (t instanceof SQLException && !((SQLException) t).getSQLState().startsWith("38")
				&& t != e && !(t.getClass().getName().startsWith("org.apache.derby")))
				return t;
		}
		return e;
	}

	public boolean acceptsURL(String url)
	{
		return url.startsWith("jdbc:db2j:") && !url.startsWith("jdbc:db2j:rmi:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 4;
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
		return Logger.getLogger("com.ibm.db2j");
	}
}
