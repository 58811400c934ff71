/*
 * Fills an in-memory temp table row by row, either from the literal and parameter values of an
 * insert or from the rows of a select query. prepareConverters must run before bindAndInsert,
 * because formatValue reads the converters array by column position; the converters reparse string
 * literals bound for numeric, date, time and timestamp columns. Each insert row is built as a
 * Vector sized to the temp table, filled by matching column names, then handed to
 * tempTable.addRow. insertQueryRows instead executes the query through the connection and copies
 * each result row by position, after expanding * against the temp table or the connection's
 * metadata.
 */
package TordeVo;

import java.io.InputStream;
import java.sql.Types;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Write data to a temp table
 *
 */
class TempTableWriter
{
  private final ConfluenceConnection              connection;

  private final TempTable                tempTable;

  /**
   * One slot per insert column, indexed like the columns list; a null slot means the value is
   * formatted without conversion.
   */
  private ValueConverter[]     converters;

  private final Locale locale;

  /**
   * Constructor
   * @param tempTable temp table
   */
  public TempTableWriter(ConfluenceConnection connection, TempTable tempTable)
  {
    this.connection = connection;
    this.tempTable = tempTable;
    // The connection's locale is fixed at construction and used for every value this writer
    // formats.
    this.locale = this.connection.getSettings().getLocale();
  }

  /**
   * Prepare converters for give column list. Converters are used to parse
   * - DECIMAL, DOUBLE, FLOAT
   * - TIMESTAMP
   * - DATE
   * - TIME
   * 
   * @param columns columns to be parsed
   * @param colTypes column  types for columns
   * @throws ConnectorException if there is an error creating a converter
   */
  public void prepareConverters(ItemList<Expression> columns,  ColumnInfo[] colTypes)
      throws ConnectorException
  {
    int size = columns.size();
    // The array is sized before the null check, so with no column types every slot stays null and
    // formatValue still finds an array to index.
    converters = new ValueConverter[size];

    //if there are no column types then just return
    if(colTypes == null)
    {
      return;
    }

    //create converters for numeric, date, time and timestamp types
    DateParser dateIn = connection.getDateParsers().newParser();
    // Every parser is lenient, but only the date parser gets the configured format and the
    // optional separate input and output formats.
    dateIn.setLenient(true);
    FormatOptions formatOptions = connection.getFormatOptions();
    dateIn.setFormat(formatOptions.dateFormat);
    if (!StringUtil.isNullOrEmpty(formatOptions.inputDateFormat))
    {
       dateIn.setInputFormat(formatOptions.inputDateFormat);
    }
    if (!StringUtil.isNullOrEmpty(formatOptions.outputDateFormat))
    {
       dateIn.setOutputFormat(formatOptions.outputDateFormat);
    }

    DateParser timeIn = connection.getTimeParsers().newParser();
    timeIn.setLenient(true);
    DateParser datetimeIn = connection.getDateTimeParsers().newParser();
    datetimeIn.setLenient(true);
    
    ColumnTable cols = new ColumnTable(
      colTypes);

    //loop thru the columns and sets the converters
    for (int i = 0; i < size; i++)
    {
      Expression col = columns.get(i);
      // A converter is made only for non-parameter columns holding a string literal whose name
      // appears in colTypes; parameters and non-string literals keep a null slot.
      if (!col.isParameter() && col.getDataValue().getValue() instanceof String && cols.containsColumn(col.getName())) 
      {        
        ColumnInfo colType = cols.findColumn(col.getName());       
        int type = colType.getSqlType(); 

        if ((Types.DECIMAL == type) ||
            (Types.DOUBLE == type) ||
            (Types.FLOAT == type) ||            
            (Types.TIMESTAMP == type) ||
            (Types.DATE == type) ||
            (Types.TIME == type))           
        {        
          converters[i] = new ValueConverter(
            dateIn, timeIn, datetimeIn, type, 
            colType.getScale());

        }
      }
    }
  }

  /**
   * Bind params and insert data into target temp table
   * @param columns columns to be inserted
   * @param rows row data to be inserted
   * @param params bind parameter
   * @return  number of rows bound
   * @throws Exception if there is an eroror
   */
  public int bindAndInsert(
    ItemList<Expression> columns, 
    ItemList<Cell[]> rows, 
    ParameterList params) throws Exception
  {
    FormatOptions formatOptions = connection.getFormatOptions();
    // The conversion mode is read once per call and applied to every value before it is stored.
    int conversionMode = ValueFormatter.getConversionMode(connection, 1);
    int size = tempTable.getColumnCount();
    // paramIndex runs across all rows, so parameters are consumed in order over the whole batch:
    // two rows with two parameter columns each use params 0 to 3.
    int paramIndex = 0;

    Iterator<Cell[]> ite = rows.iterator();
    //for each row
    while(ite.hasNext())
    {
      Cell[] rowData = ite.next();
      Vector rowDataFormat = new Vector(size);
      // setSize fills the vector with nulls, so temp table columns the insert does not name stay
      // null.
      rowDataFormat.setSize(size);

      //process row data on per column level
      for(int j = 0; j < columns.size(); j++)
      {
        Expression col = columns.get(j);
        Object value = null;
        //if the column is a parameter then bind param
        //otherwise convert the data into correct java format
        if(col.isParameter())
        {
          // Running out of parameters, or finding a null entry, raises the same bind error naming
          // the marker.
          if(paramIndex >= params.size())
          {
              throw Errors.createFormatted(
                 ErrorCategory.STMT,
                 "Unable to bind the parameter: {0}.",
                 new Object[]
                 {((ParameterMarker) col.getParameter()).getName()});
          }
          Parameter param = params.get(paramIndex++);    
          if(param != null)
          {
            Object paramValue = param.getValue();
            //if its an inputstream then pass it as is
            //otherwise format it
            if(paramValue instanceof InputStream)
            {
              // Streams are passed on unformatted; every other value is formatted with the
              // connection's format options and locale.
              value = paramValue;
            }
            else
            {
              value = DataValue.format(paramValue, null, 
                  formatOptions, locale);
            }
          }
          else
          {          
              throw Errors.createFormatted(
                 ErrorCategory.STMT,
                 "Unable to bind the parameter: {0}.",
                 new Object[]
                 {((ParameterMarker) col.getParameter()).getName()});                     
          }  
        }
        else
        {
          // rowData[j] is paired with the column at position j, so each row needs a cell at every
          // non-parameter column's position.
          value = formatValue(rowData[j].getDataValue(), j);
        }

        //insert into row data vector 
        //(vector - so column order matches the temp table)
        //format the data as per temp table typing
        int tCol = tempTable.indexOfColumn(col.getName());
        // Columns missing from the temp table are dropped from the row without an error.
        if(tCol != -1)
        {
          rowDataFormat.set(tCol, ValueFormatter.convert(value, conversionMode));
        }
      }
      //insert the row
      tempTable.addRow(rowDataFormat);
    }       
    // Returns the number of input rows, which equals the rows added since every row is added.
    return rows.size();
  }

  /**
   * Insert rows of data directly from the result set
   * @param query query
   * @param params parameters
   * @return Number of rows inserted
   * @throws Exception if unable to insert rows
   */
  public int insertQueryRows(SelectStatement query, ParameterList params)
      throws Exception
  {
    //create statement for the query, load results and bind params;
    //both are closed when the copy ends, also on an error
    var stmt = new StatementBuilder().prepare(connection, new StatementHolder(query));
    ResultRows r = null;
    int rowCount = 0;

    try
    {
      r = stmt.execute(params);
      while(r.next())
      {
        // The columns are expanded again for every result row, and the count check runs only when a
        // row comes back, so an empty result returns 0 even on a mismatch.
        ItemList<Expression> columns = 
          expandColumns(query);
        if (columns.size() != tempTable.getColumnCount())
        {
           throw Errors.create(
            ErrorCategory.STMT,
            "The query column count doesn't match the column count in the #TEMP table");      
        }

        //data to be inserted - oder should match temp table order
        Vector row = new Vector(tempTable.getColumnCount());
        row.setSize(tempTable.getColumnCount());

        //loop over each column getting each data value 
        //ad place it into the row vector
        for(int i = 0; i < columns.size(); i++)
        {
          // Values are read as VARCHAR strings and stored by position, not by name, so query column
          // i fills temp table column i.
          String value = (String) r.getValue(i, 
            Types.VARCHAR);
          row.set(i, value);
        }
        tempTable.addRow(row);
        rowCount++;
      }
    }
    finally
    {
      if (r != null)
      {
        r.close();
      }
      stmt.close();
    }
    return rowCount;
  }

  private String formatValue(DataValue dv, int colNum) throws Exception
  {
    Object vo = dv.getValue();
    // A NULL-typed value becomes null before any conversion.
    if (dv.getType() == DataType.NULL)
    {
      return null;
    }

    String value = null;
    if (vo instanceof String)
    {
      if(converters[colNum] != null)
      {
        // Number-typed literals go through convertNumber and other strings through convertText;
        // strings without a converter and non-string values use asString with the locale.
        if(dv.getType() == DataType.NUMBER )
        {
          value = converters[colNum].convertNumber((String) vo);
        }
        else
        {
          value = converters[colNum].convertText((String) vo);
        }
      }
      else
      {
        value = dv.asString(
          null, locale);          
      }
    }
    else
    {
      value = dv.asString(
        null, locale);
    }
    return value;
  }

  private ItemList<Expression> expandColumns(SelectStatement query)
      throws Exception
  {
    ItemList<Expression> expandedColumns = new ItemList<Expression>();
    ItemList cols = query.getColumns();

    //handles *
    for (int i = 0; i < cols.size(); i++)
    {      
      Expression column = (Expression) cols.get(i);
      // A * is replaced by one ColumnRef per column name, in the order the metadata lists them.
      if (column instanceof AllColumns)
      {
         ColumnInfo[] tableColumns;
         //#TEMP tables store column metadata - so use this
         if(TempTables.isTempTable(query.getTableName()))
         {
           tableColumns = tempTable.getColumns();
         }
         //actual metadata 
         else
         {
           TableRef tbl = query.getTable();
           tableColumns = connection.getColumns(
             tbl.getCatalog(), tbl.getSchema(), tbl.getName());
         }
        
        for (ColumnInfo col : tableColumns)
        {
          expandedColumns.add(new ColumnRef(col.getColumnName()));
        }
      }
      else
      {
        expandedColumns.add(column);
      }
    }
    return expandedColumns;
  }
}
