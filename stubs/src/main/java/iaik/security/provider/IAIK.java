/* Stand-in for IAIK-JCE's iaik.security.provider.IAIK: a provider named "IAIK" whose X.509
   CertificateFactory gives iaik.x509.X509Certificate; CRLs are left to the JDK's factory. */
package iaik.security.provider;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateFactorySpi;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IAIK extends Provider
{
	public IAIK()
	{
		super("IAIK", "1.0", "IAIK stand-in: X.509 CertificateFactory");
		// Only the X.509 CertificateFactory is registered; the real IAIK provider also offers
		// signatures, ciphers, digests, key stores and more, so asking this provider for any other
		// service fails.
		put("CertificateFactory.X.509", X509Factory.class.getName());
	}

	public static class X509Factory extends CertificateFactorySpi
	{
		private static CertificateFactory jdk() throws CertificateException
		{
			return CertificateFactory.getInstance("X.509", Security.getProvider("SUN"));
		}

		public Certificate engineGenerateCertificate(InputStream in) throws CertificateException
		{
			try {
				return new X509Certificate(in);
			} catch (IOException e) {
				throw new CertificateException(e);
			}
		}

		public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException
		{
			List<Certificate> certs = new ArrayList<Certificate>();
			for (Iterator<? extends Certificate> it = jdk().generateCertificates(in).iterator(); it.hasNext();) {
				certs.add(new X509Certificate(it.next().getEncoded()));
			}
			return certs;
		}

		public CRL engineGenerateCRL(InputStream in) throws CRLException
		{
			try {
				return jdk().generateCRL(in);
			} catch (CertificateException e) {
				throw new CRLException(e);
			}
		}

		public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException
		{
			try {
				return jdk().generateCRLs(in);
			} catch (CertificateException e) {
				throw new CRLException(e);
			}
		}
	}
}
