package com.ibm.db2j.tools;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the engine's preloader of the SysVisual tool's stored prepared statements: stores
 * the catalog queries that tool runs, as stored prepared statements.
 */
public class databasePreloader
{
	public static void addSysVisualStatements(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		s.executeUpdate("CREATE STATEMENT SysVisualTables AS SELECT s.schemaname, t.tablename, "
			+ "t.tabletype FROM sys.sysschemas s, sys.systables t WHERE s.schemaid = t.schemaid");
		s.executeUpdate("CREATE STATEMENT SysVisualColumns AS SELECT c.columnname, c.columnnumber "
			+ "FROM sys.syscolumns c, sys.systables t WHERE c.referenceid = t.tableid "
			+ "AND t.tablename = ?");
		s.close();
	}
}
