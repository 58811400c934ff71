/*
 * Implements java.sql.Ref as a read-only holder of a base type name and an object, both fixed at
 * construction. getObject() and getBaseTypeName return them. The map form of getObject throws
 * whatever SqlErrors.unsupported builds, and setObject throws an unchecked
 * UnsupportedOperationException.
 */
package DalriZa;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

/**
 * Simple reference class.
 *
 */
class SimpleRef implements Ref {
  private Object object;
  private String baseTypeName;

  public SimpleRef(String baseTypeName, Object object) {
    this.object = object;
    this.baseTypeName = baseTypeName;
  }

  @Override
  public String getBaseTypeName() throws SQLException {
    return baseTypeName;
  }

  @Override
  public Object getObject(Map<String, Class<?>> map) throws SQLException {
    throw
      SqlErrors.unsupported(
          StringUtils.format("getObject(String colName, Map<String>, Class<?> map) is not supported.")
      );
  }

  @Override
  public Object getObject() throws SQLException {
    return object;
  }

  @Override
  public void setObject(Object value) throws SQLException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
