/*
 * Pairs a parsed node's attributes with its ordered list of children.
 */
package DalriZa;

import java.util.Vector;

class ParseNode {
   public Attributes attributes = new Attributes();
   public Vector<Child> children = new Vector<Child>();
}
