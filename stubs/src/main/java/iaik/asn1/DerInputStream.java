/* Stand-in for IAIK-JCE's iaik.asn1.DerInputStream: reads DER elements one after another with BouncyCastle. */
package iaik.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class DerInputStream
{
	private ASN1InputStream in;

	public DerInputStream(InputStream is)
	{
		in = new ASN1InputStream(is);
	}

	private ASN1Primitive read(Class<?> type) throws IOException
	{
		ASN1Primitive p = in.readObject();
		if (!type.isInstance(p)) {
			throw new IOException("expected " + type.getSimpleName() + ", found " + p);
		}
		return p;
	}

	/** Returns a stream over the content of the next SEQUENCE. */
	public DerInputStream readSequence() throws IOException
	{
		ASN1Sequence seq = (ASN1Sequence)read(ASN1Sequence.class);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		for (int i = 0; i < seq.size(); i++) {
			content.write(seq.getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER));
		}
		return new DerInputStream(new ByteArrayInputStream(content.toByteArray()));
	}

	/** Returns the octets of the next OCTET STRING as a ByteArrayInputStream. */
	public InputStream readOctetString() throws IOException
	{
		return new ByteArrayInputStream(((ASN1OctetString)read(ASN1OctetString.class)).getOctets());
	}
}
