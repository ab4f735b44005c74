package IxviLor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** Runs the programs as their users do, from a working directory, and opens their databases. */
class Programs
{
	/**
	 * Absolute, because the programs run with other working directories.
	 */
	static final File TARGET = new File("target").getAbsoluteFile();
	private static File built;
	/** The output of the CreateToursDB run that built the database the copies come from. */
	static String buildOutput;

	/** The program, started as its users start it from the working directory. */
	static Process start(File dir, String... args) throws IOException
	{
		List<String> command = new ArrayList<String>(Arrays.asList("java",
			"-cp", TARGET + "/tours.jar" + File.pathSeparator + TARGET + "/lib/*"));
		command.addAll(Arrays.asList(args));
		// Standard error merged into standard output gives one stream to read, and the child
		// cannot block on a full error pipe that nobody drains.
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
	}

	/** The output of the program, which must exit with the status. */
	static String run(File dir, String input, int status, String... args) throws Exception
	{
		Process p = start(dir, args);
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closing standard input gives the program end of input, so a read past the given input
		// ends instead of waiting.
		p.getOutputStream().close();
		// Reads to the end of output before waitFor, so a full output pipe cannot stall the child.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the failure message, so a wrong status shows what the program printed.
		assertEquals(out, status, p.waitFor());
		return out;
	}

	/**
	 * The output of the program, which must exit with status 0, answering each prompt in the order
	 * given when the output comes to it, as a user at a terminal does.
	 */
	static String interact(File dir, String[][] prompts, String... args) throws Exception
	{
		Process p = start(dir, args);
		StringBuilder out = new StringBuilder();
		int next = 0;
		// Each byte is taken as one char, so prompts must be single-byte text to match.
		for (int c; (c = p.getInputStream().read()) >= 0;)
		{
			out.append((char) c);
			// Prompts are answered once each and in order; while one has not appeared, none after
			// it is answered.
			if (next < prompts.length && out.toString().endsWith(prompts[next][0]))
			{
				p.getOutputStream().write((prompts[next++][1] + "\n").getBytes(StandardCharsets.UTF_8));
				p.getOutputStream().flush();
			}
		}
		assertEquals(out.toString(), 0, p.waitFor());
		return out.toString();
	}

	/** A new working directory holding a copy of a database built by CreateToursDB. */
	static synchronized File builtDatabase() throws Exception
	{
		// CreateToursDB runs once per JVM; later callers get fresh copies of its database, and
		// buildOutput holds that one run's output.
		if (built == null)
		{
			built = Files.createTempDirectory("built").toFile();
			buildOutput = run(built, "", 0, "IxviLor.CreateToursDB");
		}
		Path copy = Files.createTempDirectory("tours");
		// Files.walk yields a directory before its contents, so each folder is created before the
		// files copied into it.
		try (Stream<Path> files = Files.walk(built.toPath().resolve("toursDB")))
		{
			// Relativizing against built keeps the toursDB prefix, so the copy holds toursDB at
			// its top.
			for (Path from : (Iterable<Path>) files::iterator)
				Files.copy(from, copy.resolve(built.toPath().relativize(from)), StandardCopyOption.COPY_ATTRIBUTES);
		}
		return copy.toFile();
	}

	static Connection connect(File dir) throws Exception
	{
		// Instantiating the driver class runs its static initializer, which registers it with
		// DriverManager.
		Class.forName("com.ibm.db2j.jdbc.DB2jDriver").getDeclaredConstructor().newInstance();
		return DriverManager.getConnection("jdbc:db2j:" + dir + "/toursDB");
	}

	/** Closes the database of the directory, so that a program can open it. */
	static void shutdown(File dir)
	{
		try
		{
			// The engine reports a completed shutdown by throwing SQLException, so the exception
			// is ignored, like any other one here.
			DriverManager.getConnection("jdbc:db2j:" + dir + "/toursDB;shutdown=true");
		}
		catch (SQLException e)
		{
		}
	}
}
