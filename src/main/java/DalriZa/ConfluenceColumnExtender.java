/*
 * Extends the base column list with one extra column when the session is enabled: Status for Pages
 * or BlogPosts, Location for Comments. Any other entity, or a disabled session, gets the base list
 * unchanged.
 */
package DalriZa;

public class ConfluenceColumnExtender extends BaseColumnExtender
{

	@java.lang.Override
	public ExpressionList<Aggregate> getColumns(ConnectionHandle conn, RequestContext context, SelectStatement sel) throws Exception
	{
		SessionInfo sessionInfo = new SessionInfo(conn);
		if (!sessionInfo.isEnabled())
			return super.getColumns(conn, context, sel);

		ExpressionList<Aggregate> columns = super.getColumns(conn, context, sel);
		String tableName = sel.getEntityName();

		if (StringUtils.contains(new String[]{ "Pages", "BlogPosts" }, tableName))
			columns.add(new ExtraColumn("Status"));
		else if (StringUtils.equalsIgnoreCase("Comments", tableName))
			columns.add(new ExtraColumn("Location"));
		return columns;
	}

}
