/*
 * Builds a fixed registry that maps each lowercase table name to a TableDefinition listing which
 * operations (select, insert, update, delete) the table supports, the request path strings for
 * each, two flags and an optional filter such as "type=page". The constructor fills the registry
 * once. Every lookup method then checks the caller's table name against the registry and reads the
 * matching OperationDefinition. getPaths throws when an operation is not registered, while
 * isPaged, usesV2Api and getFilter answer false or null instead. getPageSize derives a page size
 * from the entity type and the select operation's search flag.
 */
package DalriZa;

import java.util.HashMap;

/**
 * The registry is filled only in the constructor and nothing in this class changes it afterwards,
 * so every lookup sees the same 22 tables.
 */
public class ConfluenceTableSupport implements TableAccess {
    /**
     * Keyed by lowercase table name; each value holds one entity type and the operations
     * registered for it.
     */
    private final HashMap<String, TableDefinition> tables;

    /**
     * Registers 22 tables, each with exactly one SELECT operation; some also get INSERT, UPDATE or
     * DELETE. The local variables table and operation are reused, so a fresh TableDefinition must
     * be created before adding the next table's operations, otherwise they would land on the table
     * already stored.
     */
    public ConfluenceTableSupport() {
        tables = new HashMap<>();

        // register the Attachment entity:
        TableDefinition table = new TableDefinition(EntityType.ATTACHMENTS);

        // select attachments
        OperationDefinition operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=attachment");
        table.addOperation(operation);

        // delete a specified item
        operation = new OperationDefinition(Operation.DELETE, 
                true, new String[] {"attachments/{id}"}, false, null);
        table.addOperation(operation);

        // The key is what lookups compare against after normalization; putting a repeated key
        // would replace the earlier table.
        tables.put("attachments", table);

        // register the AuditRecord entity
        table = new TableDefinition(EntityType.AUDITRECORDS);

        // select audit records
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"audit"}, false, null);
        table.addOperation(operation);
        tables.put("auditrecords", table);

        // register the Blogpost entity
        table = new TableDefinition(EntityType.BLOGPOSTS);

        // select specified blog posts
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=blogpost");
        table.addOperation(operation);

        // insert a blog post
        operation = new OperationDefinition(Operation.INSERT,
                true, new String[] {"blogposts"}, false, null);
        table.addOperation(operation);

        // update a blog post
        operation = new OperationDefinition(Operation.UPDATE,
                true, new String[] {"blogposts/{id}"}, false, null);
        table.addOperation(operation);

        // delete a blog post
        operation = new OperationDefinition(Operation.DELETE,
                true, new String[] {"blogposts/{id}"}, false, null);
        table.addOperation(operation);

        tables.put("blogposts", table);

        // register the Comment entity
        table = new TableDefinition(EntityType.COMMENTS);

        // select specified comments
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=comment");
        table.addOperation(operation);

        // insert a comment
        operation = new OperationDefinition(Operation.INSERT,
                true, new String[] {"{0}-comments"}, false, null);
        table.addOperation(operation);

        // update a comment
        operation = new OperationDefinition(Operation.UPDATE,
                true, new String[] {"{0}-comments/{id}"}, false, null);
        table.addOperation(operation);

        // delete a comment
        operation = new OperationDefinition(Operation.DELETE,
                true, new String[] {"{0}-comments/{id}"}, false, null);
        table.addOperation(operation);

        tables.put("comments", table);

        // register the Contributor entity
        table = new TableDefinition(EntityType.CONTRIBUTORS);

        // select the contributors
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, null);
        table.addOperation(operation);
        tables.put("contributors", table);

        // register the GroupMember entity:
        table = new TableDefinition(EntityType.GROUPMEMBERS);
        // Group members are read from a single path carrying a {groupId} placeholder; getPageSize
        // gives this entity a fixed size of 200.
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"group/{groupId}/membersByGroupId"}, false, null);
        table.addOperation(operation);
        tables.put("groupmembers", table);

        // register the Group entity:
        table = new TableDefinition(EntityType.GROUPS);

        // select groups
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"group", "group/by-id", "group/picker?shouldReturnTotalSize=true&"},
                false, null);
        // The group SELECT lists three paths; getPaths returns all of them in this order, and
        // choosing among them is left to the caller.
        table.addOperation(operation);

        // insert a group
        operation = new OperationDefinition(Operation.INSERT,
                false, new String[] {"group"}, false, null);
        table.addOperation(operation);

        // delete a group
        operation = new OperationDefinition(Operation.DELETE,
                false, new String[] {"group/by-id"}, false, null);
        table.addOperation(operation);

        // register the groups as a table
        tables.put("groups", table);

        // Group and user content restrictions are separate tables with the same single path,
        // content/{contentid}/restriction/byOperation; only their entity types tell them apart.
        table = new TableDefinition(EntityType.GROUPSCONTENTRESTRICTIONS);

        // query groups content restrictions:
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"content/{contentid}/restriction/byOperation"}, false, null);
        table.addOperation(operation);

        tables.put("groupscontentrestrictions", table);

        // register the Label entity:
        table = new TableDefinition(EntityType.LABELS);
        // Labels, like contributors, search with a null filter, so getFilter returns null for
        // their SELECT.
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, null);
        table.addOperation(operation);
        tables.put("labels", table);

        // register the PageAncestors entity:
        table = new TableDefinition(EntityType.PAGEANCESTORS);
        // The four page sub-tables registered here and the pages table all use the same search
        // path and the same "type=page" filter; they differ only in entity type.
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        table.addOperation(operation);
        tables.put("pageancestors", table);

        // register the PageChildren entity:
        table = new TableDefinition(EntityType.PAGECHILDREN);
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        table.addOperation(operation);
        tables.put("pagechildren", table);

        // register the PageComments entity:
        table = new TableDefinition(EntityType.PAGECOMMENTS);
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        table.addOperation(operation);
        tables.put("pagecomments", table);

        // register the PageContent entity:
        table = new TableDefinition(EntityType.PAGECONTENTS);
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        table.addOperation(operation);
        tables.put("pagecontents", table);

        // register the Page entity:
        table = new TableDefinition(EntityType.PAGES);

        // select specified pages
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        table.addOperation(operation);

        // insert a page
        operation = new OperationDefinition(Operation.INSERT,
                true, new String[] {"pages"}, false, null);
        table.addOperation(operation);

        // update a page
        operation = new OperationDefinition(Operation.UPDATE,
                true, new String[] {"pages/{id}"}, false, null);
        table.addOperation(operation);

        // delete a page
        operation = new OperationDefinition(Operation.DELETE,
                true, new String[] {"pages/{id}"}, false, null);
        table.addOperation(operation);

        tables.put("pages", table);

        // register the Space entity:
        table = new TableDefinition(EntityType.SPACES);

        // select specified spaces
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=space");
        table.addOperation(operation);
        // insert a space
        operation = new OperationDefinition(Operation.INSERT,
                false, new String[] {"space"}, false, null);
        table.addOperation(operation);

        // update a space
        operation = new OperationDefinition(Operation.UPDATE,
                false, new String[] {"space/{key}"}, false, null);
        table.addOperation(operation);

        // delete a space
        operation = new OperationDefinition(Operation.DELETE,
                false, new String[] {"space/{key}"}, false, null);
        table.addOperation(operation);

        tables.put("spaces", table);

        // register the SpacePermissions entity:
        table = new TableDefinition(EntityType.SPACEPERMISSIONS);
        // select space permissions
        operation = new OperationDefinition(Operation.SELECT,
                true, new String[] {"spaces/{spaceid}/permissions"}, false, null);
        table.addOperation(operation);
        tables.put("spacepermissions", table);

        // register the Task entity:
        table = new TableDefinition(EntityType.TASKS);
        // Tasks list two paths, "tasks" and "tasks/{id}", which getPaths returns together.
        operation = new OperationDefinition(Operation.SELECT,
                true, new String[] {"tasks", "tasks/{id}"}, false, null);
        table.addOperation(operation);
        tables.put("tasks", table);

        // register the User entity:
        table = new TableDefinition(EntityType.USERS);
        // Users search on "search/user" rather than "search", still with a type filter.
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search/user"}, true, "type=user");
        table.addOperation(operation);
        tables.put("users", table);

        table = new TableDefinition(EntityType.USERSCONTENTRESTRICTIONS);

        // query users content restrictions:
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"content/{contentid}/restriction/byOperation"}, false, null);
        table.addOperation(operation);

        tables.put("userscontentrestrictions", table);

        // register the content analytics:
        table = new TableDefinition(EntityType.VIEWERSANALYTICS);

        // query content viewers:
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"analytics/content/{id}/viewers"}, false, null);
        table.addOperation(operation);

        tables.put("viewersanalytics", table);

        // Views and viewers analytics are separate tables whose paths differ only in the last
        // segment, views versus viewers.
        table = new TableDefinition(EntityType.VIEWSANALYTICS);

        // query content views:
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"analytics/content/{id}/views"}, false, null);
        table.addOperation(operation);

        tables.put("viewsanalytics", table);

        // register the Whiteboard entity:
        table = new TableDefinition(EntityType.WHITEBOARDS);

        // query all whiteboards:
        operation = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=whiteboard");
        table.addOperation(operation);

        tables.put("whiteboards", table);
    }

    /**
     * Returns the path strings exactly as registered, placeholders such as {id} or {0} included.
     * Unlike the flag and filter lookups, a table that lacks the requested operation is an error
     * here: asking for INSERT on "auditrecords" throws, since that table only registers SELECT.
     */
    @Override
    public String[] getPaths(String tableName, Operation operation) throws ItemException {
        // The name is normalized before both validation and lookup, so any error message from
        // validateTableName shows the normalized form.
        tableName = StringUtils.normalize(tableName);

        // Validation must come before the lookup because it guarantees tables.get returns a
        // non-null entity.
        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        // findOperation yields null when the table has no definition for this operation.
        OperationDefinition spec = entity.findOperation(operation);

        if (spec == null) {
            throw ErrorFactory.create("{0} is not supported by this table", OperationNames.nameOf(operation));
        }

        return spec.getPaths();
    }

    /**
     * A missing operation counts as not paged rather than an error, so asking about DELETE on
     * "labels" returns false.
     */
    @Override
    public boolean isPaged(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        OperationDefinition spec = entity.findOperation(operation);

        // The null check short-circuits, so an unregistered operation answers false instead of
        // failing.
        return (spec != null) && spec.usesSearch();
    }

    @Override
    public boolean usesV2Api(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        OperationDefinition spec = entity.findOperation(operation);

        // Same pattern as isPaged, reading the other flag; unregistered operations answer false.
        return (spec != null) && spec.usesV2Api();
    }

    @Override
    public String getFilter(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        OperationDefinition spec = entity.findOperation(operation);

        // Null covers two cases: the operation is not registered, or it was registered without a
        // filter, as the contributors and labels selects are.
        return (spec != null) ? spec.getFilter() : null;
    }

    /**
     * Unlike the other lookups this one skips validateTableName, so the name must already be
     * registered; an unknown name reaches getEntityType on a null entry.
     */
    @Override
    public EntityType getEntityType(String tableName) {
        tableName = StringUtils.normalize(tableName);
        return tables.get(tableName).getEntityType();
    }

    /**
     * Returns -1 for an unknown name instead of throwing. Worked values: "groupmembers" gives 200
     * and "groups" gives 1000 whatever their flags; any other table gives 250 when its SELECT uses
     * search and -1 otherwise.
     */
    @Override
    public int getPageSize(String tableName) {
        tableName = StringUtils.normalize(tableName);
        if (tables.containsKey(tableName)) {
            TableDefinition entity = tables.get(tableName);
            switch (entity.getEntityType()) {
                case GROUPMEMBERS: return 200;
                case GROUPS: return 1000;
                default:
                    // Every registered table has a SELECT operation, so findOperation cannot
                    // return null here; when the search flag is false the default case falls out
                    // of the switch to the -1 below.
                    if (entity.findOperation(Operation.SELECT).usesSearch()) {
                        return 250;
                    }
            }
        }
        return -1;
    }

    /**
     * Rejects names that StringUtils.isEmpty flags and any name with no registry entry; the
     * message embeds the name as received.
     */
    private void validateTableName(String tableName) throws ItemException {
        if (StringUtils.isEmpty(tableName) || !tables.containsKey(tableName)) {
            throw ErrorFactory.create("Invalid table name '{0}'", tableName);
        }
    }
}
