/*
 * An enum of two constants, And and Or.
 */
package DalriZa;

public enum Connective {
  And, Or
}
