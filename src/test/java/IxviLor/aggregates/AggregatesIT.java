/*
 * Feeds the first column of query results from an in-memory Derby database to
 * AggregateExample.aggregate, using the MaxButOne and StandardDeviation definitions. It checks the
 * results and that NULLs are skipped. It checks that VARCHAR input is rejected with SQLState
 * 42Y22. It also checks that aggregators still merge correctly after Java serialization.
 */
package IxviLor.aggregates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.db2j.aggregates.AggregateDefinition;
import com.ibm.db2j.aggregates.AggregateExample;
import com.ibm.db2j.aggregates.Aggregator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

/** The aggregates over the rows of a query, the engine's part done by AggregateExample. */
public class AggregatesIT
{
	private Object aggregate(AggregateDefinition definition, String query) throws Exception
	{
		// A named in-memory database is created on first use and then shared by every connection
		// in the JVM.
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:aggregates;create=true"))
		{
			return AggregateExample.aggregate(definition, conn.createStatement().executeQuery(query));
		}
	}

	@Test
	public void secondLargestAndStandardDeviationSkipNulls() throws Exception
	{
		String ints = "VALUES 5, 9, CAST(NULL AS INTEGER), 7, 2";
		String doubles = "VALUES 1.5E0, CAST(NULL AS DOUBLE), 4.5E0, 3.0E0";
		// AggregateExample gives rows 0, 2 and 4 (5, NULL, 2) to one aggregator and rows 1 and 3
		// (9, 7) to the other. After the merge, the second largest value is 7.
		assertEquals(Integer.valueOf(7), aggregate(new MaxButOneDef(), ints));
		assertEquals(Double.valueOf(3.0), aggregate(new MaxButOneDef(), doubles));
		assertEquals(7, aggregate(new MaxButOneJDK12(), ints));
		// Without the NULL the values are 1.5, 4.5 and 3.0, with mean 3. The squared deviations
		// sum to 4.5, dividing by n - 1 = 2 gives 2.25, and the square root is 1.5.
		assertEquals(1.5, (Double) aggregate(new StandardDeviation(), doubles), 1e-9);
	}

	@Test
	public void otherTypesAreRejected() throws Exception
	{
		for (AggregateDefinition definition : new AggregateDefinition[] {
				new MaxButOneDef(), new StandardDeviation() })
		{
			try
			{
				aggregate(definition, "VALUES 'a', 'b'");
				fail("VARCHAR accepted by " + definition);
			}
			catch (SQLException e)
			{
				// aggregate throws 42Y22 when the definition returns no result type for the
				// column's type.
				assertEquals("42Y22", e.getSQLState());
			}
		}
		// MaxButOneJDK12 takes the VARCHAR column, but with a single value there is no second
		// largest, so the result is null.
		assertNull(aggregate(new MaxButOneJDK12(), "VALUES 'only'"));
	}

	@Test
	public void aggregatorsWithoutASecondValueSerialize() throws Exception
	{
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:aggregates;create=true"))
		{
			for (Aggregator first : new Aggregator[] { new MaxButOneIntegerAggregator(),
				new MaxButOneDoubleAggregator() })
			{
				// One holds 9 alone, the other nothing, when the engine writes them out.
				ResultSet rs = conn.createStatement().executeQuery("VALUES 9");
				rs.next();
				first.accumulate(rs);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(first);
				// A new aggregator from newAggregator holds no values, so after the round trip its
				// result is null.
				out.writeObject(first.newAggregator());
				out.close();
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
				Aggregator top = (Aggregator) in.readObject(), empty = (Aggregator) in.readObject();
				assertNull(empty.getResult());
				rs = conn.createStatement().executeQuery("VALUES 4");
				rs.next();
				empty.accumulate(rs);
				// The restored top holds 9 and the restored empty one now holds 4, so the merged
				// second largest is 4. Reading it through Number covers both the Integer and the
				// Double aggregator.
				top.merge(empty);
				assertEquals(4.0, ((Number) top.getResult()).doubleValue(), 0);
			}
		}
	}
}
