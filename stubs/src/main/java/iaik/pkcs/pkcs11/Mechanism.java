/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.Mechanism: only RSA_PKCS (PKCS#1 v1.5 RSA), the card's one mechanism. */
package iaik.pkcs.pkcs11;

public class Mechanism
{
	public static final Mechanism RSA_PKCS = new Mechanism();

	private Mechanism()
	{
	}
}
