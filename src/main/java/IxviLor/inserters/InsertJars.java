package IxviLor.inserters;

import IxviLor.Util;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InsertJars implements Inserters
{
    /**
     * insert reports success only when exactly this many jars were counted.
     */
    private static int NUMJARS = 1;
    private PreparedStatement insert;
    private String insertString;
    private int jarsInserted;
    private boolean insertableAsSQL=true;
    /**
     * Set by insert and read by confirmInsert, so confirmInsert must run after insert on the same
     * instance.
     */
    private String fullJarName;
	
    public boolean insert(
			  Connection conn)
	throws SQLException,
               Exception
    {
	if (prepareStatements(conn)) {
	    //install the tours.jar file under the name "toursLogic".
	    fullJarName = 
		System.getProperty("user.dir") + 
		File.separator + "tours.jar";
	    insert.setString(1, fullJarName);
	    insert.setString(2, "toursLogic");
	    if(insert.executeUpdate() == 0) jarsInserted++;
	    Util.println("");
	    Util.println(jarsInserted + " jar files stored in database");
	    Util.println("");
	    
	    insert.close();
	    
	    if (jarsInserted == NUMJARS)
		return true;
	}
	return false;
    }
	
    public boolean prepareStatements(
				 Connection conn)
	throws SQLException
    {
	insert = conn.prepareStatement(insertString);
	if (insert != null)
	    return true;
	return false;
    }
	
    //verify that the operation worked.
    public void confirmInsert(
			      Connection conn)
	throws SQLException
    {
	int count=0;
	// Keeps entries ending in class and cuts the last 6 characters, the length of ".class". For
	// example, "IxviLor/Util.class" becomes "IxviLor/Util".
	PreparedStatement ps = 
	    conn.prepareStatement("SELECT \"NAME\".substring(0, \"NAME\".length()-6) AS class_name " +
				  "FROM NEW jarvti(?) AS EQ " +
				  "WHERE eq.\"NAME\" LIKE '%class' " +
				  "ORDER BY class_name");
	Util.println("Files in this jar file include: ");
	ps.setString(1, fullJarName);
	//jarvti lists the entries of the jar file as a table.
	    
	ResultSet rs = ps.executeQuery();
	while(rs.next())
	    Util.println(rs.getString(1));
	rs.close();
	ps.close();

    }
	
    /**
     * Left empty. The jar comes from a file on disk, not from table rows.
     */
    public void extractDataForReInsert(Connection conn)
	throws SQLException
    {
    }
	
    /** Prints the insert statement and returns whether it is
     * insertable as SQL. */
    public boolean createSQLScript(Connection conn)
	throws SQLException
    {
	// Prints the statement with its placeholders, not the bound values.
	Util.println(insertString);
	return insertableAsSQL;
    }
	
    public InsertJars() {
	super();
	// The first parameter is the jar file path and the second is the name it is stored under. The
	// third argument is fixed at 0.
	insertString = "CALL dbclasses::install_jar(?, ?, 0)";
	jarsInserted = 0;
    }
	
}
