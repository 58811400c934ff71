/*
 * Keeps per-product alias maps and lists of table and view definitions in two static tables, both
 * keyed by the upper-cased product name, and hands out DataViewCatalog instances that point at one
 * product's entries. A caller gets an instance through forProduct or forConfluence, which
 * upper-cases the name and, when the alias table knows that product, attaches its alias map and
 * definition list; otherwise the instance keeps its own empty collections. Alias lookups on an
 * instance upper-case the requested name the same way before searching. populateConfluence
 * registers a definition list under the Confluence key and fills it through addViewDefinitions,
 * where every entry is a TABLE or VIEW marker followed by attribute name and value pairs.
 */
package TordeVo;

import DalriZa.ItemException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * For a known product an instance holds no data of its own: its alias map and definition list are
 * the very objects stored in the static tables. Changes made through one catalog, such as adding
 * to the list returned by getDefinitions, are therefore seen by every other catalog for the same
 * product.
 */
public class DataViewCatalog {

    /*
     * Alias tables per product, keyed by the upper-case product name
     */
    private static Hashtable<String, Hashtable<String, String>> productAliases =
            new Hashtable<String, Hashtable<String, String>>();

    /**
     * The view and table definitions per product, keyed by the upper-case product name
     */
    private static Hashtable<String, List<String[]>> productDefinitions =
            new Hashtable<String, List<String[]>>();

    /**
     * The aliasName=aliasDefinition mapping, keyed by the upper-case alias name
     */
    private Hashtable<String, String> aliases = new Hashtable<String, String>();

    /**
     * A list of definitions. Each definition is an array starting with TABLE or VIEW,
     * followed by attribute name and value pairs
     */
    private List<String[]> definitions = new ArrayList<String[]>();

    /**
     * Private, so catalogs come only from forProduct, directly or through forConfluence; a new
     * instance starts with the empty alias map and definition list from its field initialisers.
     */
    private DataViewCatalog() {
    }

    /**
     * Resolve the alias to its definition
     *
     * @param aliasName the alias to look up, case-insensitive
     * @return the alias definition, or null if the alias is unknown
     */
    public String resolveAlias(String aliasName) {
        // Stays null for a null, empty or unknown name. A Hashtable cannot hold null values, so a
        // null result always means the alias is absent, never an alias mapped to null.
        String returnValue = null;
        if (aliasName != null) {
            if (aliasName.length() > 0) {
                // Keys are stored upper-cased, so the lookup name is converted the same way; for
                // example "myAlias", "MyAlias" and "MYALIAS" all look up the key "MYALIAS".
                String alias = aliasName.toUpperCase();
                if (aliases.containsKey(alias)) {
                    returnValue = aliases.get(alias);
                }
            }
        }

        return returnValue;
    }

    /**
     * Retrieve a list of all the view definitions
     *
     * @return the view definitions
     */
    public List<String[]> getDefinitions() {
        // Returns the live list, not a copy. For a known product it is the list stored in
        // productDefinitions, so changing it changes every catalog of that product; for an unknown
        // product it is this instance's own empty list.
        return this.definitions;
    }

    /**
     * Checks if the alias is in the list of the known aliases
     *
     * @param aliasName the alias to look up, case-insensitive
     * @return true if the alias is known
     */
    public boolean hasAlias(String aliasName) {
        // Relies on resolveAlias returning null for null, empty and unknown names, so all three
        // give false here.
        return resolveAlias(aliasName) != null;
    }

    /**
     * Retrieve the list of alias names
     *
     * @return the alias names
     */
    public String[] getAliasNames() {
        // The array is sized from the current entry count and then filled in the enumeration
        // order, which Hashtable does not define. Names come back in their stored upper-case form,
        // and an empty map yields a zero-length array.
        Enumeration<String> keys = aliases.keys();
        String[] aliasNames = new String[aliases.size()];
        int index = 0;
        while (keys.hasMoreElements()) {
            aliasNames[index++] = keys.nextElement();
        }
        return aliasNames;
    }

    /**
     * Get a catalog of preloaded Aliases for the Confluence product
     *
     * @return the catalog for Confluence
     * @throws ItemException
     */
    public static DataViewCatalog forConfluence() throws ItemException {
        // The name is upper-cased inside forProduct, so this reaches the entries stored under
        // "CONFLUENCE".
        return forProduct("Confluence");
    }

    /**
     * Is the product in the list of supported products
     *
     * @param productName the product name, case-insensitive
     * @return true if the product has aliases
     */
    public static boolean hasProduct(String productName) {
        // Only the alias table is consulted, so a product with definitions in productDefinitions
        // but no alias entry reports false. A null productName throws NullPointerException on this
        // call.
        String productKey = productName.toUpperCase();
        return productAliases.containsKey(productKey);
    }

    /**
     * Get an alias catalog for a certain product
     *
     * @param productName the product name, case-insensitive
     * @return the catalog, empty if the product is unknown
     * @throws ItemException
     */
    public static DataViewCatalog forProduct(String productName) throws ItemException {
        // A null productName throws NullPointerException here, before any catalog is built.
        String productKey = productName.toUpperCase();
        DataViewCatalog catalog = new DataViewCatalog();
        // The alias table alone decides whether the product is known. When it is, both collections
        // are taken from the static tables under the same key, replacing the instance's defaults;
        // when it is not, the caller gets a catalog with no aliases and no definitions instead of
        // an error. For example "confluence" becomes "CONFLUENCE" and matches only if
        // productAliases holds that key.
        if (productAliases.containsKey(productKey)) {
            catalog.aliases = productAliases.get(productKey);
            catalog.definitions = productDefinitions.get(productKey);
        }
        return catalog;
    }

    private static void populateConfluence() {
        List<String[]> definitions = new ArrayList<String[]>();
        // The list is registered before it is filled. Because the map holds this same list object,
        // the entries appended by addViewDefinitions afterwards are visible under the key, and the
        // upper-cased key matches the form used by forProduct and hasProduct.
        productDefinitions.put("Confluence".toUpperCase(), definitions);
        addViewDefinitions(definitions);
    }

    /**
     * Appends entries in a fixed order, and the list keeps that order and keeps repeated titles as
     * separate entries. Element 0 is the kind; names then sit at odd indexes with their values at
     * the following even index, so an entry with n attributes has 2n+1 elements. Attribute names
     * are not normalised: "description" and "desc", and "isOffsetSupported" and
     * "isoffsetsupported", occur side by side exactly as written.
     */
    private static void addViewDefinitions(List<String[]> definitions) {
        // Layout example: index 0 is "VIEW", indexes 1 and 2 give the title, then come
        // description, other:isinternal, other:repeatelementxpath and other:isOffsetSupported,
        // eleven elements in all.
        definitions.add(new String[]{
                "VIEW", "title", "AllGroupsContentRestrictions", "description",
                "Retrieve information related to the group direct and indirect restrictions applied to a certain content." +
                        " ContentId is required.",
                "other:isinternal", "true",
                "other:repeatelementxpath", "/json/*/restrictions/group/results/",
                "other:isOffsetSupported", "false"
        });
        // Uses other:ishidden instead of other:isinternal and carries no repeat path at all.
        definitions.add(new String[]{
                "VIEW", "title", "AllRelatedContents_internal", "description",
                "Internal view used to retrieve the related content_id associated with a provided content_id.",
                "other:ishidden", "true"
        });
        definitions.add(new String[]{
                "VIEW", "title", "AllUsersContentRestrictions", "description",
                "Retrieve information related to the users restrictions applied to a certain content." +
                        " The maximum number of restrictions per operation is limited to 200. ContentId is required.",
                "other:isinternal", "true",
                "other:repeatelementxpath", "/json/*/restrictions/user/results/",
                "other:isOffsetSupported", "false"
        });
        // Carries two repeat paths, other:repeatelementxpath "/json/results" and
        // other:repeatelementxpathsingle "/json", and its offset flag is "true".
        definitions.add(new String[]{
                "VIEW", "title", "AllUsers", "desc", "Get a list of all registered, enabled or disabled users.",
                "other:repeatelementxpath", "/json/results",
                "other:repeatelementxpathsingle", "/json",
                "other:isOffsetSupported", "true", "other:isinternal", "true"
        });
        // Attachments appears twice, as a TABLE here and as a VIEW in the next entry; the offset
        // flag is "false" here and "true" under the lower-case name there.
        definitions.add(new String[]{
                "TABLE", "title", "Attachments", "description", "Get information about an attachment in a page or blogpost.",
                "other:repeatelementxpath", "/json/results",
                "other:isinternal", "true", "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "Attachments", "desc", "Get information about an attachment in a page or blogpost.",
                "other:repeatelementxpath", "/json/results", "other:isoffsetsupported",
                "true", "other:isinternal", "true"
        });

        // AuditRecords is added twice; the second entry leaves out other:isLimitSupported and
        // orders its pairs differently, but the values it does carry match this one.
        definitions.add(new String[]{
                "VIEW", "title", "AuditRecords", "desc",
                "Fetch a paginated list of AuditRecord instances dating back to a certain time.",
                "other:repeatelementxpath", "/json/results",
                "other:isLimitSupported", "false", "other:isOffsetSupported", "false",
                "other:isinternal", "true"
        });
        definitions.add(new String[]{
                "VIEW", "title", "AuditRecords", "desc",
                "Fetch a paginated list of AuditRecord instances dating back to a certain time.",
                "other:repeatelementxpath", "/json/results", "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });

        // Blogposts appears twice as a TABLE: this entry uses "description" with offset "false",
        // the next uses "desc" with the lower-case offset name set to "true".
        definitions.add(new String[]{
                "TABLE", "title", "Blogposts", "description", "Get information about a blogpost within a space.",
                "other:repeatelementxpath", "/json/results", "other:isinternal", "true",
                "other:isOffsetSupported", "false"});
        definitions.add(new String[]{
                "TABLE", "title", "Blogposts", "desc", "Get information about a blogpost within a space.",
                "other:repeatelementxpath", "/json/results", "other:isoffsetsupported",
                "true", "other:isinternal", "true"
        });

        definitions.add(new String[]{
                "TABLE", "title", "Comments", "description",
                "Get information about a comment on a page, blogpost or on an attachment.",
                "other:repeatelementxpath", "/json/results", "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "TABLE", "title", "Comments", "desc",
                "Get information about a comment on a page, blogpost or on an attachment.",
                "other:repeatelementxpath", "/json/results", "other:isoffsetsupported",
                "true", "other:isinternal", "true"
        });
        // Pairs a top-level repeat path with other:subrepeatelement
        // "content/history/contributors/publishers/users"; other:expansion spells the same path
        // with dots instead of slashes. Limit and offset are both "false".
        definitions.add(new String[]{
                "VIEW", "title", "Contributors", "description",
                "Get information about the users who have contributed to the content.",
                "other:repeatelementxpath", "/json/results",
                "other:subrepeatelement", "content/history/contributors/publishers/users",
                "other:isLimitSupported", "false",
                "other:isOffsetSupported", "false",
                "other:expansion", "content.history.contributors.publishers.users", "other:isinternal", "true"
        });

        // Same pairs as the previous Contributors entry except that the description key is "desc".
        definitions.add(new String[]{
                "VIEW", "title", "Contributors", "desc",
                "Get information about the users who have contributed to the content.",
                "other:repeatelementxpath", "/json/results",
                "other:subrepeatelement", "content/history/contributors/publishers/users",
                "other:isLimitSupported", "false",
                "other:isOffsetSupported", "false",
                "other:expansion", "content.history.contributors.publishers.users", "other:isinternal", "true"
        });


        // The two GroupMembers entries are identical, and both set the offset flag to "true".
        definitions.add(new String[]{
                "VIEW", "title", "GroupMembers", "desc", "Get users of a specific group.",
                "other:repeatelementxpath", "/json/results", "other:isinternal", "true",
                "other:isOffsetSupported", "true"
        });
        definitions.add(new String[]{
                "VIEW", "title", "GroupMembers", "desc", "Get users of a specific group.",
                "other:repeatelementxpath", "/json/results", "other:isinternal", "true",
                "other:isOffsetSupported", "true"
        });


        // Groups is added again as a TABLE further down with the same values, differing only in
        // using the "desc" key.
        definitions.add(new String[]{
                "TABLE", "title", "Groups", "description", "Get information about a specific group.",
                "other:repeatelementxpath", "/json/results",
                "other:repeatelementxpathsingle", "/json",
                "other:isinternal", "true", "other:isOffsetSupported", "true"
        });
        // The two GroupsContentRestrictions entries are identical.
        definitions.add(new String[]{
                "VIEW", "title", "GroupsContentRestrictions", "desc", "Get information about content restrictions for groups.",
                "other:repeatelementxpath", "/json/*/restrictions/group/results/",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "GroupsContentRestrictions", "desc", "Get information about content restrictions for groups.",
                "other:repeatelementxpath", "/json/*/restrictions/group/results/",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "TABLE", "title", "Groups", "desc", "Get information about a specific group.",
                "other:repeatelementxpath", "/json/results",
                "other:repeatelementxpathsingle", "/json",
                "other:isinternal", "true", "other:isOffsetSupported", "true"
        });

        // The two Labels entries are identical; each combines the repeat path
        // "/json/results/content/" with other:subrepeatelement "metadata/labels/results/".
        definitions.add(new String[]{
                "VIEW", "title", "Labels", "description",
                "Get information about the labels of specific content.",
                "other:repeatelementxpath", "/json/results/content/", "other:subrepeatelement",
                "metadata/labels/results/",
                "other:isLimitSupported", "false", "other:isOffsetSupported", "false", "other:isinternal", "true"
        });
        definitions.add(new String[]{
                "VIEW", "title", "Labels", "description",
                "Get information about the labels of specific content.",
                "other:repeatelementxpath", "/json/results/content/", "other:subrepeatelement",
                "metadata/labels/results/",
                "other:isLimitSupported", "false", "other:isOffsetSupported", "false", "other:isinternal", "true"
        });
        // Both PageAncestors entries carry the same pairs and differ only in their order.
        definitions.add(new String[]{
                "VIEW", "title", "PageAncestors", "desc",
                "To look at a page hierarchy including who is the parent page.",
                "other:repeatelementxpath", "/json/results/content/", "other:subrepeatelement",
                "ancestors/", "other:isLimitSupported", "false", "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "PageAncestors", "desc",
                "To look at a page hierarchy including who is the parent page.",
                "other:repeatelementxpath", "/json/results/content/", "other:subrepeatelement",
                "ancestors/", "other:isLimitSupported", "false", "other:isOffsetSupported", "false",
                "other:isinternal", "true"
        });
        // The two PageChildren entries are identical; unlike most views here they set
        // other:isLimitSupported to "true".
        definitions.add(new String[]{
                "VIEW", "title", "PageChildren", "desc",
                "To look at a page hierarchy including who is the child page.",
                "other:repeatelementxpath", "/json/results/content", "other:isLimitSupported", "true",
                "other:isinternal", "true", "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "PageChildren", "desc",
                "To look at a page hierarchy including who is the child page.",
                "other:repeatelementxpath", "/json/results/content", "other:isLimitSupported", "true",
                "other:isinternal", "true", "other:isOffsetSupported", "false"
        });
        // Both PageComments entries carry the same pairs and differ only in their order.
        definitions.add(new String[]{
                "VIEW", "title", "PageComments", "desc",
                "Get comments specific to a page.",
                "other:repeatelementxpath", "/json/results/content/", "other:subrepeatelement",
                "children/comment/results", "other:isLimitSupported", "false", "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "PageComments", "desc",
                "Get comments specific to a page.",
                "other:repeatelementxpath", "/json/results/content/", "other:subrepeatelement",
                "children/comment/results", "other:isLimitSupported", "false", "other:isOffsetSupported",
                "false", "other:isinternal", "true"
        });

        // The two PageContents entries differ only in the lower-case offset flag, "false" here and
        // "true" in the next.
        definitions.add(new String[]{
                "VIEW", "title", "PageContents", "desc",
                "Get content from the page.",
                "other:repeatelementxpath", "/json/results/content",
                "other:isoffsetsupported", "false", "other:isinternal", "true"
        });
        definitions.add(new String[]{
                "VIEW", "title", "PageContents", "desc",
                "Get content from the page.",
                "other:repeatelementxpath", "/json/results/content",
                "other:isoffsetsupported", "true", "other:isinternal", "true"
        });
        // The two Pages entries differ in description key and text and in the offset flag, "false"
        // here under isOffsetSupported and "true" under isoffsetsupported.
        definitions.add(new String[]{
                "TABLE", "title", "Pages", "description", "Get information about a page within a space.",
                "other:repeatelementxpath", "/json/results",
                "other:isinternal", "true", "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "TABLE", "title", "Pages", "desc", "Get information about a specific content.",
                "other:repeatelementxpath", "/json/results", "other:isoffsetsupported",
                "true", "other:isinternal", "true"
        });
        // The two SpacePermissions entries differ in repeat path, "/json/results" here and "/json"
        // in the next, as well as in description key.
        definitions.add(new String[]{
                "VIEW", "title", "SpacePermissions", "description", "Returns space permissions for the specified space(s).",
                "other:repeatelementxpath", "/json/results",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{"VIEW", "title", "SpacePermissions", "desc",
                "Returns space permissions for the specified space(s).",
                "other:repeatelementxpath", "/json",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });

        // Spaces follows the same two-entry pattern as Blogposts: "description" with offset
        // "false", then "desc" with the lower-case offset flag "true".
        definitions.add(new String[]{
                "TABLE", "title", "Spaces", "description", "Returns information about a number of spaces.",
                "other:repeatelementxpath", "/json/results", "other:isinternal", "true",
                "other:isOffsetSupported", "false"});
        definitions.add(new String[]{
                "TABLE", "title", "Spaces", "desc", "Returns information about a number of spaces.",
                "other:repeatelementxpath", "/json/results", "other:isoffsetsupported",
                "true", "other:isinternal", "true"
        });

        // Like AllUsers it carries both repeat paths, and it sets other:isLimitSupported to "true"
        // with offset "false".
        definitions.add(new String[]{
                "VIEW", "title", "Tasks", "description", "Get information regarding tasks.",
                "other:repeatelementxpath", "/json/results", "other:repeatelementxpathsingle", "/json",
                "other:isLimitSupported", "true", "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });

        // Users is added again further down with the same values but the "desc" key; both use the
        // lower-case offset flag set to "true".
        definitions.add(new String[]{
                "VIEW", "title", "Users", "description", "Get information about a user identified.",
                "other:repeatelementxpath", "/json/results",
                "other:isoffsetsupported", "true", "other:isinternal", "true"});

        // The two UsersContentRestrictions entries are identical.
        definitions.add(new String[]{
                "VIEW", "title", "UsersContentRestrictions", "desc", "Get information about content restrictions for users.",
                "other:repeatelementxpath", "/json/*/restrictions/user/results/",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "UsersContentRestrictions", "desc", "Get information about content restrictions for users.",
                "other:repeatelementxpath", "/json/*/restrictions/user/results/",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "Users", "desc", "Get information about a user identified.",
                "other:repeatelementxpath", "/json/results",
                "other:isinternal", "true",
                "other:isoffsetsupported", "true"
        });

        // Both analytics views use the root "/json" as their repeat path and set limit and offset
        // to "false".
        definitions.add(new String[]{
                "VIEW", "title", "ViewersAnalytics", "description",
                "Get the total number of distinct viewers a piece of content has.",
                "other:repeatelementxpath", "/json", "other:isLimitSupported", "false",
                "other:isinternal", "true", "other:isOffsetSupported", "false"
        });
        definitions.add(new String[]{
                "VIEW", "title", "ViewsAnalytics", "description",
                "Get the total number of views a piece of content has.",
                "other:repeatelementxpath", "/json", "other:isLimitSupported", "false",
                "other:isinternal", "true",
                "other:isOffsetSupported", "false"
        });

        // Sets only the lower-case offset flag, to "false", with no limit flag.
        definitions.add(new String[]{
                "VIEW", "title", "Whiteboards", "description",
                "Get information about a whiteboard in a space.",
                "other:repeatelementxpath", "/json/results",
                "other:isoffsetsupported",
                "false", "other:isinternal", "true"
        });
    }
}
