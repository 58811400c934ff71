/*
 * Holds one value with a JDBC type code, a coarse ValueType, a locale and date formats, and
 * converts it on demand. The String constructors take the ValueType and infer the SQL type by
 * parsing numbers. The type-code constructors derive the ValueType through typeOf. Typed getters
 * render the value with formatValue and parse that string back with StringUtils in the instance
 * locale. getDateTime caches its parsed result, and clone copies every field but gives the cache a
 * fresh DateTime. Shared instances stand for null, the empty string, true and false.
 */
package DalriZa;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Represents a datum that can be: str, bool, number or date.
 * It takes a string as input param, then parses and transforms it into the value type when necessary.
 * It is used as a variant data that supports many formats of date types, and is locale-aware.
 */
public final class DataValue implements Variant {

    /**
     * Used as the date format whenever the type-code constructor receives null. Its other three
     * arguments are null, so kinds 1 and 2 in formatValue fall back to its default format.
     */
    public static final DateFormats ISO_DATETIME_FORMAT =
        new DateFormats("yyyy-MM-dd'T'HH:mm:ss.fffzzz", null, null, null);

    /**
     * isNull is true here because the type is NULL, even though the value is the non-null string
     * "NULL".
     */
    private static DataValue NULL_VALUE = new DataValue(ValueType.NULL, "NULL");

    /**
     * Shared singleton returned by emptyString(); a blank string makes getDateTime return its null
     * fallback.
     */
    private static DataValue EMPTY_STRING = new DataValue(ValueType.STRING, "");

    /**
     * Typed as BOOLEAN, so its SQL type is Types.BOOLEAN; getBoolean parses the "TRUE" text.
     */
    private static final DataValue TRUE_VALUE = new DataValue(ValueType.BOOLEAN, "TRUE");

    private static final DataValue FALSE_VALUE = new DataValue(ValueType.BOOLEAN, "FALSE");

    /** the SQL type of this value */
    private int sqlType;

    /** the datum type of this value */
    private ValueType valueType;

    /**
     * Only returned by getExtra and shared on clone.
     */
    private ValueInfo extra;

    /** the value */
    private Object value;

    /** the locale to use for this value. */
    private Locale locale;
    
    /**
     * Filled by the first getDateTime call that parses a string.
     */
    private DateTime cachedDateTime;

    /**
     * Stays null for the String constructors, so formatValue skips its date branch for those
     * values.
     */
    private DateFormats dateFormat = null;

    public DataValue(ValueType vt, String s) {
        this(vt, s, Locale.US);
    }

    /**
     * For NUMBER the SQL type comes from parseNumber: "42" gives Integer, so INTEGER; "3000000000"
     * gives Long, so BIGINT; "1.5" gives BigDecimal, so DECIMAL. If parsing fails or s is null, it
     * falls back to DECIMAL. parseNumber runs a second time when the first result is not an
     * Integer.
     */
    public DataValue(ValueType vt, String s, Locale l) {
        valueType = vt;

        if (vt == ValueType.NUMBER) {
            try {
                sqlType = parseNumber(s, l) instanceof Integer ? Types.INTEGER :
                    parseNumber(s, l) instanceof Long ? Types.BIGINT : Types.DECIMAL;
            } catch (Exception ex) {
                sqlType = Types.DECIMAL;
            }
        } else if (vt == ValueType.BOOLEAN) {
            sqlType = Types.BOOLEAN;
        } else {
            sqlType = Types.VARCHAR;
        }

        value = s;
        locale = l;
    }

    public DataValue(int type, Object ovalue, final DateFormats dateFormat) {
       this(type, ovalue, dateFormat, Locale.US, null);
    }

    public DataValue(int type, Object ovalue, final DateFormats dateFormat, final ValueInfo extra) {
       this(type, ovalue, dateFormat, Locale.US, extra);
    }

    /**
     * A null ovalue makes the ValueType NULL whatever the type code, so isNull is true.
     */
    public DataValue(int type, Object ovalue, final DateFormats dateFormat, Locale locale, final ValueInfo extra) {
        sqlType = type;
        valueType = typeOf(type, ovalue);
        value = ovalue;
        this.locale = locale;
        if(dateFormat != null)
            this.dateFormat = dateFormat;
        else
            this.dateFormat = ISO_DATETIME_FORMAT;
        this.extra = extra;
    }

    private DataValue() {
    }

    public int getType() {
        return sqlType;
    }

    public boolean isNull() {
        return value == null || valueType == ValueType.NULL;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public ValueInfo getExtra() {
        return extra;
    }

    public Locale getLocale() {
        return locale;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Uses the instance locale, so a decimal renders with that locale's separator.
     */
    public String getString(final String nullValue) {
        return getString(nullValue, locale);
    }

    public String getString(final String nullValue, final Locale l) {
        if (isNull()) {
            return nullValue;
        }

        return formatValue(value, nullValue, dateFormat, l);
    }

    /**
     * The date branch runs only with a non-null dateFormat. A DateTime of kind 0 uses the default
     * format; kind 1 uses the alternate and kind 2 the extended format when set, otherwise the
     * default. Other kinds, and a TemporalValue with a blank extended format, fall through to the
     * later branches.
     */
    public static String formatValue(Object obj, String nullValue, final DateFormats dateFormat, final Locale l) {
        if(obj == null)
            return nullValue;
        
        if (dateFormat != null) {
            if (obj instanceof DateTime) {
                DateTime d = (DateTime) obj;
                int kind = d.getKind();
                
                // kinds 1 and 2 use their own format when one is set
                if(kind == 0) {
                    return d.format(dateFormat.defaultFormat);
                } else if(kind == 1) {
                    String formatStr = dateFormat.alternateFormat != null ? dateFormat.alternateFormat : dateFormat.defaultFormat;
                    return d.format(formatStr);
                } else if(kind == 2) {
                    String formatStr = dateFormat.extendedFormat != null ? dateFormat.extendedFormat : dateFormat.defaultFormat;
                    return d.format(formatStr);
                } 
            } else if (obj instanceof TemporalValue) {
                if (!StringUtils.isBlank(dateFormat.extendedFormat)) {
                    TemporalValue.FormatOptions opts = new TemporalValue.FormatOptions();
                    opts.pattern = dateFormat.extendedFormat;
                    return ((TemporalValue) obj).format(opts);
                }
            }
        }

        // Float, Double and BigDecimal values use the locale without grouping and with no fraction
        // cap: Double 1234.5 under Locale.GERMANY gives "1234,5". All other objects use toString.
        if(l != null && (obj instanceof Float || obj instanceof Double || obj instanceof BigDecimal)){
            NumberFormat nf = NumberFormat.getInstance(l);
            nf.setMaximumFractionDigits(Integer.MAX_VALUE);
            nf.setGroupingUsed(false);
            return nf.format(obj);
        }
        
        return obj.toString();
    }

    /**
     * A DateTime value is returned directly and a blank string returns nullValue, and neither is
     * cached. Any other value is parsed from its string once and then served from the cache, which
     * also ignores nullValue on later calls.
     */
    public DateTime getDateTime(final DateTime nullValue) throws Exception {
        if(cachedDateTime == null) {
            if(value instanceof DateTime)
                return (DateTime)value;
            if(value instanceof String && StringUtils.isBlank((String)value))
                return nullValue;
            
            cachedDateTime = DateTime.parse(getString(null));
        }
        
        return cachedDateTime;
    }

    /**
     * The numeric getters all render the value to text first, then pass that text and the fallback
     * to StringUtils with the instance locale.
     */
    public int getInt(final int nullValue) throws Exception {
        return parseInt(getString(null), nullValue);
    }

    private int parseInt(final String s, final int nullValue) throws Exception {
        return StringUtils.toInt(s, nullValue, locale);
    }

    public long getLong(final long nullValue) throws Exception {
        return parseLong(getString(null), nullValue);
    }

    private long parseLong(final String s, final long nullValue) throws Exception {
        return StringUtils.toLong(s, nullValue, locale);
    }

    public double getDouble(final double nullValue) throws Exception {
        return StringUtils.toDouble(getString(null), nullValue, locale);
    }

    public float getFloat(final float nullValue) throws Exception {
        return StringUtils.toFloat(getString(null), nullValue, locale);
    }

    public BigDecimal getBigDecimal(final BigDecimal nullValue) throws Exception {
        return parseBigDecimal(getString(null), nullValue);
    }

    private BigDecimal parseBigDecimal(final String s, final BigDecimal nullValue) throws Exception {
        return StringUtils.toBigDecimal(s, nullValue, locale);
    }

    /**
     * Chooses the type by sqlType: TINYINT, SMALLINT and INTEGER give an Integer with fallback 0,
     * and BIGINT gives a Long with fallback 0L. Every other code, VARCHAR and dates included,
     * gives a BigDecimal with StringUtils.DEFAULT_DECIMAL as fallback. A null rendering returns
     * nullValue.
     */
    public Object getObject(final Object nullValue) throws Exception {
        Object val = null;

        final String s = getString(null);
        if(s == null)
            val = nullValue;
        else if(sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER) {
            val = parseInt(s, 0);
        } else if(sqlType == Types.BIGINT) {
            val = parseLong(s, 0L);
        } else
            val = parseBigDecimal(s, StringUtils.DEFAULT_DECIMAL);
        
        return val;
    }

    public boolean getBoolean(final boolean nullValue) throws Exception {
        return StringUtils.toBoolean(getString(null), nullValue);
    }

    public static DataValue nullValue() {
        return NULL_VALUE;
    }

    public static DataValue emptyString() {
        return EMPTY_STRING;
    }

    public static DataValue trueValue() {
        return TRUE_VALUE;
    }

    public static DataValue falseValue() {
        return FALSE_VALUE;
    }

    /**
     * A null value wins over the code. Codes not listed, such as REAL or CHAR, map to UNKNOWN.
     */
    private static ValueType typeOf(final int sqlType, final  Object value) {
        if (value == null) {
            return ValueType.NULL;
        } else {
            switch (sqlType) {
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.DOUBLE:
                    return ValueType.NUMBER;
                case Types.BINARY:
                    return ValueType.BINARY;
                case Types.NULL:    
                    return ValueType.NULL;
                case Types.VARCHAR:
                    return ValueType.STRING;
                case Types.BOOLEAN:
                    return ValueType.BOOLEAN;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    return ValueType.DATETIME;
                default:
                    return ValueType.UNKNOWN;
            }
        }
    }

    /**
     * Returns Integer, Long, Double or BigDecimal. Text containing '.' is parsed as BigDecimal; a
     * positive scale ("1.5") returns it as is, otherwise it is reduced to a long. A long outside
     * the int range, e.g. 3000000000 > 2147483647, stays Long, and anything else becomes Integer.
     */
    private static Object parseNumber(String s, Locale l)
        throws Exception {
        NumberFormat nf = (l != null) ? NumberFormat.getNumberInstance(l)
                                      : NumberFormat.getInstance();
        
        // The check looks for a literal '.', whatever the locale's decimal separator is.
        if(nf instanceof DecimalFormat && s.indexOf('.') > -1)
            ((DecimalFormat)nf).setParseBigDecimal(true);

        Number num = nf.parse(s);
        
        if(num instanceof BigDecimal) {
            BigDecimal bd = (BigDecimal)num;
            if(bd.scale() > 0)
                return num;
            num = bd.longValue();
        } else if(num instanceof Double)
            return num;
        
        long longValue = num.longValue();
        if((longValue < Integer.MIN_VALUE) || (longValue > Integer.MAX_VALUE)) {
            return longValue;
        } else
            return num.intValue();
    }

    @Override
    public Object clone() {
        // Uses the private no-argument constructor so no parsing or type inference runs before
        // copyFrom fills the fields.
        DataValue retValue = new DataValue();
        retValue.copyFrom(this);
        return retValue;
    }
    
    /**
     * value, dateFormat and extra are shared with the source, but the cached DateTime gets its own copy
     * so changing one instance's offset does not affect the other.
     */
    private void copyFrom(DataValue rhs) {
        sqlType = rhs.sqlType;
        valueType = rhs.valueType;
        value = rhs.value;
        cachedDateTime = (rhs.cachedDateTime == null) ? null : new DateTime(rhs.cachedDateTime.getTicks());
        if(cachedDateTime != null)
            cachedDateTime.setOffset(rhs.cachedDateTime.getOffset());
        
        dateFormat = rhs.dateFormat;
        locale = rhs.locale;
        extra = rhs.extra;
    }
}
