/*
 * Produces a SQL script for the tours database, to be run in ij, by asking the schema builder and
 * then each inserter in turn for its script. The order is schema, countries, flights, maps,
 * cities, hotels, and then availability built with the same arguments (400, true) as
 * CreateToursDB's normal build. It connects in the mode from the arguments, then commits, closes
 * and shuts down. On any error it prints the stack trace and the error chain, and the closing
 * messages print either way.
 */
package IxviLor;

import IxviLor.inserters.InsertAvailability;
import IxviLor.inserters.InsertCities;
import IxviLor.inserters.InsertCountries;
import IxviLor.inserters.InsertFlights;
import IxviLor.inserters.InsertHotels;
import IxviLor.inserters.InsertMaps;
import IxviLor.inserters.Inserters;

import java.sql.Connection;

public class CreateScript
{
	public ApplicationMode mymode;

	public static void main(String[] args)
	{
		ApplicationMode runmode = new ApplicationMode(args);
		new CreateScript().go(runmode);
	}

	void go(ApplicationMode amode)
	{
		System.out.println("--CreateScript starting");

		mymode = amode;
		try
		{
			Connection conn = mymode.connectToDB2j();
			Inserters im, ict, ih, ia; //Any class that extends Inserters 

			CreateSchema cs = new CreateSchema();
			cs.createSQLScript(conn);
			InsertCountries ic = new InsertCountries();
			ic.createSQLScript(conn);
			InsertFlights ifl = new InsertFlights();
			ifl.createSQLScript(conn);
			im = new InsertMaps();
			im.createSQLScript(conn);
			ict = new InsertCities();
			ict.createSQLScript(conn);
			ih = new InsertHotels();
			ih.createSQLScript(conn);

			ia = new InsertAvailability(400, true);
			ia.createSQLScript(conn);
			conn.commit();
			conn.close();
			mymode.quitDB2j();

		}
		catch (Throwable e)
		{
			System.out.println("exception thrown:");
			e.printStackTrace();
			CreateToursDB.errorPrint(e);
		}
		System.out.println("--CreateScript finished");
		System.out.println("--You now have a SQL script that you can run within ij.");
		System.out.println("You may need to comment out the first few lines.");
	}
}
