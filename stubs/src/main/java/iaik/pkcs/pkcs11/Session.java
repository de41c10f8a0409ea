/*
 * Stand-in for the IAIK PKCS#11 wrapper's iaik.pkcs.pkcs11.Session on the software card: the PIN is
 * the PKCS#12 file's password; after login each key entry shows as an RSA private key and a
 * certificate with the alias as ID. RSA_PKCS signing is done by the JDK (NONEwithRSA).
 */
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.Object;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Session
{
	private final Module module;
	private final File card;
	private final List<Object> objects = new ArrayList<Object>();
	private final Map<Key, java.security.PrivateKey> keys = new HashMap<Key, java.security.PrivateKey>();
	private List<Object> found;
	private int next;
	private Signature signature;

	Session(Module module, File card)
	{
		this.module = module;
		this.card = card;
	}

	public void login(boolean userType, char[] pin) throws TokenException
	{
		module.check();
		if (pin == null)
		{
			throw new TokenException("PIN required", null);
		}
		try
		{
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(card);
			try
			{
				store.load(in, pin);
			}
			finally
			{
				in.close();
			}
			for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
			{
				String alias = aliases.nextElement();
				if (store.isKeyEntry(alias))
				{
					byte[] id = alias.getBytes(StandardCharsets.UTF_8);
					RSAPrivateKey key = new RSAPrivateKey();
					key.getId().setByteArrayValue(id);
					key.getSign().setBooleanValue(Boolean.TRUE);
					keys.put(key, (java.security.PrivateKey)store.getKey(alias, pin));
					X509PublicKeyCertificate certificate = new X509PublicKeyCertificate();
					certificate.getId().setByteArrayValue(id);
					certificate.getValue().setByteArrayValue(store.getCertificate(alias).getEncoded());
					objects.add(key);
					objects.add(certificate);
				}
			}
		}
		catch (Exception e)
		{
			throw new TokenException("Login failed: " + e.getMessage(), e);
		}
	}

	public void findObjectsInit(Object template) throws TokenException
	{
		module.check();
		found = new ArrayList<Object>();
		next = 0;
		for (int i = 0; i < objects.size(); i++)
		{
			if (matches(template, objects.get(i)))
			{
				found.add(objects.get(i));
			}
		}
	}

	public Object[] findObjects(int maxObjectCount) throws TokenException
	{
		module.check();
		int end = Math.min(next + maxObjectCount, found.size());
		Object[] result = found.subList(next, end).toArray(new Object[0]);
		next = end;
		return result;
	}

	public void findObjectsFinal() throws TokenException
	{
		module.check();
		found = null;
	}

	public void signInit(Mechanism mechanism, Key key) throws TokenException
	{
		module.check();
		try
		{
			signature = Signature.getInstance("NONEwithRSA");
			signature.initSign(keys.get(key));
		}
		catch (Exception e)
		{
			throw new TokenException("signInit failed: " + e.getMessage(), e);
		}
	}

	/**
	 * After sign returns, the JDK Signature is ready for another message, so this stub lets sign
	 * be called again without a new signInit; in PKCS#11 a finished C_Sign ends the signing
	 * operation.
	 */
	public byte[] sign(byte[] data) throws TokenException
	{
		module.check();
		try
		{
			signature.update(data);
			return signature.sign();
		}
		catch (Exception e)
		{
			throw new TokenException("sign failed: " + e.getMessage(), e);
		}
	}

	/**
	 * Closing only empties this session's key and object lists, and later calls on the same
	 * Session still succeed and just find nothing; in PKCS#11 a closed session's handle is invalid
	 * for any further call.
	 */
	public void closeSession() throws TokenException
	{
		module.check();
		objects.clear();
		keys.clear();
	}

	/* Same kind of object, and every attribute set on the template equal. */
	private static boolean matches(Object template, Object object)
	{
		if (!template.getClass().isInstance(object))
		{
			return false;
		}
		if (template instanceof PrivateKey)
		{
			Boolean sign = ((PrivateKey)template).getSign().getBooleanValue();
			return same(((PrivateKey)template).getId(), ((PrivateKey)object).getId())
				&& (sign == null || sign.equals(((PrivateKey)object).getSign().getBooleanValue()));
		}
		return same(((X509PublicKeyCertificate)template).getId(), ((X509PublicKeyCertificate)object).getId());
	}

	private static boolean same(ByteArrayAttribute template, ByteArrayAttribute attribute)
	{
		return template.getByteArrayValue() == null
			|| Arrays.equals(template.getByteArrayValue(), attribute.getByteArrayValue());
	}
}
