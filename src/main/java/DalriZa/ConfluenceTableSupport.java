package DalriZa;

import java.util.HashMap;

/**
 * Maps each lower-case table name to the operations it supports. Every lookup normalizes the name
 * first, so keys must stay in normalized form.
 */
public class ConfluenceTableSupport implements TableAccess {
    private final HashMap<String, TableDefinition> tables;

    public ConfluenceTableSupport() {
        tables = new HashMap<>();

        // register the Attachment entity:
        TableDefinition op = new TableDefinition(EntityType.ATTACHMENTS);

        // select attachments
        OperationDefinition ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=attachment");
        op.addOperation(ops);

        // delete a specified item
        ops = new OperationDefinition(Operation.DELETE, 
                true, new String[] {"attachments/{id}"}, false, null);
        op.addOperation(ops);

        tables.put("attachments", op);

        // register the AuditRecord entity
        op = new TableDefinition(EntityType.AUDITRECORDS);

        // select audit records
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"audit"}, false, null);
        op.addOperation(ops);
        tables.put("auditrecords", op);

        // register the Blogpost entity
        op = new TableDefinition(EntityType.BLOGPOSTS);

        // select specified blog posts
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=blogpost");
        op.addOperation(ops);

        // insert a blog post
        ops = new OperationDefinition(Operation.INSERT,
                true, new String[] {"blogposts"}, false, null);
        op.addOperation(ops);

        // update a blog post
        ops = new OperationDefinition(Operation.UPDATE,
                true, new String[] {"blogposts/{id}"}, false, null);
        op.addOperation(ops);

        // delete a blog post
        ops = new OperationDefinition(Operation.DELETE,
                true, new String[] {"blogposts/{id}"}, false, null);
        op.addOperation(ops);

        tables.put("blogposts", op);

        // register the Comment entity
        op = new TableDefinition(EntityType.COMMENTS);

        // select specified comments
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=comment");
        op.addOperation(ops);

        // insert a comment
        ops = new OperationDefinition(Operation.INSERT,
                true, new String[] {"{0}-comments"}, false, null);
        op.addOperation(ops);

        // update a comment
        ops = new OperationDefinition(Operation.UPDATE,
                true, new String[] {"{0}-comments/{id}"}, false, null);
        op.addOperation(ops);

        // delete a comment
        ops = new OperationDefinition(Operation.DELETE,
                true, new String[] {"{0}-comments/{id}"}, false, null);
        op.addOperation(ops);

        tables.put("comments", op);

        // register the Contributor entity
        op = new TableDefinition(EntityType.CONTRIBUTORS);

        // select the contributors
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, null);
        op.addOperation(ops);
        tables.put("contributors", op);

        // register the GroupMember entity:
        op = new TableDefinition(EntityType.GROUPMEMBERS);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"group/{groupId}/membersByGroupId"}, false, null);
        op.addOperation(ops);
        tables.put("groupmembers", op);

        // register the Group entity:
        op = new TableDefinition(EntityType.GROUPS);

        // select groups
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"group", "group/by-id", "group/picker?shouldReturnTotalSize=true&"},
                false, null);
        op.addOperation(ops);

        // insert a group
        ops = new OperationDefinition(Operation.INSERT,
                false, new String[] {"group"}, false, null);
        op.addOperation(ops);

        // delete a group
        ops = new OperationDefinition(Operation.DELETE,
                false, new String[] {"group/by-id"}, false, null);
        op.addOperation(ops);

        // register the groups as a table
        tables.put("groups", op);

        // Shares its select path with userscontentrestrictions; only the entity type differs.
        op = new TableDefinition(EntityType.GROUPSCONTENTRESTRICTIONS);

        // query groups content restrictions:
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"content/{contentid}/restriction/byOperation"}, false, null);
        op.addOperation(ops);

        tables.put("groupscontentrestrictions", op);

        // register the Label entity:
        op = new TableDefinition(EntityType.LABELS);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, null);
        op.addOperation(ops);
        tables.put("labels", op);

        // register the PageAncestors entity:
        op = new TableDefinition(EntityType.PAGEANCESTORS);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        op.addOperation(ops);
        tables.put("pageancestors", op);

        // register the PageChildren entity:
        op = new TableDefinition(EntityType.PAGECHILDREN);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        op.addOperation(ops);
        tables.put("pagechildren", op);

        // register the PageComments entity:
        op = new TableDefinition(EntityType.PAGECOMMENTS);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        op.addOperation(ops);
        tables.put("pagecomments", op);

        // register the PageContent entity:
        op = new TableDefinition(EntityType.PAGECONTENTS);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        op.addOperation(ops);
        tables.put("pagecontents", op);

        // register the Page entity:
        op = new TableDefinition(EntityType.PAGES);

        // select specified pages
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=page");
        op.addOperation(ops);

        // insert a page
        ops = new OperationDefinition(Operation.INSERT,
                true, new String[] {"pages"}, false, null);
        op.addOperation(ops);

        // update a page
        ops = new OperationDefinition(Operation.UPDATE,
                true, new String[] {"pages/{id}"}, false, null);
        op.addOperation(ops);

        // delete a page
        ops = new OperationDefinition(Operation.DELETE,
                true, new String[] {"pages/{id}"}, false, null);
        op.addOperation(ops);

        tables.put("pages", op);

        // register the Space entity:
        op = new TableDefinition(EntityType.SPACES);

        // select specified spaces
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=space");
        op.addOperation(ops);
        // insert a space
        ops = new OperationDefinition(Operation.INSERT,
                false, new String[] {"space"}, false, null);
        op.addOperation(ops);

        // update a space
        ops = new OperationDefinition(Operation.UPDATE,
                false, new String[] {"space/{key}"}, false, null);
        op.addOperation(ops);

        // delete a space
        ops = new OperationDefinition(Operation.DELETE,
                false, new String[] {"space/{key}"}, false, null);
        op.addOperation(ops);

        tables.put("spaces", op);

        // register the SpacePermissions entity:
        op = new TableDefinition(EntityType.SPACEPERMISSIONS);
        // select space permissions
        ops = new OperationDefinition(Operation.SELECT,
                true, new String[] {"spaces/{spaceid}/permissions"}, false, null);
        op.addOperation(ops);
        tables.put("spacepermissions", op);

        // register the Task entity:
        op = new TableDefinition(EntityType.TASKS);
        // Tasks have two select paths, the list form and the single item by id.
        ops = new OperationDefinition(Operation.SELECT,
                true, new String[] {"tasks", "tasks/{id}"}, false, null);
        op.addOperation(ops);
        tables.put("tasks", op);

        // register the User entity:
        op = new TableDefinition(EntityType.USERS);
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search/user"}, true, "type=user");
        op.addOperation(ops);
        tables.put("users", op);

        op = new TableDefinition(EntityType.USERSCONTENTRESTRICTIONS);

        // query users content restrictions:
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"content/{contentid}/restriction/byOperation"}, false, null);
        op.addOperation(ops);

        tables.put("userscontentrestrictions", op);

        // register the content analytics:
        op = new TableDefinition(EntityType.VIEWERSANALYTICS);

        // query content viewers:
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"analytics/content/{id}/viewers"}, false, null);
        op.addOperation(ops);

        tables.put("viewersanalytics", op);

        op = new TableDefinition(EntityType.VIEWSANALYTICS);

        // query content views:
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"analytics/content/{id}/views"}, false, null);
        op.addOperation(ops);

        tables.put("viewsanalytics", op);

        // register the Whiteboard entity:
        op = new TableDefinition(EntityType.WHITEBOARDS);

        // query all whiteboards:
        ops = new OperationDefinition(Operation.SELECT,
                false, new String[] {"search"}, true, "type=whiteboard");
        op.addOperation(ops);

        tables.put("whiteboards", op);
    }

    @Override
    public String[] getPaths(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        // A null, empty or unregistered name throws here, so the map lookup below never returns
        // null.
        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        // A null spec means the table does not support this operation.
        OperationDefinition spec = entity.findOperation(operation);

        // Only getPaths treats a missing operation as an error; the other lookups answer false or
        // null.
        if (spec == null) {
            throw ErrorFactory.create("{0} is not supported by this table", OperationNames.nameOf(operation));
        }

        return spec.getPaths();
    }

    @Override
    public boolean isPaged(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        OperationDefinition spec = entity.findOperation(operation);

        return (spec != null) && spec.usesSearch();
    }

    @Override
    public boolean usesV2Api(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        OperationDefinition spec = entity.findOperation(operation);

        return (spec != null) && spec.usesV2Api();
    }

    @Override
    public String getFilter(String tableName, Operation operation) throws ItemException {
        tableName = StringUtils.normalize(tableName);

        validateTableName(tableName);

        TableDefinition entity = tables.get(tableName);
        OperationDefinition spec = entity.findOperation(operation);

        return (spec != null) ? spec.getFilter() : null;
    }

    @Override
    public EntityType getEntityType(String tableName) {
        tableName = StringUtils.normalize(tableName);
        return tables.get(tableName).getEntityType();
    }

    @Override
    public int getPageSize(String tableName) {
        tableName = StringUtils.normalize(tableName);
        if (tables.containsKey(tableName)) {
            TableDefinition entity = tables.get(tableName);
            switch (entity.getEntityType()) {
                case GROUPMEMBERS: return 200;
                case GROUPS: return 1000;
                default:
                    // Every table has a SELECT spec, so this call cannot fail on null for
                    // registered names.
                    if (entity.findOperation(Operation.SELECT).usesSearch()) {
                        return 250;
                    }
            }
        }
        return -1;
    }

    private void validateTableName(String tableName) throws ItemException {
        if (StringUtils.isEmpty(tableName) || !tables.containsKey(tableName)) {
            throw ErrorFactory.create("Invalid table name '{0}'", tableName);
        }
    }
}
