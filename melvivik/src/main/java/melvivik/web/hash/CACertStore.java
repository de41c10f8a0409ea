/*
 * Maps the issuer distinguished names of eight issuing CAs to certificate file names. The table
 * tells whether a certificate, or the first certificate in a PKCS#12 file, came from one of those
 * issuers. The constructor builds the table, and lookups compare the issuer DN string exactly, so
 * it must match character for character, including attribute order and spacing. getIssuerCACert
 * goes one step further and loads the issuer's certificate from a fixed directory using the mapped
 * file name.
 */
package melvivik.web.hash;

import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;

public class CACertStore 
{
	/**
	 * Each row is {issuer DN, file name}; row order matters because isMPEncCertificate picks rows
	 * by index.
	 */
	private String[][] m_issuerCertArys = null;
	
	public CACertStore()
	{
		initIssuerCertStore();
	}
	
	/**
	 * Public, so calling it again just rebuilds the same table; rows 4 to 6 must stay the ones
	 * isMPEncCertificate is meant to match.
	 */
	public void initIssuerCertStore()
	{
		m_issuerCertArys = new String[8][2];
		m_issuerCertArys[0][0] = new String("CN=Macao Post melviVik Government Qualified Certificate CA," +
				"OU=Terms of use at https://www.melvivik.com/CPS (c)03," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[0][1] = new String("qcgovissuer.cer");
		
		m_issuerCertArys[1][0] = new String("CN=Macao Post melviVik Personal Qualified Certificate CA," +
				"OU=Terms of use at https://www.melvivik.com/CPS (c)03," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[1][1] = new String("qcperissuer.cer");
		
		m_issuerCertArys[2][0] = new String("CN=Macao Post melviVik Corporate Qualified Certificate CA," +
				"OU=Terms of use at https://www.melvivik.com/CPS (c)03," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[2][1] = new String("qccorpissuer.cer");
		
		m_issuerCertArys[3][0] = new String("CN=Macao Post melviVik Gov Demo IPSec CA," +
				"OU=For Test Purposes Only," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		// This is the literal text "null", not a null reference, so getIssuerCAName returns a
		// non-null name and isMPCertificate reports true for this issuer.
		m_issuerCertArys[3][1] = new String("null");
		
		m_issuerCertArys[4][0] = new String("CN=Macao Post melviVik Government Certification Authority," +
				"OU=Terms of use at https://www.melvivik.com/CPS (c)03," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[4][1] = new String("ncgovissuer.cer");
		
		m_issuerCertArys[5][0] = new String("CN=Macao Post melviVik Personal Certification Authority," +
				"OU=Terms of use at https://www.melvivik.com/CPS (c)03," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[5][1] = new String("ncperissuer.cer");
		
		m_issuerCertArys[6][0] = new String("CN=Macao Post melviVik Corporate Certification Authority," +
				"OU=Terms of use at https://www.melvivik.com/CPS (c)03," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[6][1] = new String("nccorpissuer.cer");
		
		m_issuerCertArys[7][0] = new String("CN=Macao Post melviVik Corporate Demo CA," +
				"OU=For Test Purposes Only," +
				"OU=Macao Post melviVik Services,O=Macao Post,C=MO");
		m_issuerCertArys[7][1] = new String("CorpDemoQC.cer");
	}
	
	/**
	 * Gets the file name from getIssuerCAName and reads it from a fixed absolute directory; an I/O
	 * or parse error is printed and null is returned.
	 */
	public X509Certificate getIssuerCACert(X509Certificate cert)
	{
		X509Certificate rtnCert = null;
		String certCAIssuer = null;
		
		certCAIssuer = getIssuerCAName(cert);
		
		try
		{
			FileInputStream fis = new FileInputStream("C:\\Security\\CACert\\" + certCAIssuer);
			try {
				rtnCert = new X509Certificate(fis);
			} finally {
				// Closed in finally, so the stream is released even if the certificate cannot be
				// parsed.
				fis.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (CertificateException e1) 
		{
			e1.printStackTrace();
		}
		
		return rtnCert;
	}
	
	/**
	 * Linear scan with exact String.equals that returns the first matching file name, or null when
	 * no row matches. For example, an issuer equal to row 1's DN gives qcperissuer.cer.
	 */
	public String getIssuerCAName(X509Certificate cert)
	{
		String rtnCert = null;
		String issuername = cert.getIssuerDN().getName();
		
		for (int i = 0; i < m_issuerCertArys.length; i++)
		{
			if (issuername.equals(m_issuerCertArys[i][0]))
			{
				rtnCert = m_issuerCertArys[i][1];
				break;
			}
		}
		
		return rtnCert;
	}
	
	public boolean isMPCertificate(X509Certificate cert)
	{
		boolean bRtn = false;
		
		// Belonging to the set means having a mapped file name in the table.
		if (this.getIssuerCAName(cert) != null)
			bRtn = true;
		
		return bRtn;
	}
	
	/**
	 * Uses the same exact DN match as getIssuerCAName but only on rows 4, 5 and 6, so a match in
	 * any other row, including row 7, gives false.
	 */
	public boolean isMPEncCertificate(X509Certificate cert)
	{
		boolean bRtn = false;
		
		String issuername = cert.getIssuerDN().getName();
		
		// Entries 4 to 6 are the non-qualified (encryption) issuer CAs
		for (int i = 4; i <= 6; i++)
		{
			if (issuername.equals(m_issuerCertArys[i][0]))
			{
				bRtn = true;
				break;
			}
		}
		
		return bRtn;
	}
	
	/**
	 * Only the first certificate bag is checked: an empty file gives false, and any further bags
	 * are ignored.
	 */
	public boolean isMPCertificate(PKCS12 p12File)
	{
		boolean bRtn = false;
		CertificateBag[] cb = p12File.getCertificateBags();
		
		if (cb.length > 0)
		{
			bRtn = isMPCertificate(cb[0].getCertificate());
		}
		
		return bRtn;
	}
}
