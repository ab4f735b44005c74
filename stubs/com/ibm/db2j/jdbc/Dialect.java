package com.ibm.db2j.jdbc;

import com.ibm.db2j.aggregates.AggregateDefinition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the engine's SQL front end: turns the engine's dialect, as the project's statements
 * use it, into Derby's SQL, and runs the statements Derby has no counterpart for. Class aliases,
 * method aliases, aggregates, stored statements and the classes of alias-typed columns are kept in
 * the database, in DB2J.ALIASES (KIND C, M, A, S and T). Java in SQL becomes calls of the routines
 * of Routines; alias-typed columns hold any serializable object (type DB2J.OBJ).
 */
class Dialect
{
	/** A token, or a comment: from -- to the end of the line, or a bracketed one. */
	static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|--.*|/\\*(?s:.*?)\\*/|"
		+ "\\d+(?:\\.\\d*)?(?:[eE][-+]?\\d+)?|[\\w$]+|::|->|<=|>=|<>|!=|\\|\\||\\S");

	/** The engine's own classes that SQL names without an alias. */
	static final Map<String, String> ENGINE = Map.of(
		"PROPERTYINFO", "com.ibm.db2j.jdbc.SystemProcedures",
		"USERUTILITY", "com.ibm.db2j.jdbc.SystemProcedures",
		"CONSISTENCYCHECKER", "com.ibm.db2j.jdbc.SystemProcedures",
		"DBCLASSES", "com.ibm.db2j.jdbc.SystemProcedures",
		"FACTORY", "com.ibm.db2j.database.Factory");

	final Connection conn;
	/** DB2J.ALIASES by KIND and upper-case NAME; read again after this connection changes it. */
	private Map<String, String> aliases;
	private final Map<String, Class<?>> columnClasses = new HashMap<String, Class<?>>();

	Dialect(Connection conn)
	{
		this.conn = conn;
	}

	static List<String> tokens(String sql)
	{
		List<String> t = new ArrayList<String>();
		Matcher m = TOKEN.matcher(sql);
		while (m.find())
			if (!m.group().startsWith("--") && !m.group().startsWith("/*")) t.add(m.group());
		return t;
	}

	static String join(List<String> t, int from, int to)
	{
		return String.join(" ", t.subList(from, to));
	}

	static boolean is(List<String> t, int i, String word)
	{
		return i < t.size() && t.get(i).equalsIgnoreCase(word);
	}

	static String quote(String s)
	{
		return "'" + s.replace("'", "''") + "'";
	}

	/** An identifier as the catalog holds it. */
	static String name(String identifier)
	{
		return identifier.startsWith("\"") ? identifier.substring(1, identifier.length() - 1)
			: identifier.toUpperCase();
	}

	String alias(char kind, String name) throws SQLException
	{
		if (aliases == null)
		{
			aliases = new HashMap<String, String>();
			ResultSet rs = conn.createStatement().executeQuery(
				"SELECT KIND, NAME, JAVANAME FROM DB2J.ALIASES");
			while (rs.next())
				aliases.put(rs.getString(1) + rs.getString(2), rs.getString(3));
			rs.close();
		}
		return aliases.get(kind + name(name));
	}

	private void record(char kind, String name, String javaName) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(
			"DELETE FROM DB2J.ALIASES WHERE KIND = ? AND NAME = ?");
		ps.setString(1, String.valueOf(kind));
		ps.setString(2, name(name));
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("INSERT INTO DB2J.ALIASES VALUES (?, ?, ?)");
		ps.setString(1, String.valueOf(kind));
		ps.setString(2, name(name));
		ps.setString(3, javaName);
		ps.executeUpdate();
		ps.close();
		aliases = null;
	}

	/** The class a name stands for in SQL (class alias, engine class, Java name), or null. */
	Class<?> classFor(String name) throws SQLException
	{
		String javaName = alias('C', name);
		if (javaName == null) javaName = ENGINE.get(name.toUpperCase());
		try
		{
			return Class.forName(javaName == null ? name : javaName);
		}
		catch (ClassNotFoundException e)
		{
			if (javaName == null) return null;
			throw new SQLException("The class '" + javaName + "' does not exist.", "42X51", e);
		}
	}

	/** The Java class of a column's values, found by the column's name, or null. */
	Class<?> columnClass(String column) throws SQLException
	{
		String name = name(column);
		if (!columnClasses.containsKey(name))
		{
			String javaName = alias('T', name);
			Class<?> c = javaName == null ? null : classFor(javaName);
			ResultSet rs = conn.getMetaData().getColumns(null, null, null, name);
			if (c == null && rs.next()) c = Routines.javaClass(rs.getInt("DATA_TYPE"));
			rs.close();
			columnClasses.put(name, c);
		}
		return columnClasses.get(name);
	}

	/**
	 * Runs the engine's statements that Derby has no counterpart for: CREATE CLASS ALIAS,
	 * CREATE METHOD ALIAS, CREATE AGGREGATE and CREATE STATEMENT. False for any other statement.
	 */
	boolean runEngineStatement(String sql) throws SQLException
	{
		List<String> t = tokens(sql);
		if (!is(t, 0, "CREATE")) return false;
		if (is(t, 1, "CLASS") && is(t, 2, "ALIAS"))
		{
			int f = is(t, 3, "FOR") ? 3 : 4;
			String javaName = String.join("", t.subList(f + 1, t.size()));
			if (classFor(javaName) == null)
				throw new SQLException("The class '" + javaName + "' does not exist.", "42X51");
			record('C', f == 3 ? t.get(t.size() - 1) : t.get(3), javaName);
		}
		else if (is(t, 1, "METHOD") && is(t, 2, "ALIAS"))
		{
			Class<?> c = classFor(String.join("", t.subList(5, t.size() - 2)));
			String method = t.get(t.size() - 1);
			if (c == null || Arrays.stream(c.getMethods()).noneMatch(m -> m.getName().equals(method)))
				throw new SQLException("No method " + method + " for " + sql, "42X50");
			record('M', t.get(3), c.getName() + "#" + method);
		}
		else if (is(t, 1, "AGGREGATE"))
		{
			Class<?> c = classFor(String.join("", t.subList(4, t.size())));
			if (c == null || !AggregateDefinition.class.isAssignableFrom(c))
				throw new SQLException(sql + ": not an AggregateDefinition", "42Y04");
			record('A', t.get(2), c.getName());
		}
		else if (is(t, 1, "STATEMENT") && is(t, 3, "AS"))
		{
			int using = t.size();
			for (int i = 4, depth = 0; i < t.size() - 1; i++)
			{
				depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
				if (depth == 0 && is(t, i, "USING") && is(t, i + 1, "VALUES")) using = i;
			}
			String body = join(t, 4, using);
			conn.prepareStatement(translate(body)).close();
			record('S', t.get(2), body);
		}
		else return false;
		return true;
	}

	/** The statement in Derby's SQL. */
	String translate(String sql) throws SQLException
	{
		List<String> t = tokens(sql);
		if (is(t, 0, "EXECUTE") && is(t, 1, "STATEMENT"))
		{
			String body = alias('S', t.get(2));
			if (body == null)
				throw new SQLException("Statement '" + t.get(2) + "' does not exist.", "42X94");
			if (!is(t, 3, "USING")) return translate(body);
			List<String> b = tokens(body);
			int start = is(t, 5, "(") ? 6 : 5, end = start;
			for (int i = 0; i < b.size(); i++)
			{
				if (!b.get(i).equals("?")) continue;
				for (int depth = 0; end < t.size() && !(depth == 0 && t.get(end).matches("[,)]")); end++)
					depth += t.get(end).equals("(") ? 1 : t.get(end).equals(")") ? -1 : 0;
				b.set(i, join(t, start, end));
				start = ++end;
			}
			return translate(String.join(" ", b));
		}
		if (is(t, 0, "ALTER") && is(t, 3, "COMPRESS"))
		{
			return "CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(CURRENT SCHEMA, "
				+ quote(name(t.get(2))) + ", 1)";
		}
		if (is(t, 0, "UPDATE") && is(t, 1, "STATISTICS"))
		{
			return "CALL SYSCS_UTIL.SYSCS_UPDATE_STATISTICS(CURRENT SCHEMA, "
				+ quote(name(t.get(4))) + ", NULL)";
		}
		return new Walk(t).statement();
	}

	/** A translated piece of SQL: its text, the Java class of its value, and its kind. */
	static class Expr
	{
		String sql;
		Class<?> type;
		/** 'S' an SQL value, 'O' an object (DB2J.OBJ), 'C' the current connection. */
		char kind;
		int end;
		/** For a Java call: the routine's arguments after the member's name. */
		String target, member, strings;

		Expr(String sql, Class<?> type, char kind, int end)
		{
			this.sql = sql;
			this.type = type;
			this.kind = kind;
			this.end = end;
		}
	}

	/** One statement's translation. */
	class Walk
	{
		final List<String> t;
		boolean createTable, createTrigger;
		/** The columns of the table being created and of the statement's virtual tables. */
		final Map<String, Class<?>> localColumns = new HashMap<String, Class<?>>();
		/** The translated virtual tables, by the position of their NEW, and where they end. */
		final Map<Integer, Expr> virtualTables = new HashMap<Integer, Expr>();
		/** In a row trigger: the old row's "COLUMN TYPE" list, and the values that follow. */
		String rowSpec = "", rowValues = "";

		Walk(List<String> t)
		{
			this.t = t;
		}

		boolean is(int i, String word)
		{
			return Dialect.is(t, i, word);
		}

		boolean isName(int i)
		{
			return i < t.size() && t.get(i).matches("\"[^\"]*\"|[A-Za-z_$][\\w$]*");
		}

		/** The position after the name at i, dotted or not (i where there is none). */
		int afterName(int i)
		{
			if (!isName(i)) return i;
			while (is(i + 1, ".") && isName(i + 2))
				i += 2;
			return i + 1;
		}

		/** The position of the parenthesis that closes the one at open. */
		int close(int open)
		{
			int depth = 0, i = open;
			for (; i < t.size(); i++)
			{
				depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
				if (depth == 0) break;
			}
			return i;
		}

		/** The arguments between the parentheses at open and close, as token ranges. */
		List<int[]> split(int open, int close)
		{
			List<int[]> ranges = new ArrayList<int[]>();
			for (int i = open + 1, start = i, depth = 0; i <= close && close > open + 1; i++)
			{
				depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
				if ((depth == 0 && t.get(i).equals(",")) || i == close)
				{
					ranges.add(new int[] { start, i });
					start = i + 1;
				}
			}
			return ranges;
		}

		String statement() throws SQLException
		{
			createTable = is(0, "CREATE") && is(1, "TABLE");
			createTrigger = is(0, "CREATE") && is(1, "TRIGGER");
			if (createTable)
			{
				// The columns: an alias-typed one holds DB2J.OBJ and its class is recorded; the
				// Java classes of all serve the CHECK clauses that call their methods.
				for (int i = 3, depth = 0; i < t.size(); i++)
				{
					if (depth == 1 && t.get(i - 1).matches("[(,]") && isName(i))
					{
						Class<?> c = classFor(t.get(i + 1));
						if (c == null && t.get(i + 1).matches("(?i)[a-z]+"))
						{
							String type = t.get(i + 1).toUpperCase().replaceAll("^INT$", "INTEGER");
							try
							{
								c = Routines.javaClass(JDBCType.valueOf(type).getVendorTypeNumber());
							}
							catch (IllegalArgumentException e)
							{
							}
						}
						else if (c != null)
						{
							record('T', t.get(i), c.getName());
							t.set(i + 1, "DB2J.OBJ");
						}
						localColumns.put(name(t.get(i)), c);
					}
					depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
				}
			}
			findVirtualTables();
			if (createTrigger) return trigger();
			if (is(0, "CALL")) return "CALL " + call(1);
			return range(0, t.size());
		}

		/**
		 * CREATE TRIGGER, as Derby takes it: an AFTER trigger (Derby's BEFORE triggers may not
		 * change data, and the foreign keys are checked at commit), whose transition rows are
		 * DB2J_OLD and DB2J_NEW. A row trigger's CALL hands the old row on to the Java it calls.
		 */
		String trigger() throws SQLException
		{
			int on = 4, each;
			while (!is(on, "ON"))
				on++;
			each = on + 2;
			while (!is(each, "EACH"))
				each++;
			boolean row = is(each + 1, "ROW");
			String event = t.get(on - 1).toUpperCase(), table = row ? " " : " TABLE ";
			for (int i = 4; i < on; i++)
				if (t.get(i).matches("(?i)INSERT|DELETE|UPDATE")) event = t.get(i).toUpperCase();
			String referencing = (event.equals("INSERT") ? "" : "OLD" + table + "AS DB2J_OLD ")
				+ (event.equals("DELETE") ? "" : "NEW" + table + "AS DB2J_NEW ");
			if (row && !event.equals("INSERT") && is(each + 2, "CALL"))
			{
				ResultSet rs = conn.getMetaData().getColumns(null, null, name(t.get(on + 1)), null);
				while (rs.next())
				{
					String type = rs.getString("TYPE_NAME");
					if (Routines.javaClass(rs.getInt("DATA_TYPE")) == Double.class
						|| Routines.javaClass(rs.getInt("DATA_TYPE")) == null) continue;
					if (type.endsWith("CHAR")) type += "(" + rs.getInt("COLUMN_SIZE") + ")";
					if (type.equals("DECIMAL"))
						type += "(" + rs.getInt("COLUMN_SIZE") + "," + rs.getInt("DECIMAL_DIGITS") + ")";
					String column = "DB2J_OLD.\"" + rs.getString("COLUMN_NAME") + "\"";
					rowSpec += (rowSpec.isEmpty() ? "#" : ";") + rs.getString("COLUMN_NAME") + " " + type;
					rowValues += ", " + (type.endsWith(")") && type.contains("CHAR") ? column
						: "RTRIM(CAST(" + column + " AS CHAR(254)))");
				}
				rs.close();
			}
			return "CREATE TRIGGER " + t.get(2) + " AFTER " + join(t, 4, on + 2) + " REFERENCING "
				+ referencing
				+ join(t, each - 1, each + 2) + " " + (is(each + 2, "CALL") ? "CALL " + call(each + 3)
				: range(each + 2, t.size()));
		}

		/** The Java call at i, as a call of the procedure DB2J.J_CALL. */
		String call(int i) throws SQLException
		{
			Expr e = java(i, t.size());
			if (e == null || e.member == null) return range(i, t.size());
			return "DB2J.J_CALL(" + e.target + ", '" + e.member + rowSpec + "'" + e.strings
				+ rowValues + ")" + range(e.end, t.size());
		}

		/**
		 * Finds the virtual tables in FROM clauses (NEW X(args) AS name) and translates them:
		 * the engine's tables are Derby's SYSCS_DIAG tables, TriggerOldTransitionRows the old
		 * rows of the trigger, and a class a table function whose columns come from the class's
		 * metadata.
		 */
		void findVirtualTables() throws SQLException
		{
			boolean[] inFrom = new boolean[t.size() + 1];
			int depth = 0;
			for (int i = 0; i < t.size(); i++)
			{
				String w = t.get(i).toUpperCase();
				if (w.equals("(")) inFrom[++depth] = false;
				if (w.equals(")")) depth--;
				if (w.matches("WHERE|GROUP|ORDER|HAVING|UNION|SELECT|VALUES|SET|FOR")) inFrom[depth] = false;
				if (w.equals("FROM")) inFrom[depth] = true;
				int open = afterName(i + 1);
				if (!(w.equals("NEW") && inFrom[depth] && i > 0 && t.get(i - 1).matches("(?i)FROM|JOIN|,")
					&& open > i + 1 && is(open, "("))) continue;
				String name = String.join("", t.subList(i + 1, open));
				int close = close(open), end = close + (is(close + 1, "AS") ? 3 : 2);
				String as = " AS " + t.get(end - 1);
				List<int[]> args = split(open, close);
				Class<?> c = classFor(name);
				String sql;
				if (name.equalsIgnoreCase("TriggerOldTransitionRows"))
					sql = createTrigger ? "DB2J_OLD" + as : oldRow(as);
				else if (c == null && name.toUpperCase().endsWith("TABLE"))
				{
					sql = "SYSCS_DIAG." + name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
					if (!args.isEmpty()) sql = "TABLE(" + sql + "(" + range(open + 1, close) + "))";
					sql += as;
				}
				else sql = tableFunction(c, args) + as;
				virtualTables.put(i, new Expr(sql, null, 'S', end));
				i = end - 1;
			}
		}

		/** The old row of the row trigger that is running, as a VALUES table. */
		String oldRow(String as) throws SQLException
		{
			String[][] row = Routines.triggerRow.get();
			if (row == null) throw new SQLException("No row trigger is running.", "XCL51");
			String values = "", names = "";
			for (int i = 0; i < row[0].length; i++)
			{
				String[] spec = row[0][i].split(" ", 2);
				values += (i > 0 ? ", " : "") + "CAST(" + (row[1][i] == null ? "NULL"
					: quote(row[1][i])) + " AS " + spec[1] + ")";
				names += (i > 0 ? ", " : "") + "\"" + spec[0] + "\"";
			}
			return "(VALUES (" + values + "))" + as + " (" + names + ")";
		}

		/** A call of the table function, created where missing, over a virtual table class. */
		String tableFunction(Class<?> c, List<int[]> args) throws SQLException
		{
			String[] literals = new String[4], strings = { "NULL", "NULL", "NULL", "NULL" };
			for (int k = 0; k < args.size(); k++)
			{
				int[] a = args.get(k);
				String arg = t.get(a[0]);
				if (a[1] == a[0] + 1 && arg.matches("'.*'|[\\d.]+"))
					literals[k] = arg.replaceAll("^'|'$", "").replace("''", "'");
				strings[k] = strings(expr(a[0], a[1]));
			}
			String vti = c.getName() + "#" + args.size(), columns = "";
			Object table;
			try
			{
				table = Routines.construct(vti, literals);
			}
			catch (Throwable e)
			{
				throw e instanceof SQLException ? (SQLException) e
					: new SQLException(e.toString(), "XBM0H", e);
			}
			ResultSetMetaData md = table instanceof ResultSet ? ((ResultSet) table).getMetaData()
				: ((PreparedStatement) table).getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				int type = md.getColumnType(i);
				String sqlType = type == Types.CHAR || type == Types.VARCHAR
					? JDBCType.valueOf(type) + "(" + md.getPrecision(i) + ")"
					: type == Types.DECIMAL ? "DECIMAL(" + md.getPrecision(i) + "," + md.getScale(i) + ")"
					: JDBCType.valueOf(type).getName();
				columns += (i > 1 ? ", " : "") + "\"" + md.getColumnName(i) + "\" " + sqlType;
				localColumns.put(md.getColumnName(i), Routines.javaClass(type));
			}
			if (table instanceof ResultSet) ((ResultSet) table).close();
			else ((PreparedStatement) table).close();
			String function = "V" + Integer.toHexString((vti + columns).hashCode()).toUpperCase();
			PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM SYS.SYSALIASES "
				+ "WHERE ALIAS = ?");
			ps.setString(1, function);
			ResultSet rs = ps.executeQuery();
			rs.next();
			if (rs.getInt(1) == 0)
			{
				conn.createStatement().executeUpdate("CREATE FUNCTION DB2J." + function
					+ "(C VARCHAR(300), A1 VARCHAR(32672), A2 VARCHAR(32672), A3 VARCHAR(32672), "
					+ "A4 VARCHAR(32672)) RETURNS TABLE (" + columns + ") LANGUAGE JAVA PARAMETER "
					+ "STYLE DERBY_JDBC_RESULT_SET READS SQL DATA "
					+ "EXTERNAL NAME 'com.ibm.db2j.jdbc.Routines.vti'");
			}
			rs.close();
			ps.close();
			return "TABLE(DB2J." + function + "(" + quote(vti) + ", " + String.join(", ", strings) + "))";
		}

		/** Tokens from..to, translated. */
		String range(int from, int to) throws SQLException
		{
			StringBuilder out = new StringBuilder();
			int depth = 0;
			for (int i = from; i < to;)
			{
				String w = t.get(i), u = w.toUpperCase();
				Expr e = virtualTables.get(i);
				if (e == null) e = java(i, to);
				if (e != null)
				{
					out.append(e.sql);
					i = e.end;
				}
				else if (u.equals("DEFAULT") && is(i + 1, "AUTOINCREMENT"))
				{
					out.append("GENERATED BY DEFAULT AS IDENTITY");
					i += 2;
				}
				else if (u.equals("BTREE"))
					i++;
				else if (createTable && depth == 0 && u.equals("PROPERTIES"))
				{
					while (i < to && !is(i, "SET"))
						i++;
				}
				else if (createTable && depth == 0 && u.equals("SET") && is(i + 1, "LOCKING"))
					i += 4;
				else if (u.equals("BIT") && is(i + 1, "VARYING"))
				{
					out.append("VARCHAR(" + (Integer.parseInt(t.get(i + 3)) + 7) / 8 + ") FOR BIT DATA");
					i += 5;
				}
				else if (createTable && u.equals("REFERENCES"))
				{
					// Checked at commit, after the triggers that stand for BEFORE ones fixed the rows.
					int end = is(i + 2, "(") ? close(i + 2) + 1 : i + 2;
					out.append(join(t, i, end)).append(" INITIALLY DEFERRED");
					i = end;
				}
				else if (createTrigger && (u.equals("NEW") || u.equals("OLD")) && !is(i + 2, "("))
				{
					out.append("DB2J_").append(u);
					i++;
				}
				else
				{
					// A column's CHECK constraint may name other columns: Derby takes it as the
					// table's.
					if (createTable && depth == 1 && (u.equals("CHECK") && !is(i - 2, "CONSTRAINT")
						|| u.equals("CONSTRAINT") && is(i + 2, "CHECK")) && !t.get(i - 1).matches("[(,]"))
						out.append(", ");
					depth += u.equals("(") ? 1 : u.equals(")") ? -1 : 0;
					out.append(w);
					i++;
				}
				out.append(' ');
			}
			return out.toString();
		}

		/** The argument from..to: its translation, the Java class of its value and its kind. */
		Expr expr(int from, int to) throws SQLException
		{
			Expr e = java(from, to);
			if (e != null && e.end == to) return e;
			return new Expr(range(from, to), t.get(from).startsWith("'") && to == from + 1
				? String.class : null, 'S', to);
		}

		/** An SQL value, as a string argument of a routine. */
		String strings(Expr e)
		{
			String sql = e.sql.trim();
			if (e.type == String.class) return sql;
			if (sql.equals("?")) return "CAST(? AS VARCHAR(32672))";
			if (sql.equalsIgnoreCase("NULL")) return "CAST(NULL AS VARCHAR(1))";
			return "RTRIM(CAST(" + sql + " AS CHAR(254)))";
		}

		/**
		 * The Java expression at i, or null: NEW Class(args), Class::member, a method alias,
		 * getCurrentConnection(), a column's .method(args) or ->field, and the .method(args) and
		 * ->field that follow any of them; also CAST(x AS javaClass).
		 */
		Expr java(int i, int to) throws SQLException
		{
			Expr e = null;
			String w = t.get(i);
			Class<?> c;
			int open = afterName(i + 1);
			if (w.equalsIgnoreCase("NEW") && open > i + 1 && is(open, "("))
			{
				if ((c = classFor(String.join("", t.subList(i + 1, open)))) == null) return null;
				e = call(c, "<init>", null, open);
			}
			else if (is(i + 1, "::") && (c = classFor(w)) != null)
			{
				String member = t.get(i + 2);
				if (is(i + 3, "(")) e = call(c, member, null, i + 3);
				else
				{
					try
					{
						Field f = c.getField(member);
						Object value = f.get(null);
						e = new Expr(value instanceof String ? quote((String) value)
							: String.valueOf(value).toUpperCase(), f.getType(), 'S', i + 3);
					}
					catch (ReflectiveOperationException x)
					{
						throw new SQLException("No field " + member + " in " + c.getName(), "42X04", x);
					}
				}
			}
			else if (w.equalsIgnoreCase("CAST") && is(i + 1, "("))
			{
				int close = close(i + 1), as = close - 1;
				while (!is(as, "AS"))
					as--;
				String type = String.join("", t.subList(as + 1, close));
				c = type.contains(".") || alias('C', type) != null ? classFor(type) : null;
				e = new Expr("CAST(" + range(i + 2, as) + " AS " + (c == null ? join(t, as + 1, close)
					: Routines.sqlType(c)) + ")", c, 'S', close + 1);
			}
			else if (isName(i) && is(i + 1, "("))
			{
				String method = alias('M', w);
				if (w.equalsIgnoreCase("getCurrentConnection") && is(i + 2, ")"))
					e = new Expr("", Connection.class, 'C', i + 3);
				else if (method != null)
					e = call(classFor(method.split("#")[0]), method.split("#")[1], null, i + 1);
			}
			else if (isName(i))
			{
				int j = i;
				while (is(j + 1, ".") && isName(j + 2))
					j += 2;
				int end = j > i && is(j + 1, "(") ? j - 1 : is(j + 1, "->") ? j + 1 : -1;
				c = end < 0 ? null : localColumns.containsKey(name(t.get(end - 1)))
					? localColumns.get(name(t.get(end - 1))) : columnClass(t.get(end - 1));
				if (c == null) return null;
				e = new Expr(join(t, i, end), c, Routines.sqlType(c).equals("DB2J.OBJ") ? 'O' : 'S', end);
			}
			if (e == null) return null;
			while (e.end < to)
			{
				if (is(e.end, ".") && isName(e.end + 1) && is(e.end + 2, "("))
					e = call(e.type, t.get(e.end + 1), e, e.end + 2);
				else if (is(e.end, "->") && isName(e.end + 1))
					e = call(e.type, ">" + t.get(e.end + 1), e, e.end + 2);
				else break;
			}
			return e;
		}

		/**
		 * A call of the method, constructor or field of c, whose arguments (if any) are in the
		 * parentheses at open. A leading Connection that the SQL leaves out is the current one.
		 */
		Expr call(Class<?> c, String name, Expr receiver, int open) throws SQLException
		{
			List<Expr> args = new ArrayList<Expr>();
			int end = open;
			if (!name.startsWith(">"))
			{
				end = close(open);
				for (int[] a : split(open, end))
					args.add(expr(a[0], a[1]));
				end++;
			}
			Object m;
			String kinds = receiver == null ? "-" : String.valueOf(receiver.kind);
			try
			{
				try
				{
					m = Routines.member(c, name, args.size());
				}
				catch (NoSuchMethodException x)
				{
					m = Routines.member(c, name, args.size() + 1);
					kinds += "C";
				}
			}
			catch (ReflectiveOperationException x)
			{
				throw new SQLException(x.getMessage(), "42X50", x);
			}
			Expr e = new Expr(null, null, 'S', end);
			e.target = receiver != null && receiver.kind == 'O' ? receiver.sql : "NULL";
			e.strings = receiver != null && receiver.kind == 'S' ? ", " + strings(receiver) : "";
			for (Expr a : args)
			{
				if (a.kind == 'O' && e.target.equals("NULL")) e.target = a.sql;
				else if (a.kind == 'S') e.strings += ", " + strings(a);
				kinds += a.kind;
			}
			e.type = m instanceof Method ? ((Method) m).getReturnType()
				: m instanceof Field ? ((Field) m).getType() : c;
			e.member = c.getName() + "#" + name + "#" + kinds;
			String type = Routines.sqlType(e.type);
			e.kind = type.equals("DB2J.OBJ") ? 'O' : 'S';
			e.sql = "DB2J." + Routines.name(type) + "(" + e.target + ", '" + e.member + "'"
				+ e.strings + ")";
			return e;
		}
	}
}
