package DalriZa;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Attribute store that maps each name to a slot in values; a slot holds a String, a Vector for
 * multi-valued attributes, or null.
 */
public class ItemAttributes {

  /**
   * Shares the same map and vectors, so a change through either object shows in both.
   */
  public static ItemAttributes shallowCopy(ItemAttributes attributes) {
    return new ItemAttributes(attributes.isCaseSensitive(), attributes.nameIndex, attributes.values, attributes.getNamespaces());
  }

  /**
   * Copies the name map and the values vector, but the elements themselves are shared and
   * namespaces are not copied.
   */
  public static ItemAttributes deepCopy(ItemAttributes attributes) throws ItemException {
    if (attributes == null) {
      return null;
    }

    ItemAttributes newAttributes = new ItemAttributes(attributes.isCaseSensitive()); 

    HashMap newNameIndex = newAttributes.getNameIndex();

    for (Enumeration e = CaseUtils.keys(attributes.nameIndex); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      newNameIndex.put(key, (Integer)attributes.nameIndex.get(key));
    }

    Vector newValues = newAttributes.getValues();
    newValues.setSize(attributes.values.size());
    for (int i = 0; i < attributes.values.size(); i++) {
      newValues.setElementAt(attributes.values.elementAt(i), i);
    }

    return newAttributes;
  }

  public void merge(ItemAttributes other) throws ItemException {
    if (other == null) return;

    if (other.nameIndex != null && other.nameIndex.size() > 0) {
      // With no existing names, other's index layout is copied as it stands, so the slot numbers
      // stay identical.
      if (nameIndex == null || nameIndex.size() <= 0) {
        // optimized path
        if (nameIndex == null) {
          nameIndex = new HashMap();
        }
        else {
          nameIndex.clear();
        }
        for (Enumeration e = CaseUtils.keys(other.nameIndex); e.hasMoreElements(); ) {
          Object key = e.nextElement();
          Object index = other.nameIndex.get(key);
          nameIndex.put(key, index);
        }
        if (other.values != null) {
          if (values == null) {
            values = new Vector();
          }
          else {
            values.clear();
          }
          for (Iterator i = other.values.iterator(); i.hasNext(); ) {
            Object value = i.next();
            values.add(value);
          }
        }
        if (other.namespaces != null) {
          if (namespaces == null) {
            namespaces = new Vector();
          }
          else {
            namespaces.clear();
          }
          for (Iterator i = other.namespaces.iterator(); i.hasNext(); ) {
            Object ns = i.next();
            namespaces.add(ns);
          }
        }
      }
      else {
        // less optimal path
        int length = other.nameIndex.size();
        if (other.values != null && other.values.size() > length) {
          // the value array index may be larger than the name array index
          length = other.values.size();
        }
        Vector vec = null;
        String[] names = new String[length];
        for (Enumeration e = CaseUtils.keys(other.nameIndex); e.hasMoreElements(); ) {
          String nm = (String)e.nextElement();
          if (nm == null) {
            continue;
          }
          int index = ((Integer)other.nameIndex.get(nm)).intValue();
          if (index < length) {
            names[index] = nm;
          }
          else {
            if (vec == null) {
              vec = new Vector();
            }
            vec.add(nm);
          }
        }
        int offset = (other.values == null ? 0 : other.values.size());
        for (int j=0; j < length; j++) {
          String nm = names[j];
          if (nm == null)
            continue;
          putValue(nm, (j < offset ? other.values.elementAt(j) : null));
        }
        if (vec != null) {
          for (int i=0; i < vec.size(); i++) {
            String nm = (String)vec.get(i);
            putValue(nm, null);
          }
        }
      }
    }
  }

  private HashMap nameIndex; // string => int
  private Vector values; // string
  private Vector namespaces;
  private boolean caseSensitive;

  // In addition to values Vector, we also have a null indexes vector for storing
  // indexes that have a null value. So if we set a null value, the index is
  // added to the null indexes vector. If we set the same position to a non-null
  // value we find out that the Vector contains the index and
  // convert to a Vector-valued attribute.
  Vector<Integer> nullIndexes = null;
  boolean hasNullIndexes = false;

  public ItemAttributes() {
    caseSensitive = false;
    namespaces = new Vector();
    nameIndex = new HashMap();
    values = new Vector();
  }

  public ItemAttributes(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    namespaces = new Vector();
    nameIndex = new HashMap();
    values = new Vector();
  }

  public ItemAttributes(boolean caseSensitive, HashMap nameIndex, Vector values, Vector namespaces) {
    this.caseSensitive = caseSensitive;
    this.namespaces = namespaces;
    this.nameIndex = nameIndex;
    this.values = values;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(boolean caseSensitive) throws ItemException {
    // Case-insensitive names are stored normalized, so existing keys in mixed case could no longer
    // be found after the switch.
    if (!caseSensitive && nameIndex.size() > 0)
      throw new ItemException("RSBItem", "An item that already has attributes cannot be changed from case-sensitive to case-insensitive.");

    this.caseSensitive = caseSensitive;
  }

  public HashMap getNameIndex() {
    return nameIndex;
  }

  public void setNameIndex(HashMap nameIndex) {
    this.nameIndex = nameIndex;
  }

  public Vector getValues() {
    return values;
  }

  public void setValue(Object value, int index) {
    // Slots above 4096 are dropped without an error, and the Vector only grows to index + 1.
    if (index < 0 || index > 4096) return; // ignore out-of-range indexes

    if (values.size() < index + 1)
      values.setSize(index + 1);

   values.setElementAt(value, index);
  }

  public Object getValue(String name) {
    int index = getIndex(name);
    return getValueAt(index);
  }

  public Object getValueAt(int index) {
    if (index < 0 || index +1 > values.size())
      return null;

    return values.get(index);
  }

  public Vector getAllValues(String name) {
    Vector vec = null;
    Object obj = getValue(name);
    if (obj instanceof String) {
      vec = new Vector();
      vec.add(obj);
    }
    else if (obj instanceof Vector) {
      vec = (Vector)obj;
    }
    return vec;
  }

  public Object getValue(String name, int index) throws ItemException {
    Object value = getValue(name);
    if (value instanceof Vector) {
      Vector vec = ((Vector)value);
      // With several values and no explicit index the caller must name one (attrname#1); with a
      // single value, index 0 is used.
      if (vec.size() > 1 && index < 0)
        throw new ItemException("rsb:item", "More than one value is available for the attribute '" + name + "'. Please be explicit by using a name of the form attrname#1.");
      if (index < 0) {
        index = 0;
      }
      value = (index >= vec.size() ? null : vec.get(index));
    }
    else if (index > 0) { // Must be explicit for non Vector-valued attributes
      value = null;
    }
    return value;
  }

  public void setValues(Vector values) {
    this.values = values;
  }

  public Vector getNamespaces() {
    return namespaces;
  }

  public void setNamespaces(Vector namespaces) {
    this.namespaces = namespaces;
  }

  public void addMatchingAttributes(AttributeFilter filter, HashMap attributesFound, boolean isSingleItemScenario) {

    boolean includePrefix = false;
    boolean includePrefixValue = false;
    boolean includeName = false;

    for (Enumeration e = CaseUtils.keys(nameIndex); e.hasMoreElements(); ) {
      includePrefix = false;
      includePrefixValue = false;
      includeName = false;

      String nm = (String)e.nextElement();

      String prefix = "";
      String name = "";

      // A colon after an '@' is part of the name and does not mark a prefix, so "a@b:c" has no
      // prefix.
      int colon = nm.indexOf(':');

      // handle case when ':' appears but is ignored ('@' must come before)
      if (colon != -1) {
        int at = nm.indexOf('@');
        if (at >= 0 && colon > at)
          colon = -1;
      }

      if (colon != -1) {
        prefix = nm.substring(0, colon);
        name = nm.substring(colon + 1);
      }
      else {
        name = nm;
      }

      if (filter.prefix != null) {
        if (WildcardMatcher.matches(prefix, filter.prefix))
          includePrefix = true;
      }
      else
      {
        if (prefix.equals(""))
        {
          includePrefix = true;
        }

        // With no prefix filter, only unprefixed names match, unless feature 5 is on and the name
        // filter is "*".
        if (FeatureFlags.isEnabled(5) && "*".equals(filter.name)) {
          includePrefix = true;
        }
      }


      if (filter.name != null)
      {
        if (filter.wildcard)
        {
          if (WildcardMatcher.matches(name, filter.name))
          {
            includeName = true;
          }
        }
        else if (filter.name.equals(name))
        {
          includeName = true;
        }
      }

      if (includePrefix && includeName && !filter.excluded)
      {
          attributesFound.put(nm, "");
      }
    }
  }

  /**
   * Returns the index of the named attribute, or -1 if it is not set.
   */
  public int getIndex(String name) {
    return indexOf(name, false);
  }


  /**
   * Return the index of the attribute value with the specified name. If the name
   * is not found, the index value of -1 is returned.
   */
  public int indexOf(String name, boolean ignoreCaseInsensitivity) {
    int ret = -1;
    if (nameIndex.size() > 0 && name != null && name.length() > 0) {
      ret = findIndex(name);

      // If we don't find it, try the case-normalized name
      if (ret == -1 && !caseSensitive && !ignoreCaseInsensitivity) {
        String nameToSearch = name;
        nameToSearch = CaseUtils.normalizeCase(nameToSearch);
        // Below will set ret to -1 if we do not find it with the normalized name
        if (!name.equals(nameToSearch)) {
          ret = findIndex(nameToSearch);
        }
      }
    }
    return ret;
  }


  private int findIndex(String name) {
    Object obj = nameIndex.get(name);

    // An unqualified name may also match "namespace:name", trying each namespace in order; the
    // first hit wins.
    if (obj == null && name.indexOf(':') == -1 && namespaces != null) {
      for (int i=0; i < namespaces.size(); i++) {
        String namespace = (String)namespaces.elementAt(i);
        obj = nameIndex.get(namespace + ':' + name);
        if (obj != null)
          break;
      }
    }
    if (obj == null) return -1;
    return ((Integer)obj).intValue();
  }


  /**
   * Sets an attribute value at the specified index. If the attribute value
   * is a Vector object an attempt will be made to fill in the offsets specified.
   * Always returns true.
   */
  public boolean setAttribute(String name, String value, int index, boolean elemValue) throws ItemException {
    setAttributeAt(name, value, index);
    return true;
  }

  public void addAttribute(String name, String value) throws ItemException {
    if (nullIndexes == null)
      {
      nullIndexes = new Vector();
      }
    if (!caseSensitive) {
      name = CaseUtils.normalizeCase(name);
    }
    // A slot's index is its insertion order, taken from the map size at that moment.
    int index = indexOf(name, !caseSensitive);
    if (index == -1) {
      // Attribute is not set yet, we just set the value
      int newIndex = nameIndex.size();
      nameIndex.put(name, newIndex);
      setValue(value, newIndex);
      if (value == null) {
        nullIndexes.add(newIndex);
        hasNullIndexes = true;
      }
    } else {
      Object current = (values.size() > index ? values.get(index) : null);
      // Current value is null: a recorded null becomes a vector, otherwise just set the value.
      if (current == null) {
        int nullIndx = hasNullIndexes ? nullIndexes.indexOf(index) : -1;
        if (nullIndx >= 0) {
          Vector vec = new Vector();
          vec.add(null);
          vec.add(value);
          setValue(vec, index);
          // Remove from nullIndexes
          nullIndexes.remove(nullIndx);
          if (nullIndexes.size() == 0) {
            hasNullIndexes = false;
          }
        } else {
          setValue(value, index);
          if (value == null) {
            nullIndexes.add(index);
            hasNullIndexes = true;
          }
        }
      } else if (current instanceof String) {
        // If the current value is string, change the attribute to a vector attribute
        Vector vec = new Vector();
        vec.add(current);
        vec.add(value);
        setValue(vec, index);
      } else if (current instanceof Vector) {
        // If the current value is a vector, just add the new value to it
        Vector vec = (Vector)current;
        vec.add(value);
      }
    }
  }

  public void setAttributeAt(String name, String value, int index) {
    if (index == -1) {
      // No index: just set it as a string (not a vector)
      putValue(name, value);
    } else {
      Object current = null;
      int position = getIndex(name);
      if (position == -1 && index == 0) {
        // First value of a new attribute: just set it as a string (not a vector)
        putValue(name, value);
      } else if (position != -1) {
        if (values.size() > position)
          current = values.get(position);
      }
      // Setting index 2 on a plain "a" gives ["a", null, value], padding the gaps with null.
      if (current instanceof Vector || index > 0) {
        // Already a vector, or a later element is set (index > 0): use a vector.
        Vector vec = null;
        if (current instanceof Vector)
          vec = (Vector)current;
        else {
          vec = new Vector();
          vec.add(current);
        }

        // Add null elements up until the index
        while (vec.size() < index)
          vec.add(null);
        // add the actual element at the location
        if (index >= vec.size()) {
          vec.add(value);
        } else {
          vec.set(index, value);
        }
        // if it was a string, then we are now a vector
        if (!(current instanceof Vector)) {
          putValue(name, vec);
        }
      } else {
        // Not a vector attribute: set the plain value.
        putValue(name, value);
      }
    }
  }


  public void putValue(String name, Object value) {
    if (!caseSensitive) {
      name = CaseUtils.normalizeCase(name);
    }
    int index = getIndex(name);
    if (index == -1) {
      index = nameIndex.size();
      nameIndex.put(name, index);
    }
    setValue(value, index);
  }


  public void clearValues(Vector attributeNames) throws ItemException {
    if (attributeNames == null) {
      // A null list clears every value but keeps the names, so their slots read back as null.
      values = new Vector();
    }
    else {
      for (int i=0; i < attributeNames.size(); i++) {
        String nm = (String)attributeNames.elementAt(i);
        if (!caseSensitive)
          nm = CaseUtils.normalizeCase(nm);
        int index = indexOf(nm, !caseSensitive);
        if (index != -1) {
          if (values.size() > index)
            values.setElementAt(null, index);
        }
      }
    }
  }

  @Override
  public String toString() {
    StringBuffer ret = new StringBuffer();
    for (int i=0; i < values.size(); i++) {
      Object value = values.elementAt(i);
      ret.append("[").
          append(i).
          append("]").
          append("=");
      ret.append(value);
      ret.append("\r\n");
    }
    return ret.toString();
  }
}
