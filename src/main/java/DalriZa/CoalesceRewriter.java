package DalriZa;

/**
 * This criteria converter maps a "coalesce" aggregate into an equivalent expression
 * consisting of null checks and case.
 */
final class CoalesceRewriter
    implements AggregateConverter
{
    @Override
    public Criteria convert( Aggregate aggregate ) throws Exception
    {
        //This function only works on the coalesce aggregate so if this one is not it then
        //we should return the unmodified criteria.
        if ( !Strings.isEqual( "COALESCE", aggregate.getName() ) )
        {
            return aggregate;
        }

        ExpressionList expressions = new ExpressionList();
        // The leading null fills the CASE operand slot, so the list after it is read as pairs of a
        // condition and a result.
        expressions.add( null );
        StdevAggregate coalesce = ( StdevAggregate ) aggregate;
        // Every argument except the last becomes an "IS NOT NULL" condition paired with itself.
        // For a, b, c the list is null, a IS NOT NULL, a, b IS NOT NULL, b, c.
        for ( int i = 0; i < coalesce.getArguments().size() - 1; i++ )
        {
            Criteria target = ( Criteria ) coalesce.getArguments().get( i );
            expressions.add( new Comparison( target, ComparisonOperator.IS_NOT, new Parameter( DataValue.nullValue() ) ) );
            expressions.add( target );
        }
        //The last argument is used unchecked as the fallback value.
        expressions.add( coalesce.getArguments().get( coalesce.getArguments().size() - 1 ) );
        //Rebuild as a CASE aggregate, passing on the alias only when there is one.
        return coalesce.getAlias() != null ?
            new StdevAggregate( "CASE", coalesce.getAlias(), expressions ) :
            new StdevAggregate( "CASE", expressions );
    }

    @Override
    public boolean canConvert( Aggregate aggregate )
    {
        if ( !( aggregate instanceof StdevAggregate ) )
        {
            return false;
        }
        StdevAggregate requested = ( StdevAggregate ) aggregate;
        // At least two arguments are required, so there is always a tested argument ahead of the
        // fallback.
        return Strings.isEqual( "COALESCE", requested.getName() ) && requested.getArguments().size() > 1;
    }
}
