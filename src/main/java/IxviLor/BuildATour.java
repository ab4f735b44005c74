/*
 * Builds one sample tour for a family group. It takes customer choices from CustomerData, inserts
 * a group with two adults and a child, then builds, prints and stores a Tour over three cities and
 * travel days. go connects in the chosen ApplicationMode, runs buildOneTour and shuts the database
 * down, while CreateToursDB calls buildOneTour directly on its own connection. The fields carry
 * state from getPeopleAndGroupData into buildOneTour, so that method must run first.
 */
package IxviLor;

import IxviLor.serializabletypes.Adult;
import IxviLor.serializabletypes.Child;
import IxviLor.serializabletypes.City;
import IxviLor.serializabletypes.Tour;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class BuildATour
{
	Adult me;
	Adult myhusband;
	Child mychild;
	Group myGroup;
	City city1;
	City city2;
	City city3;
	Date firstTravelDate;
	Date thirdTravelDay;
	Date secondTravelDay;
	JCalendar myCalendar;
	CustomerData cd;
	public ApplicationMode mymode;

	private long beginSeconds;

	public static void main(String[] args)
	{
		ApplicationMode runmode = new ApplicationMode(args);
		new BuildATour(runmode).go(false);
	}

	void go(boolean prebuild)
	{
		System.out.println("BuildATour starting");
		try
		{
			Date now = JCalendar.getToday();
			beginSeconds = now.getTime() / 1000;

			Properties p = System.getProperties();
			p.put("db2j.language.statementCacheSize", "100"); 
			System.setProperties(p);

			Connection conn = mymode.connectToDB2j();
			buildOneTour(conn, prebuild);

			conn.close();
			mymode.quitDB2j();
		}
		catch (Throwable e)
		{
			System.out.println("exception thrown:");
			CreateToursDB.errorPrint(e);
		}
		System.out.println("BuildATour finished");
	}

	public void getPeopleAndGroupData(Connection conn)
		throws SQLException, Throwable
	{
		// Auto-commit is on while the group and its members are inserted, so each insert commits
		// as it runs. It is switched off again at the end, but an exception on the way leaves it
		// on.
		conn.setAutoCommit(true);
	
		System.out.println("(. . . Getting information " +
				"about group and travel preferences . . . )" +
				Util.lineSeparator());
	
		Statement s = conn.createStatement();
		int currentNumberOfGroups = 0;
		
		//Find out the next available key
		ResultSet curNum = s.executeQuery("SELECT COUNT(group_id) FROM GROUPS");
		// COUNT without GROUP BY always yields one row, so this loop reads once. The next key is
		// the count plus one: with five rows in GROUPS, setKeyStart receives 6.
		while (curNum.next())
		{
			currentNumberOfGroups = curNum.getInt(1);
		}

		curNum.close();
		s.close();
		cd.setKeyStart(currentNumberOfGroups + 1);

		city1 = City.findCity(conn, cd.getCity1ID());
		city2 = City.findCity(conn, cd.getCity2ID());
		city3 = City.findCity(conn, cd.getCity3ID());

		// Placeholder group ID; the real one is set after the insert.
		int gid = 0;                          
		
		myGroup = new Group( gid, 1, 2, 1,
			city1.city_id,                    //Home city id
			cd.getLevel(),
			cd.getBudget());

		myGroup.setAddress(cd.getAddress());
		myGroup.setPhone(cd.getPhone());
									
		// The group goes in with the placeholder id of 0, and the id the database generated is
		// read back on the next line, before any member is added.
		myGroup.insertGroup(conn);
		
		/* Set group_id to the autoincrement value */
		gid = myGroup.resetGroupIdToAutoincrementValue(conn);

		me = cd.getPrimaryAdult();
		myGroup.addMainPersonToGroup(conn, me);

		myhusband = cd.getSecondaryAdult();
		myGroup.addToGroup(conn, myhusband);
		mychild = cd.getChild(me.getId());
		myGroup.addToGroup(conn, mychild);

		firstTravelDate = myCalendar.getDay(cd.getDay1());
		secondTravelDay = myCalendar.getDay(cd.getDay2());
		thirdTravelDay = myCalendar.getDay(cd.getDay3());

		/*---------------------------------------------------
		* Set autoCommit back to false.
		*---------------------------------------------------*/
		conn.setAutoCommit(false);
	}

	public void buildOneTour(Connection conn, boolean prebuild)
		throws SQLException, CityChoiceException, BudgetException,
		AvailabilityException, Throwable
	{
		System.out.println("Creating a tour");
		myCalendar = new JCalendar();
		cd = new CustomerData(prebuild);
		getPeopleAndGroupData(conn);
		Tour myTour = new Tour(myGroup, city1, city2, city3, firstTravelDate,
			secondTravelDay, thirdTravelDay);
		myTour.printWelcomeGroup(conn);
		myTour.buildTheTour(conn);
		// The built tour is committed before it is printed and stored. The stored tour and the
		// group's updated running total go in a second commit.
		conn.commit();

		myTour.printTourInfo(conn);
		myTour.storeInDatabase(conn);
		myGroup.updateRunningTotal(conn);
		conn.commit();
		System.out.println("created one tour.");
	}

	public BuildATour(ApplicationMode am)
	{
		mymode = am;
	}

}
