/*
 * Checked exception for a hotel stay or flight that cannot be offered because nothing is available
 * in the group's tour level. The message names the city and the level text from
 * Tour.getStringForLevel, and the no-argument form carries no message.
 */
package IxviLor;

import IxviLor.serializabletypes.CustomerFlight;
import IxviLor.serializabletypes.HotelStay;
import IxviLor.serializabletypes.Tour;

public class AvailabilityException extends Exception
{
	public AvailabilityException()
	{
	}
	
	public AvailabilityException(HotelStay hs)
	{
		super("Sorry, we can't make a HotelStay for you in " + hs.cityName + 
			" because there are no available hotels in your " +
			"tour level (" + Tour.getStringForLevel(hs.level) + ").");
	}
	
	public AvailabilityException(CustomerFlight cs)
	{
		super("Sorry, we can't make a CustomerFlight for you in " + 
			cs.arriveCity.getName() +  " because there are no available " +
			"flights in your tour level (" + 
			Tour.getStringForLevel(cs.level) + ").");
	}
	
}
