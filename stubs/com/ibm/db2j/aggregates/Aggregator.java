package com.ibm.db2j.aggregates;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the engine's aggregator: one instance per group, fed one row at a time.
 */
public interface Aggregator
{
	void setup(String aggregatorClass);

	void accumulate(ResultSet addend) throws SQLException;

	void merge(Aggregator inputAggregator);

	Object getResult();

	Aggregator newAggregator();
}
