/*
 * Holds a fixed, in-memory catalogue of view and table definitions, keyed by product name, and
 * gives out per-product instances that read from it. A static initializer fills two shared
 * Hashtables once, when the class loads. One maps an uppercased product name to a list of
 * definition rows. The other maps it to a name-to-value table. forProduct builds an instance whose
 * fields point at those shared structures, so every instance for the same product sees the same
 * list and table, not copies. Only Confluence is registered, and its name-to-value table is
 * registered empty.
 */
package DalriZa;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ViewDefinitions {

	/**
	 * Maps an uppercased product name to that product's name-to-value table. Keys in the inner
	 * table must already be uppercase, because lookup uppercases its argument before checking. A
	 * mixed-case key stored here could never be found.
	 */
	private static Hashtable<String, Hashtable<String, String>> columnMaps = new Hashtable<>();

	/**
	 * Maps an uppercased product name to the ordered list of definition rows for it. Both static
	 * maps must hold the same product names, because forProduct checks only columnMaps and then
	 * reads this map without a check. A product present in columnMaps but missing here would give
	 * an instance whose rows are null.
	 */
	private static Hashtable<String, List<String[]>> definitionsByProduct = new Hashtable<>();

	static {
		// Java runs static initializers in textual order, so the two maps declared above already
		// exist when this runs. Moving this block above their declarations would make
		// registerDefinitions fail on a null map. It runs once, before any static method can read
		// the maps.
		registerDefinitions();
	}

	/**
	 * For a registered product, forProduct replaces this with the shared table. For an
	 * unregistered product this fresh empty table stays, so lookup returns null and getKeys
	 * returns an empty array.
	 */
	private Hashtable<String, String> mappings = new Hashtable<>();

	/**
	 * For a registered product, forProduct replaces this with the shared list. For an unregistered
	 * product it stays an empty list, so callers get an empty list rather than null.
	 */
	private List<String[]> rows = new ArrayList<>();

	/**
	 * Private, so instances come only from forProduct or getConfluence.
	 */
	private ViewDefinitions() {
	}

	/**
	 * Returns the mapped value, or null when the key is null, empty or not present. Only the
	 * caller's key is uppercased, not the stored keys. For example, lookup("title") becomes
	 * "TITLE" and finds a value only if the table holds exactly "TITLE". The null check also keeps
	 * toUpperCase from being called on a null reference.
	 */
	public String lookup(String key) {
		String result = null;

		if (key != null && key.length() > 0) {
			key = key.toUpperCase();

			if (this.mappings.containsKey(key)) {
				result = this.mappings.get(key);
			}
		}

		return result;
	}

	/**
	 * Returns the list object held in the static map itself. For a registered product, adding or
	 * removing rows through it changes what every later instance for that product sees.
	 */
	public List<String[]> getRows() {
		return this.rows;
	}

	/**
	 * Hashtable cannot hold null values, so any key that is present counts. Matching follows
	 * lookup: case-insensitive for the argument, exact for the stored key.
	 */
	public boolean contains(String name) {
		return this.lookup(name) != null;
	}

	/**
	 * Builds an array sized from the table's size at the time of the call, then fills it in
	 * enumeration order. Hashtable does not define that order, so callers should not rely on the
	 * keys coming back sorted or in insertion order. Keys come back exactly as stored.
	 */
	public String[] getKeys() {
		Enumeration en = this.mappings.keys();
		String[] keys = new String[this.mappings.size()];

		int index = 0;

		while (en.hasMoreElements()) {
			keys[index++] = (String) en.nextElement();
		}

		return keys;
	}

	/**
	 * Same as forProduct("Confluence"). The name is uppercased there, so the casing written here
	 * does not matter.
	 */
	public static ViewDefinitions getConfluence() throws ItemException {
		return ViewDefinitions.forProduct("Confluence");
	}

	/**
	 * Case-insensitive, since the argument is uppercased before the check. Only columnMaps is
	 * consulted. A null product throws NullPointerException from toUpperCase and does not return
	 * false.
	 */
	public static boolean exists(String product) {
		product = product.toUpperCase();
		return ViewDefinitions.columnMaps.containsKey(product);
	}

	/**
	 * Never returns null and, in the code shown, never signals an unknown product. An unregistered
	 * name yields an instance with its own empty table and list. For example,
	 * forProduct("confluence") becomes "CONFLUENCE", finds a match, and gets the shared table and
	 * shared row list. Two calls for the same product therefore return distinct instances that
	 * share state.
	 */
	public static ViewDefinitions forProduct(String product) throws ItemException {
		product = product.toUpperCase();

		ViewDefinitions definitions = new ViewDefinitions();

		if (ViewDefinitions.columnMaps.containsKey(product)) {
			definitions.mappings = ViewDefinitions.columnMaps.get(product);
			definitions.rows = ViewDefinitions.definitionsByProduct.get(product);
		}

		return definitions;
	}

	/**
	 * Registers the single Confluence product under the same uppercased key in both maps, which is
	 * what forProduct requires. The mapping table is put in empty.
	 */
	private static void registerDefinitions() {
		ArrayList<String[]> list = new java.util.ArrayList<>();
		// The key is uppercased here to match exists and forProduct, which uppercase their
		// argument before looking it up. Both sides use the same toUpperCase call, so they agree
		// under any default locale.
		definitionsByProduct.put("Confluence".toUpperCase(), list);
		columnMaps.put("Confluence".toUpperCase(), new Hashtable<>());

		// The list is put in the map before it is filled. This works because the map holds a
		// reference to the same ArrayList, so rows added afterward are visible through
		// definitionsByProduct.
		ViewDefinitions.addDefinitions(list);
	}

	// Each entry: object kind, then alternating attribute name/value pairs.
	private static void addDefinitions(List<String[]> list) {
 // Row layout, checked on this row: index 0 is the kind, then name/value pairs follow. A name sits
 // at an odd index and its value at the next even index, so "title" at index 1 has its value at
 // index 2. This row has 17 elements, which is (17 - 1) / 2 = 8 pairs. Every row holds the kind
 // plus whole pairs, so the array length is odd.
 list.add(new String[]{"VIEW" , "title" , "AllGroupsContentRestrictions" , "description" , "Retrieve information related to the group direct and indirect restrictions applied to a certain content. ContentId is required." , "other:isinternal" , "true" , "other:repeatelementxpath" , "/json/*/restrictions/group/results/" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "AllRelatedContents_internal" , "description" , "Internal view used to retrieve the related content_id associated with a provided content_id." , "other:ishidden" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "AllUsersContentRestrictions" , "description" , "Retrieve information related to the users restrictions applied to a certain content. The maximum number of restrictions per operation is limited to 200. ContentId is required." , "other:isinternal" , "true" , "other:repeatelementxpath" , "/json/*/restrictions/user/results/" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 // Attribute names are not uniform across rows. This row uses "desc" where others use
 // "description", and some rows also carry "other:repeatelementxpathsingle" beside
 // "other:repeatelementxpath". A reader matching names exactly sees different keys from row to
 // row.
 list.add(new String[]{"VIEW" , "title" , "AllUsers" , "desc" , "Get a list of all registered, enabled or disabled users." , "other:repeatelementxpath" , "/json/results" , "other:repeatelementxpathsingle" , "/json" , "other:isOffsetSupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 // Titles are not unique in this list. "Attachments" appears here as a TABLE and on the next row
 // as a VIEW. The offset flag is also spelled "other:isOffsetSupported" here and
 // "other:isoffsetsupported" there, with different values.
 list.add(new String[]{"TABLE" , "title" , "Attachments" , "description" , "Get information about an attachment in a page or blogpost." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "true"});
 list.add(new String[]{"VIEW" , "title" , "Attachments" , "desc" , "Get information about an attachment in a page or blogpost." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 // The three AuditRecords rows share a title and description. They differ in their repeat path, in
 // whether "other:subrepeatelement" is present, and in whether "other:isLimitSupported" is
 // present.
 list.add(new String[]{"VIEW" , "title" , "AuditRecords" , "desc" , "Fetch a paginated list of AuditRecord instances dating back to a certain time." , "other:repeatelementxpath" , "/json/entities/" , "other:subrepeatelement" , "affectedObjects" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "AuditRecords" , "desc" , "Fetch a paginated list of AuditRecord instances dating back to a certain time." , "other:repeatelementxpath" , "/json/results" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "AuditRecords" , "desc" , "Fetch a paginated list of AuditRecord instances dating back to a certain time." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"TABLE" , "title" , "Blogposts" , "description" , "Get information about a blogpost within a space." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 list.add(new String[]{"TABLE" , "title" , "Blogposts" , "desc" , "Get information about a blogpost within a space." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 list.add(new String[]{"TABLE" , "title" , "Comments" , "description" , "Get information about a comment on a page, blogpost or on an attachment." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 list.add(new String[]{"TABLE" , "title" , "Comments" , "desc" , "Get information about a comment on a page, blogpost or on an attachment." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 // The same nested path appears twice here: with slashes as "other:subrepeatelement" and with dots
 // as "other:expansion". Both rows for Contributors hold identical name/value pairs and differ
 // only in "description" versus "desc".
 list.add(new String[]{"VIEW" , "title" , "Contributors" , "description" , "Get information about the users who have contributed to the content." , "other:repeatelementxpath" , "/json/results" , "other:subrepeatelement" , "content/history/contributors/publishers/users" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:expansion" , "content.history.contributors.publishers.users" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "Contributors" , "desc" , "Get information about the users who have contributed to the content." , "other:repeatelementxpath" , "/json/results" , "other:subrepeatelement" , "content/history/contributors/publishers/users" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:expansion" , "content.history.contributors.publishers.users" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "GroupMembers" , "desc" , "Get users of a specific group." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "GroupMembers" , "desc" , "Get users of a specific group." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"TABLE" , "title" , "Groups" , "description" , "Get information about a specific group." , "other:repeatelementxpath" , "/json/results" , "other:repeatelementxpathsingle" , "/json" , "other:isinternal" , "true" , "other:isOffsetSupported" , "true" , "other:isInsertable" , "true" , "other:isUpdateable" , "false" , "other:isDeletable" , "true"});
 list.add(new String[]{"VIEW" , "title" , "GroupsContentRestrictions" , "desc" , "Get information about content restrictions for groups." , "other:repeatelementxpath" , "/json/*/restrictions/group/results/" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "GroupsContentRestrictions" , "desc" , "Get information about content restrictions for groups." , "other:repeatelementxpath" , "/json/*/restrictions/group/results/" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"TABLE" , "title" , "Groups" , "desc" , "Get information about a specific group." , "other:repeatelementxpath" , "/json/results" , "other:repeatelementxpathsingle" , "/json" , "other:isinternal" , "true" , "other:isOffsetSupported" , "true" , "other:isInsertable" , "true" , "other:isUpdateable" , "false" , "other:isDeletable" , "true"});
 list.add(new String[]{"VIEW" , "title" , "Labels" , "description" , "Get information about the labels of specific content." , "other:repeatelementxpath" , "/json/results/content/" , "other:subrepeatelement" , "metadata/labels/results/" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "Labels" , "description" , "Get information about the labels of specific content." , "other:repeatelementxpath" , "/json/results/content/" , "other:subrepeatelement" , "metadata/labels/results/" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageAncestors" , "desc" , "To look at a page hierarchy including who is the parent page." , "other:repeatelementxpath" , "/json/results/content/" , "other:subrepeatelement" , "ancestors/" , "other:isLimitSupported" , "false" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageAncestors" , "desc" , "To look at a page hierarchy including who is the parent page." , "other:repeatelementxpath" , "/json/results/content/" , "other:subrepeatelement" , "ancestors/" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageChildren" , "desc" , "To look at a page hierarchy including who is the child page." , "other:repeatelementxpath" , "/json/results/content" , "other:isLimitSupported" , "true" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageChildren" , "desc" , "To look at a page hierarchy including who is the child page." , "other:repeatelementxpath" , "/json/results/content" , "other:isLimitSupported" , "true" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageComments" , "desc" , "Get comments specific to a page." , "other:repeatelementxpath" , "/json/results/content/" , "other:subrepeatelement" , "children/comment/results" , "other:isLimitSupported" , "false" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageComments" , "desc" , "Get comments specific to a page." , "other:repeatelementxpath" , "/json/results/content/" , "other:subrepeatelement" , "children/comment/results" , "other:isLimitSupported" , "false" , "other:isOffsetSupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 // The two PageContents rows are identical except for "other:isoffsetsupported", which is "false"
 // here and "true" on the next row.
 list.add(new String[]{"VIEW" , "title" , "PageContents" , "desc" , "Get content from the page." , "other:repeatelementxpath" , "/json/results/content" , "other:isoffsetsupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "PageContents" , "desc" , "Get content from the page." , "other:repeatelementxpath" , "/json/results/content" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"TABLE" , "title" , "Pages" , "description" , "Get information about a page within a space." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 list.add(new String[]{"TABLE" , "title" , "Pages" , "desc" , "Get information about a specific content." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 // The two SpacePermissions rows differ in their repeat path: "/json/results" here and "/json" on
 // the next row. Their description key also differs, "description" versus "desc".
 list.add(new String[]{"VIEW" , "title" , "SpacePermissions" , "description" , "Returns space permissions for the specified space(s)." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "SpacePermissions" , "desc" , "Returns space permissions for the specified space(s)." , "other:repeatelementxpath" , "/json" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"TABLE" , "title" , "Spaces" , "description" , "Returns information about a number of spaces." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 list.add(new String[]{"TABLE" , "title" , "Spaces" , "desc" , "Returns information about a number of spaces." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "true" , "other:isUpdateable" , "true" , "other:isDeletable" , "true"});
 list.add(new String[]{"VIEW" , "title" , "Tasks" , "description" , "Get information regarding tasks." , "other:repeatelementxpath" , "/json/results" , "other:repeatelementxpathsingle" , "/json" , "other:isLimitSupported" , "true" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "Users" , "description" , "Get information about a user identified." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "true" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "UsersContentRestrictions" , "desc" , "Get information about content restrictions for users." , "other:repeatelementxpath" , "/json/*/restrictions/user/results/" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "UsersContentRestrictions" , "desc" , "Get information about content restrictions for users." , "other:repeatelementxpath" , "/json/*/restrictions/user/results/" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "Users" , "desc" , "Get information about a user identified." , "other:repeatelementxpath" , "/json/results" , "other:isinternal" , "true" , "other:isoffsetsupported" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "ViewersAnalytics" , "description" , "Get the total number of distinct viewers a piece of content has." , "other:repeatelementxpath" , "/json" , "other:isLimitSupported" , "false" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 list.add(new String[]{"VIEW" , "title" , "ViewsAnalytics" , "description" , "Get the total number of views a piece of content has." , "other:repeatelementxpath" , "/json" , "other:isLimitSupported" , "false" , "other:isinternal" , "true" , "other:isOffsetSupported" , "false" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});
 // This is the last row. ArrayList keeps insertion order, so getRows returns the rows in the order
 // they are added in this method.
 list.add(new String[]{"VIEW" , "title" , "Whiteboards" , "description" , "Get information about a whiteboard in a space." , "other:repeatelementxpath" , "/json/results" , "other:isoffsetsupported" , "false" , "other:isinternal" , "true" , "other:isInsertable" , "false" , "other:isUpdateable" , "false" , "other:isDeletable" , "false"});

	}
}
