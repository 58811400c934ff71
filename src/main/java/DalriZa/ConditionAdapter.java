/*
 * Every flag check forwards to the Options given at construction, so the adapter keeps no flag
 * state of its own. A null Options makes those calls fail with a NullPointerException.
 */
package DalriZa;

/**
 * <p>Implementation of {@link BaseCondition} that wraps a
 * name and its {@link Options}</p>
 */
class ConditionAdapter extends BaseCondition
{
	private String name;
	private Options options;

	public ConditionAdapter(String name, Options options)
	{
		this.name = name;
		this.options = options;
	}

	@java.lang.Override
	public String getName()
	{
		return this.name;
	}

	@java.lang.Override
	public boolean isSorted()
	{
		return options.isSorted();
	}

	@java.lang.Override
	public boolean isFiltered()
	{
		return options.isFiltered();
	}

	@java.lang.Override
	public boolean isSelected()
	{
		return options.isSelected();
	}

	@java.lang.Override
	public boolean isReadOnly()
	{
		return options.isReadOnly();
	}

	@java.lang.Override
	public boolean isHidden()
	{
		return options.isHidden();
	}

	@java.lang.Override
	public Options getOptions()
	{
		return this.options;
	}

	/**
	 * The copy is given the same name and the same Options reference rather than new ones.
	 */
	@java.lang.Override
	public BaseCondition copy()
	{
		return new ConditionAdapter(this.name, this.options);
	}

}
