/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.Slot: the card reader holding the software card. */
package iaik.pkcs.pkcs11;

public class Slot
{
	private final Token token;

	Slot(Token token)
	{
		this.token = token;
	}

	public Token getToken()
	{
		return token;
	}
}
