package com.ibm.db2j.aggregates;

import com.ibm.db2j.catalog.TypeDescriptor;

import java.sql.SQLException;

/**
 * Stand-in for the engine's aggregate definition: names the Aggregator class for an input type
 * (appended to aggregatorClass) and returns the result type, or null to reject the input type.
 */
public interface AggregateDefinition
{
	TypeDescriptor getAggregator(TypeDescriptor inputType, StringBuffer aggregatorClass)
		throws SQLException;
}
