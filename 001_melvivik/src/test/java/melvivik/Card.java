package melvivik;

import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * Test helper: the certificates on the test cards that testpki.WorkFolder lays out.
 */
public class Card
{
	public static X509Certificate certificate(String card, String alias) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(card);
		store.load(in, "1234".toCharArray());
		in.close();
		return new X509Certificate(store.getCertificate(alias).getEncoded());
	}
}
