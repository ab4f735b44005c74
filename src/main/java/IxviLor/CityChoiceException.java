/*
 * Checked exception saying no flights link the two given cities and asking the customer for
 * another city.
 */
package IxviLor;

import IxviLor.serializabletypes.City;

public class CityChoiceException extends Exception
{
	public CityChoiceException()
	{
	}
	
	public CityChoiceException(City cit1, City cit2)
	{
		super("Sorry, we can't make a tour for you between " + 
		cit1.getName() + " and " + cit2.getName() + " because there are no " +
		"flights between those cities. Please choose another city.");
	}
	
}
