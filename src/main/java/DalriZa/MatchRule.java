package DalriZa;

import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * Performs matching with functions like glob and regex.<br>
 * The child rules run when the value matches the pattern, otherwise the
 * bound fallback rule runs.
 * 
 * @see Expression
 * @see Rule
 * @see WildcardMatcher For GLOB matching
 * @see java.util.regex.Matcher For REGEX matching
 */
public class MatchRule implements Rule, ChildBinder
{
    /**
     * The same element answers to four tag names, one plain and three with namespace prefixes.
     */
    static final ElementName MATCH_NAME = new ElementName("match", "rsb:match", "api:match", "arc:match");

    // names of component
    private String name = null;

    // the source element of the component
    private Element element;

    // the fallback rule
    private Rule fallbackRule;

    // value attribute
    private Expression valueExpr;

    // the pattern attribute
    private Expression patternExpr;

    // comparisonMode can be 0, 1, or 2
    private int comparisonMode = 0;

    // caches compiled pattern for regex mode
    private Pattern compiledPattern;

    /**
     * Constructor of MatchRule.
     * 
     * @param elem
     *            source element
     */
    public MatchRule(Element elem) throws LocatedException
    {
        element = elem;

        // The name is resolved before any attribute is checked, so error messages can include it.
        name = MATCH_NAME.resolve(element);

        fallbackRule = null;
        String typeValue = "exact";

        int index = 0;
        Enumeration attributes = element.attributes.elements();
        while (attributes.hasMoreElements())
        {
            Attribute attr = (Attribute) attributes.nextElement();
            String attrName = attr.getName();
            String attrValue = attr.getValue();

            // Attribute names are matched without regard to case, but the type value must be in
            // lower case exactly.
            if (attrName.equalsIgnoreCase("pattern"))
            {
                patternExpr = new Expression(attrValue, element);
            }
            else if (attrName.equalsIgnoreCase("type"))
            {
                typeValue = attrValue;
            }
            else if (attrName.equalsIgnoreCase("value"))
            {
                valueExpr = new Expression(attrValue, element);
            }
            else
            {
                // Any attribute other than pattern, type or value makes construction fail.
                throw new LocatedException(getName(),
                                           "Unknown attribute " + attrName + ".",
                                           element.location);
            }
            index++;
        }

        // Both value and pattern are required; type is optional and defaults to exact.
        if (valueExpr == null || patternExpr == null) 
        {
            throw new LocatedException(getName(), "The attribute 'value' & 'pattern' must be specified for a " + getName() + ".", element.location);
        }

        if (typeValue.equals("exact"))
        {
            comparisonMode = 0;
        }
        else if (typeValue.equals("glob"))
        {
            comparisonMode = 1;
        }
        else if (typeValue.equals("regex"))
        {
            comparisonMode = 2;
        }
        else
        {
            throw new LocatedException(name, "The attribute 'type' can only be 'exact', 'glob' "
                                             + "or 'regex'.", 
                                       element.location);
        }
    }

    /**
     * Evaluates this MatchRule.
     *
     * @param context
     */
    @Override
    public void evaluate(ExecutionContext context) throws ItemException
    {
        context.setLocation(element.location);
        // enter() is always paired with exit() in the finally block, including when an error is
        // thrown.
        context.enter(this);

        try
        {
            if (matches(this, context))
            {
                Enumeration children = element.getChildren().elements();
                while (children.hasMoreElements())
                {
                    Element subElem = (Element) children.nextElement();
                    // Children that have no handler are skipped.
                    Rule childRule = (Rule) subElem.handler;
                    if (childRule != null)
                        childRule.evaluate(context);
                }
            }
            else if (fallbackRule != null)
            {
                fallbackRule.evaluate(context);
            }
        }
        catch (ItemException ce)
        {
            // The error is reported to the context and then thrown again, so callers still see it.
            context.onError(this, ce);
            throw ce;
        }
        finally
        {
            context.exit(this);
        }
    }

    /**
     * Evaluates the value and pattern of the given rule and compares them.
     *
     * @param rule
     * @param context
     * @return true in case of match 
     * @throws ItemException in case of error 
     */
    public static boolean matches(final MatchRule rule, final ExecutionContext context) throws ItemException {
        boolean result = false;
        final String value = rule.valueExpr.evaluate(context);
        final String pattern = rule.patternExpr.evaluate(context);
        switch (rule.comparisonMode)
        {
            case 0: // exact
                // Exact mode is case-sensitive and fails when the pattern evaluates to null.
                if (pattern.equals(value))
                {
                    result = true;
                }
                break;

            case 1: // glob
                if (WildcardMatcher.matches(value, pattern))
                {
                    result = true;
                }
                break;

            case 2: // regex
                // The compiled regex is reused only when the pattern is not dynamic; a dynamic
                // pattern is compiled again on every call. The cache is a field on the rule and is
                // not synchronized.
                if (rule.compiledPattern == null || rule.patternExpr.isDynamic())
                    rule.compiledPattern = Pattern.compile(pattern);
                // find() matches anywhere in the value, so a pattern must use ^ and $ to match the
                // whole string.
                if (rule.compiledPattern.matcher(value).find()) 
                {
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * Binds an child object.
     *
     * @param child
     */
    @Override
    public void bindChild(Element child)
    {
        if (child.handler instanceof FallbackRule)
        {
            // The fallback child is removed from the children, so it runs only when there is no
            // match and not as a normal child.
            element.removeChild(child);

            // only one fallback rule is kept; a later child replaces an earlier one
            fallbackRule = (FallbackRule) child.handler;
        }
    }

    /**
     * Returns name of component.
     *
     * @return the component name
     */
    public String getName()
    {
        return name;
    }
}
