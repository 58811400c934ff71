package DalriZa;

/**
 * <p>
 * A high-efficiency integer stack memory. It maintains an internal array when
 * push value into it. When the buffer is full, it re-allocate to increase its size.
 *
 */
class IntStack {
	
	
	private int[]elements;
	private int capacity;
	private int count;
	
	public IntStack() {
		this.elements = new int[16];
		this.capacity = 16;
		this.count = 0;
		
	}
	
	public void clear() {
		// Only resets count; old values stay in the array and capacity is kept.
		this.count = 0;
	}
	
	/**
	 * The array grows by doubling once it fills: 16, then 32, then 64. There is always a free slot
	 * for the next push.
	 */
	public void push(int value) {
		// Growth happens right after a push fills the array, so a free slot always exists for the
		// next push; capacity 16 doubles to 32 on the 16th push.
		this.elements[this.count++] = value;
		if( this.count == this.capacity) {
			this.capacity *=2;
			int[] newElements = new int[this.capacity];
			for(int i = 0; i < this.count; i++)
				newElements[i] = this.elements[i];
			this.elements = newElements;
		}
	}
	
	/**
	 * No empty check: popping or peeking at count 0 indexes -1 and throws.
	 * Popping or peeking an empty stack throws ArrayIndexOutOfBoundsException.
	 */
	public int pop() {
		this.count--;
		return this.elements[this.count];
	}
	
	public int peek() {
		return this.elements[this.count - 1];
	}
	
	public int size() {
		return this.count;
	}
}
