/*
 * Holds a single string value in a BaseItem, empty when built without one; clone defers to
 * BaseItem.
 */
package DalriZa;

public class NamedString extends BaseItem {

    private String value;

    public NamedString(String value) {
        this.value = value;
    }

    public NamedString() {
        value = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

}
