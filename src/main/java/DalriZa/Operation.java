/*
 * The four statement kinds that an OperationDefinition is declared for.
 */
package DalriZa;

public enum Operation {
  SELECT, INSERT, UPDATE, DELETE
}
