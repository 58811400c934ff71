package TordeVo;

import java.util.HashMap;

/**
 * Registry of the endpoints supported by each table.
 */
public class TableSpecRegistry implements TableSpecProvider {
    /**
     * Keyed by lower-case table name. Lookups lower-case the input first, so table names match
     * case-insensitively. The map is filled once in the static block and only read afterwards.
     */
    private static final HashMap<String, TableSpec> TABLES = new HashMap<>();

    static {
        // AllGroupsContentRestrictions table
        TableSpec allGroupsContentRestrictionsTable = new TableSpec(TableType.ALLGROUPSCONTENTRESTRICTIONS);
        // EndpointSpec arguments are: operation, candidate paths, search-based flag and query
        // parameter. The content-restriction tables all share this byOperation path.
        allGroupsContentRestrictionsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("allgroupscontentrestrictions", allGroupsContentRestrictionsTable);

        // AllRelatedContents table
        TableSpec allRelatedContentsTable = new TableSpec(TableType.ALLRELATEDCONTENTS_INTERNAL);
        // This path already carries a query string ending in '&'. Anything appended to it must not
        // start a second '?'.
        allRelatedContentsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"content/{contentid}/restriction/relevantViewRestrictions?expand=content&"}, false, null));
        TABLES.put("allrelatedcontents_internal", allRelatedContentsTable);

        // AllUsers table
        TableSpec allUsersTable = new TableSpec(TableType.ALLUSERS);
        // Two candidate paths, one taking {userkey} and one listing users, kept in this order.
        allUsersTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"user?key={userkey}&", "user/list"}, false, null));
        TABLES.put("allusers", allUsersTable);

        // AllUsersContentRestrictions table
        TableSpec allUsersContentRestrictionsTable = new TableSpec(TableType.ALLUSERSCONTENTRESTRICTIONS);
        allUsersContentRestrictionsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("alluserscontentrestrictions", allUsersContentRestrictionsTable);

        // AuditRecords table
        TableSpec auditRecordsTable = new TableSpec(TableType.AUDITRECORDS);
        auditRecordsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"audit"}, false, null));
        TABLES.put("auditrecords", auditRecordsTable);

        // Attachments table
        TableSpec attachmentsTable = new TableSpec(TableType.ATTACHMENTS);
        // Search-based endpoints share the "search" path and are told apart by the type=... query
        // parameter.
        attachmentsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=attachment"));
        TABLES.put("attachments", attachmentsTable);

        // BlogPosts table
        TableSpec blogPostsTable = new TableSpec(TableType.BLOGPOSTS);
        blogPostsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=blogpost"));
        blogPostsTable.addEndpoint(new EndpointSpec(SqlOperation.INSERT, new String[]{"content"}, false, null));
        blogPostsTable.addEndpoint(new EndpointSpec(SqlOperation.UPDATE, new String[]{"content/{id}"}, false, null));
        blogPostsTable.addEndpoint(new EndpointSpec(SqlOperation.DELETE, new String[]{"content/{id}"}, false, null));
        TABLES.put("blogposts", blogPostsTable);

        // Comments table
        TableSpec commentsTable = new TableSpec(TableType.COMMENTS);
        commentsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=comment"));
        commentsTable.addEndpoint(new EndpointSpec(SqlOperation.INSERT, new String[]{"content"}, false, null));
        commentsTable.addEndpoint(new EndpointSpec(SqlOperation.UPDATE, new String[]{"content/{id}"}, false, null));
        commentsTable.addEndpoint(new EndpointSpec(SqlOperation.DELETE, new String[]{"content/{id}"}, false, null));
        TABLES.put("comments", commentsTable);

        // Contributors table
        TableSpec contributorsTable = new TableSpec(TableType.CONTRIBUTORS);
        // Search-based but with no query parameter, so getQueryParameter returns null for this
        // table.
        contributorsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, null));
        TABLES.put("contributors", contributorsTable);

        // GroupMembers table
        TableSpec groupMembersTable = new TableSpec(TableType.GROUPMEMBERS);
        groupMembersTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"group/{name}/member"}, false, null));
        TABLES.put("groupmembers", groupMembersTable);

        // Groups table
        TableSpec groupsTable = new TableSpec(TableType.GROUPS);
        // Groups has no UPDATE entry, so getEndpoints throws for UPDATE on this table.
        groupsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"group/{name}", "group"}, false, null));
        groupsTable.addEndpoint(new EndpointSpec(SqlOperation.INSERT, new String[]{"admin/group"}, false, null));
        groupsTable.addEndpoint(new EndpointSpec(SqlOperation.DELETE, new String[]{"admin/group/{name}"}, false, null));
        TABLES.put("groups", groupsTable);

        // GroupsContentRestrictions table
        TableSpec groupsContentRestrictionsTable = new TableSpec(TableType.GROUPSCONTENTRESTRICTIONS);
        groupsContentRestrictionsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("groupscontentrestrictions", groupsContentRestrictionsTable);

        // Labels table
        TableSpec labelsTable = new TableSpec(TableType.LABELS);
        labelsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, null));
        TABLES.put("labels", labelsTable);

        // PageAncestors table
        TableSpec pageAncestorsTable = new TableSpec(TableType.PAGEANCESTORS);
        pageAncestorsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pageancestors", pageAncestorsTable);

        // PageChildren table
        TableSpec pageChildrenTable = new TableSpec(TableType.PAGECHILDREN);
        pageChildrenTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pagechildren", pageChildrenTable);

        // PageComments table
        TableSpec pageCommentsTable = new TableSpec(TableType.PAGECOMMENTS);
        pageCommentsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pagecomments", pageCommentsTable);

        // PageContents table
        TableSpec pageContentsTable = new TableSpec(TableType.PAGECONTENTS);
        pageContentsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=page"));
        TABLES.put("pagecontents", pageContentsTable);

        // Pages table
        TableSpec pagesTable = new TableSpec(TableType.PAGES);
        pagesTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=page"));
        pagesTable.addEndpoint(new EndpointSpec(SqlOperation.INSERT, new String[]{"content"}, false, null));
        pagesTable.addEndpoint(new EndpointSpec(SqlOperation.UPDATE, new String[]{"content/{id}"}, false, null));
        pagesTable.addEndpoint(new EndpointSpec(SqlOperation.DELETE, new String[]{"content/{id}"}, false, null));
        TABLES.put("pages", pagesTable);

        // SpacePermissions table
        TableSpec spacePermissionsTable = new TableSpec(TableType.SPACEPERMISSIONS);
        spacePermissionsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"space/{spaceKey}/permissions"}, false, null));
        TABLES.put("spacepermissions", spacePermissionsTable);

        // Spaces table
        TableSpec spacesTable = new TableSpec(TableType.SPACES);
        spacesTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=space"));
        spacesTable.addEndpoint(new EndpointSpec(SqlOperation.INSERT, new String[]{"space"}, false, null));
        // Spaces are addressed by {key}, whereas content tables use {id}.
        spacesTable.addEndpoint(new EndpointSpec(SqlOperation.UPDATE, new String[]{"space/{key}"}, false, null));
        spacesTable.addEndpoint(new EndpointSpec(SqlOperation.DELETE, new String[]{"space/{key}"}, false, null));
        TABLES.put("spaces", spacesTable);

        // Users table
        TableSpec usersTable = new TableSpec(TableType.USERS);
        usersTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"search"}, true, "type=user"));
        TABLES.put("users", usersTable);

        // UsersContentRestrictions table
        TableSpec usersContentRestrictionsTable = new TableSpec(TableType.USERSCONTENTRESTRICTIONS);
        usersContentRestrictionsTable.addEndpoint(new EndpointSpec(SqlOperation.SELECT, new String[]{"content/{contentid}/restriction/byOperation"}, false, null));
        TABLES.put("userscontentrestrictions", usersContentRestrictionsTable);
    }

    /**
     * Throws for an unregistered table and for an operation the table has no endpoint for.
     */
    @Override
    public String[] getEndpoints(String table, SqlOperation operation) throws DataException {
        String tableLowerCase = TextUtil.toLowerCase(table);
        validateTableName(tableLowerCase);
        // validateTableName has just ensured this lookup is non-null.
        EndpointSpec endpointSpec = TABLES.get(tableLowerCase).getEndpoint(operation);

        if(endpointSpec==null) {
            throw ErrorFactory.create("{0} is not supported by this table", ProviderUtil.operationName(operation));
        }

        return endpointSpec.getPaths();
    }

    @Override
    public boolean isBulkSupported(String table, SqlOperation operation) throws DataException {
        // Bulk operations are reported unsupported for every table and operation.
        return false;
    }

    /**
     * True only for search-based endpoints, not for every operation that has an endpoint. For
     * example, Pages with INSERT has an endpoint but returns false.
     */
    @Override
    public boolean supportsOperation(String table, SqlOperation operation) throws DataException {
        String tableLowerCase = TextUtil.toLowerCase(table);
        validateTableName(tableLowerCase);
        EndpointSpec endpointSpec = TABLES.get(tableLowerCase).getEndpoint(operation);

        return (endpointSpec!=null && endpointSpec.isSearchBased());
    }

    @Override
    public String getQueryParameter(String table, SqlOperation operation) throws DataException {
        String tableLowerCase = TextUtil.toLowerCase(table);
        validateTableName(tableLowerCase);
        EndpointSpec endpointSpec = TABLES.get(tableLowerCase).getEndpoint(operation);

        // Returns null when the operation has no endpoint, where getEndpoints throws.
        return endpointSpec!=null ? endpointSpec.getQueryParameter() : null;
    }


    /**
     * No validation here. The table name must be registered, or the missing entry causes a
     * NullPointerException.
     */
    @Override
    public TableType getTableType(String table) {
        String tableLowerCase = TextUtil.toLowerCase(table);
        return TABLES.get(tableLowerCase).getType();
    }


    @Override
    public int getLimit(String table) {
        // Same value for every table; the name is not consulted.
        return -1;
    }

    private void validateTableName(String table) throws DataException {
        // Supports only set table names
        if (TextUtil.isEmpty(table) || !TABLES.containsKey(table)) {
            throw ErrorFactory.create("Invalid table name '{0}'", table);
        }
    }
}
