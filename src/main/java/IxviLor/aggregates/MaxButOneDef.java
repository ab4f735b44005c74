/*
 * Picks the aggregator class for a second-largest aggregate from the column's JDBC type. INTEGER
 * and DOUBLE columns get a type-specific aggregator and keep their input type as the result type.
 */
package IxviLor.aggregates;

import com.ibm.db2j.aggregates.AggregateDefinition;
import com.ibm.db2j.catalog.TypeDescriptor;

import java.sql.Types;

/**
 * Aggregate for returning the second-largest value in a column.
 */
public class MaxButOneDef
    implements AggregateDefinition
{
    public TypeDescriptor getAggregator( TypeDescriptor inputType, StringBuffer aggregatorClass )
    {
        switch (inputType.getJDBCTypeId())
        {
        case Types.INTEGER:
            aggregatorClass.append("IxviLor.aggregates.MaxButOneIntegerAggregator" );
            return inputType;

        case Types.DOUBLE:
            aggregatorClass.append("IxviLor.aggregates.MaxButOneDoubleAggregator" );
            return inputType;

        // Any other type returns null and leaves the buffer unchanged.
        default:
            return null;
        }
    }

}
