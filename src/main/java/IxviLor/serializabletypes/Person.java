package IxviLor.serializabletypes;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * A traveller, stored in People.person.
 */
public abstract class Person implements Serializable
{
	static final long serialVersionUID = -4410215326358772943L;

	private int id;
	private String firstName;
	private String lastName;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * The CHECK has_parent of People, called with the current connection: true unless the person
	 * needs a parent who is not in People.
	 */
	public boolean parentInTable(Connection conn) throws SQLException
	{
		// Adults pass always. Child overrides this to look its parent up in People.
		return true;
	}

	public String toString()
	{
		return firstName + " " + lastName;
	}

	public Person(String firstName, String lastName)
	{
		this.firstName = firstName;
		this.lastName = lastName;
	}
}
