package com.ibm.db2j.aggregates;

import com.ibm.db2j.catalog.TypeDescriptor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the engine's part in a user-defined aggregate: asks the definition for an
 * aggregator by the type of the query's first column, feeds the rows to two aggregators by turns,
 * merges them and prints the result.
 * Usage: AggregateExample definitionClass databaseURL query
 */
public class AggregateExample
{
	public static void main(String[] args) throws Exception
	{
		Class.forName("com.ibm.db2j.jdbc.DB2jDriver");
		AggregateDefinition definition = (AggregateDefinition)
			Class.forName(args[0]).getDeclaredConstructor().newInstance();
		Connection conn = DriverManager.getConnection(args[1]);
		ResultSet rs = conn.createStatement().executeQuery(args[2]);
		System.out.println(args[0] + " over " + args[2] + ": " + aggregate(definition, rs));
		conn.close();
	}

	/** The aggregate of the first column of every row of rs. */
	public static Object aggregate(AggregateDefinition definition, ResultSet rs)
		throws Exception
	{
		final int inputType = rs.getMetaData().getColumnType(1);
		TypeDescriptor input = () -> inputType;
		StringBuffer aggregatorClass = new StringBuffer();
		if (definition.getAggregator(input, aggregatorClass) == null)
		{
			throw new SQLException(definition.getClass().getName() + " does not take "
				+ rs.getMetaData().getColumnTypeName(1) + " values", "42Y22");
		}
		Aggregator first = (Aggregator) Class.forName(aggregatorClass.toString())
			.getDeclaredConstructor().newInstance();
		first.setup(aggregatorClass.toString());
		Aggregator second = first.newAggregator();
		second.setup(aggregatorClass.toString());
		for (int row = 0; rs.next(); row++)
		{
			(row % 2 == 0 ? first : second).accumulate(rs);
		}
		rs.close();
		first.merge(second);
		return first.getResult();
	}
}
