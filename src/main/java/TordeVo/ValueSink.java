package TordeVo;

/**
 * Receives emitted values
 */
public interface ValueSink
{
  /**
   * Receive an emitted number
   * @param scale the scale of the number
   * @param value the value
   */
  public void emitNumber(long scale, int value);
  
  
  /**
   * Receive an emitted string
   * @param idx the string index
   * @param value the value
   */
  public void emitString(int idx, String value);
}
