package DalriZa;

/**
 * Reads literal values from a byte buffer.
 *
 */
class LiteralReader {
	private byte[] data;
	private int pos;
	private int end;

	LiteralReader (byte[] data) {
		this(data, false);
	}

	/**
	 * With trim, a leading '(' and a trailing ')' are excluded from reading.
	 */
	LiteralReader (byte[] data, boolean trim) {
		this.pos = 0;
		this.data = data;
		this.end = data.length;

		// Optionally skip a leading '(' and a trailing ')'
		if (trim && this.end > 0) {
			if (this.data[0] == 40) {
				this.pos++;
			}

			if (this.data[this.end - 1] == 41) {
				this.end--;
			}
		}
	}

	byte[] read () {
		return read(true);
	}

	/**
	 * Returns one token and moves past a single trailing space. At the end of the data it returns
	 * an empty array.
	 */
	byte[] read (boolean b) {
		if (!hasMore()) return Empty.BYTES;

		try {
			int start = this.pos;
			byte ch = this.data[this.pos++];

			// Leading spaces are skipped, and start moves past them to the token's first byte.
			while (ch == 32) {
				ch = this.data[this.pos++];
			}
			start = this.pos - 1;

			byte[] ret;
			int len, i;
			ByteSink sink;

			if (ch == 123) {
				// We need to process the integer in the braces, i.e., {#}
				i = indexOf((byte) 125, this.pos);
				// Parses the count between the braces. For {5} followed by CRLF, the five bytes
				// after the CRLF are returned.
				len =	Integers.parseInt(Strings.fromBytes(this.data, start + 1, i - start - 1));

				// Set the position to the end of the raw data after the line break
				this.pos = i + 1 + "\r\n".length() + len;
				len = this.pos;

				if (this.pos < this.end && this.data[this.pos] == 32) {
					this.pos++;
				}

				ret = copyRange(i + 1 + "\r\n".length(), len);
			} else if (ch == 34) {
				// Read a double-quoted value, resolving escapes
				sink = new ByteSink();
				// The +2 steps over the closing quote and the following space.
				this.pos = LiteralReader.readQuotedInto(
						this.data,
						this.pos,
						sink
				) + 2;

				ret = sink.toByteArray();
			} else if (ch == 40) {
				int paren = 1;

				while (this.pos < end) {
					ch = this.data[this.pos++];

					switch ((char)ch) {
						case '"':
							// Skip over the quoted parts
							this.pos = indexOf((byte) 34, this.pos);

							// Handle escapes
							while (this.data[this.pos - 1] == 92) {
								if (this.data[this.pos - 1] != 92) continue;

								// Count up the number of escapes
								i = 1;

								while (this.data[this.pos - 1 - i] == 92) {
									i++;
								}

								if (i % 2 == 0) break;

								this.pos = indexOf((byte) 34, this.pos + 1);
							}

							this.pos++;

							break;
						case '(':
							paren++;
							break;
						case ')':
							paren--;
							break;
						case '{':
							// We need to process the integer in the braces, i.e., {#}
							i = indexOf((byte) 125, this.pos);

							len = Integers.parseInt(Strings.fromBytes(
									this.data,
									this.pos,
									i - this.pos
							));

							// Set the position at the end of the raw data
							this.pos = i + 1 + "\r\n".length() + len;

							break;
					}

					if (paren == 0) break;
				}

				len = this.pos;

				if (this.pos < this.end && this.data[this.pos] == 32) {
					this.pos++;
				}

				ret = copyRange(start, len);
			} else {
				// Just get one element (ends with a space)
				this.pos = indexOf((byte) 32, this.pos) + 1;

				if (this.pos == 0) {
					this.pos = end + 1;
				}

				ret = copyRange(start, this.pos - 1);
			}

			return ret;
		} catch (IndexOutOfBoundsException err) {
			// There's no more data, so clear it out.
			this.pos = end;
		}

		return Empty.BYTES;
	}

	byte[] readQuotedString () {
		if (!hasMore()) return Empty.BYTES;

		try {
			// Take the text between the last quote and the unescaped quote before it
			int closing = lastIndexOf((byte) 34);
			int opening = lastIndexOfFrom((byte) 34, closing - 1);

			while (this.data[opening - 1] == 92) {
				opening = lastIndexOfFrom((byte) 34, opening - 1);
			}

			return copyRange(opening + 1, closing);
		} catch (IndexOutOfBoundsException err) {
		}

		return Empty.BYTES;
	}

	static int readQuotedInto (byte[] data, int pos, ByteSink sink) {
		while (pos < data.length) {
			byte ch = data[pos];

			if (ch == 34) break;

			// Resolve any escapes
			if (ch == 92 && pos < data.length - 1) {
				pos++;

				byte ch2 = data[pos];

				if (ch2 != 34 && ch2 != 92) {
					sink.append(ch);
				}

				ch = ch2;
			}

			sink.append(ch);
			pos++;
		}

		return pos;
	}

	static String quote (String value, boolean preserve) {
		int i = 0;
		StringBuffer buf = new StringBuffer();
		char ch;

		while (i < value.length()) {
			ch = value.charAt(i);

			if (ch == '\\' || ch == '"') {
				// When preserving, a quote or backslash at either end is dropped
				if (preserve && (i == 0 || i == value.length() - 1)) {
					i++;
					continue;
				}

				buf.append('\\');
			}

			buf.append(ch);
			i++;
		}

		return '\"' + buf.toString() + '\"';
	}

	boolean hasMore() {
		return this.pos < this.end;
	}

	private int indexOf (byte ch, int start) {
		for (int i = start; i < this.end; i++) {
			if (this.data[i] == ch) return i;
		}

		return -1;
	}

	private int lastIndexOf (byte ch) {
		return lastIndexOfFrom(ch, this.end - 1);
	}

	private int lastIndexOfFrom (byte ch, int start) {
		for (int i = start; i >= 0; i--) {
			if (data[i] == ch) return i;
		}

		return -1;
	}

	private byte[] copyRange (int start, int end) {
		// The end index is exclusive.
		byte[] ret = new byte[end - start];
		System.arraycopy(this.data, start, ret, 0, end - start);

		return ret;
	}
}
