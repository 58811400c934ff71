package TordeVo;

import java.util.Enumeration;

/**
 * A condition that checks the equality of two parameters.
 */
class EqualsCondition extends ConditionBase {

  /**
   * Use the given keyword definition to create a matching condition.
   *
   * @param definition definition of the condition
   * @throws KeywordException if an attribute is unknown or a required one is missing
   */
  @SuppressWarnings("rawtypes")
  public EqualsCondition(KeywordDefinition definition) throws KeywordException {

    // Store the keyword definition
    keyword = definition;
    // Accepts any alias in EQUALS_OPERATOR, such as "equal" or "api:equals".
    operator = EqualsCondition.EQUALS_OPERATOR.resolve(definition);

    // Initialize the evaluated results
    result = null;

    // Process all of its attributes
    String caseSensitive = null;
    int count = 0;
    Enumeration en = keyword.attributes.elements();
    while (en.hasMoreElements()) {

      // Fetch the next attribute
      KeywordAttribute attribute = (KeywordAttribute) en.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();

      // Process the attribute
      if (name.equalsIgnoreCase("attr") ) {
        attrExpr = new AttributeExpression(value, keyword);
      } else if (name.equalsIgnoreCase("action")) {
        action = value;
      } else if (name.equalsIgnoreCase("item")) {
        itemExpr = new AttributeExpression(value, keyword);
      } else if (name.equalsIgnoreCase("value")) {
        valueExpr = new AttributeExpression(value, keyword);
      } else if (name.equalsIgnoreCase("case")) {
    	  caseSensitive = value;
      } else {
    	  // Fails on the first unknown attribute, before the required-attribute check runs.
    	  throw new KeywordException(operator, "Unknown attribute " + name + ".", keyword);
      }
      count++;
    }

    // Set equality operator
    comparison = "equals";
    // Only "ignore" or "insensitive" (in any letter case) switch to case-insensitive matching. Any
    // other value, or no case attribute, keeps exact matching.
    if (caseSensitive != null && 
        (caseSensitive.equalsIgnoreCase("ignore") || caseSensitive.equalsIgnoreCase("insensitive"))) {
      comparison = "equalsignorecase";
    }

    // Make sure we have everything
    if ((attrExpr == null) || (valueExpr == null)) {
    	throw new KeywordException(operator, "Attribute 'attr' and 'value' must be specified for " + operator + ".", keyword);
    }
  }

  @Override
  public String getOperator() {
    return operator;
  }

  // The name of this condition type
  private String operator = null;

  // The static definition of this condition
  static final KeywordAliases EQUALS_OPERATOR = new KeywordAliases("equals", "rsb:equals", "api:equals", "arc:equals", "equal");
}
