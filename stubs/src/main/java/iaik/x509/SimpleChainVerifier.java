/* Stand-in for IAIK-JCE's iaik.x509.SimpleChainVerifier: checks each link's signature and
   validity up to a trusted certificate; the checks are done by the JDK. */
package iaik.x509;

import java.security.GeneralSecurityException;

public class SimpleChainVerifier
{
	private X509Certificate[] trusted = new X509Certificate[0];

	public void setTrustedCertificates(X509Certificate[] certs)
	{
		trusted = certs;
	}

	/**
	 * The chain runs from the end entity upwards. It is good once it reaches a trusted
	 * certificate (same encoding), which itself is not checked. The flag is not used.
	 */
	public boolean verifyChain(X509Certificate[] chain, boolean flag)
	{
		try {
			for (int i = 0; i < chain.length; i++) {
				for (int j = 0; j < trusted.length; j++) {
					if (trusted[j].equals(chain[i])) {
						return true;
					}
				}
				chain[i].checkValidity();
				if (i + 1 < chain.length) {
					chain[i].verify(chain[i + 1].getPublicKey());
				}
			}
		} catch (GeneralSecurityException e) {
		}
		return false;
	}
}
