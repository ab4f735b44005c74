package IxviLor.vti.jdbc1_2;

import org.apache.derby.vti.VTIMetaDataTemplate;
import org.apache.derby.vti.VTITemplate;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Read-only virtual table of the entries of a jar file, one column NAME:
 * SELECT "NAME" FROM NEW jarvti('/path/tours.jar') AS j
 */
public class jarvti extends VTITemplate
{
	private String jarFileName;
	private JarFile jar;
	private Enumeration entries;
	private String name;

	/** The file is opened by the first next(), since the engine also builds one for the metadata. */
	public boolean next() throws SQLException
	{
		try
		{
			if (jar == null)
			{
				jar = new JarFile(jarFileName);
				entries = jar.entries();
			}
		}
		catch (IOException e)
		{
			// Only the message of the IOException is kept.
			throw new SQLException(e.toString());
		}
		if (!entries.hasMoreElements())
		{
			// Cleared so that wasNull reports true once the entries run out.
			name = null;
			return false;
		}
		name = ((JarEntry) entries.nextElement()).getName();
		return true;
	}

	public String getString(int column) throws SQLException
	{
		// Both getters ignore the column, since there is only one.
		return name;
	}

	public String getString(String columnName) throws SQLException
	{
		return name;
	}

	public boolean wasNull() throws SQLException
	{
		return name == null;
	}

	public void close() throws SQLException
	{
		try
		{
			if (jar != null)
			{
				jar.close();
			}
		}
		catch (IOException e)
		{
			throw new SQLException(e.toString());
		}
		// Reset so that a later next() opens the file again from the first entry.
		jar = null;
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return new JarMetaData();
	}

	public jarvti(String jarFileName)
	{
		this.jarFileName = jarFileName;
	}

	/** The one column: NAME, a nullable VARCHAR(256). */
	static class JarMetaData extends VTIMetaDataTemplate
	{
		public int getColumnCount()
		{
			return 1;
		}

		public String getColumnName(int column)
		{
			return "NAME";
		}

		public int getColumnType(int column)
		{
			return Types.VARCHAR;
		}

		public int getPrecision(int column)
		{
			return 256;
		}

		public int isNullable(int column)
		{
			return columnNullable;
		}
	}
}
