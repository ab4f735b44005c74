package IxviLor.inserters;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * What every inserter of the sample data does. insert leaves the commit to the caller.
 */
public interface Inserters
{
	/** Inserts the rows; true when all of them went in. */
	boolean insert(Connection conn) throws SQLException, Exception;

	/** Prints what the table now holds. */
	void confirmInsert(Connection conn) throws SQLException;

	/** Prints the table's rows as SQL INSERT statements; false when they cannot be. */
	boolean createSQLScript(Connection conn) throws SQLException;
}
