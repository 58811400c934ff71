/*
 * Rewrites a STDEV_POP aggregate, matched case-insensitively by accepts, into a new STDEVP
 * aggregate with the same distinct flag and a fresh list holding the same argument expressions;
 * convert casts without checking, so accepts must pass first.
 */
package DalriZa;

final class StdevPopConverter implements AggregateConverter {
	@Override
	public Expression convert (Aggregate agg) throws Exception {
		StdevAggregate stdev = (StdevAggregate)agg;
		ExpressionList list = new ExpressionList();

		for (Expression expr : stdev.getArguments()) {
			list.add(expr);
		}

		return new StdevAggregate("STDEVP", stdev.isDistinct(), list);
	}

	@Override
	public boolean accepts (Aggregate agg) {
		return (agg instanceof StdevAggregate) && StringUtils.equalsIgnoreCase("STDEV_POP", agg.getName());
	}
}
