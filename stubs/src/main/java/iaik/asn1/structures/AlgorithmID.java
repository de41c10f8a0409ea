/* Stand-in for IAIK-JCE's iaik.asn1.structures.AlgorithmID: names an algorithm by its object identifier. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

public class AlgorithmID
{
	public static final AlgorithmID sha1 = new AlgorithmID(new ObjectID("1.3.14.3.2.26", "SHA", "SHA-1"));

	private ObjectID algorithm;

	public AlgorithmID(ObjectID algorithm)
	{
		this.algorithm = algorithm;
	}

	public ObjectID getAlgorithm()
	{
		return algorithm;
	}
}
