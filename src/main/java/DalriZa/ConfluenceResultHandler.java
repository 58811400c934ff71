/*
 * Declares the callbacks a result handler receives to add or set a value for a column, given by
 * index or by name. Variants add a path, a priority, a row index or fragment, an array of flags,
 * or a name with binary data. setAscii and setUnicode take only a column and path. It extends
 * ResultHandler and holds no logic.
 */
package DalriZa;

public interface ConfluenceResultHandler extends ResultHandler
{
	public void addValue(int column, String value);

	public void addValue(String column, int index, String value);

	public void setObject(int column, String value);

	public void setNull(int column, String value);

	public void addValue(int column, String path, int priority, String value);

	public void setObject(int column, String path, int priority, String value);

	public void addValue(int column, String path, String value);

	public void addValue(int column, String path, int priority, String value, boolean[] actions);

	public void setAscii(int column, String path);

	public void setUnicode(int column, String path);

	public void addValue(int column, String path, int priority, String value, String name, byte[] data);

	public void addValue(String column, String path, String value);

	public void addValue(String column, String path, String value, String row, String fragment);

	public void addValue(String column, String path, String value, int index, String fragment);

}
