package com.ibm.db2j.catalog;

/**
 * Stand-in for the engine's description of an SQL type: its java.sql.Types id.
 */
public interface TypeDescriptor
{
	int getJDBCTypeId();
}
