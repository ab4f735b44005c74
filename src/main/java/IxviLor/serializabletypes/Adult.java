package IxviLor.serializabletypes;

/**
 * A grown-up traveller; a group's main person is an adult.
 */
public class Adult extends Person
{
	/**
	 * Fixed, so Adult objects already stored keep deserializing after the class is recompiled.
	 */
	static final long serialVersionUID = 6093720281345268187L;

	public Adult(String firstName, String lastName)
	{
		super(firstName, lastName);
	}
}
