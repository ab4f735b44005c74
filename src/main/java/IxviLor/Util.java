package IxviLor;

/**
 * Printing helpers, and the quoting used by the generated SQL lines (createSQLScript).
 */
public class Util
{
	public static void println(Object o)
	{
		System.out.println(o);
	}

	public static void println(String s)
	{
		System.out.println(s);
	}

	public static void println()
	{
		System.out.println();
	}

	public static String lineSeparator()
	{
		return System.getProperty("line.separator");
	}

	/** "s", for a Java string literal. */
	public static String wrapAsString(String s)
	{
		// Nothing in s is escaped, so s must hold no double quote or backslash.
		return "\"" + s + "\"";
	}

	public static String wrapAsStringWithComma(String s)
	{
		return wrapAsString(s) + ", ";
	}

	/** 's' with its quotes doubled, for an SQL string literal; null gives NULL. */
	public static String wrapAsStringSQ(String s)
	{
		if (s == null)
		{
			// Unquoted, so the generated line inserts SQL NULL rather than text.
			return "NULL";
		}
		StringBuffer buf = new StringBuffer("'");
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Each single quote is doubled: O'Hare becomes 'O''Hare'.
			if (c == '\'')
			{
				buf.append('\'');
			}
			buf.append(c);
		}
		return buf.append('\'').toString();
	}

	public static String wrapAsStringWithCommaSQ(String s)
	{
		return wrapAsStringSQ(s) + ", ";
	}
}
