/* Stand-in for IAIK-JCE's iaik.asn1.ASN1Object: an ASN.1 value held as a BouncyCastle object. */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class ASN1Object
{
	private ASN1Primitive obj;

	ASN1Object()
	{
	}

	ASN1Object(ASN1Primitive obj)
	{
		this.obj = obj;
	}

	static ASN1Object create(ASN1Encodable e)
	{
		ASN1Primitive p = e.toASN1Primitive();
		if (p instanceof ASN1Sequence) {
			return new SEQUENCE((ASN1Sequence)p);
		}
		if (p instanceof ASN1OctetString) {
			return new OCTET_STRING(((ASN1OctetString)p).getOctets());
		}
		if (p instanceof ASN1ObjectIdentifier) {
			return new ObjectID(((ASN1ObjectIdentifier)p).getId(), null, null);
		}
		return new ASN1Object(p);
	}

	ASN1Primitive toPrimitive()
	{
		return obj;
	}

	/**
	 * A context-specific tag gives its single inner element, or a SEQUENCE of its elements when
	 * it holds several; a string gives its text.
	 */
	public Object getValue()
	{
		ASN1Primitive p = toPrimitive();
		if (p instanceof ASN1TaggedObject) {
			return create(((ASN1TaggedObject)p).getBaseObject());
		}
		if (p instanceof ASN1String) {
			return ((ASN1String)p).getString();
		}
		return p;
	}

	/** A string shows as <Type>: "<text>", e.g. UTF8String: "ABC". */
	public String toString()
	{
		ASN1Primitive p = toPrimitive();
		if (p instanceof ASN1String) {
			String type = p.getClass().getSimpleName().replaceFirst("^(DER|DL|ASN1)", "");
			return type + ": \"" + ((ASN1String)p).getString() + "\"";
		}
		return p.toString();
	}
}
