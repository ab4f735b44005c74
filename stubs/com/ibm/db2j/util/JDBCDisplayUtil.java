package com.ibm.db2j.util;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Stand-in for the engine's result display utility: hands on to Derby's JDBCDisplayUtil.
 */
public class JDBCDisplayUtil
{
	public static void DisplayResults(PrintStream out, Statement stmt, Connection conn)
		throws SQLException
	{
		org.apache.derby.tools.JDBCDisplayUtil.DisplayResults(out, stmt, conn);
	}
}
