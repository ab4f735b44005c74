/*
 * Computes the standard deviation of a DOUBLE column by collecting every non-null value in a
 * Vector. When the result is requested, the values are passed as a double array to
 * Statistics.standardDeviation. accumulate and merge only append to the Vector, so memory grows
 * with the row count. Externalization writes the count followed by each value and rebuilds the
 * Vector from them.
 */
package IxviLor.aggregates;

import VisualNumerics.math.Statistics;

import com.ibm.db2j.aggregates.AggregateDefinition;
import com.ibm.db2j.aggregates.Aggregator;
import com.ibm.db2j.catalog.TypeDescriptor;
import com.ibm.db2j.database.Factory;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class StandardDeviation implements Externalizable, Aggregator, AggregateDefinition {
    private Vector doubleVector;

    public StandardDeviation() {
        this.doubleVector = new Vector();

    }

    public TypeDescriptor getAggregator(TypeDescriptor inputType,
        StringBuffer returnAggregatorClassName)
        throws SQLException {
        // The class name is appended before the type check, so the buffer is filled even when null
        // is returned for a non-DOUBLE input.
        returnAggregatorClassName.append(
            "IxviLor.aggregates.StandardDeviation");
        if (inputType.getJDBCTypeId() != java.sql.Types.DOUBLE) {
            return null;
        }
        return (Factory.getTypeFactory()).getTypeDescriptor("java.lang.Double",
            true);
    }

    public void setup(String className) {
    }

    public void accumulate(ResultSet addend) throws SQLException {
        if (addend != null) {
            double val = addend.getDouble(1);
            if (!addend.wasNull()) {
                doubleVector.addElement(new Double(val));
            }
        }
    }

    public void merge(Aggregator inputAggregator) {
        // getVector returns the other instance's live Vector. Its elements are appended one by
        // one, so this instance keeps its own Vector.
        Vector returnVector = ((StandardDeviation)inputAggregator).getVector();
        for (Enumeration elements = returnVector.elements();
            elements.hasMoreElements(); ) {
            doubleVector.addElement(elements.nextElement());
        }

    }

    public Object getResult() {
        // Unboxes each stored Double into an array sized to the Vector, with i tracking the
        // enumeration position.
        double[] darray = new double[doubleVector.size()];
        int i = 0;
        for (Enumeration elements = doubleVector.elements();
            elements.hasMoreElements(); i++) {
            darray[i] = ((Double)elements.nextElement()).doubleValue();
        }
        return new Double(Statistics.standardDeviation(darray));
    }

    public Aggregator newAggregator() {
        return new StandardDeviation();
    }

    public Vector getVector() {
        return doubleVector;
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(doubleVector.size());
        for (Enumeration e = doubleVector.elements(); e.hasMoreElements(); ) {
            out.writeDouble(((Double)e.nextElement()).doubleValue());
        }
    }

    /**
     * Must read exactly what writeExternal wrote: an int count, then that many doubles. The old
     * Vector is replaced, not added to.
     */
    public void readExternal(ObjectInput in) throws IOException {
        int size = in.readInt();
        doubleVector = new Vector(size);
        while (size-- > 0) {
            doubleVector.addElement(new Double(in.readDouble()));
        }
    }
}
