package DalriZa;

/**ResultListener interface describes a callback object to retrieve results
 * of a query as they arrive. */
public interface ResultListener
{
	/**Receive a status update or an error.
	@param type Type of record
	@param result Status or error */
	public void onStatus(int type, String result);

	/**Record received as a result of a query.
	@param target Target
	@param table Table
	@param doc Affected record
	@param columnValues Column values
	@see #onStatus(int,java.lang.String)
	@see #onMessage(java.lang.String) */
	public void onResult(String target, String table, String doc, String[] columnValues);

	/**Received message.
	@param line Message line
	@see #onStatus(int,java.lang.String)
	@see #onResult(java.lang.String,java.lang.String,java.lang.String,java.lang.String[]) */
	public void onMessage(String line);
}
