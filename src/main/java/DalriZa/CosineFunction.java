package DalriZa;

/**
 * <p>
 *     Represents the {@code COS} function.
 * </p>
 */
public class CosineFunction extends Function implements SqlFunction {
    @Override
    public String evaluate(String[] args) throws ItemException {
        if (args.length < 1) {
            throw FunctionError.create("COS", "You must set one parameter.", new Object[0]);
        }

        // NumberParser.parse writes the parsed value into the first slot.
        double[] result = new double[1];
        if (!NumberParser.parse(args[0], result)) {
            // The code goes on to compute Math.cos even if this call returns.
            NumberParser.reject("COS", args[0]);
        }

        // The argument is in radians.
        return "" + Math.cos(result[0]);
    }
}
