/*
 * Remote interface through which RMI clients ask whether a certificate passes validation.
 */
package com.melvivik.common;

import iaik.x509.X509Certificate;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICertificateValidator extends Remote
{

	public boolean isCertOK(X509Certificate checkedcert) throws RemoteException;
}
