package DalriZa;

import java.util.HashSet;

/**
 * <p>
 *     A transform that counts items and filters out items whose ID
 *     has already been seen.
 * </p>
 */
public abstract class CountingFilter extends Transform {

	//region Fields
	private long count;
	/**
	 * Created on first use and kept until reset.
	 */
	private HashSet<Object> seen;
	//endregion

	//region Constructors
	protected CountingFilter(Object input) {
		super(input, -99, false);
		count = 0;
	}
	//endregion

	//region Test for duplicates
	Item accept (Item v, Context2 context) {
		// Null values will flow through without incident.
		if (v == null || v.isNull()) {
			return v;
		}

		if (seen == null) {
			seen = new HashSet<>();
		}

		// Resolve the item before reading its ID; on failure the item itself is used.
		Item id = v;

		try {
			// If the resolve step throws, the item itself supplies the ID for the duplicate check.
			id = Resolver.resolve(v, v.getSource(), v.getKind(), context);
		} catch (Exception e) { }

		// An ID already seen is skipped. The first item with each ID passes through.
		if (seen.contains(id.getId())) {
			return Skip.SKIPPED;
		}

		seen.add(id.getId());

		return v;
	}
	//endregion

	//region Methods we will override in derived classes
	abstract protected void onReset();

	abstract protected CountingFilter createCopy();

	/**
	 * The copy shares the same seen set, so duplicates are checked across the original and the
	 * copy, and reset on one clears both.
	 */
	public CountingFilter copy() {
		CountingFilter c = createCopy();
		c.count = count;
		c.seen = seen;

		return c;
	}
	//endregion

	//region State
	public void reset() {
		count = 0;

		if (seen != null) {
			seen.clear();
		}

		onReset();
	}
	//endregion

	//region Counting methods
	public void increment() {
		count++;
	}

	public long getCount() {
		return count;
	}

	protected void resetCount() {
		count = 0;
	}
	//endregion
}
