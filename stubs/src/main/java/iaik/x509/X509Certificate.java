/* Stand-in for IAIK-JCE's iaik.x509.X509Certificate: a certificate parsed and checked by the JDK,
   with IAIK's detailed text form and extension access (BouncyCastle); it travels over RMI as
   itself, carrying its DER encoding. */
package iaik.x509;

import iaik.asn1.ObjectID;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.util.encoders.Hex;

public class X509Certificate extends java.security.cert.X509Certificate
{
	private static final long serialVersionUID = 1L;

	private byte[] encoded;
	private transient java.security.cert.X509Certificate cert;

	/** Reads one DER or PEM certificate from the stream. */
	public X509Certificate(InputStream in) throws CertificateException, IOException
	{
		cert = parse(in);
		encoded = cert.getEncoded();
	}

	/** Parses a DER or PEM certificate. */
	public X509Certificate(byte[] array) throws CertificateException
	{
		cert = parse(new ByteArrayInputStream(array));
		encoded = cert.getEncoded();
	}

	private static java.security.cert.X509Certificate parse(InputStream in) throws CertificateException
	{
		CertificateFactory factory = CertificateFactory.getInstance("X.509", Security.getProvider("SUN"));
		return (java.security.cert.X509Certificate)factory.generateCertificate(in);
	}

	protected Object writeReplace() throws ObjectStreamException
	{
		return this;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		try {
			cert = parse(new ByteArrayInputStream(encoded));
		} catch (CertificateException e) {
			throw new IOException(e);
		}
	}

	/** The extension with the given identifier, null if the certificate has none. */
	public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException
	{
		try {
			Extensions exts = extensions();
			Extension ext = exts == null ? null : exts.getExtension(new ASN1ObjectIdentifier(oid.getID()));
			return ext == null ? null : new V3Extension(ext);
		} catch (IllegalArgumentException e) {
			throw new X509ExtensionInitException(e.getMessage());
		}
	}

	private Extensions extensions()
	{
		return org.bouncycastle.asn1.x509.Certificate.getInstance(encoded).getTBSCertificate().getExtensions();
	}

	/**
	 * The detailed form, one "name: value" line per field, then the public key, then each
	 * extension as a header line "Extension n: Name" followed by its value lines.
	 */
	public String toString(boolean detailed)
	{
		if (!detailed) {
			return toString();
		}
		StringBuffer sb = new StringBuffer();
		sb.append("Version: ").append(getVersion()).append("\n");
		sb.append("Serial number: ").append(getSerialNumber()).append("\n");
		sb.append("Signature algorithm: ").append(getSigAlgName()).append("\n");
		sb.append("Issuer: ").append(getIssuerDN()).append("\n");
		sb.append("Valid not before: ").append(getNotBefore()).append("\n");
		sb.append("Valid not after: ").append(getNotAfter()).append("\n");
		sb.append("Subject: ").append(getSubjectDN()).append("\n");
		PublicKey key = getPublicKey();
		if (key instanceof RSAPublicKey) {
			RSAPublicKey rsa = (RSAPublicKey)key;
			sb.append("RSA public key (").append(rsa.getModulus().bitLength()).append(" bits)\n");
			sb.append("Modulus: ").append(rsa.getModulus().toString(16)).append("\n");
			sb.append("Public exponent: ").append(rsa.getPublicExponent()).append("\n");
		} else {
			sb.append(key.getAlgorithm()).append(" public key\n");
			sb.append("Format: ").append(key.getFormat()).append("\n");
			sb.append("Encoded: ").append(Hex.toHexString(key.getEncoded())).append("\n");
		}
		Extensions exts = extensions();
		ASN1ObjectIdentifier[] oids = exts == null ? new ASN1ObjectIdentifier[0] : exts.getExtensionOIDs();
		for (int i = 0; i < oids.length; i++) {
			V3Extension ext = new V3Extension(exts.getExtension(oids[i]));
			sb.append("Extension ").append(i + 1).append(": ").append(ext.getName());
			sb.append(ext.isCritical() ? " (critical)\n" : "\n");
			sb.append(ext);
		}
		return sb.toString();
	}

	public String toString()
	{
		// This is the JDK's text for the certificate, not IAIK-JCE's own layout, so code that
		// reads this text sees a different format.
		return cert.toString();
	}

	/** RFC 2253 name from getName(), "CN=x, O=y" form from toString(). */
	public Principal getIssuerDN()
	{
		// This gives the JDK's X500Principal for the issuer, and getSubjectDN does the same for
		// the subject; IAIK-JCE returns its own Name class here, so casting either result to Name
		// fails with this stub.
		return cert.getIssuerX500Principal();
	}

	public Principal getSubjectDN()
	{
		return cert.getSubjectX500Principal();
	}

	public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
	{
		cert.checkValidity();
	}

	public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
	{
		cert.checkValidity(date);
	}

	public int getVersion()
	{
		return cert.getVersion();
	}

	public BigInteger getSerialNumber()
	{
		return cert.getSerialNumber();
	}

	public Date getNotBefore()
	{
		return cert.getNotBefore();
	}

	public Date getNotAfter()
	{
		return cert.getNotAfter();
	}

	public byte[] getTBSCertificate() throws CertificateEncodingException
	{
		return cert.getTBSCertificate();
	}

	public byte[] getSignature()
	{
		return cert.getSignature();
	}

	public String getSigAlgName()
	{
		return cert.getSigAlgName();
	}

	public String getSigAlgOID()
	{
		return cert.getSigAlgOID();
	}

	public byte[] getSigAlgParams()
	{
		return cert.getSigAlgParams();
	}

	public boolean[] getIssuerUniqueID()
	{
		return cert.getIssuerUniqueID();
	}

	public boolean[] getSubjectUniqueID()
	{
		return cert.getSubjectUniqueID();
	}

	public boolean[] getKeyUsage()
	{
		return cert.getKeyUsage();
	}

	public int getBasicConstraints()
	{
		return cert.getBasicConstraints();
	}

	public byte[] getEncoded() throws CertificateEncodingException
	{
		return cert.getEncoded();
	}

	public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException
	{
		cert.verify(key);
	}

	public void verify(PublicKey key, String sigProvider) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
	{
		cert.verify(key, sigProvider);
	}

	public PublicKey getPublicKey()
	{
		return cert.getPublicKey();
	}

	public boolean hasUnsupportedCriticalExtension()
	{
		return cert.hasUnsupportedCriticalExtension();
	}

	public Set<String> getCriticalExtensionOIDs()
	{
		return cert.getCriticalExtensionOIDs();
	}

	public Set<String> getNonCriticalExtensionOIDs()
	{
		return cert.getNonCriticalExtensionOIDs();
	}

	public byte[] getExtensionValue(String oid)
	{
		return cert.getExtensionValue(oid);
	}
}
