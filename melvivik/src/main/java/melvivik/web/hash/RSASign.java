package melvivik.web.hash;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * Signs a message (SHA1withRSA) with the private key of a PKCS#12 file.
 */
public class RSASign 
{
	public RSASign()
	{
	}
	
	public byte[] RsaSignMsg(String pfxPath, String password, String message) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream fis = new FileInputStream(pfxPath);
		store.load(fis, password.toCharArray());
		fis.close();
		
		// The first key entry of the file signs.
		PrivateKey key = null;
		Enumeration<String> aliases = store.aliases();
		while (key == null && aliases.hasMoreElements())
		{
			String alias = aliases.nextElement();
			if (store.isKeyEntry(alias))
				key = (PrivateKey) store.getKey(alias, password.toCharArray());
		}
		
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(message.getBytes("UTF-8"));
		return signer.sign();
	}
}
