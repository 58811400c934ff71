package DalriZa;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * Presents one of the driver's JDBC classes as its java.sql interface. The class holds only the
 * methods a host calls; a call to any other method fails with SQLFeatureNotSupportedException,
 * and an ItemException reaches the host as an SqlFailure.
 */
public final class JdbcProxy implements InvocationHandler {

  private final Object target;

  private JdbcProxy(Object target) {
    this.target = target;
  }

  public static <T> T wrap(Class<T> type, Object target) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new JdbcProxy(target)));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    if (method.getDeclaringClass() == Object.class) {
      if (name.equals("equals")) {
        return proxy == args[0];
      }
      return name.equals("hashCode") ? System.identityHashCode(proxy) : target.getClass().getSimpleName();
    }
    if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(target)) {
      return target;
    }
    if (name.equals("isWrapperFor")) {
      return ((Class<?>) args[0]).isInstance(proxy) || ((Class<?>) args[0]).isInstance(target);
    }
    Method implementation;
    try {
      implementation = target.getClass().getMethod(name, method.getParameterTypes());
    } catch (NoSuchMethodException e) {
      throw new SQLFeatureNotSupportedException(method.getDeclaringClass().getSimpleName() + "." + name + " is not supported by this driver.");
    }
    try {
      return implementation.invoke(target, args);
    } catch (InvocationTargetException e) {
      throw toSqlException(e.getCause());
    }
  }

  /** The SQLException a host sees for an error of the driver. */
  public static SQLException toSqlException(Throwable e) {
    if (e instanceof SQLException) {
      return (SQLException) e;
    }
    String message = e.getMessage() == null ? e.toString() : e.getMessage();
    int code = e instanceof ItemException ? StringUtils.toInt(((ItemException) e).getCode(), 0) : 0;
    SqlFailure failure = new SqlFailure(message, code);
    failure.initCause(e);
    return failure;
  }
}
