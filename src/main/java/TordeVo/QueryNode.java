package TordeVo;

/**
 * The base that Queryable names; no caller uses members of it.
 */
public interface QueryNode {
}
