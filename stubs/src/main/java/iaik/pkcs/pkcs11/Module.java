/*
 * Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.Module and the card reader driver it loads
 * (incryptoki2.dll, gclib.dll, aetpkss1.dll). Every driver name reaches the same software card: the
 * PKCS#12 file named by the system property pkcs11.card. A name stays initialised until finalised.
 */
package iaik.pkcs.pkcs11;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Module
{
	private static final Map<String, Module> modules = new HashMap<String, Module>();

	private boolean initialized;

	private Module()
	{
	}

	public static synchronized Module getInstance(String name)
	{
		Module module = modules.get(name);
		if (module == null)
		{
			module = new Module();
			modules.put(name, module);
		}
		return module;
	}

	public void initialize(Object initArgs)
	{
		initialized = true;
	}

	public void finalize(Object args) throws TokenException
	{
		check();
		initialized = false;
	}

	/** The one reader slot, listed only while its card file is there. */
	public Slot[] getSlotList(boolean tokenPresent) throws TokenException
	{
		check();
		String name = System.getProperty("pkcs11.card");
		File card = name == null ? null : new File(name).getAbsoluteFile();
		if (card == null || !card.isFile())
		{
			return new Slot[0];
		}
		return new Slot[] { new Slot(new Token(this, card)) };
	}

	void check() throws TokenException
	{
		if (!initialized)
		{
			throw new TokenException("PKCS#11 module not initialized", null);
		}
	}
}
