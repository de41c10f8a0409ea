/* Stand-in for IAIK-JCE's iaik.utils.Base64Exception: input that is not valid Base64. */
package iaik.utils;

public class Base64Exception extends Exception
{
	public Base64Exception(String message)
	{
		super(message);
	}
}
