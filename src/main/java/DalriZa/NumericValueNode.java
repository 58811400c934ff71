/*
 * A CountingFilter node carrying one Item value; initialize resets it to a Transform of 0.0 with a
 * null operand.
 */
package DalriZa;

public class NumericValueNode
    extends CountingFilter
{
    Item value;

    public NumericValueNode()
    {
        super( null );
        init();
    }

    @Override
    protected void initialize()
    {
        value = new Transform( Double.valueOf(0) );
        setOperand( (Object) null );
    }
    
    @Override
    protected CountingFilter copy() {
        NumericValueNode copy = new NumericValueNode();
        copy.setOperand( this.getOperand() );
        // The copy wraps the raw value in a fresh Transform instead of sharing this node's Item.
        copy.value = new Transform( value.getRawValue() );
        return copy;
    }

    public Item getValue()
    {
	return this.value;
    }

    public void setValue( Item value )
    {
	this.value = value;
    }
}
