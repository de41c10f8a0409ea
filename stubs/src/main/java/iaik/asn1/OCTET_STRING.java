/* Stand-in for IAIK-JCE's iaik.asn1.OCTET_STRING: an ASN.1 OCTET STRING, encoded by BouncyCastle. */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class OCTET_STRING extends ASN1Object
{
	private byte[] value;

	public OCTET_STRING()
	{
		this(new byte[0]);
	}

	public OCTET_STRING(byte[] value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	ASN1Primitive toPrimitive()
	{
		return new DEROctetString(value);
	}
}
