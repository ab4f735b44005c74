/*
 * Runs an archiving pass over the tours database. It connects in the mode chosen by the
 * command-line arguments, calls stored procedures on HotelStay to create the history database and
 * archive records, then cleans out the FlightAvailability table. All of this is committed once at
 * the end, and then the database is shut down. Any failure is printed, and the remaining steps,
 * including the commit, are skipped.
 */
package IxviLor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class ArchiveData
{

	public ApplicationMode mymode;

	public static void main(String[] args)
	{
		ApplicationMode runmode = new ApplicationMode(args);
		new ArchiveData().go(runmode);
	}

	void go(ApplicationMode amode)
	{
		System.out.println("ArchiveData starting");

		mymode = amode;
		try
		{
			Connection conn = mymode.connectToDB2j();
			Statement s = conn.createStatement();
			PreparedStatement ps;
			JCalendar aDate = new JCalendar();

			//Create a new Cloudscape database, called history
			s.execute("CALL HotelStay::makeHistoryDatabase()");
			System.out.println("Created the History database.");

			//Call the stored procedure
			String archiveRecords =
				"CALL HotelStay::archiveRecords(CAST (? as DATE))";

			ps = conn.prepareStatement(archiveRecords);
			ps.setDate(1, aDate.getDay(12));
			ps.executeUpdate();
			ps.close();

			System.out.println("Called the first archiveRecords method.");

			archiveRecords =
			"CALL HotelStay::archiveRecordsReadWriteVTI(getCurrentConnection(), ?)";
			ps = conn.prepareStatement(archiveRecords);
			ps.setDate(1, aDate.getDay(20));

			ps.executeUpdate();

			System.out.println("Called the archiveRecordsReadWriteVTI method.");
			ps.close();

			String cleanFlightA = "CALL CLEANOUTFLIGHTAVAILABILITY(getCurrentConnection())";
			s.execute(cleanFlightA);

			System.out.println(
				"Cleaned out old entries from the FlightAvailability table.");

			s.close();
			// connectToDB2j returns the connection with auto-commit off, so this commit is what
			// makes the work of the three calls durable.
			conn.commit();
			conn.close();
			mymode.quitDB2j();

		}
		catch (Throwable e)
		{
			System.out.println("exception thrown:");
			CreateToursDB.errorPrint(e);
		}
		System.out.println("ArchiveData finished");
	}
}
