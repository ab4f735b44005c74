/*
 * Starts the RmiJdbcServer program in one temporary directory on a free port. It then runs
 * CreateToursDB, BuildATour and AdminHelper from a second directory with localhost, the port and
 * "r", and checks their output. It also checks that the database was created in the server's
 * directory, not the client's. The server process is destroyed in finally, even when an assertion
 * fails.
 */
package IxviLor;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/** The programs with host, port and r, against the stand-in server on loopback. */
public class RemoteModeIT
{
	@Test
	public void programsRunOverTheNetwork() throws Exception
	{
		File serverDir = Files.createTempDirectory("server").toFile();
		File clientDir = Files.createTempDirectory("client").toFile();
		String port;
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// server can bind that port.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = String.valueOf(free.getLocalPort());
		}
		Process server = Programs.start(serverDir, "com.ibm.db2j.integration.rmijdbc.RmiJdbcServer", port);
		try
		{
			// Blocks until the server writes its first byte of output, so clients connect only
			// after it has started.
			server.getInputStream().read();
			String out = Programs.run(clientDir, "", 0, "IxviLor.CreateToursDB", "localhost", port, "r");
			assertTrue(out, out.contains("Loaded the RmiJdbc client JDBC driver"));
			assertTrue(out.contains("114 records retrieved from COUNTRY table"));
			assertTrue(out.contains("Created trigger pseudoMethodIndexUpdate"));
			assertTrue(new File(serverDir, "toursDB").isDirectory());
			out = Programs.run(clientDir, "", 0, "IxviLor.BuildATour", "localhost", port, "r");
			assertTrue(out, out.contains("Stay in Rome from ") && out.contains("created one tour."));
			out = Programs.run(clientDir, "", 0, "IxviLor.AdminHelper", "localhost", port, "r",
				"check_consistency");
			assertTrue(out, out.contains("All tables are consistent."));
		}
		finally
		{
			server.destroy();
		}
	}
}
