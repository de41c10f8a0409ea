/* Stand-in for IAIK-JCE's iaik.asn1.DerCoder: DER encoding and decoding, done by BouncyCastle. */
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

public class DerCoder
{
	public static byte[] encode(ASN1Object obj) throws IOException
	{
		return obj.toPrimitive().getEncoded(ASN1Encoding.DER);
	}

	public static ASN1Object decode(byte[] encoding) throws IOException
	{
		return ASN1Object.create(ASN1Primitive.fromByteArray(encoding));
	}
}
