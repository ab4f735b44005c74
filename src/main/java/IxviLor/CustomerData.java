/*
 * Supplies one group's booking inputs (city ids, tour level, budget, contact details, three names
 * and three flight days), each getter reading its value through ask. When prebuilt, every getter
 * returns the chosen sample's value without touching the console; otherwise it prompts on standard
 * output, showing that value in brackets, and reads one line. setKeyStart picks the sample row
 * that all getters share, so it must run before them; without it, the first sample is used.
 */
package IxviLor;

import IxviLor.serializabletypes.Adult;
import IxviLor.serializabletypes.Child;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * A group's travel data: one of four built-in samples, chosen by the key, or asked for on
 * System.in with the sample's values as the defaults.
 */
public class CustomerData
{
	/**
	 * Row i of each table belongs to sample i; here the columns are the home city and the two
	 * cities to visit.
	 */
	private static final int[][] CITIES = {{50, 1, 39}, {84, 11, 41}, {11, 1, 50}, {39, 50, 1}};
	private static final int[] LEVELS = {1, 3, 2, 1};
	/**
	 * Days from today of the three flights, increasing within each sample.
	 */
	private static final int[][] DAYS = {{10, 14, 18}, {12, 16, 20}, {20, 23, 27}, {30, 34, 37}};
	/**
	 * Kept as text so the BigDecimal gets the exact value and its two-digit scale.
	 */
	private static final String[] BUDGETS = {"20000.00", "30000.00", "20000.00", "20000.00"};
	private static final String[] ADDRESSES = {"12 Hudson Street, New York, NY 10013",
		"Avenida Providencia 1450, Santiago", "480 Castro Street, San Francisco, CA 94114",
		"Via Cavour 21, 00184 Roma"};
	private static final String[] PHONES = {"212-555-0147", "56-2-555-0193", "415-555-0126",
		"39-06-555-0174"};
	/** First and last names of the main person, the second adult and the child. */
	private static final String[][] NAMES = {
		{"Jane", "Rivera", "Tom", "Rivera", "Lucy", "Rivera"},
		{"Carmen", "Ortega", "Diego", "Ortega", "Sofia", "Ortega"},
		{"Helen", "Chang", "Mark", "Chang", "Ben", "Chang"},
		{"Giulia", "Bianchi", "Marco", "Bianchi", "Luca", "Bianchi"}};

	private boolean prebuild;
	private int sample;

	/** Chooses the sample of the key: (key - 1) % 4. */
	public void setKeyStart(int key)
	{
		// The key must be positive: key 6 gives (6 - 1) % 4 = 1, the second sample, while key 0
		// gives -1, which no table row has.
		sample = (key - 1) % 4;
	}

	public int getCity1ID() throws IOException
	{
		return askInt("Provide the home city id", CITIES[sample][0]);
	}

	public int getCity2ID() throws IOException
	{
		return askInt("Provide the id of the first city to visit", CITIES[sample][1]);
	}

	public int getCity3ID() throws IOException
	{
		return askInt("Provide the id of the second city to visit", CITIES[sample][2]);
	}

	public int getLevel() throws IOException
	{
		return askInt("Provide the tour level (1 economy, 2 standard, 3 first class)",
			LEVELS[sample]);
	}

	public BigDecimal getBudget() throws IOException
	{
		// Text that is not a number makes the BigDecimal constructor throw NumberFormatException.
		return new BigDecimal(ask("Provide the budget", BUDGETS[sample]));
	}

	public String getAddress() throws IOException
	{
		return ask("Provide the address", ADDRESSES[sample]);
	}

	public String getPhone() throws IOException
	{
		return ask("Provide the phone number", PHONES[sample]);
	}

	public Adult getPrimaryAdult() throws IOException
	{
		return new Adult(ask("Provide the first name of the main person", NAMES[sample][0]),
			ask("Provide the last name of the main person", NAMES[sample][1]));
	}

	public Adult getSecondaryAdult() throws IOException
	{
		return new Adult(ask("Provide the first name of the second adult", NAMES[sample][2]),
			ask("Provide the last name of the second adult", NAMES[sample][3]));
	}

	public Child getChild(int parentId) throws IOException
	{
		return new Child(ask("Provide the first name of the child", NAMES[sample][4]),
			ask("Provide the last name of the child", NAMES[sample][5]), parentId);
	}

	/** Days from today of the first flight. */
	public int getDay1() throws IOException
	{
		return askInt("Provide the days from today to the first flight", DAYS[sample][0]);
	}

	public int getDay2() throws IOException
	{
		return askInt("Provide the days from today to the second flight", DAYS[sample][1]);
	}

	public int getDay3() throws IOException
	{
		return askInt("Provide the days from today to the flight home", DAYS[sample][2]);
	}

	private int askInt(String prompt, int sampleValue) throws IOException
	{
		// A non-numeric answer throws NumberFormatException; only a blank answer falls back to the
		// sample.
		return Integer.parseInt(ask(prompt, String.valueOf(sampleValue)));
	}

	/** The sample's value when prebuilt, else the answer; an empty answer takes the sample's. */
	private String ask(String prompt, String sampleValue) throws IOException
	{
		if (prebuild)
		{
			return sampleValue;
		}
		System.out.print(prompt + " [" + sampleValue + "]: ");
		String reply = ApplicationMode.reader.readLine();
		// readLine gives null at end of input, so an exhausted stream also takes the sample's
		// value.
		if ((reply == null) || (reply.trim().length() == 0))
		{
			return sampleValue;
		}
		// Surrounding spaces are dropped, so " 50 " parses as 50.
		return reply.trim();
	}

	public CustomerData(boolean prebuild)
	{
		this.prebuild = prebuild;
	}
}
