/* Stand-in for IAIK-JCE's iaik.pkcs.pkcs12.PKCS12: reads a PKCS#12 file with BouncyCastle,
   decrypting with the password, and keeps its certificates in file order. */
package iaik.pkcs.pkcs12;

import iaik.utils.Util;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Vector;

import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

public class PKCS12
{
	private Vector<CertificateBag> certificateBags = new Vector<CertificateBag>();

	public PKCS12(InputStream in, char[] password) throws IOException, GeneralSecurityException, PKCSException
	{
		PKCS12PfxPdu pfx = new PKCS12PfxPdu(Util.readStream(in));
		InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder()
				.setProvider(new BouncyCastleProvider()).build(password);
		ContentInfo[] infos = pfx.getContentInfos();
		for (int i = 0; i < infos.length; i++) {
			PKCS12SafeBagFactory factory;
			if (infos[i].getContentType().equals(PKCSObjectIdentifiers.encryptedData)) {
				factory = new PKCS12SafeBagFactory(infos[i], decryptor);
			} else {
				factory = new PKCS12SafeBagFactory(infos[i]);
			}
			PKCS12SafeBag[] bags = factory.getSafeBags();
			for (int j = 0; j < bags.length; j++) {
				// Only certificate bags are kept; key bags and any other bags in the file are
				// skipped, so this stub gives no way to read the file's private keys, unlike
				// IAIK-JCE's PKCS12, which also hands out key bags.
				if (bags[j].getBagValue() instanceof X509CertificateHolder) {
					X509CertificateHolder holder = (X509CertificateHolder)bags[j].getBagValue();
					certificateBags.addElement(new CertificateBag(new X509Certificate(holder.getEncoded())));
				}
			}
		}
	}

	public CertificateBag[] getCertificateBags()
	{
		CertificateBag[] bags = new CertificateBag[certificateBags.size()];
		certificateBags.copyInto(bags);
		return bags;
	}
}
