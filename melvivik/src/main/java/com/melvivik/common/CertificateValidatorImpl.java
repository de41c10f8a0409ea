package com.melvivik.common;

import iaik.x509.X509Certificate;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Extending UnicastRemoteObject exports each instance for remote calls as soon as it is
 * constructed.
 */
public class CertificateValidatorImpl extends UnicastRemoteObject implements ICertificateValidator
{

	protected CertificateValidatorImpl() throws RemoteException
	{
		super();
	} 
	
	/**
	 * Comparisons are exact and case-sensitive. Any other status string yields false without
	 * running the later checks.
	 */
	public boolean isCertOK(X509Certificate checkedcert) throws RemoteException
	{
		boolean bRtn = false;
		// Certificate Status = OK to verfication 
		String rtnStr = "Valid";
		// Step 1
		// Check Certif State
		rtnStr = PKIUtil.getCertStatusCode(checkedcert);
		if (rtnStr.equals("Valid"))
		{
			// Step 2
			// Verified Certificate
			// Check Revoke Status
			rtnStr = PKIUtil.getCertRevokeStatus(checkedcert);
			if (rtnStr.equals("Not Revoked"))
			{
				// Step 3
				// Verify Signer Certifcate Chain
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
