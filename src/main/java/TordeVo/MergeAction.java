package TordeVo;

/**
 * One action of a MERGE statement; its type says which.
 */
public abstract class MergeAction {

  private final MergeActionType type;

  protected MergeAction(MergeActionType type) {
    this.type = type;
  }

  public MergeActionType getType() {
    return type;
  }
}
