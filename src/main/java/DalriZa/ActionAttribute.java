package DalriZa;

import java.util.Enumeration;

/**
 * Script element 'notexist'. It takes the 'attr', 'action' and 'item' attributes.
 */
class ActionAttribute extends ConditionElement {

    /**
     * Names under which the script element is recognized.
     */
    static final ElementType notExistNames = new ElementType("notexist", "rsb:notexist", "api:notexist",
            "arc:notexist", "notexists", "null");

    /**
     * Name of the script node.
     */
    private String name = null;

    /**
     * Creates a new instance.
     *
     * @param node            The script node that represents action attribute.
     * @throws LocatedException If an attribute is unknown or neither 'attr' nor 'item' is given.
     */
    public ActionAttribute(ScriptElementNode node) throws LocatedException {
        this.node = node;
        // The name is resolved before the attribute loop so that every error can name the element.
        name = notExistNames.nameOf(node);
        value = null;

        // Go through the attributes of the node
        Enumeration<?> attrs = this.node.attributes.elements();
        String attrName, attrValue;
        Attribute attr;
        while (attrs.hasMoreElements()) {
            attr = (Attribute) attrs.nextElement();
            attrName = attr.getName();
            attrValue = attr.getValue();
            // Attribute names match without regard to case, and any name other than attr, action
            // or item throws.
            if (attrName.equalsIgnoreCase("attr")) {
                // Attr
                attribute = new AttributeExpression(attrValue, this.node);
            } else if (attrName.equalsIgnoreCase("action")) {
                // Action
                action = attrValue;
            } else if (attrName.equalsIgnoreCase("item")) {
                // Item
                item = new AttributeExpression(attrValue, this.node);
            } else {
                // Unrecognized
                throw new LocatedException(name, "Unknown attribute " + attrName + ".", this.node);
            }
        }

        // The default value is the four-character string "null", not a null reference.
        defaultValue = "null";

        // At least one of attr or item is required; action alone is not enough.
        if (attribute == null && item == null) {
            throw new LocatedException(name, "Attribute 'attr' must be specified for " + name + ".", this.node);
        }
    }

    /**
     * Gets the name of the script element that represent this action attribute.
     *
     * @return Name of the script element.
     */
    @Override
    public String getName() {
        return name;
    }
}
