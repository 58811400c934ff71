/*
 * Holds one constant of a statement as a DataValue, built once from a type and its text, and
 * prints it back as SQL text.
 */
package DalriZa;

/**
 * A constant of the statement: a string, number, boolean or NULL.
 */
public class Literal extends Expression {

  private final DataValue value;

  public Literal(ValueType type, String text) {
    this.value = type == ValueType.NULL ? DataValue.nullValue() : new DataValue(type, text);
  }

  @Override
  public DataValue getDataValue() {
    return value;
  }

  @Override
  public boolean hasValue() {
    return true;
  }

  @Override
  public String toString() {
    if (value.isNull()) {
      return "NULL";
    }
    String text = value.getString((String) null);
    // Strings are quoted with inner quotes doubled, so O'Brien prints as 'O''Brien'; other types
    // print their text bare.
    return value.getValueType() == ValueType.STRING ? "'" + text.replace("'", "''") + "'" : text;
  }
}
