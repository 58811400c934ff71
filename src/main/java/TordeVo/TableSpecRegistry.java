/*
 * Static registry mapping lower-case table names to TableDefinition entries. Each entry lists, per
 * operation, the candidate endpoint paths, whether the operation goes through the search endpoint,
 * and an optional query filter. The static block fills the map once when the class loads.
 * getPaths, supportsSearch and getFilter each normalize the caller's name, reject names not in the
 * map, and then look up the operation. An operation a table lacks is handled three ways: getPaths
 * throws, supportsSearch returns false and getFilter returns null.
 */
package TordeVo;

import DalriZa.EntityType;
import DalriZa.ErrorFactory;
import DalriZa.ItemException;
import DalriZa.Operation;
import DalriZa.OperationDefinition;
import DalriZa.OperationNames;
import DalriZa.StringUtils;
import DalriZa.TableAccess;
import DalriZa.TableDefinition;

import java.util.HashMap;

/**
 * Registry of the endpoints supported by each table.
 */
public class TableSpecRegistry implements TableAccess {
    /**
     * Written only in the static initializer below; every later call only reads it. Keys must be
     * lower case to match the normalized names that callers pass.
     */
    private static final HashMap<String, TableDefinition> TABLES = new HashMap<>();

    static {
        // AllGroupsContentRestrictions table
        TableDefinition allGroupsContentRestrictionsTable = new TableDefinition(EntityType.ALLGROUPSCONTENTRESTRICTIONS);
        // OperationDefinition arguments are: operation, candidate paths, search-based flag and query
        // parameter. The content-restriction tables all share this byOperation path.
        allGroupsContentRestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("allgroupscontentrestrictions", allGroupsContentRestrictionsTable);

        // AllRelatedContents table
        TableDefinition allRelatedContentsTable = new TableDefinition(EntityType.ALLRELATEDCONTENTS_INTERNAL);
        // This candidate path already carries a query string ending in '&', unlike most paths
        // registered here.
        allRelatedContentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"content/{contentid}/restriction/relevantViewRestrictions?expand=content&"}, false, null));
        TABLES.put("allrelatedcontents_internal", allRelatedContentsTable);

        // AllUsers table
        TableDefinition allUsersTable = new TableDefinition(EntityType.ALLUSERS);
        // Two candidate paths, one keyed by {userkey} and one listing users; getPaths returns
        // both, and the caller chooses between them.
        allUsersTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"user?key={userkey}&", "user/list"}, false, null));
        TABLES.put("allusers", allUsersTable);

        // AllUsersContentRestrictions table
        TableDefinition allUsersContentRestrictionsTable = new TableDefinition(EntityType.ALLUSERSCONTENTRESTRICTIONS);
        allUsersContentRestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("alluserscontentrestrictions", allUsersContentRestrictionsTable);

        // AuditRecords table
        TableDefinition auditRecordsTable = new TableDefinition(EntityType.AUDITRECORDS);
        auditRecordsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"audit"}, false, null));
        TABLES.put("auditrecords", auditRecordsTable);

        // Attachments table
        TableDefinition attachmentsTable = new TableDefinition(EntityType.ATTACHMENTS);
        // Search-based with a filter, so supportsSearch returns true and getFilter returns
        // "type=attachment" for SELECT.
        attachmentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=attachment"));
        TABLES.put("attachments", attachmentsTable);

        // BlogPosts table
        TableDefinition blogPostsTable = new TableDefinition(EntityType.BLOGPOSTS);
        blogPostsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=blogpost"));
        // BlogPosts supports all four operations. INSERT goes to the shared content path, and
        // UPDATE and DELETE to content/{id}, the same paths Comments and Pages use.
        blogPostsTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]{"content"}, false, null));
        blogPostsTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]{"content/{id}"}, false, null));
        blogPostsTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]{"content/{id}"}, false, null));
        TABLES.put("blogposts", blogPostsTable);

        // Comments table
        TableDefinition commentsTable = new TableDefinition(EntityType.COMMENTS);
        // Same endpoint layout as BlogPosts and Pages; only the search filter, "type=comment",
        // differs.
        commentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=comment"));
        commentsTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]{"content"}, false, null));
        commentsTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]{"content/{id}"}, false, null));
        commentsTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]{"content/{id}"}, false, null));
        TABLES.put("comments", commentsTable);

        // Contributors table
        TableDefinition contributorsTable = new TableDefinition(EntityType.CONTRIBUTORS);
        // Search-based but with no query parameter, so getFilter returns null for this
        // table.
        contributorsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, null));
        TABLES.put("contributors", contributorsTable);

        // GroupMembers table
        TableDefinition groupMembersTable = new TableDefinition(EntityType.GROUPMEMBERS);
        groupMembersTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"group/{name}/member"}, false, null));
        TABLES.put("groupmembers", groupMembersTable);

        // Groups table
        TableDefinition groupsTable = new TableDefinition(EntityType.GROUPS);
        // Groups has no UPDATE entry, so getPaths throws for UPDATE on this table.
        groupsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"group/{name}", "group"}, false, null));
        // Group creation and deletion use admin paths, while reads use the plain group paths.
        groupsTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]{"admin/group"}, false, null));
        groupsTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]{"admin/group/{name}"}, false, null));
        TABLES.put("groups", groupsTable);

        // GroupsContentRestrictions table
        TableDefinition groupsContentRestrictionsTable = new TableDefinition(EntityType.GROUPSCONTENTRESTRICTIONS);
        groupsContentRestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("groupscontentrestrictions", groupsContentRestrictionsTable);

        // Labels table
        TableDefinition labelsTable = new TableDefinition(EntityType.LABELS);
        // Like Contributors, search-based with no filter, so getFilter returns null for SELECT.
        labelsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, null));
        TABLES.put("labels", labelsTable);

        // PageAncestors table
        TableDefinition pageAncestorsTable = new TableDefinition(EntityType.PAGEANCESTORS);
        // PageAncestors, PageChildren, PageComments, PageContents and Pages all search with
        // "type=page", so the filter alone does not tell them apart; their EntityType does.
        pageAncestorsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pageancestors", pageAncestorsTable);

        // PageChildren table
        TableDefinition pageChildrenTable = new TableDefinition(EntityType.PAGECHILDREN);
        pageChildrenTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pagechildren", pageChildrenTable);

        // PageComments table
        TableDefinition pageCommentsTable = new TableDefinition(EntityType.PAGECOMMENTS);
        pageCommentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pagecomments", pageCommentsTable);

        // PageContents table
        TableDefinition pageContentsTable = new TableDefinition(EntityType.PAGECONTENTS);
        pageContentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pagecontents", pageContentsTable);

        // Pages table
        TableDefinition pagesTable = new TableDefinition(EntityType.PAGES);
        pagesTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=page"));
        pagesTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]{"content"}, false, null));
        pagesTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]{"content/{id}"}, false, null));
        pagesTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]{"content/{id}"}, false, null));
        TABLES.put("pages", pagesTable);

        // SpacePermissions table
        TableDefinition spacePermissionsTable = new TableDefinition(EntityType.SPACEPERMISSIONS);
        // Not search-based; the path is keyed by the {spaceKey} placeholder.
        spacePermissionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"space/{spaceKey}/permissions"}, false, null));
        TABLES.put("spacepermissions", spacePermissionsTable);

        // Spaces table
        TableDefinition spacesTable = new TableDefinition(EntityType.SPACES);
        // Full CRUD on space paths, with {key} as the placeholder for UPDATE and DELETE.
        spacesTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=space"));
        spacesTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]{"space"}, false, null));
        spacesTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]{"space/{key}"}, false, null));
        spacesTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]{"space/{key}"}, false, null));
        TABLES.put("spaces", spacesTable);

        // Users table
        TableDefinition usersTable = new TableDefinition(EntityType.USERS);
        // Select-only through search with "type=user", whereas AllUsers reads from the user
        // endpoints directly.
        usersTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"search"}, true, "type=user"));
        TABLES.put("users", usersTable);

        // UsersContentRestrictions table
        TableDefinition usersContentRestrictionsTable = new TableDefinition(EntityType.USERSCONTENTRESTRICTIONS);
        // Differs from the other three restriction tables only in its EntityType.
        usersContentRestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("userscontentrestrictions", usersContentRestrictionsTable);
    }

    @Override
    public String[] getPaths(String table, Operation operation) throws ItemException {
        // Each public lookup repeats this normalize, validate, find sequence. Validation comes
        // first, so the TABLES.get call that follows never returns null.
        String tableLowerCase = StringUtils.normalize(table);
        validateTableName(tableLowerCase);
        OperationDefinition endpointSpec = TABLES.get(tableLowerCase).findOperation(operation);

        // For example, getPaths("groups", Operation.UPDATE) ends here, because Groups registers no
        // UPDATE; getPaths("blogposts", Operation.UPDATE) returns {"content/{id}"}.
        if(endpointSpec==null) {
            throw ErrorFactory.create("{0} is not supported by this table", OperationNames.nameOf(operation));
        }

        return endpointSpec.getPaths();
    }

    // not part of TableAccess, which has no bulk operations
    public boolean isBulkSupported(String table, Operation operation) throws ItemException {
        // Returns false for every table and operation, and never validates the table name.
        return false;
    }

    @Override
    public boolean supportsSearch(String table, Operation operation) throws ItemException {
        String tableLowerCase = StringUtils.normalize(table);
        validateTableName(tableLowerCase);
        OperationDefinition endpointSpec = TABLES.get(tableLowerCase).findOperation(operation);

        // For example, ("attachments", SELECT) gives true, ("attachments", INSERT) gives false
        // because no definition exists, and ("groups", SELECT) gives false because its SELECT is
        // not search-based.
        return (endpointSpec!=null && endpointSpec.usesSearch());
    }

    @Override
    public String getFilter(String table, Operation operation) throws ItemException {
        // For example, ("pages", SELECT) gives "type=page", ("contributors", SELECT) gives null,
        // and ("pages", INSERT) also gives null.
        String tableLowerCase = StringUtils.normalize(table);
        validateTableName(tableLowerCase);
        OperationDefinition endpointSpec = TABLES.get(tableLowerCase).findOperation(operation);

        // Returns null when the operation has no endpoint, where getPaths throws.
        return endpointSpec!=null ? endpointSpec.getFilter() : null;
    }


    @Override
    public EntityType getEntityType(String table) {
        String tableLowerCase = StringUtils.normalize(table);
        return TABLES.get(tableLowerCase).getEntityType();
    }


    @Override
    public int getPageSize(String table) {
        // Fixed at -1 for every table; the argument is ignored.
        return -1;
    }

    /**
     * Receives the already normalized name, so an error message shows that form rather than the
     * caller's original spelling; a null or empty name fails here too.
     */
    private void validateTableName(String table) throws ItemException {
        // Supports only set table names
        if (StringUtils.isEmpty(table) || !TABLES.containsKey(table)) {
            throw ErrorFactory.create("Invalid table name '{0}'", table);
        }
    }
}
