/* Stand-in for IAIK-JCE's iaik.x509.X509ExtensionInitException: a certificate extension whose value can't be parsed. */
package iaik.x509;

public class X509ExtensionInitException extends X509ExtensionException
{
	public X509ExtensionInitException(String message)
	{
		super(message);
	}
}
