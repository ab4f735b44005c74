package com.ibm.db2j.database;

import com.ibm.db2j.catalog.TypeDescriptor;

import java.sql.Types;

/**
 * Stand-in for the engine's database factory: the type factory the aggregates use.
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
}
