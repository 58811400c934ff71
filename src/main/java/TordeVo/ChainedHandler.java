package TordeVo;

abstract class ChainedHandler {
  private final ChainedHandler next;

  public ChainedHandler(ChainedHandler next) {
    this.next = next;
  }

  abstract void process(Payload in) throws DataException;

  /**
   * The rest of the chain handles the payload before this handler does. next must not be null
   * here.
   */
  public void dispatch(Payload in) throws DataException {
    next.dispatch(in);
    process(in);
  }
}
