/*
 * Column description with final fields (name, label, type, location, sizing, flags) plus a list of
 * allowed values, which also serves as a ValueProvider by passing lookups in that list to
 * ValueLists. The two shorter constructors chain into the full one. The two static copy helpers
 * build a new instance from fresh attributes while keeping parts of a source instance. copy and
 * clone reproduce every field.
 */
package TordeVo;

import java.util.List;

public final class ColumnMetadata implements ValueProvider {

	private final int ordinal;
	private final String name;
	private final String label;
	private final String type;
	private final String schema;
	private final String table;
	private final String alias;
	private final int width;
	private final int precision;
	private final int scale;
	private final int displayWidth;
	private final int position;
	private final boolean nullable;
	private final boolean required;
	private final boolean hidden;
	private final String defaultValue;
	private final String description;
	/**
	 * Backs findValue and getValues; constructors, copy and both copy helpers store the given
	 * reference as is, so instances derived from one another share the same list object.
	 */
	private final List<String> values;

	/**
	 * Shorter form that chains through the 17-argument constructor, so the hidden flag ends up
	 * false.
	 */
	public ColumnMetadata(int ordinal, String name, String label, String type,
						  String schema, String alias, int width, int precision, int scale, int displayWidth, int position,
						  boolean nullable, boolean required, String defaultValue, String description, List<String> values) {
		this(ordinal, name, label, type, schema, schema, alias, width, precision, scale, displayWidth, position, nullable,
				required, defaultValue, description, values);
	}

	public ColumnMetadata(int ordinal, String name, String label, String type,
						  String schema, String table, String alias, int width, int precision, int scale,
						  int displayWidth, int position, boolean nullable, boolean required, String defaultValue,
						  String description, List<String> values) {
		// Fills in hidden as false; only the full constructor and copy can produce a hidden
		// column.
		this(ordinal, name, label, type, schema, table, alias, width, precision, scale, displayWidth, position,
				nullable, required, defaultValue, description, false, values);
	}

	/**
	 * Stores every argument as given, with no null checks or range checks on widths, precision or
	 * scale.
	 */
	public ColumnMetadata(int ordinal, String name, String label, String type,
						  String schema, String table, String alias, int width, int precision, int scale,
						  int displayWidth, int position, boolean nullable, boolean required, String defaultValue,
						  String description, boolean hidden, List<String> values) {
		this.ordinal = ordinal;
		this.name = name;
		this.label = label;
		this.type = type;
		this.schema = schema;
		this.table = table;
		this.alias = alias;
		this.width = width;
		this.precision = precision;
		this.scale = scale;
		this.displayWidth = displayWidth;
		this.position = position;
		this.nullable = nullable;
		this.required = required;
		this.defaultValue = defaultValue;
		this.description = description;
		this.hidden = hidden;
		this.values = values;
	}

	/**
	 * Takes only table and values from the source; every other attribute comes from the arguments,
	 * and hidden is not carried over, so the result is never hidden.
	 */
	public static ColumnMetadata copyWithValues(ColumnMetadata source, int ordinal,
												String name, String label, String type, String schema, String alias,
												int width, int precision, int scale, int displayWidth, int position,
												boolean nullable, boolean required, String defaultValue, String description) {
		return new ColumnMetadata(ordinal, name, label, type, schema, source.table,
				alias, width, precision, scale, displayWidth, position,
				nullable, required, defaultValue, description, source.values);
	}

	/**
	 * Like copyWithValues, but the table also comes from the arguments, so only the value list is
	 * taken from the source; hidden is again reset to false.
	 */
	public static ColumnMetadata copyWithAliases(ColumnMetadata source, int ordinal,
												 String name, String label, String type, String schema, String table,
												 String alias, int width, int precision, int scale, int displayWidth,
												 int position, boolean nullable, boolean required, String defaultValue,
												 String description) {
		return new ColumnMetadata(ordinal, name, label, type, schema, table,
				alias, width, precision, scale, displayWidth, position,
				nullable, required, defaultValue, description, source.values);
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public String getAlias() {
		return alias;
	}

	public int getWidth() {
		return width;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getPosition() {
		return position;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isRequired() {
		return required;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String findValue(String key) {
		// The lookup is delegated to ValueLists with this column's list, so its handling of a
		// missing key or a null list decides the result.
		return ValueLists.find(values, key);
	}

	@Override
	public String[] getValues() {
		return ValueLists.toArray(values);
	}

	/**
	 * Unlike the static copy helpers, this keeps the hidden flag; the value list is shared with
	 * the original rather than duplicated.
	 */
	public ColumnMetadata copy() {
		return new ColumnMetadata(ordinal, name, label, type, schema, table, alias,
				width, precision, scale, displayWidth, position, nullable, required,
				defaultValue, description, hidden, values);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds through copy() instead of Object.clone, so no CloneNotSupportedException can
		// arise here despite the declaration.
		return copy();
	}
}
