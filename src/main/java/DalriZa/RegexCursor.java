/*
 * Steps through the matches of a Matcher, keeping the bounds of the current match and the end of
 * the previous one. Construction resets and tries a first match, and advance leaves the bounds as
 * they are when no match remains.
 */
package DalriZa;

import java.util.regex.Matcher;

/**
 *
 * <p>Simple wrapper around java.util.regex.Matcher API</p>
 *
 */
class RegexCursor
{
	private Matcher matcher     = null;
	private int     start       = 0;
	private int     end         = 0;
	private int     previousEnd = 0;
	private boolean valid   	= false;
	private String input = "";

	public RegexCursor(String input, Matcher matcher)
	{
		this.input = input;
		this.matcher = matcher;
		this.reset();
	}

	public boolean isValid()
	{
		return valid;
	}

	public boolean advance()
	{
		boolean found = false;

		if (matcher != null)
		{
			found = matcher.find();
			if (found)
			{
				previousEnd = end;
				start       = matcher.start();
				end       	= matcher.end();
			}
		}

		return found;
	}

	public String group(int index)
	{
		return matcher.group(index);
	}

	public void reset()
	{
		if(matcher != null)
			matcher.reset();
		start = 0;
		end = 0;
		previousEnd = 0;
		// valid is set only here, so it records whether a first match exists, not whether the
		// latest advance succeeded.
		valid = this.advance();
	}
}
