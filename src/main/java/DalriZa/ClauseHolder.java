/*
 * Holds the parts of a clause: a primary and a secondary source, a list of filters appended in
 * call order, and an order-by list that getOrders returns as the live field, so callers add to it
 * directly.
 */
package DalriZa;

import java.util.ArrayList;

class ClauseHolder
{
	public Item2 primarySource = null;
	public Item2 secondarySource = null;
	private ArrayList<Filter> filters = new ArrayList<Filter>();
	private ArrayList<OrderByItem> orders = new ArrayList<OrderByItem>();

	public void setPrimarySource(Item2 source)
	{
		this.primarySource = source;
	}

	public void setSecondarySource(Item2 source)
	{
		this.secondarySource = source;
	}

	public void addFilter(Filter filter)
	{
		filters.add(filter);
	}

	public ArrayList<OrderByItem> getOrders()
	{
		return orders;
	}
}
