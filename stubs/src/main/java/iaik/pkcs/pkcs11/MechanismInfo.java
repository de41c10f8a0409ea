/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.MechanismInfo: the card's RSA_PKCS signs. */
package iaik.pkcs.pkcs11;

public class MechanismInfo
{
	MechanismInfo()
	{
	}

	public boolean isSign()
	{
		return true;
	}
}
