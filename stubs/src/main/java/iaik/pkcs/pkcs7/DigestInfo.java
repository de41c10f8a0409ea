/* Stand-in for IAIK-JCE's iaik.pkcs.pkcs7.DigestInfo: the DER DigestInfo (algorithm with NULL
   parameters, digest) that PKCS#1 v1.5 signs, encoded by BouncyCastle. */
package iaik.pkcs.pkcs7;

import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class DigestInfo
{
	private AlgorithmID digestAlgorithm;
	private byte[] digest;

	public DigestInfo(AlgorithmID digestAlgorithm, byte[] digest)
	{
		this.digestAlgorithm = digestAlgorithm;
		this.digest = digest;
	}

	public byte[] toByteArray() throws IOException
	{
		AlgorithmIdentifier alg = new AlgorithmIdentifier(
				new ASN1ObjectIdentifier(digestAlgorithm.getAlgorithm().getID()), DERNull.INSTANCE);
		return new org.bouncycastle.asn1.x509.DigestInfo(alg, digest).getEncoded(ASN1Encoding.DER);
	}
}
