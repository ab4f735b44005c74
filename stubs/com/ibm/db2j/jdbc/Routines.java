package com.ibm.db2j.jdbc;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

/**
 * Stand-in for the engine's evaluation of Java in SQL: the Derby routines that Dialect's
 * translations call. A member is named "class#name#kinds", or "class#name#kinds#row" in a row
 * trigger; name is a method, "&lt;init&gt;" or "&gt;field"; kinds has a letter for the receiver
 * and one for each argument: '-' none, 'O' the target argument, 'S' the next string argument,
 * 'C' the current connection. The row, "COLUMN TYPE;...", names the trigger's old row, whose
 * values follow the string arguments.
 */
public class Routines
{
	/** The SQL functions, by the SQL type they return. */
	static final String[] RETURNS = { "BOOLEAN", "INTEGER", "BIGINT", "DOUBLE", "DECIMAL(31,6)",
		"VARCHAR(32672)", "DATE", "TIME", "TIMESTAMP", "DB2J.OBJ" };

	/** The old row of the row trigger that is running: its column specs and values. */
	static final ThreadLocal<String[][]> triggerRow = new ThreadLocal<String[][]>();

	/** Creates the stand-in's schema, type, catalog and routines in a new database. */
	static void setUp(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		s.executeUpdate("CREATE SCHEMA DB2J");
		s.executeUpdate("CREATE TYPE DB2J.OBJ EXTERNAL NAME 'java.lang.Object' LANGUAGE JAVA");
		s.executeUpdate("CREATE TABLE DB2J.ALIASES (KIND CHAR(1) NOT NULL, NAME VARCHAR(300) NOT NULL, "
			+ "JAVANAME VARCHAR(32672), PRIMARY KEY (KIND, NAME))");
		String routine = "(T DB2J.OBJ, M VARCHAR(32672), A VARCHAR(32672) ...) ";
		for (int i = 0; i < RETURNS.length; i++)
		{
			s.executeUpdate("CREATE FUNCTION DB2J." + name(RETURNS[i]) + routine + "RETURNS "
				+ RETURNS[i] + " LANGUAGE JAVA PARAMETER STYLE DERBY DETERMINISTIC READS SQL DATA "
				+ "EXTERNAL NAME 'com.ibm.db2j.jdbc.Routines." + name(RETURNS[i]) + "'");
		}
		s.executeUpdate("CREATE PROCEDURE DB2J.J_CALL" + routine + "LANGUAGE JAVA PARAMETER STYLE "
			+ "DERBY MODIFIES SQL DATA EXTERNAL NAME 'com.ibm.db2j.jdbc.Routines.J_CALL'");
		s.close();
	}

	/** The routine that returns the SQL type: J_INTEGER for INTEGER. */
	static String name(String sqlType)
	{
		return "J_" + sqlType.replaceAll("\\(.*|DB2J\\.", "");
	}

	public static Boolean J_BOOLEAN(Object t, String m, String... a) throws Throwable
	{
		return (Boolean) invoke(t, m, a);
	}

	public static Integer J_INTEGER(Object t, String m, String... a) throws Throwable
	{
		Object r = invoke(t, m, a);
		return r == null ? null : Integer.valueOf(((Number) r).intValue());
	}

	public static Long J_BIGINT(Object t, String m, String... a) throws Throwable
	{
		Object r = invoke(t, m, a);
		return r == null ? null : Long.valueOf(((Number) r).longValue());
	}

	public static Double J_DOUBLE(Object t, String m, String... a) throws Throwable
	{
		Object r = invoke(t, m, a);
		return r == null ? null : Double.valueOf(((Number) r).doubleValue());
	}

	public static BigDecimal J_DECIMAL(Object t, String m, String... a) throws Throwable
	{
		Object r = invoke(t, m, a);
		return r == null || r instanceof BigDecimal ? (BigDecimal) r : new BigDecimal(r.toString());
	}

	public static String J_VARCHAR(Object t, String m, String... a) throws Throwable
	{
		Object r = invoke(t, m, a);
		return r == null ? null : r.toString();
	}

	public static Date J_DATE(Object t, String m, String... a) throws Throwable
	{
		java.util.Date r = (java.util.Date) invoke(t, m, a);
		return r == null ? null : new Date(r.getTime());
	}

	public static Time J_TIME(Object t, String m, String... a) throws Throwable
	{
		return (Time) invoke(t, m, a);
	}

	public static Timestamp J_TIMESTAMP(Object t, String m, String... a) throws Throwable
	{
		return (Timestamp) invoke(t, m, a);
	}

	public static Object J_OBJ(Object t, String m, String... a) throws Throwable
	{
		return invoke(t, m, a);
	}

	public static void J_CALL(Object t, String m, String... a) throws Throwable
	{
		invoke(t, m, a);
	}

	static Object invoke(Object target, String member, String[] args) throws Throwable
	{
		String[] part = member.split("#");
		Class<?> c = Class.forName(part[0]);
		String kinds = part[2];
		Object m = member(c, part[1], kinds.length() - 1);
		Class<?>[] types = m instanceof Field ? new Class<?>[0]
			: m instanceof Method ? ((Method) m).getParameterTypes()
			: ((Constructor<?>) m).getParameterTypes();
		int next = 0;
		Object receiver = kinds.charAt(0) == 'O' ? target
			: kinds.charAt(0) == 'S' ? convert(args[next++], c) : null;
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		{
			char kind = kinds.charAt(i + 1);
			values[i] = kind == 'C' ? currentConnection()
				: kind == 'O' ? target : convert(args[next++], types[i]);
		}
		if (part.length > 3)
		{
			triggerRow.set(new String[][] { part[3].split(";"),
				Arrays.copyOfRange(args, next, args.length) });
		}
		try
		{
			if (m instanceof Field) return ((Field) m).get(receiver);
			if (m instanceof Method) return ((Method) m).invoke(receiver, values);
			return ((Constructor<?>) m).newInstance(values);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
		finally
		{
			if (part.length > 3) triggerRow.remove();
		}
	}

	/** The public method, constructor ("&lt;init&gt;") or field ("&gt;name") with n arguments. */
	static Object member(Class<?> c, String name, int n) throws NoSuchMethodException, NoSuchFieldException
	{
		if (name.startsWith(">")) return c.getField(name.substring(1));
		if (name.equals("<init>"))
		{
			for (Constructor<?> k : c.getConstructors())
				if (k.getParameterCount() == n) return k;
		}
		for (Method m : c.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == n && !m.isBridge()) return m;
		throw new NoSuchMethodException(c.getName() + "." + name + " with " + n + " arguments");
	}

	/** Builds a virtual table class; "class#n" takes the first n arguments. */
	static Object construct(String classAndCount, String[] args) throws Throwable
	{
		String[] part = classAndCount.split("#");
		Constructor<?> k = (Constructor<?>) member(Class.forName(part[0]), "<init>",
			Integer.parseInt(part[1]));
		Object[] values = new Object[k.getParameterCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = convert(args[i], k.getParameterTypes()[i]);
		try
		{
			return k.newInstance(values);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	/**
	 * The table function over a virtual table class: its rows. A virtual table that is a
	 * PreparedStatement is closed with its rows, when the query is done.
	 */
	public static ResultSet vti(String classAndCount, String a1, String a2, String a3, String a4)
		throws Throwable
	{
		Object vti = construct(classAndCount, new String[] { a1, a2, a3, a4 });
		if (vti instanceof ResultSet) return (ResultSet) vti;
		PreparedStatement ps = (PreparedStatement) vti;
		ResultSet rs = ps.executeQuery();
		return (ResultSet) Proxy.newProxyInstance(Routines.class.getClassLoader(),
			new Class<?>[] { ResultSet.class }, (proxy, m, args) ->
			{
				try
				{
					return m.invoke(rs, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
				finally
				{
					if (m.getName().equals("close")) ps.close();
				}
			});
	}

	/** The connection of the statement that is running, speaking the engine's SQL. */
	static Connection currentConnection() throws SQLException
	{
		return DB2jDriver.wrap(DriverManager.getConnection("jdbc:default:connection"));
	}

	static Object convert(String s, Class<?> t)
	{
		if (s == null || t == String.class || t == Object.class) return s;
		s = s.trim();
		if (t == int.class || t == Integer.class) return Integer.valueOf(s);
		if (t == short.class || t == Short.class) return Short.valueOf(s);
		if (t == long.class || t == Long.class) return Long.valueOf(s);
		if (t == double.class || t == Double.class) return Double.valueOf(s);
		if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
		if (t == BigDecimal.class) return new BigDecimal(s);
		if (t == Time.class) return Time.valueOf(s);
		if (t == Timestamp.class) return Timestamp.valueOf(s);
		if (t.isAssignableFrom(Date.class)) return Date.valueOf(s);
		return s;
	}

	/** The SQL type of a Java class's values, or DB2J.OBJ. */
	static String sqlType(Class<?> t)
	{
		Class<?>[] classes = { Boolean.class, Integer.class, Long.class, Double.class,
			BigDecimal.class, String.class, Date.class, Time.class, Timestamp.class };
		if (t.isPrimitive())
		{
			t = t == boolean.class ? Boolean.class : t == long.class ? Long.class
				: t == double.class || t == float.class ? Double.class
				: t == char.class ? String.class : Integer.class;
		}
		if (t == Short.class || t == Byte.class) t = Integer.class;
		if (t == Float.class) t = Double.class;
		for (int i = 0; i < classes.length; i++)
			if (classes[i] == t) return RETURNS[i];
		return RETURNS[RETURNS.length - 1];
	}

	/** The Java class of a java.sql.Types type's values, or null. */
	static Class<?> javaClass(int type)
	{
		switch (type)
		{
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: return String.class;
		case Types.INTEGER: case Types.SMALLINT: return Integer.class;
		case Types.BIGINT: return Long.class;
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.class;
		case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class;
		case Types.DATE: return Date.class;
		case Types.TIME: return Time.class;
		case Types.TIMESTAMP: return Timestamp.class;
		case Types.BOOLEAN: return Boolean.class;
		default: return null;
		}
	}
}
