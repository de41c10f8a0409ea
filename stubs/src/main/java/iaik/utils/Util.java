/* Stand-in for IAIK-JCE's iaik.utils.Util: stream, Base64 and text helpers, and ordering of a
   certificate chain; the work is handed to the JDK. */
package iaik.utils;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

public class Util
{
	public static byte[] readStream(InputStream in) throws IOException
	{
		return in.readAllBytes();
	}

	public static byte[] Base64Encode(byte[] data)
	{
		return Base64.getMimeEncoder().encode(data);
	}

	public static byte[] Base64Decode(byte[] data) throws Base64Exception
	{
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new Base64Exception(e.getMessage());
		}
	}

	/** Each byte becomes one char. */
	public static String toASCIIString(byte[] data)
	{
		char[] chars = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			chars[i] = (char)(data[i] & 0xff);
		}
		return new String(chars);
	}

	/**
	 * Orders the certificates from the end entity up to the top by issuer and subject names.
	 * Returns null when they do not form one single chain. The flag is not used.
	 */
	public static X509Certificate[] arrangeCertificateChain(X509Certificate[] certs, boolean flag)
	{
		X509Certificate[] chain = new X509Certificate[certs.length];
		int n = 0;
		// the end entity is the one certificate that issued none of the others
		for (int i = 0; i < certs.length; i++) {
			boolean issuer = false;
			for (int j = 0; j < certs.length; j++) {
				if (j != i && certs[j].getIssuerX500Principal().equals(certs[i].getSubjectX500Principal())) {
					issuer = true;
				}
			}
			if (!issuer) {
				if (n > 0) {
					return null;
				}
				chain[n++] = certs[i];
			}
		}
		if (n == 0) {
			return null;
		}
		while (n < certs.length) {
			X509Certificate next = null;
			for (int j = 0; j < certs.length; j++) {
				if (certs[j] != chain[n - 1] && certs[j].getSubjectX500Principal().equals(chain[n - 1].getIssuerX500Principal())) {
					next = certs[j];
				}
			}
			if (next == null) {
				return null;
			}
			chain[n++] = next;
		}
		return chain;
	}
}
