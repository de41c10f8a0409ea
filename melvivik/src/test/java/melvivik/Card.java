package melvivik;

import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test helper: the certificates on the test cards that testpki.WorkFolder lays out, and cards made by a test.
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

	/** Subjects of holders 0 to count - 1: the first of one part, the second of two, the rest of three. */
	public static String[] holders(int count)
	{
		String[] subjects = new String[count];
		subjects[0] = "CN=Holder 0";
		subjects[1] = "EMAILADDRESS=holder1@example.mo, CN=Holder 1";
		for (int i = 2; i < count; i++)
			subjects[i] = "EMAILADDRESS=holder" + i + "@example.mo, CN=Holder " + i + ", C=MO";
		return subjects;
	}

	/** Writes a card, PIN 1234, with one key for each subject, each under a self-signed certificate. */
	public static void make(String card, String... subjects) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		Date now = new Date();
		for (int i = 0; i < subjects.length; i++)
		{
			X500Name name = new X500Name(subjects[i]);
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(i + 1), now, new Date(now.getTime() + 86400000L), name, keys.getPublic());
			Certificate certificate = new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
			store.setKeyEntry("key" + i, keys.getPrivate(), "1234".toCharArray(), new Certificate[] { certificate });
		}
		FileOutputStream out = new FileOutputStream(card);
		store.store(out, "1234".toCharArray());
		out.close();
	}
}
