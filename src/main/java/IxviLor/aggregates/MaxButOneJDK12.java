/*
 * Acts as both the aggregate definition and its aggregator, finding the second-largest non-null
 * value of any column whose values are Comparable. getAggregator names this same class for every
 * input type and keeps that type as the result type. The pair of largest values is updated by the
 * private accumulate, combined by merge and externalized as two objects.
 */
package IxviLor.aggregates;

import com.ibm.db2j.aggregates.AggregateDefinition;
import com.ibm.db2j.aggregates.Aggregator;
import com.ibm.db2j.catalog.TypeDescriptor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Aggregate for returning the second-largest value in a column.
 */
public   class MaxButOneJDK12
    implements  Externalizable, Aggregator, AggregateDefinition
{
    private Object  topValue;
    private Object  secondValue;

    public MaxButOneJDK12() {}
    
    public TypeDescriptor   getAggregator( TypeDescriptor inputType, StringBuffer aggregator )
    {
        aggregator.append( "IxviLor.aggregates.MaxButOneJDK12" );
        return inputType;
    }

    public void setup( String aggregatorClass ) {}
    
    public void    accumulate( ResultSet addend )
        throws SQLException
    {
        // A non-Comparable column value makes this cast throw ClassCastException. Values are
        // compared with compareTo, so all values in the column must be comparable with each other.
        Comparable currentValue = (Comparable) addend.getObject(1);
        if ( addend.wasNull() ) { return; }
        
        accumulate( currentValue );
    }
    
    private void    accumulate( Object value )
    {
        if ( value == null ) { return; }
        
        Comparable  currentValue = (Comparable) value;
        
        // Ties with the top go to the else branch, so equal top values count twice. For example,
        // 5, 8, 8 yields 8, while 5, 8, 6 yields 6.
        if ( (topValue == null) || (currentValue.compareTo( topValue ) > 0) )
        {
            secondValue = topValue;
            topValue = currentValue;
        }
        else if ( (secondValue == null) || (currentValue.compareTo( secondValue ) > 0) )
        { secondValue = currentValue; }
    }
    
    public void merge( Aggregator addend )
    {
        MaxButOneJDK12
            otherGuy = (MaxButOneJDK12) addend;
        accumulate( otherGuy.getTopValue() );
        accumulate( otherGuy.getSecondValue() );
    }

    /**
     * Null when fewer than two non-null values were seen.
     */
    public Object   getResult()
    { return secondValue; }
    
    public Aggregator   newAggregator()
    { return new MaxButOneJDK12(); }

    public Object   getTopValue()
    { return topValue; }

    public Object   getSecondValue()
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
        topValue = in.readObject();
        secondValue = in.readObject();
    }
}
