/*
 * Keeps a bounded set of open ConnectionHandles for one connection string and hands them out under
 * the pool's own monitor. all holds every connection the pool created and still owns, whether lent
 * or free. idle queues the free ones and releasedAt stamps when each became free, which dropIdle
 * uses to close stale ones. acquire and release coordinate through wait and notifyAll: a release
 * or a close wakes the acquirers that are waiting. create copies the pool's properties into each
 * new handle, lets the factory configure it and opens it before the pool counts it.
 */
package DalriZa;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The connections of one connection string. A released connection waits, open, for the next
 * acquire. The pool settings, read from its properties: PoolMaxSize (connections at most),
 * PoolMinSize (opened when the pool starts), PoolWaitTime (seconds an acquire waits for a free
 * connection) and PoolIdleTimeout (seconds a free connection is kept).
 */
public class ConnectionPool {

  private final String driverName;
  private final String key;
  private final String connectionString;
  private final Hashtable props;
  private final int maxSize;
  private final int minSize;
  private final long waitMillis;
  private final long idleMillis;
  /**
   * Free connections leave in the order they were released, oldest first.
   */
  private final ArrayDeque<ConnectionHandle> idle = new ArrayDeque<>();
  /**
   * Holds an entry only while a connection is free; acquire removes it.
   */
  private final Hashtable<ConnectionHandle, Long> releasedAt = new Hashtable<>();
  /**
   * Counts lent and free connections alike; its size is what maxSize bounds.
   */
  private final List<ConnectionHandle> all = new ArrayList<>();
  private ConnectionFactory factory;
  private PoolListener listener;
  private boolean closed;

  public ConnectionPool(String driverName, String key, String connectionString, Hashtable props) {
    this.driverName = driverName;
    this.key = key;
    this.connectionString = connectionString;
    this.props = props;
    // Keys are looked up in lower case, so props must use lower-case names. The defaults are 100
    // connections, 1 kept, and 60 seconds for both waiting and idling.
    this.maxSize = setting("poolmaxsize", 100);
    this.minSize = setting("poolminsize", 1);
    // The long multiplication keeps large second counts from overflowing int: PoolWaitTime=5 gives
    // 5000 ms.
    this.waitMillis = setting("poolwaittime", 60) * 1000L;
    this.idleMillis = setting("poolidletimeout", 60) * 1000L;
  }

  private int setting(String name, int defaultValue) {
    // The raw value is read as text, and defaultValue is passed to toInt as its fallback.
    return StringUtils.toInt(StringUtils.valueOf(props.get(name)), defaultValue);
  }

  public void setFactory(ConnectionFactory factory) {
    this.factory = factory;
  }

  public void setListener(PoolListener listener) {
    this.listener = listener;
  }

  /** Opens the PoolMinSize connections. */
  public synchronized void start() throws ItemException {
    // If create throws part way, the exception propagates, and the connections already made stay
    // in all without being queued as idle.
    while (all.size() < minSize) {
      ConnectionHandle c = create();
      idle.add(c);
      releasedAt.put(c, System.currentTimeMillis());
    }
  }

  /** A free connection, else a new one while the pool is below PoolMaxSize, else the first one released within PoolWaitTime. */
  public synchronized ConnectionHandle acquire() throws ItemException {
    // The deadline is fixed once, so repeated wake-ups cannot stretch the total wait beyond
    // PoolWaitTime.
    long deadline = System.currentTimeMillis() + waitMillis;
    // Once the pool is closed the loop ends, and acquire returns null instead of a connection.
    while (!closed) {
      // Stale connections are closed before polling, so acquire never hands one out.
      dropIdle();
      ConnectionHandle c = idle.poll();
      // A new connection is made only when none is free and the pool is below maxSize.
      if (c == null && all.size() < maxSize) {
        c = create();
      }
      if (c != null) {
        releasedAt.remove(c);
        if (listener != null) {
          listener.acquired(this, c);
        }
        return c;
      }
      long left = deadline - System.currentTimeMillis();
      if (left <= 0) {
        // With the default of 60 s, an acquire that finds nothing free or creatable for 60 s fails
        // here.
        throw ErrorFactory.create("No pooled connection was free within {0} seconds (PoolMaxSize={1}).", waitMillis / 1000, maxSize);
      }
      try {
        // wait releases the monitor until a release, a close or the timeout. The loop then checks
        // everything again, which also covers spurious wake-ups.
        wait(left);
      } catch (InterruptedException e) {
        // Restores the interrupt flag that catching the exception cleared.
        Thread.currentThread().interrupt();
        throw ErrorFactory.create("Interrupted while waiting for a pooled connection.");
      }
    }
    return null;
  }

  public synchronized void release(ConnectionHandle connection) {
    // A connection the pool does not own, or any connection after close, is closed instead of
    // queued.
    if (closed || !all.contains(connection)) {
      connection.close();
      return;
    }
    idle.add(connection);
    releasedAt.put(connection, System.currentTimeMillis());
    if (listener != null) {
      listener.released(this, connection);
    }
    // Wakes every waiting acquirer; the ones that find nothing free wait again until their
    // deadline.
    notifyAll();
  }

  public synchronized boolean isClosed() {
    return closed;
  }

  public synchronized void close() {
    // Set first, so acquirers woken by the notifyAll below leave their loop and return null.
    closed = true;
    for (ConnectionHandle c : all) {
      c.close();
    }
    all.clear();
    idle.clear();
    notifyAll();
  }

  /** Closes the free connections that waited longer than PoolIdleTimeout, keeping PoolMinSize. */
  private void dropIdle() {
    long now = System.currentTimeMillis();
    for (ConnectionHandle c : new ArrayList<>(idle)) {
      // all shrinks with each drop, so the pool stops at minSize: with minSize 1 and three stale
      // free connections, two are closed. A missing stamp counts as released just now.
      if (all.size() > minSize && now - releasedAt.getOrDefault(c, now) > idleMillis) {
        idle.remove(c);
        releasedAt.remove(c);
        all.remove(c);
        c.close();
      }
    }
  }

  private ConnectionHandle create() throws ItemException {
    // Without a factory, a plain handle is named after the driver.
    ConnectionHandle c = factory == null ? new ConnectionHandle(driverName) : factory.createConnection(driverName);
    c.setConnectionString(connectionString);
    c.setPoolKey(key);
    for (Enumeration e = props.keys(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      c.setProperty(name, props.get(name));
    }
    if (factory != null) {
      factory.configure(c);
    }
    // The handle is opened before it is added to all, so a failed open leaves the pool's count
    // unchanged.
    c.open();
    c.setPool(this);
    all.add(c);
    return c;
  }
}
