package DalriZa;

/**
 * The base that PgpKeyView names; no caller uses members of it.
 */
public interface BaseView {
}
