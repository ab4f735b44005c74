/*
 * Exposes a table in an external Informix database, reached through a JDBC URL, as an updatable
 * virtual table whose rows come from a fixed "SELECT * FROM" query on that table. The constructor
 * loads the driver and prepares the statement. getMetaData and executeQuery both go through
 * prepareTheStatement, which reconnects lazily. Results are EITResult objects built from the
 * shared connection and statement. executeQuery, getMetaData, close and getColumnCount throw once
 * close has run.
 */
package IxviLor.vti.jdbc2_0;

import com.ibm.db2j.vti.UpdatableVTITemplate20;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ExternalInformixTable extends UpdatableVTITemplate20
{
        private Connection conn;
        /**
         * Cached column count, where zero means not yet read; getMetaData fills it in.
         */
        int columnCount = 0;
        private String url;
        private String tableName;
        private String query;

	boolean closed = false;
        private PreparedStatement ps;
        private EITResult rs;

    public int getResultSetConcurrency() throws SQLException
    {
        return ResultSet.CONCUR_UPDATABLE;
    }

        public ResultSet executeQuery() throws SQLException
        {
	if (closed) throw new SQLException("close - already closed");
           getAResultSet();
                return rs;
         }


	public ResultSetMetaData getMetaData() throws SQLException
        {
	if (closed) throw new SQLException("close - already closed");
                prepareTheStatement();
                ResultSetMetaData rsmd = ps.getMetaData();
                columnCount=rsmd.getColumnCount();
        return rsmd;
        }


	public void close() throws SQLException
        {
	if (closed) throw new SQLException("close - already closed");
                conn.close();
	closed = true;
        }

	int getColumnCount() throws SQLException
        {
	if (closed) throw new SQLException("close - already closed");
		// Because zero also means unknown, a zero count stored by getMetaData makes each later
		// call fetch metadata again.
		if (columnCount == 0) getMetaData();
        return columnCount;
        }

     private Connection getAConnection() throws SQLException
        {
                // A new connection is opened when none exists or the old one was closed, and each
                // new connection has auto-commit switched off.
                if (conn == null || conn.isClosed())
                {
                conn = DriverManager.getConnection(url);
                conn.setAutoCommit(false);
                }
                return conn;
        }

	private void getAResultSet() throws SQLException
        {
                prepareTheStatement();
                rs = new EITResult(conn, ps);
        }

	private void prepareTheStatement() throws SQLException
        {
                getAConnection();
                // Always create a new PreparedStatement if there was a
                // previous resultSet.
                if ((ps==null) || (rs != null))
                {
                        ps = conn.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                }
        }

	/**
	 * Reads an Informix table through
	 * <b>&quot;select * from `tableName`&quot;</b>.
	 *
	 * @param url an Informix URL of the form
	 * &quot;jdbc:informix-sqli://`hostUrl`:1526;user=`userName`;password=`pwd`;servername=`servName`;DATABASE=informix&quot;
	 *
	 * @param tableName a string containing a valid table in the
	 * target Informix database.  
	 */
        public ExternalInformixTable(String url, String tableName) throws SQLException
        {
                this.url=url;
                this.tableName=tableName;
                this.query="SELECT * FROM " + tableName;
		try
                {
                        // Loading the driver class lets DriverManager resolve the URL; any failure
                        // is rethrown as an SQLException carrying the cause's text.
                        Class.forName("com.informix.jdbc.IfxDriver");
                }
                catch (Exception cnfe)
                {
                        throw new SQLException(cnfe.toString());
                }
                // Preparing here connects at once, so a bad URL or table name fails during
                // construction.
                prepareTheStatement();
        }

}
