/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.TokenException: an error of the card or its driver. */
package iaik.pkcs.pkcs11;

public class TokenException extends Exception
{
	public TokenException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
