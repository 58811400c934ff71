package TordeVo;

public enum MergeActionType {
  MERGE_INSERT
}
