/*
 * Builds a signed OCSP request and reads the reply to it. getSignOCSPRequest loads a PKCS#12 file,
 * takes its first key entry and that entry's chain, and signs a request for one certificate ID.
 * SetSignOCSPResponse parses the encoded reply into m_response. getOCSPTime and getCertStatus only
 * read that field, so they must be called after it.
 */
package melvivik.web.ocsp;

import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Builds a signed OCSP request for a certificate and reads the OCSP service's response.
 */
public class OCSPTran 
{
	/**
	 * Holds the parsed reply and is null until SetSignOCSPResponse runs; reading it before then
	 * throws a NullPointerException.
	 */
	private BasicOCSPResp m_response = null;
	
	/**
	 * certs[0] is the certificate to check, certs[1] its issuer. The request is signed with the
	 * key of the PKCS#12 file and names its certificate.
	 */
	public byte[] getSignOCSPRequest(X509Certificate[] certs, String pfxPath, String password) throws Exception
	{
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream fis = new FileInputStream(pfxPath);
		store.load(fis, password.toCharArray());
		fis.close();
		
		// The loop stops at the first alias that holds a key, so in a file with several keys the
		// enumeration order decides which one signs.
		String alias = null;
		Enumeration<String> aliases = store.aliases();
		while (alias == null && aliases.hasMoreElements())
		{
			String next = aliases.nextElement();
			if (store.isKeyEntry(next))
				alias = next;
		}
		PrivateKey key = (PrivateKey) store.getKey(alias, password.toCharArray());
		Certificate[] chain = store.getCertificateChain(alias);
		// The chain is re-encoded into Bouncy Castle holders so it can go into the request.
		// holders[0] is the signer's own certificate.
		X509CertificateHolder[] holders = new X509CertificateHolder[chain.length];
		for (int i = 0; i < chain.length; i++)
			holders[i] = new X509CertificateHolder(chain[i].getEncoded());
		
		// The ID holds SHA-1 hashes of certs[1]'s name and key plus certs[0]'s serial number, so
		// certs[1] must really be the issuer of certs[0].
		CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
				new X509CertificateHolder(certs[1].getEncoded()), certs[0].getSerialNumber());
		OCSPReqBuilder builder = new OCSPReqBuilder();
		builder.addRequest(id);
		builder.setRequestorName(new GeneralName(holders[0].getSubject()));
		// The whole chain travels with the signature so the responder can check the requestor.
		return builder.build(new JcaContentSignerBuilder("SHA1withRSA").build(key), holders).getEncoded();
	}
	
	public void SetSignOCSPResponse(byte[] response) throws Exception
	{
		m_response = (BasicOCSPResp) new OCSPResp(response).getResponseObject();
	}
	
	public Date getOCSPTime()
	{
		return m_response.getProducedAt();
	}
	
	/**
	 * The state of the first certificate in the response: Good, Revoked or Unknown.
	 */
	public String getCertStatus()
	{
		// Only the first single response is read, even when the reply holds several. Any status
		// that is neither GOOD nor a RevokedStatus maps to "Unknown".
		CertificateStatus status = m_response.getResponses()[0].getCertStatus();
		if (status == CertificateStatus.GOOD)
			return "Good";
		if (status instanceof RevokedStatus)
			return "Revoked";
		return "Unknown";
	}
}
