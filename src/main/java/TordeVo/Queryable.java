package TordeVo;

/**
 * Marker interface without methods of its own.
 */
public interface Queryable extends QueryNode {
}
