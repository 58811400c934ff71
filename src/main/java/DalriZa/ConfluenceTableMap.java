/*
 * Holds a fixed catalogue of table names, each mapped to a TableDefinition that records, per SQL
 * operation, one or more path templates plus a boolean and an optional filter string. The
 * constructor fills the map once, and the isRestAPI flag changes only the audit records path.
 * getPaths, supportsSearch and getFilter all normalize the caller's table name, reject blank or
 * unknown names through checkTable, and then ask the definition for the requested operation. They
 * differ when an operation is missing: getPaths throws, supportsSearch answers false and getFilter
 * answers null.
 */
package DalriZa;

import java.util.HashMap;

public class ConfluenceTableMap implements TableAccess {
    
    /**
     * Keyed by lowercase table name and filled only in the constructor, so lookups never change
     * it. A caller's name matches only when StringUtils.normalize turns it into one of these keys.
     */
    private final HashMap<String, TableDefinition> tables = new HashMap<String, TableDefinition>();

    /**
     * Registers every table with its operations in one pass. A table absent here is rejected by
     * checkTable, and an operation absent for a table makes getPaths throw.
     */
    public ConfluenceTableMap(boolean isRestAPI)
    {
        final TableDefinition allgroupscontentrestrictionsTable = new TableDefinition( EntityType.ALLGROUPSCONTENTRESTRICTIONS );
        // This byOperation path with a {contentid} placeholder is shared by four tables:
        // allgroupscontentrestrictions, alluserscontentrestrictions, groupscontentrestrictions and
        // userscontentrestrictions.
        allgroupscontentrestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "content/{contentid}/restriction/byOperation"
            
        }, false, null ));

        tables.put( "allgroupscontentrestrictions", allgroupscontentrestrictionsTable );

        final TableDefinition allrelatedcontents_internalTable = new TableDefinition( EntityType.ALLRELATEDCONTENTS_INTERNAL );
        // The template already carries a query string with expand=content and ends in '&'.
        allrelatedcontents_internalTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "content/{contentid}/restriction/relevantViewRestrictions?expand=content&"
            
        }, false, null ));

        tables.put( "allrelatedcontents_internal", allrelatedcontents_internalTable );

        final TableDefinition allusersTable = new TableDefinition( EntityType.ALLUSERS );
        // Two templates are registered for this SELECT: one keyed by a {userkey} query parameter
        // and a plain list path. getPaths returns both, in this order.
        allusersTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "user?key={userkey}&",
            "user/list"
            
        }, false, null ));

        tables.put( "allusers", allusersTable );

        final TableDefinition alluserscontentrestrictionsTable = new TableDefinition( EntityType.ALLUSERSCONTENTRESTRICTIONS );
        alluserscontentrestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "content/{contentid}/restriction/byOperation"
            
        }, false, null ));

        tables.put( "alluserscontentrestrictions", alluserscontentrestrictionsTable );

        // The audit records table is the only entry that depends on isRestAPI. False keeps
        // "audit", and true switches to the longer events path.
        String auditPath = "audit"; //$NON-NLS-1$
        if ( isRestAPI )
        {
            auditPath = "rest/auditing/1.0/events"; //$NON-NLS-1$
        }

        final TableDefinition auditrecordsTable = new TableDefinition( EntityType.AUDITRECORDS );
        auditrecordsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
        		auditPath
            
        }, false, null ));

        tables.put( "auditrecords", auditrecordsTable );

        final TableDefinition attachmentsTable = new TableDefinition( EntityType.ATTACHMENTS );
        // Like most SELECTs on "search", attachments are built with true and a type=... filter
        // string, not the false and null used for direct paths.
        attachmentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=attachment" ));

        tables.put( "attachments", attachmentsTable );

        final TableDefinition blogpostsTable = new TableDefinition( EntityType.BLOGPOSTS );
        blogpostsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=blogpost" ));

        // Blog posts, comments and pages share the same write paths. INSERT posts to "content",
        // while UPDATE and DELETE address one item through the {id} placeholder.
        blogpostsTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]  {
            "content"
            
        }, false, null ));

        blogpostsTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]  {
            "content/{id}"
            
        }, false, null ));

        blogpostsTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]  {
            "content/{id}"
            
        }, false, null ));

        tables.put( "blogposts", blogpostsTable );

        final TableDefinition commentsTable = new TableDefinition( EntityType.COMMENTS );
        commentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=comment" ));

        commentsTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]  {
            "content"
            
        }, false, null ));

        commentsTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]  {
            "content/{id}"
            
        }, false, null ));

        commentsTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]  {
            "content/{id}"
            
        }, false, null ));

        tables.put( "comments", commentsTable );

        final TableDefinition contributorsTable = new TableDefinition( EntityType.CONTRIBUTORS );
        // Contributors, and labels below, also select through "search" with true, but they pass a
        // null filter string.
        contributorsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, null ));

        tables.put( "contributors", contributorsTable );

        final TableDefinition groupmembersTable = new TableDefinition( EntityType.GROUPMEMBERS );
        // Group members are read through a {name} placeholder that names the group.
        groupmembersTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "group/{name}/member"
            
        }, false, null ));

        tables.put( "groupmembers", groupmembersTable );

        final TableDefinition groupsTable = new TableDefinition( EntityType.GROUPS );
        // As with allusers, a single-group template is listed before the path for all groups.
        groupsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "group/{name}",
            "group"
            
        }, false, null ));

        // Groups have no UPDATE definition. So getPaths("groups", UPDATE) throws the not-supported
        // error, while supportsSearch answers false and getFilter answers null.
        groupsTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]  {
            "admin/group"
            
        }, false, null ));

        groupsTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]  {
            "admin/group/{name}"
            
        }, false, null ));

        tables.put( "groups", groupsTable );

        final TableDefinition groupscontentrestrictionsTable = new TableDefinition( EntityType.GROUPSCONTENTRESTRICTIONS );
        groupscontentrestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "content/{contentid}/restriction/byOperation"
            
        }, false, null ));

        tables.put( "groupscontentrestrictions", groupscontentrestrictionsTable );

        final TableDefinition labelsTable = new TableDefinition( EntityType.LABELS );
        labelsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, null ));

        tables.put( "labels", labelsTable );

        final TableDefinition pageancestorsTable = new TableDefinition( EntityType.PAGEANCESTORS );
        // All five page tables (pageancestors, pagechildren, pagecomments, pagecontents and pages)
        // use the same search path and the same type=page filter string.
        pageancestorsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=page" ));

        tables.put( "pageancestors", pageancestorsTable );

        final TableDefinition pagechildrenTable = new TableDefinition( EntityType.PAGECHILDREN );
        pagechildrenTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=page" ));

        tables.put( "pagechildren", pagechildrenTable );

        final TableDefinition pagecommentsTable = new TableDefinition( EntityType.PAGECOMMENTS );
        pagecommentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=page" ));

        tables.put( "pagecomments", pagecommentsTable );

        final TableDefinition pagecontentsTable = new TableDefinition( EntityType.PAGECONTENTS );
        pagecontentsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=page" ));

        tables.put( "pagecontents", pagecontentsTable );

        final TableDefinition pagesTable = new TableDefinition( EntityType.PAGES );
        pagesTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=page" ));

        pagesTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]  {
            "content"
            
        }, false, null ));

        pagesTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]  {
            "content/{id}"
            
        }, false, null ));

        pagesTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]  {
            "content/{id}"
            
        }, false, null ));

        tables.put( "pages", pagesTable );

        final TableDefinition spacepermissionsTable = new TableDefinition( EntityType.SPACEPERMISSIONS );
        // Space permissions are read per space through the {spaceKey} placeholder.
        spacepermissionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "space/{spaceKey}/permissions"
            
        }, false, null ));

        tables.put( "spacepermissions", spacepermissionsTable );

        final TableDefinition spacesTable = new TableDefinition( EntityType.SPACES );
        // Spaces select through search, but their write operations use "space" paths keyed by
        // {key} rather than the content paths.
        spacesTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=space" ));

        spacesTable.addOperation(new OperationDefinition(Operation.INSERT, new String[]  {
            "space"
            
        }, false, null ));

        spacesTable.addOperation(new OperationDefinition(Operation.UPDATE, new String[]  {
            "space/{key}"
            
        }, false, null ));

        spacesTable.addOperation(new OperationDefinition(Operation.DELETE, new String[]  {
            "space/{key}"
            
        }, false, null ));

        tables.put( "spaces", spacesTable );

        final TableDefinition usersTable = new TableDefinition( EntityType.USERS );
        // Users are registered for SELECT only, through search with type=user.
        usersTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "search"
            
        }, true, "type=user" ));

        tables.put( "users", usersTable );

        final TableDefinition userscontentrestrictionsTable = new TableDefinition( EntityType.USERSCONTENTRESTRICTIONS );
        userscontentrestrictionsTable.addOperation(new OperationDefinition(Operation.SELECT, new String[]  {
            "content/{contentid}/restriction/byOperation"
            
        }, false, null ));

        tables.put( "userscontentrestrictions", userscontentrestrictionsTable );

    }

    /**
     * Example: for "pages" and SELECT this returns the single template "search". An unknown name
     * throws from checkTable before any definition is consulted.
     */
    @Override
    public String[] getPaths( String tableName, Operation operation ) throws ItemException
    {
        String normalizedTableName = StringUtils.normalize( tableName );

        checkTable( normalizedTableName );

        // checkTable has already made sure the key exists, so this get does not return null.
        OperationDefinition operationDefinition
            = tables.get( normalizedTableName )
              .findOperation( operation );

        if ( operationDefinition == null )
        {
            // Reached when the table exists but defines no paths for this operation, for example
            // DELETE on auditrecords.
            throw ErrorFactory.create( "{0} is not supported by this table", OperationNames.nameOf( operation ) );
        }

        return operationDefinition.getPaths();
    }

    /**
     * Answers false for every table and operation without normalizing or checking the name, so an
     * unknown table raises no error here.
     */
    @Override
    public boolean isVirtual( String tableName, Operation operation ) throws ItemException
    {
        return false;
    }

    /**
     * Unlike getPaths, a missing operation is not an error here; only a blank or unknown table
     * name throws.
     */
    @Override
    public boolean supportsSearch( String tableName, Operation operation ) throws ItemException
    {
        String normalizedTableName = StringUtils.normalize( tableName );

        checkTable( normalizedTableName );

        OperationDefinition operationDefinition
            = tables.get( normalizedTableName ).findOperation( operation );

        return operationDefinition != null && operationDefinition.usesSearch();
    }

    /**
     * Returns null rather than throwing when the table has no definition for the operation.
     */
    @Override
    public String getFilter( String tableName, Operation operation ) throws ItemException
    {
        String normalizedTableName = StringUtils.normalize( tableName );

        checkTable( normalizedTableName );

        OperationDefinition operationDefinition
            = tables.get( normalizedTableName ).findOperation( operation );

        return operationDefinition != null ? operationDefinition.getFilter() : null;
    }

    /**
     * Gives -1 for every name, because this map assigns no numeric table positions.
     */
    @Override
    public int getTableIndex(String name) {
        return -1;
    }
    
    @Override
    public EntityType getEntityType( String tableName )
    {
        String normalizedTableName = StringUtils.normalize( tableName );
        return tables.get( normalizedTableName ).getEntityType();
    }

    /**
     * Blank names are rejected before the key check. The message shows the normalized name, which
     * may differ from what the caller passed.
     */
    private void checkTable( String normalizedTableName ) throws ItemException
    {
        if ( StringUtils.isBlank( normalizedTableName )
             || !tables.containsKey( normalizedTableName ) )
        {
            throw ErrorFactory.create( "Invalid table name \'{0}\'", normalizedTableName );
        }
    }
}
