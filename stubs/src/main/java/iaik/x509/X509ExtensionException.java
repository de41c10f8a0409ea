/* Stand-in for IAIK-JCE's iaik.x509.X509ExtensionException: a certificate extension that can't be handled. */
package iaik.x509;

public class X509ExtensionException extends Exception
{
	public X509ExtensionException(String message)
	{
		super(message);
	}
}
