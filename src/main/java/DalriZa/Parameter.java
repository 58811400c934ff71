package DalriZa;

/**
 * <p>Represents a parameter of a statement (a name such as @p1) or a value put in its place.
 * Three shared instances exist, holding a null, a true and a false value; they are returned as
 * they are instead of being copied.</p>
 */
public final class Parameter extends Expression
{
    private DataValue value;
    private final String name;
    private final boolean distinct;
    private final String alias;
    /**
     * Shared instances; clone and withName return them as they are, so they must never be changed
     * through setValue.
     */
    private static final Parameter sharedNull = new Parameter(DataValue.nullValue());
    private static final Parameter sharedTrue = new Parameter(DataValue.trueValue());
    private static final Parameter sharedFalse = new Parameter(DataValue.falseValue());

    /**
     * Creates an instance of a parameter whose type is specified by the argument.
     * @param type the type of value to store
     * @param value the value to set
     */
    public Parameter(final ValueType type, final String value)
    {
        // The string is wrapped in a DataValue of the given type; the result has no name.
        this(null, new DataValue(type,  value));
    }

    /**
     * Creates an instance of a parameter without a value.
     * @param name the name or header of the parameter
     */
    public Parameter(final String name)
    {
        this(name, (DataValue) null);
    }

    /**
     * Creates an instance of a parameter without a name.
     * @param value the value to set
     */
    public Parameter(DataValue value)
    {
        this(null, value);
    }

    /**
     * Creates an instance of a parameter.
     * @param name the name or header of the parameter
     * @param value the value to set
     */
    public Parameter(String name, DataValue value)
    {
        this(name, false, value);
    }

    /**
     * @param name the name or header of the parameter
     * @param distinct the distinct flag of this parameter
     * @param value the value to set
     */
    public Parameter(String name, boolean distinct, DataValue value)
    {
        this(name, distinct, value, null);
    }

    /**
     * @param name the name or header of the parameter
     * @param distinct the distinct flag of this parameter
     * @param value the value to use
     * @param alias the alias for the parameter
     */
    public Parameter(String name, boolean distinct, DataValue value, String alias)
    {
        this.value = value;
        this.name = name;
        this.distinct = distinct;
        this.alias = alias;
    }

    /**
     * Gets the distinct flag of this parameter.
     * @return the distinct flag
     */
    public boolean isDistinct()
    {
        return this.distinct;
    }

    /**
     * Gets the value of this expression as a {@link DataValue}
     * @return the {@link DataValue} instance of this expression, or a null value if none was set
     */
    @java.lang.Override
    public DataValue getDataValue()
    {
        // An unset value reads as the shared null value rather than Java null, so callers need no
        // null check.
        if (this.value == null)
            return DataValue.nullValue();

        return this.value;
    }

    /**
     * Determines whether this parameter holds a value.
     * @return `true` if a value was set, `false` otherwise.
     */
    @java.lang.Override
    public boolean hasValue()
    {
        return this.value != null;
    }

    /**
     * Determines whether the parameter has a name.
     * @return `true` if the parameter has a header, `false` otherwise
     */
    public boolean hasName()
    {
        // An empty name counts as no name, just like null.
        return this.name != null && !this.name.equals("");
    }

    /**
     * Gets the name/header of this parameter.
     * @return the name/header of this parameter
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Gets the value of this expression.
     * @return the value of this expression, or `null` if this expression was not initialized with a value.
     */
	public Object getValue()
	{
		// A set value that holds SQL null and an unset value both return null here.
		if(this.value != null)
		{
			if(this.value.isNull())
				return null;
			else
				return this.value.getValue();
		}
		return null;
	}

	public String getStringValue()
    {
        if(this.value != null)
            return this.value.getString((String) null);
        return null;
    }

    /**
     * Gets the type of the value.
     * @return the type of the value, or -99 if there is no value
     */
    public int getType()
    {
        // -99 marks that no value is set; otherwise the value's type code is returned.
        if(this.value != null)
            return this.value.getType();
        return -99;
    }

    /**
     * Builds the suffix for the given options.
     * @param options the options supplying the header
     * @return the suffix for the parameter
     */
    public String buildSuffix(Options options)
    {
        // The header has "?" appended, then the name is formatted into it with its first character
        // dropped; for example, a name "@id" yields "id".
        String headerPrefix = StringUtils.append(options.getHeader(), "?");

        String normalizedHeaderName = "";
        if(this.name != null && this.name.length() > 0)
            normalizedHeaderName = this.name.substring(1);

        return StringUtils.format(headerPrefix, new String[]{normalizedHeaderName});
    }

    public void setValue(DataValue value)
    {
        this.value = value;
    }

	@java.lang.Override
	public Object clone()
	{
		// Shared instances are returned as they are so their identity checks keep working.
		if( this == sharedNull || this == sharedTrue || this == sharedFalse)
			return this;
		
		// Only the value is deep-copied; distinct and alias are not carried over, so the copy has
		// false and null.
		Parameter newObject = new Parameter(this.name, null);

	    newObject.copyFrom(this);

	    return newObject;
	}
	
	public Parameter withName(String name)
	{
		if( this == sharedNull || this == sharedTrue || this == sharedFalse)
			return this;
		
		Parameter newObject = new Parameter(name, null);
		
		newObject.copyFrom(this);
		
		return newObject;
	}

    @java.lang.Override
    protected void copyFrom(Expression src)
    {
        Parameter cv = (Parameter)src;


        // The value is cloned so that later changes to the copy do not touch the source.
        this.value = (cv.value == null) ? null : (DataValue) cv.value.clone();
    }


    public static Parameter getSharedNull()
    {
        return sharedNull;
    }

    public static Parameter getSharedTrue()
    {
        return sharedTrue;
    }

    public static Parameter getSharedFalse()
    {
        return sharedFalse;
    }

    /**
     * Gets the alias for this parameter
     * @return the alias for this parameter
     */
    public String getAlias()
    {
        return this.alias;
    }
}
