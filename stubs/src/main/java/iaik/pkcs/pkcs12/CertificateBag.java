/* Stand-in for IAIK-JCE's iaik.pkcs.pkcs12.CertificateBag: one certificate from a PKCS#12 file. */
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

public class CertificateBag
{
	private X509Certificate certificate;

	CertificateBag(X509Certificate certificate)
	{
		this.certificate = certificate;
	}

	public X509Certificate getCertificate()
	{
		return certificate;
	}
}
