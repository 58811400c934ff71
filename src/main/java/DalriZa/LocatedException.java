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
	 * Returns an empty string when {@code location} is null or has no file.
	 *
	 * @param location the parser location whose file and line should be described
	 * @return a newline-indented "File: … Line: …" string, or "" if unavailable
	 */
	public static String describeLocation(Location location) {
		String description = "";
		if (location != null && location.source != null) {
			if (location.source.file != null) {
				// The line is relative to the source start. For example, line 57 with startLine 50
				// reports Line: 7.
				description = "\n File: " + CaseUtils.normalizePath(location.source.file) + "\n Line: " + (location.line - location.source.startLine);
			}
		}
		return description;
	}

	/**
	 * Constructs a {@code LocatedException} with explicit error type and message.
	 *
	 * @param errorType   logical error type
	 * @param message     human-readable error description
	 * @param location    position at which the error was detected
	 */
	public LocatedException(String errorType, String message, Location location) {
		// The location text is computed from the location before the fields are set, and is empty
		// when no file is known.
		super(errorType, message, describeLocation(location));
		if (location != null) {
			if (location.source != null) {
				// This is set whenever source is non-null, even when file is null, unlike
				// describeLocation, which needs a file.
				this.sourceFile = CaseUtils.normalizePath(location.source.file);
				this.sourceLine = location.line - location.source.startLine;
			}
		}
		this.source = location;
	}
}
