package DalriZa;

/**
 * An {@link ItemException} that also records the source file and line of a
 * {@link Location}, and appends them to the error message.
 */
class LocatedException extends ItemException {
	/** The source file in which the error occurred. */
	String sourceFile = "";
	/** The line number, relative to the source's start line, at which the error occurred. */
	int	sourceLine = 0;
	/**
	 * May be null. Kept together with the derived file and line.
	 */
	Location source;

	/**
	 * Builds a human-readable location string for appending to an error message.
	 * Returns an empty string when {@code line} is null or has no file.
	 *
	 * @param line the parser location whose file and line should be described
	 * @return a newline-indented "File: … Line: …" string, or "" if unavailable
	 */
	public static String describeLocation(Location line) {
		String describe = "";
		if (line != null && line.source != null) {
			if (line.source.file != null) {
				// The line is relative to the source start. For example, line 57 with startLine 50
				// reports Line: 7.
				describe = "\n File: " + CaseUtils.normalizePath(line.source.file) + "\n Line: " + (line.line - line.source.startLine);
			}
		}
		return describe;
	}

	/**
	 * Constructs a {@code LocatedException} with explicit error type and holder.
	 *
	 * @param errorType   logical error type
	 * @param errorHolder human-readable error description
	 * @param line        position at which the error was detected
	 */
	public LocatedException(String errorType, String errorHolder, Location line) {
		// The location text is computed from the line before the fields are set, and is empty when
		// no file is known.
		super(errorType, errorHolder, describeLocation(line));
		if (line != null) {
			if (line.source != null) {
				// This is set whenever source is non-null, even when file is null, unlike
				// describeLocation, which needs a file.
				this.sourceFile = CaseUtils.normalizePath(line.source.file);
				this.sourceLine = line.line - line.source.startLine;
			}
		}
		this.source = line;
	}
}
