package com.ibm.db2j.integration.rmijdbc;

import com.ibm.db2j.jdbc.DB2jDriver;

import java.io.PrintWriter;
import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Stand-in for the RmiJdbc server that hands the engine's databases to remote clients: runs
 * Derby's network server on loopback, at the port given (1099 by default), over the databases of
 * the working directory (or db2j.system.home). Usage: RmiJdbcServer [port]
 */
public class RmiJdbcServer
{
	public static void main(String[] args) throws Exception
	{
		DB2jDriver.copyProperties();
		new NetworkServerControl(InetAddress.getLoopbackAddress(),
			args.length > 0 ? Integer.parseInt(args[0]) : 1099).start(new PrintWriter(System.out, true));
		// The server runs in daemon threads, until this one is stopped.
		Thread.currentThread().join();
	}
}
