/*
 * Tracks the two largest non-null INTEGER values of a column so the second one can be returned as
 * the aggregate result. Each row's column 1 goes through the private accumulate, which shifts the
 * pair when a new maximum appears. merge replays another aggregator's pair through that same
 * method. writeExternal and readExternal move both fields in the same order.
 */
package IxviLor.aggregates;

import com.ibm.db2j.aggregates.Aggregator;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DB2j Aggregator for returning the second-largest value in a column.
 */
public  class MaxButOneIntegerAggregator
    implements Externalizable, Aggregator
{
    private Integer topValue;
    private Integer secondValue;

    public void setup( String className ) {}
    
    public void    accumulate( ResultSet addend )
        throws SQLException
    {
        int currentValue = addend.getInt(1);
        if ( addend.wasNull() ) { return; }
        
        accumulate( new Integer( currentValue ) );
    }
    
    private void    accumulate( Integer currentValue )
    {
        if ( currentValue == null ) { return; }
        
        // Comparison uses intValue, so equal values never replace the top. For example, 2, 6, 6
        // leaves top 6 and second 6, while 2, 6, 1 leaves second 2.
        if ( (topValue == null) || (currentValue.intValue() > topValue.intValue()) )
        {
            secondValue = topValue; topValue = currentValue;
        }
        else if ( (secondValue == null) || (currentValue.intValue() > secondValue.intValue()) )
        { secondValue = currentValue; }
    }
    
    public void merge( Aggregator addend )
    {
        MaxButOneIntegerAggregator
            otherGuy = (MaxButOneIntegerAggregator) addend;
        // Only the other instance's two largest values can affect the combined second-largest, so
        // replaying those two, with nulls skipped, is enough.
        accumulate( otherGuy.getTopValue() );
        accumulate( otherGuy.getSecondValue() );
    }
    
    /**
     * Returns null until at least two non-null values have been seen.
     */
    public Object   getResult()
    { return secondValue; }
    
    public Aggregator   newAggregator()
    { return new MaxButOneIntegerAggregator(); }
    
    public Integer  getTopValue()
    { return topValue; }

    public Integer  getSecondValue()
    { return secondValue; }
    
    public void     writeExternal(ObjectOutput out)
        throws IOException
    {
        out.writeObject( topValue );
        out.writeObject( secondValue );
    }
    
    public void     readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        topValue = (Integer) in.readObject();
        secondValue = (Integer) in.readObject();
    }
}
