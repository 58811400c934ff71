package DalriZa;

/**
 * <p>
 *     Returns the <b>one-based</b> index number of the first item that match
 *     the provided value.
 * </p>
 */
public class IndexOfFunction implements SqlFunction {
    @Override
    public String evaluate(String[] source, String[] args) throws ItemException {
        // A source entry that is null never matches.
        if (args.length < 1) {
            String functionName = StringUtils.nameOf(this);
            throw new ItemException(functionName, "You must set one parameter.");
        }

        for (int i = 0; i < source.length; i++) {
            if (source[i] != null && source[i].equals(args[0])) {
                // it is one-based
                return StringUtils.valueOf(i + 1);
            }
        }

        // Returns -1 when nothing matches, since a match is never 0 under one-based indexing.
        return StringUtils.valueOf(-1);
    }
}
