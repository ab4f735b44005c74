package IxviLor;

import IxviLor.serializabletypes.Adult;
import IxviLor.serializabletypes.Person;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A travelling group: its row in Groups, its people in People and Groups_People.
 */
public class Group
{
	/**
	 * addToGroup, addMainPersonToGroup and updateRunningTotal all key on group_id. After
	 * insertGroup it must be refreshed with resetGroupIdToAutoincrementValue before they are
	 * called.
	 */
	private int group_id;
	private int number_kids;
	private int number_adults;
	private int number_rooms;
	private int city_id;
	private int tour_level;
	private BigDecimal budget;
	private String address;
	private String phone;

	public int getId()
	{
		return group_id;
	}

	public int getNumberOfPeople()
	{
		return number_kids + number_adults;
	}

	public int getNumberOfRooms()
	{
		return number_rooms;
	}

	public int getLevel()
	{
		return tour_level;
	}

	public BigDecimal getBudget()
	{
		return budget;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	/** Inserts the Groups row; group_id is left to the autoincrement. */
	public void insertGroup(Connection conn) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO Groups (number_kids, " +
			"number_adults, number_people, number_rooms, city_id, address, phone, " +
			"tour_level, budget, running_total) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		ps.setInt(1, number_kids);
		ps.setInt(2, number_adults);
		// number_people is kids plus adults: 1 kid and 2 adults give 3.
		ps.setInt(3, getNumberOfPeople());
		ps.setInt(4, number_rooms);
		ps.setInt(5, city_id);
		ps.setString(6, address);
		ps.setString(7, phone);
		ps.setShort(8, (short) tour_level);
		ps.setBigDecimal(9, budget);
		// Every new group starts with nothing spent.
		ps.setBigDecimal(10, new BigDecimal("0.00"));
		ps.executeUpdate();
		ps.close();
	}

	/** Takes the group_id that the last insertGroup on conn was given. */
	public int resetGroupIdToAutoincrementValue(Connection conn) throws SQLException
	{
		// IDENTITY_VAL_LOCAL reports the last identity generated on this connection, so no other
		// insert may run on conn between insertGroup and this call.
		group_id = lastIdentity(conn);
		return group_id;
	}

	/** Adds the adult as the group's main person. */
	public void addMainPersonToGroup(Connection conn, Adult a) throws SQLException
	{
		// The person must be added first, so that a.getId() holds its new id.
		addToGroup(conn, a);
		PreparedStatement ps = conn.prepareStatement(
			"UPDATE Groups SET main_person = ? WHERE group_id = ?");
		ps.setInt(1, a.getId());
		ps.setInt(2, group_id);
		ps.executeUpdate();
		ps.close();
	}

	/** Inserts the person into People, sets its id from the autoincrement, and links it to the group. */
	public void addToGroup(Connection conn, Person p) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO People (person) VALUES (?)");
		ps.setObject(1, p);
		ps.executeUpdate();
		ps.close();
		// This is read right after the People insert and before any other insert on conn, so the
		// id is this person's.
		p.setId(lastIdentity(conn));

		// The stored object is written again, now that it knows its id.
		ps = conn.prepareStatement("UPDATE People SET person = ? WHERE person_id = ?");
		ps.setObject(1, p);
		ps.setInt(2, p.getId());
		ps.executeUpdate();
		ps.close();

		ps = conn.prepareStatement("INSERT INTO Groups_People VALUES (?, ?)");
		ps.setInt(1, group_id);
		ps.setInt(2, p.getId());
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Adds the cost of the group's stored tour, which the triggers copy into
	 * CustomizedTours.getTotalCost, to the running total. The CHECK spending_check keeps the
	 * total within the budget.
	 */
	public void updateRunningTotal(Connection conn) throws SQLException
	{
		// With no CustomizedTours row for the group, the subquery yields NULL and running_total
		// becomes NULL. A CHECK violation makes executeUpdate throw SQLException.
		PreparedStatement ps = conn.prepareStatement("UPDATE Groups SET running_total = " +
			"running_total + (SELECT getTotalCost FROM CustomizedTours WHERE group_id = ?) " +
			"WHERE group_id = ?");
		ps.setInt(1, group_id);
		ps.setInt(2, group_id);
		ps.executeUpdate();
		ps.close();
	}

	private static int lastIdentity(Connection conn) throws SQLException
	{
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery("VALUES IDENTITY_VAL_LOCAL()");
		rs.next();
		int id = rs.getInt(1);
		rs.close();
		s.close();
		return id;
	}

	public Group(int id, int kids, int adults, int rooms, int homeCityId, int level,
		BigDecimal budget)
	{
		group_id = id;
		number_kids = kids;
		number_adults = adults;
		number_rooms = rooms;
		city_id = homeCityId;
		tour_level = level;
		this.budget = budget;
	}
}
