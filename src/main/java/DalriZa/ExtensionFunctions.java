/*
 * Adds no members; it only gives FunctionProvider a separate type name.
 */
package DalriZa;

public interface ExtensionFunctions
    extends FunctionProvider
{

}
