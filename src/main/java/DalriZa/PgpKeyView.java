/*
 * Declares no members of its own; it only extends BaseView.
 */
package DalriZa;

public interface PgpKeyView extends BaseView {

}
