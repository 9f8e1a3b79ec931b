/*
 * Prints a reported error message to standard error.
 */
package sign;

public final class signlink
{

	public static void reporterror(String s)
	{
		System.err.println(s);
	}
}
