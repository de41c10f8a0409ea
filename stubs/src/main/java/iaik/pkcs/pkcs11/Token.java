/*
 * Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.Token: the software card (a PKCS#12 file)
 * in reader slot 1. It signs with RSA_PKCS only and needs the PIN typed in.
 */
package iaik.pkcs.pkcs11;

import java.io.File;

public class Token
{
	private final Module module;
	private final File card;

	Token(Module module, File card)
	{
		this.module = module;
		this.card = card;
	}

	public long getTokenID()
	{
		return 1;
	}

	public TokenInfo getTokenInfo() throws TokenException
	{
		module.check();
		return new TokenInfo();
	}

	public Mechanism[] getMechanismList() throws TokenException
	{
		module.check();
		return new Mechanism[] { Mechanism.RSA_PKCS };
	}

	public MechanismInfo getMechanismInfo(Mechanism mechanism) throws TokenException
	{
		module.check();
		return new MechanismInfo();
	}

	public Session openSession(boolean serialSession, boolean rwSession, Object application, Object notify)
		throws TokenException
	{
		module.check();
		return new Session(module, card);
	}
}
