/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.PrivateKey: its ID and SIGN attributes (unset in a search template). */
package iaik.pkcs.pkcs11.objects;

public abstract class PrivateKey extends Key
{
	private final ByteArrayAttribute id = new ByteArrayAttribute();
	private final BooleanAttribute sign = new BooleanAttribute();

	public ByteArrayAttribute getId()
	{
		return id;
	}

	public BooleanAttribute getSign()
	{
		return sign;
	}
}
