package IxviLor;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/**
 * Date helpers. getToday, getDateDifference and getTheTimeDifference are also the SQL method
 * aliases CURRENT_JDATE, DATE_DIF and TIME_DIF. Months are zero-based, as in java.util.Calendar.
 */
public class JCalendar
{
	/** Today plus n days, at midnight. */
	public Date getDay(int n)
	{
		// getDay(0) equals getToday(), and a negative n gives past days.
		Calendar cal = midnight(new java.util.Date());
		cal.add(Calendar.DATE, n);
		return new Date(cal.getTime().getTime());
	}

	/** Today at midnight. */
	public static Date getToday()
	{
		return new Date(midnight(new java.util.Date()).getTime().getTime());
	}

	public static int getYear(java.util.Date d)
	{
		return midnight(d).get(Calendar.YEAR);
	}

	public static int getMonth(java.util.Date d)
	{
		return midnight(d).get(Calendar.MONTH);
	}

	public static int getDate(java.util.Date d)
	{
		return midnight(d).get(Calendar.DATE);
	}

	/** The number of days from from to to; negative when to comes first. */
	public static int getDateDifference(Date from, Date to)
	{
		// Both ends are cut to midnight first, so the time of day never changes the count.
		long millis = midnight(to).getTime().getTime() - midnight(from).getTime().getTime();
		// Rounded, so a day that a daylight saving change shortens still counts as a whole day.
		return (int) Math.round(millis / (24.0 * 60 * 60 * 1000));
	}

	/** The number of minutes from from to to; negative when to comes first. */
	public static int getTheTimeDifference(Time from, Time to)
	{
		// Integer division truncates toward zero: 90 seconds counts as 1 minute, and -90 seconds
		// as -1.
		return (int) ((to.getTime() - from.getTime()) / (60 * 1000));
	}

	private static Calendar midnight(java.util.Date d)
	{
		// The default time zone is used, so midnight is local midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public JCalendar()
	{
	}
}
