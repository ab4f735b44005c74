/*
 * Finds the second-largest non-null DOUBLE in a column by keeping only the two largest values seen
 * so far. The ResultSet overload reads column 1 and passes non-null values to the private
 * overload, which updates both fields. merge folds another instance's pair through the same path,
 * and getResult reports the second field. The pair is saved and restored by externalization in a
 * fixed order.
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
public  class MaxButOneDoubleAggregator
    implements Externalizable, Aggregator
{
    /**
     * Largest value seen so far; null until the first non-null value arrives.
     */
    private Double  topValue;
    private Double  secondValue;

    public void setup( String className ) {}
    
    public void    accumulate( ResultSet addend )
        throws SQLException
    {
        double currentValue = addend.getDouble(1);
        if ( addend.wasNull() ) { return; }
        
        accumulate( new Double( currentValue ) );
    }
    
    private void    accumulate( Double currentValue )
    {
        if ( currentValue == null ) { return; }
        
        // A new maximum demotes the old one. With inputs 3, 9, 4 the state goes to top 3, then top
        // 9 and second 3, then second 4. A value equal to the top goes to the else branch and can
        // fill second, so 7, 7 gives 7.
        if ( (topValue == null) || (currentValue > topValue)  )
        {
            secondValue = topValue;
            topValue = currentValue;
        }
        else if ( (secondValue == null) || (currentValue > secondValue) )
        { secondValue = currentValue; }
    }
    
    public void merge( Aggregator addend )
    {
        MaxButOneDoubleAggregator
            otherGuy = (MaxButOneDoubleAggregator) addend;
        accumulate( otherGuy.getTopValue() );
        accumulate( otherGuy.getSecondValue() );
    }
    
    /**
     * Null when fewer than two non-null values were accumulated.
     */
    public Object   getResult()
    { return secondValue; }
    
    public Aggregator   newAggregator()
    { return new MaxButOneDoubleAggregator(); }
    
    public Double   getTopValue()
    { return topValue; }

    public Double   getSecondValue()
    { return secondValue; }
    
    public void     writeExternal(ObjectOutput out)
        throws IOException
    {
        out.writeObject( topValue );
        out.writeObject( secondValue );
    }
    
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        topValue = (Double) in.readObject();
        secondValue = (Double) in.readObject();
    }
}
