package com.melvivik.common;

import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;

/**
 * This class represents a key-certificate pair.
 */
public class KeyAndCertificate
{

	/**
	 * the private key.
	 */
	protected Key key_;

	/**
	 * the public key certificate.
	 */
	protected X509PublicKeyCertificate certificate_;

	/**
	 * Construct the pair.
	 * @param key the private key (may be null).
	 * @param certificate the public key certificate (must not be null).
	 */
	public KeyAndCertificate(Key key, X509PublicKeyCertificate certificate)
	{
		key_ = key;
		certificate_ = certificate;
	}

	/**
	 * Get the certificate.
	 * @return the certificate.
	 */
	public X509PublicKeyCertificate getCertificate()
	{
		return certificate_;
	}

	/**
	 * Re-parses the token certificate's DER bytes through the IAIK provider, which is why the cast
	 * to iaik.x509.X509Certificate holds.
	 */
	public X509Certificate getX509Cert()
	{
        try {
            // addProvider does nothing when a provider of that name is already installed, so
            // repeated calls do not stack it.
            Security.addProvider(new IAIK());
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "IAIK");
            
            // Convert the embedded X509 certificate into an iaik.x509.X509Certificate
            byte[] derEncodedCertificate = certificate_.getValue().getByteArrayValue();
            return (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(derEncodedCertificate));
        } 
        
        catch (Throwable ex) {
            // Any failure, including a null certificate or unparseable bytes, is printed and
            // yields null.
            ex.printStackTrace();
            return null;
        }
	}
	
	/**
	 * Get the private key.
	 * @return the private key.
	 */
	public Key getKey()
	{
		return key_;
	}

	/**
	 * Set the certificate.
	 * @param certificate the new certificate.
	 */
	public void setCertificate(X509PublicKeyCertificate certificate)
	{
		certificate_ = certificate;
	}

	/**
	 * Set a new private key.
	 * @param key the new private key.
	 */
	public void setKey(Key key)
	{
		key_ = key;
	}
}
