package IxviLor.serializabletypes;

import java.io.Serializable;

/**
 * Where a city lies: its country, the country's ISO code and the city's airport.
 */
public class Location implements Serializable
{
	/**
	 * City objects hold a Location, so changing this id makes stored cities unreadable.
	 */
	static final long serialVersionUID = -2268497151283590462L;

	private String country;
	private String countryISOCode;
	private String airport;

	public String getCountry()
	{
		return country;
	}

	public String getCountryISOCode()
	{
		return countryISOCode;
	}

	public String getAirport()
	{
		return airport;
	}

	public Location(String country, String countryISOCode, String airport)
	{
		this.country = country;
		this.countryISOCode = countryISOCode;
		this.airport = airport;
	}
}
