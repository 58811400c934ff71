/*
 * Four constants naming query clauses: Where, OrderBy, Limit and Offset.
 */
package DalriZa;

public enum ClauseType {
  Where, OrderBy, Limit, Offset
}
