/*
 * Wraps the result set of a prepared statement on an external connection as an updatable
 * virtual-table result. next, wasNull, getMetaData and each typed getter pass straight through to
 * that result set with the same column number. moveToInsertRow, updateObject and insertRow also
 * pass through, so rows can be inserted into it. The constructor runs the query at once, so the
 * statement's parameters must be set before it is built. close closes the result set and then
 * commits the external connection, so inserted rows are committed only when this result is closed.
 */
package IxviLor.vti.jdbc2_0;

import org.apache.derby.vti.VTITemplate;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The updatable result of ExternalInformixTable: the rows of its query on the external
 * connection, where rows can also be inserted. Closing it commits the external connection.
 */
public class EITResult extends VTITemplate
{
	private Connection conn;
	private ResultSet rs;

	public boolean next() throws SQLException
	{
		return rs.next();
	}

	public Object getObject(int column) throws SQLException
	{
		return rs.getObject(column);
	}

	public String getString(int column) throws SQLException
	{
		return rs.getString(column);
	}

	public int getInt(int column) throws SQLException
	{
		return rs.getInt(column);
	}

	public short getShort(int column) throws SQLException
	{
		return rs.getShort(column);
	}

	public double getDouble(int column) throws SQLException
	{
		return rs.getDouble(column);
	}

	public BigDecimal getBigDecimal(int column) throws SQLException
	{
		return rs.getBigDecimal(column);
	}

	public Date getDate(int column) throws SQLException
	{
		return rs.getDate(column);
	}

	public Time getTime(int column) throws SQLException
	{
		return rs.getTime(column);
	}

	public Timestamp getTimestamp(int column) throws SQLException
	{
		return rs.getTimestamp(column);
	}

	public boolean wasNull() throws SQLException
	{
		return rs.wasNull();
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return rs.getMetaData();
	}

	/**
	 * Always reports updatable, whatever concurrency the wrapped result set itself was opened
	 * with.
	 */
	public int getConcurrency()
	{
		return CONCUR_UPDATABLE;
	}

	public void moveToInsertRow() throws SQLException
	{
		rs.moveToInsertRow();
	}

	public void updateObject(int column, Object value) throws SQLException
	{
		rs.updateObject(column, value);
	}

	public void insertRow() throws SQLException
	{
		rs.insertRow();
	}

	public void close() throws SQLException
	{
		// The result set is closed before the commit, which ends the external transaction holding
		// any rows inserted through this result.
		rs.close();
		conn.commit();
	}

	public EITResult(Connection conn, PreparedStatement ps) throws SQLException
	{
		this.conn = conn;
		rs = ps.executeQuery();
	}
}
