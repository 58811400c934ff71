/*
 * Direction of one ORDER BY key; Asc is what the parser defaults to.
 */
package DalriZa;

public enum SortDirection {
  Asc, Desc
}
