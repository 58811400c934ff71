package DalriZa;

/**
 * Script element 'setc'.
 */
public class SetClause extends SetterElement {
    /**
     * Names of the script element.
     */
    final static ElementType KEYWORDS = new ElementType("setc", "rsb:setc", "api:setc", "arc:setc");

    /**
     * Name of the script element, resolved from the node.
     */
    private String elementName = null;

    /**
     * Creates a new instance.
     *
     * @param node The script node.
     * @throws LocatedException
     */
    public SetClause(ScriptElementNode node) throws LocatedException {
        super(node);
        // The element name is taken from the node, so it is whichever of the KEYWORDS forms was
        // used.
        elementName = KEYWORDS.nameOf(node);
    }

    @Override
    public String getName() {
        return elementName;
    }

    /**
     * Retrieves the value of the binding node
     *
     * @param pc The parse context.
     * @return Value of the binding node.
     * @throws ItemException
     */
    @Override
    protected String resolveValue(Visitor2 pc) throws ItemException {
        String val = "";

        // A literal takes precedence over a binding. With neither present, the result is the empty
        // string, not null.
        if (literal == null && binding != null) {
            val = binding.getText();
        } else if (literal != null) {
            val = literal;
        }
        return val;
    }
}
