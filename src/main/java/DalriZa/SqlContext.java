/*
 * Declares a DataContext subtype that adds no members of its own.
 */
package DalriZa;

public interface SqlContext extends DataContext
{

}
