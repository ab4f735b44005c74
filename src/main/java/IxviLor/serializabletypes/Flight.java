package IxviLor.serializabletypes;

import IxviLor.JCalendar;

import java.io.Serializable;
import java.sql.Time;

/**
 * A candidate flight of a group, stored in FlightObjects.flight_object: one flight segment, and
 * for a transfer the connecting segment as nextLeg. orig_airport and dest_airport are those of
 * the whole trip.
 */
public class Flight implements Serializable
{
	static final long serialVersionUID = -3329548327716064245L;

	public String orig_airport;
	public String dest_airport;
	private String flight_id;
	private int segment_number;
	private Time depart_time;
	private Time arrive_time;
	private double flying_time;
	private int miles;
	private Flight nextLeg;

	/** Adds the connecting segment; the trip then ends where it ends. */
	public void addLeg(Flight leg)
	{
		nextLeg = leg;
		// orig_airport stays that of the first segment; only the destination moves on.
		dest_airport = leg.dest_airport;
	}

	public Flight getNextLeg()
	{
		return nextLeg;
	}

	public String getFlightId()
	{
		return flight_id;
	}

	public int getSegmentNumber()
	{
		return segment_number;
	}

	/** The miles of this segment alone. */
	public int getMiles()
	{
		return miles;
	}

	/** The flight ids of the trip, such as "AA1113+AA1120". */
	public String getTripId()
	{
		if (nextLeg == null)
		{
			return flight_id;
		}
		return flight_id + "+" + nextLeg.flight_id;
	}

	/** Hours from the first departure to the last arrival: flying time plus the wait between legs. */
	public double getTotalDuration()
	{
		if (nextLeg == null)
		{
			return flying_time;
		}
		// Minutes from this leg's arrival to the next leg's departure.
		int wait = JCalendar.getTheTimeDifference(arrive_time, nextLeg.depart_time);
		if (wait < 0)
		{
			// The connection leaves the next day.
			wait += 24 * 60;
		}
		// Example: arriving 10:30 with the connection at 09:00 gives -90 minutes, then 1350, which
		// is 22.5 hours of waiting. The recursion adds the next leg's own connections.
		return flying_time + wait / 60.0 + nextLeg.getTotalDuration();
	}

	public String toString()
	{
		String first = flight_id + " " + orig_airport + " " + depart_time + " - ";
		if (nextLeg == null)
		{
			return first + dest_airport + " " + arrive_time;
		}
		// The connection point is printed as the next leg's origin.
		return first + nextLeg.orig_airport + " " + arrive_time + ", " + nextLeg;
	}

	public Flight(String flight_id, int segment_number, String orig_airport, Time depart_time,
		String dest_airport, Time arrive_time, double flying_time, int miles)
	{
		this.flight_id = flight_id;
		this.segment_number = segment_number;
		this.orig_airport = orig_airport;
		this.depart_time = depart_time;
		this.dest_airport = dest_airport;
		this.arrive_time = arrive_time;
		this.flying_time = flying_time;
		this.miles = miles;
	}
}
