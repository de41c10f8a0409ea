/*
 * Creates the certificate validator remote object and binds it in the RMI registry at localhost
 * port 1099 under CertificateValidatorService; binding errors are printed, not thrown.
 */
package com.melvivik.common;

import java.rmi.Naming;

public class CertificateValidatorServer
{

    public CertificateValidatorServer()
    {
        try
        {
            ICertificateValidator cv = new CertificateValidatorImpl();
            Naming.rebind("rmi://localhost:1099/CertificateValidatorService", cv);
        }
        catch (Exception e)
        {
            System.out.println("Trouble : " + e);
        }

    }
    
    
    public static void main(String[] args)
    {
        new CertificateValidatorServer();
    }
}
