/*
 * Accepts a certificate only if, in order, its status is "Valid", its revocation status is "Not
 * Revoked" and its chain checks against root.cer; any failure short-circuits to false.
 */
package com.melvivik.common;

import iaik.x509.X509Certificate;

import java.rmi.RemoteException;

public class CertificateValidator implements ICertificateValidator
{

	public boolean isCertOK(X509Certificate checkedcert) throws RemoteException
	{
		boolean bRtn = false;
		String rtnStr = "Valid";
		rtnStr = PKIUtil.getCertStatusCode(checkedcert);
		if (rtnStr.equals("Valid"))
		{
			rtnStr = PKIUtil.getCertRevokeStatus(checkedcert);
			if (rtnStr.equals("Not Revoked"))
			{

				if (PKIUtil.checkCertChain(checkedcert, "root.cer"))
					bRtn = true;
				else
					bRtn = false;
			}
			else
				bRtn = false;
		}
		else
		{
			bRtn = false;
		}
		return bRtn;
	}
}
