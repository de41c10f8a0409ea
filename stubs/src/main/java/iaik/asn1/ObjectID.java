/* Stand-in for IAIK-JCE's iaik.asn1.ObjectID: an ASN.1 OBJECT IDENTIFIER. */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class ObjectID extends ASN1Object
{
	private String id;

	/** The names are not kept. */
	public ObjectID(String id, String name, String shortName)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}

	ASN1Primitive toPrimitive()
	{
		return new ASN1ObjectIdentifier(id);
	}
}
