/*
 * Declares no members; it only gives NamedSource another type name.
 */
package DalriZa;

public interface DataSource extends NamedSource {
}
