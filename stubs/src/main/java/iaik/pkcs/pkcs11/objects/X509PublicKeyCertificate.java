/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate: a certificate on the card (ID, DER value), or a template for one. */
package iaik.pkcs.pkcs11.objects;

public class X509PublicKeyCertificate extends Object
{
	private final ByteArrayAttribute id = new ByteArrayAttribute();
	private final ByteArrayAttribute value = new ByteArrayAttribute();

	public ByteArrayAttribute getId()
	{
		return id;
	}

	public ByteArrayAttribute getValue()
	{
		return value;
	}
}
