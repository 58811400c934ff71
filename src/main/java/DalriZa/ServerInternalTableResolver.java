package DalriZa;

import java.util.Hashtable;

/**
 * ServerInternalTableResolver is a TableResolver which can be used to resolve
 * internal tables like pseudo table.
 */
public class ServerInternalTableResolver implements TableResolver {

	/**
	 * <p>Maps the requested table name to its server internal schema file (.rsd).
	 * The connection decides which schema file is used for the audit records table.
	 *
	 * <p>The resolved table is created with the <code>TableFactory</code> API and registered
	 * to the <code>ExecutionContext</code>.
	 *
	 * @param connection
	 * @param encoder 
	 * @param context
	 */
	@Override
	public void resolveTable(ConnectionHandle connection, QueryEncoder encoder, ResolveContext context) throws ItemException {

		ExecutionContext exec = context.getContext();

		// Keys are lowercase, and tableName is lowercased before lookup, so matching ignores case.
		Hashtable map = new Hashtable();
		map.put("allgroupscontentrestrictions", "AllGroupsContentRestrictionsServerInternal.rsd");
		map.put("allrelatedcontents_internal", "AllRelatedContents_ServerInternal.rsd");
		map.put("allusers", "AllUsersServerInternal.rsd");
		map.put("alluserscontentrestrictions", "AllUsersContentRestrictionsServerInternal.rsd");
		map.put("attachments", "AttachmentsServerInternal.rsd");
		// The audit records table maps to one of two schema files, chosen by whether the
		// connection supports the newer audit API.
		map.put("auditrecords", ConfluenceHelper.supportsNewAuditApi(connection) ? "AuditEventsServerInternal.rsd" : "AuditRecordsServerInternal.rsd");
		map.put("blogposts", "BlogpostsServerInternal.rsd");
		map.put("comments", "CommentsServerInternal.rsd");
		map.put("contents", "ContentsServerInternal.rsd");
		map.put("contributors", "ContributorsServerInternal.rsd");
		map.put("groups", "GroupsServerInternal.rsd");
		map.put("groupscontentrestrictions", "GroupsContentRestrictionsServerInternal.rsd");
		map.put("groupmembers", "GroupMembersServerInternal.rsd");
		map.put("labels", "LabelsServerInternal.rsd");
		map.put("pageancestors", "PageAncestorsServerInternal.rsd");
		map.put("pagechildren", "PageChildrenServerInternal.rsd");
		map.put("pagecomments", "PageCommentsServerInternal.rsd");
		map.put("pagecontents", "PageContentsServerInternal.rsd");
		map.put("pages", "PagesServerInternal.rsd");
		map.put("spacepermissions", "SpacePermissionsServerInternal.rsd");
		map.put("spaces", "SpacesServerInternal.rsd");
		map.put("tasks", "TasksServerInternal.rsd");
		map.put("users", "UsersServerInternal.rsd");
		map.put("userscontentrestrictions", "UsersContentRestrictionsServerInternal.rsd");
		// Both analytics paths answer a content id and a count.
		map.put("viewersanalytics", "AnalyticsServerInternal.rsd");
		map.put("viewsanalytics", "AnalyticsServerInternal.rsd");
		map.put("whiteboards", "WhiteboardsServerInternal.rsd");
		String tableName = exec.getParam("tableName");
		// A table name not in the map passes a null schema file to TableFactory.create.
		MetaTable table = TableFactory.create(tableName, (String) map.get(StringUtils.normalize(tableName)), connection);
		TableFactory.register(table, exec);
	}
}
