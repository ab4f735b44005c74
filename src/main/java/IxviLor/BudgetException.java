/*
 * Checked exception for a hotel stay or flight that cannot be booked because every option in the
 * group's tour level exceeds the budget. The message names the city, or the departure and arrival
 * cities, and the level text from Tour.getStringForLevel.
 */
package IxviLor;

import IxviLor.serializabletypes.CustomerFlight;
import IxviLor.serializabletypes.HotelStay;
import IxviLor.serializabletypes.Tour;

public class BudgetException extends Exception
{
	public BudgetException()
	{
	}
	
	public BudgetException(HotelStay hs)
	{
		super("Sorry, we can't make a HotelStay for you in " + hs.cityName + 
			  " because all the available hotels in your " +
			  "tour level (" + Tour.getStringForLevel(hs.level) + ")" +
			  " exceed your budget.");
	}
	
	public BudgetException(CustomerFlight cs)
	{
		super("Sorry, we can't make a CustomerFlight for you from " + 
			cs.departCity.getName() + " to " + cs.arriveCity.getName() +
			" because all the available hotels in your " +
			"tour level (" + Tour.getStringForLevel(cs.level) + ")" +
			" exceed your budget.");
	}
	
}
