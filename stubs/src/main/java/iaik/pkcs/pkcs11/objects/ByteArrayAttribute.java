/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.objects.ByteArrayAttribute: a byte string attribute, null while unset. */
package iaik.pkcs.pkcs11.objects;

public class ByteArrayAttribute
{
	private byte[] value;

	public byte[] getByteArrayValue()
	{
		return value;
	}

	public void setByteArrayValue(byte[] value)
	{
		this.value = value;
	}
}
