/*
 * Implements ASIN for SQL: it requires exactly one argument, parses it as a double and returns
 * Math.asin of it as text, so 1 gives "1.5707963267948966" and 2 gives "NaN".
 */
package DalriZa;

public class AsinFunction extends Function implements SqlFunction
{
    @Override
    public String evaluate( final String[] args ) throws ItemException
    {
        if ( 1 != args.length )
        {
            throw FunctionError.create( "ASIN" , "You must set one parameter.", new Object[0] );
        }
        double value[] = new double[1];
        if ( ! NumberParser.parse( args[0], value ) )
        {
            NumberParser.reject ( "ASIN", args[0] );
        }
        return "" + Math.asin(value[0]);
    }

}
