/* Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.TokenInfo: the software card wants a PIN, typed in by the program. */
package iaik.pkcs.pkcs11;

public class TokenInfo
{
	TokenInfo()
	{
	}

	public boolean isLoginRequired()
	{
		return true;
	}

	public boolean isProtectedAuthenticationPath()
	{
		return false;
	}
}
