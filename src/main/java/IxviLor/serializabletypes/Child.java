package IxviLor.serializabletypes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A child traveller, who must have a parent in People.
 */
public class Child extends Person
{
	static final long serialVersionUID = -1720866327412550539L;

	private int parentId;

	/** True only when the parent's person_id is in People. */
	public boolean parentInTable(Connection conn) throws SQLException
	{
		// Overrides Person's check. A child is accepted only when parentId is already a person_id
		// in People, so the parent row must be inserted first.
		PreparedStatement ps = conn.prepareStatement(
			"SELECT person_id FROM People WHERE person_id = ?");
		ps.setInt(1, parentId);
		ResultSet rs = ps.executeQuery();
		boolean found = rs.next();
		rs.close();
		ps.close();
		return found;
	}

	public Child(String firstName, String lastName, int parentId)
	{
		super(firstName, lastName);
		this.parentId = parentId;
	}
}
