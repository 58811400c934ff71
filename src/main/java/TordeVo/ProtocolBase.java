/*
 * Base for protocol handlers. It holds CR, LF, CRLF and CRLFCRLF byte constants and up to two
 * stored errors, guarded by a shared sync object that every instance must have.
 */
package TordeVo;

class ProtocolBase
{
  protected Object syncObject = null;
  protected ProtocolException primaryError = null;
  protected ProtocolException secondaryError = null;
  public static final byte[] CR = new byte[1];
  public static final byte[] LF = new byte[1];
  public static final byte[] CRLF = new byte[2];
  public static final byte[] CRLFCRLF = new byte[4];
  
  static
  {
    CR[0] = 13;
    LF[0] = 10;
    CRLF[0] = 13;
    CRLF[1] = 10;
    CRLFCRLF[0] = 13;
    CRLFCRLF[1] = 10;
    CRLFCRLF[2] = 13;
    CRLFCRLF[3] = 10;
  }
  
  protected ProtocolBase(Object syncObject)
  {
    setSyncObject(syncObject);
  }
  
  public void setSyncObject(Object syncObject)
  {
    // The object is used as the lock in throwPendingErrors, so a null one is refused here.
    if (syncObject == null) {
      throw new ProtocolException(202, "Synchronization object cannot be null.");
    }
    this.syncObject = syncObject;
  }
  
  // rethrows a stored error once and clears it
  protected void throwPendingErrors()
    throws ProtocolException
  {
    synchronized (this.syncObject)
    {
      // Only one error leaves per call: when both are set, the primary is thrown now and the
      // secondary on the next call.
      if (this.primaryError != null) {
        try
        {
          throw this.primaryError;
        }
        finally
        {
          this.primaryError = null;
        }
      }
      if (this.secondaryError != null) {
        try
        {
          throw this.secondaryError;
        }
        finally
        {
          this.secondaryError = null;
        }
      }
    }
  }
  
  public void onCodeEvent(int code, String message) {}
}
