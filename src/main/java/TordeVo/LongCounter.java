package TordeVo;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A simple counter for accumulating a long value in a thread-safe manner.
 */
public class LongCounter {

    /**
     * AtomicLong lets add, getTotal and reset run from many threads without locking. A total past
     * Long.MAX_VALUE wraps to negative silently.
     */
    private AtomicLong total = new AtomicLong(0);

    /**
     * Adds the given value to the total.
     *
     * @param value the value to add
     */
    public void add(long value) {
        total.addAndGet(value);
    }

    /**
     * Returns the accumulated total.
     *
     * @return the total accumulated value
     */
    public long getTotal() {
        return total.get();
    }

    /**
     * Resets the counter to zero.
     */
    public void reset() {
        total.set(0);
    }
}
