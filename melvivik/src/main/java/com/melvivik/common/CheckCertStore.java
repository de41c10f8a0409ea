/*
 * Maps certificate issuer names to certificate file names through a fixed table of eight
 * issuer-name and file-name pairs, built when an instance is constructed. Lookups compare the
 * issuer name exactly against each row. isMPCertificate therefore accepts any listed issuer, while
 * isMPEncCertificate accepts only rows 4 to 6.
 */
package com.melvivik.common;

import java.security.cert.X509Certificate;

public class CheckCertStore
{

	/**
	 * Each row holds an issuer name and then a file name; row order matters because
	 * isMPEncCertificate selects rows 4 to 6 by position.
	 */
	private String[][] m_issuerCertArys = null;

	public CheckCertStore()
	{
		initIssuerCertStore();
	}

	/**
	 * Public and callable again; each call replaces the table with a fresh copy of the same eight
	 * rows, and adding a row means growing the first dimension beyond 8.
	 */
	public void initIssuerCertStore()
	{
		m_issuerCertArys = new String[8][2];
		m_issuerCertArys[0][0] = new String("CN=Macao Post melviVik Government Qualified Certificate CA, OU=Terms of use at https://www.melvivik.com/CPS (c)03, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[0][1] = new String("qcgovissuer.cer"); // Macao Post Government Qualified CA
		m_issuerCertArys[1][0] = new String("CN=Macao Post melviVik Personal Qualified Certificate CA, OU=Terms of use at https://www.melvivik.com/CPS (c)03, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[1][1] = new String("qcperissuer.cer"); // Macao Post Personal Qualified CA
		m_issuerCertArys[2][0] = new String("CN=Macao Post melviVik Corporate Qualified Certificate CA, OU=Terms of use at https://www.melvivik.com/CPS (c)03, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[2][1] = new String("qccorpissuer.cer"); // Macao Post  Corporate Qualified CA
		m_issuerCertArys[3][0] = new String("CN=Macao Post melviVik Gov Demo IPSec CA, OU=For Test Purposes Only, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		// This row holds the four-letter text "null", not a null reference, so getIssuerCAName
		// returns that text and isMPCertificate reports true for this issuer.
		m_issuerCertArys[3][1] = new String("null"); // Macao Post Government Demo IPSec CA 
		// NonQualified CA
		m_issuerCertArys[4][0] = new String("CN=Macao Post melviVik Government Certification Authority, OU=Terms of use at https://www.melvivik.com/CPS (c)03, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[4][1] = new String("ncgovissuer.cer"); // Macao Post Government NonQualified CA
		m_issuerCertArys[5][0] = new String("CN=Macao Post melviVik Personal Certification Authority, OU=Terms of use at https://www.melvivik.com/CPS (c)03, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[5][1] = new String("ncperissuer.cer"); // Macao Post Personal NonQualified CA
		m_issuerCertArys[6][0] = new String("CN=Macao Post melviVik Corporate Certification Authority, OU=Terms of use at https://www.melvivik.com/CPS (c)03, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[6][1] = new String("nccorpissuer.cer"); // Macao Post Corporate NonQualified CA
		// Demo CA
		m_issuerCertArys[7][0] = new String("CN=Macao Post melviVik Corporate Demo CA, OU=For Test Purposes Only, OU=Macao Post melviVik Services, O=Macao Post, C=MO");
		m_issuerCertArys[7][1] = new String("CorpDemoQC.cer"); // Macao Post Corporate Demo CA
	}

	public String getIssuerCAName(X509Certificate cert)
	{
		String rtnCert = null;
		// The match is an exact comparison with getIssuerDN().getName(). A name with different
		// spacing or attribute order finds no row and yields null, and a null cert throws
		// NullPointerException.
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
		if (getIssuerCAName(cert) != null)
		{
			bRtn = true;
		}
		return bRtn;
	}

	
	public boolean isMPEncCertificate(X509Certificate cert)
	{
		boolean bRtn = false;
		String issuername = cert.getIssuerDN().getName();
		// Only the NonQualified CAs issue encryption certificates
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

}
