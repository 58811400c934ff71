package DalriZa;

/**
 * <p>
 * A high-efficiency integer stack memory. It maintains an internal array when
 * push value into it. When the buffer is full, it re-allocate to increase its size.
 *
 */
class IntStack {
	private int[] buf;
	private int size;
	private int length;

	public IntStack () {
		size = 16;
		length = 0;
		buf = new int[size];
	}

	public void clear () {
		length = 0;
	}

	/**
	 * The array grows by doubling once it fills: 16, then 32, then 64. There is always a free slot
	 * for the next push.
	 */
	public void push (int value) {
		buf[length++] = value;

		if (length == size) {
			int[] newbuf = new int[size *= 2];
			System.arraycopy(buf, 0, newbuf, 0, length);
			buf = newbuf;
		}
	}

	/**
	 * Popping or peeking an empty stack throws ArrayIndexOutOfBoundsException.
	 */
	public int pop () {
		return buf[--length];
	}

	public int peek () {
		return buf[length - 1];
	}

	public int size () {
		return length;
	}
}
