package com.melvivik.common;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Verifies a signature over a stream with the public key of a certificate.
 */
public class VerifySignature {

	// the certificate to be verified
	protected X509Certificate certificate_;

	// the engine to verify a signature
	protected Signature verifyEngine_;

    public VerifySignature(X509Certificate certificate, String algorithm) throws GeneralSecurityException {
	    certificate_ = certificate;
	    verifyEngine_ = Signature.getInstance(algorithm);
	    verifyEngine_.initVerify(certificate.getPublicKey());
	  }
    
    public boolean verify(InputStream data, byte[] signature) throws IOException, GeneralSecurityException {
	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = data.read(buffer, 0, buffer.length)) >= 0) {
	      verifyEngine_.update(buffer, 0, bytesRead);
	    }
	    return verifyEngine_.verify(signature);
	  }
}
