/*
 * Describes one relation parsed from text of the form [*][@]name(table.column), with several
 * relations joined by '|'. parse builds one instance per well-formed segment, and toString writes
 * the same form back.
 */
package DalriZa;

import java.util.Vector;

public class RelationSpec {
    public String name;
    public int kind;
    public boolean reverse;
    public String alias;
    public String tableName;
    public String columnName;

    public RelationSpec() {
        name = "";
        alias = "";
        tableName = "";
        columnName = "";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // kind 0 marks a relation written with a leading '*'
        if (kind == 0) {
            sb.append("*");
        }

        if (reverse) {
            sb.append("@");
        }

        sb.append(name).append("(");
        sb.append(tableName).append(".").append(columnName);
        sb.append(")");

        return sb.toString();
    }

    /**
     * Throws on empty input and returns null only when the split yields no pieces; otherwise it
     * returns a vector that may be empty, because malformed segments are dropped rather than
     * reported.
     */
    public static Vector<RelationSpec> parse(String relstr) throws ItemException {
        if (StringUtils.isEmpty(relstr)) {
            throw new ItemException("Parse", "The relationship can not be empty");
        }

        String[] rels = StringUtils.split(relstr, true, "|");

        if (rels == null || rels.length <= 0) {
            return null;
        }

        Vector<RelationSpec> relations = new Vector<RelationSpec>();

        for (String rel : rels) {
            int i = rel.indexOf("(");
            int j = rel.indexOf(")");

            // A segment needs at least one character before '(' and a ')' after it; "(a.b)" and
            // "name)" are skipped.
            if (i <= 0 || j <= i) {
                continue;
            }

            RelationSpec spec = new RelationSpec();
            int kind = 1;
            String name = "";

            if (rel.startsWith("*")) {
                kind = 0;
                name = rel.substring(1, i);
            } else {
                kind = 1;
                name = rel.substring(0, i);
            }

            // The '@' check runs after any '*' is removed, so "*@x(t.c)" gives kind 0, reverse and
            // name "x", while "@*x(t.c)" gives kind 1, reverse and name "*x".
            if (name.startsWith("@")) {
                spec.reverse = true;
                name = name.substring(1);
            }

            spec.name = name;
            spec.kind = kind;

            String p = rel.substring(i + 1, j);

            if (!StringUtils.isEmpty(p)) {
                String[] params = StringUtils.split(p, true, ".");

                // Table and column are set only when there are exactly two parts; otherwise both
                // stay empty.
                if (params.length == 2) {
                    spec.tableName = params[0];
                    spec.columnName = params[1];
                }
            }

            relations.add(spec);
        }

        return relations;
    }
}
