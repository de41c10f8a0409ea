/* Stand-in for IAIK-JCE's iaik.asn1.SEQUENCE: an ASN.1 SEQUENCE of components, encoded by BouncyCastle. */
package iaik.asn1;

import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class SEQUENCE extends ASN1Object
{
	private Vector<ASN1Object> components = new Vector<ASN1Object>();

	public SEQUENCE()
	{
	}

	SEQUENCE(ASN1Sequence seq)
	{
		for (int i = 0; i < seq.size(); i++) {
			components.addElement(create(seq.getObjectAt(i)));
		}
	}

	public void addComponent(ASN1Object component)
	{
		components.addElement(component);
	}

	public ASN1Object getComponentAt(int index)
	{
		return components.elementAt(index);
	}

	public Object getValue()
	{
		ASN1Object[] value = new ASN1Object[components.size()];
		components.copyInto(value);
		return value;
	}

	ASN1Primitive toPrimitive()
	{
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (int i = 0; i < components.size(); i++) {
			v.add(getComponentAt(i).toPrimitive());
		}
		return new DERSequence(v);
	}
}
