package VisualNumerics.math;

/**
 * Stand-in for the VisualNumerics statistics library: hands on to commons-math3.
 */
public class Statistics
{
	/** The sample standard deviation of the values. */
	public static double standardDeviation(double[] values)
	{
		return new org.apache.commons.math3.stat.descriptive.moment.StandardDeviation()
			.evaluate(values);
	}
}
