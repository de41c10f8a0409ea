/*
 * Runs an OCSP status check for the certificate held on a token. It registers the IAIK provider
 * and builds a two-entry chain from the token certificate and its issuer loaded from disk.
 * OCSPTran turns that chain into a signed request using a PKCS#12 key file, and the request bytes
 * go to a SOAP operation through Axis over HTTPS. The HTTPS connection is set up with the client
 * key and trust stores. The byte reply goes back into the same OCSPTran, whose time and status are
 * then shown on the console and in a dialog.
 */
package melvivik.web.client;

import com.melvivik.common.CertReader;

import melvivik.web.hash.CACertStore;
import melvivik.web.ocsp.OCSPTran;

import iaik.security.provider.IAIK;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.net.URL;
import java.security.Security;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class clientocsp {
	private static String certpath = "melvivik\\certificate\\";
	
	
	public void run(){
		try{	
			IAIK provider=new IAIK();
			// Inserted at position 2, so it ranks just below the first installed provider; it is
			// removed by name only when no exception is thrown before the end of run.
			Security.insertProviderAt(provider, 2);
			//new instance		
			OCSPTran ocspTran = new OCSPTran();
			
			// Create certificate  array
			X509Certificate[] certs = null;
		
			//WebServices URL
			String endpoint = "https://webapps.service.example/axis/services";
						
			//Client Key store
			System.setProperty("javax.net.ssl.keyStore", certpath + "sampleclient01.ks");
			System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");
			
			//Client Trust Store
			System.setProperty("javax.net.ssl.trustStore", certpath + "sampleclient01.ts");
			
			//Create the service instance
			Service  service = new Service();
			Call     call    = (Call) service.createCall();
			call.setTargetEndpointAddress( new URL(endpoint) );			
			call.setOperationName(new QName("OCSPServiceGov", "getSignOCSPResponse"));
			
			// Create  signed request
			certs = getCertChain(certpath);
			// getCertChain puts the token certificate at index 0 and its issuer at index 1, and
			// both go to the request builder.
			byte byrequest[] = ocspTran.getSignOCSPRequest(certs,certpath + "samplews001.pfx","<pfx-password>");
			byte[] response=(byte[])call.invoke(new Object[] {byrequest});
			// The reply goes to the same OCSPTran that built the request before its time and
			// status are read.
			ocspTran.SetSignOCSPResponse(response);
			System.out.println("The OCSP Time  is: "+ocspTran.getOCSPTime()+"\n"+"The OCSP State is: "+ocspTran.getCertStatus());
			JOptionPane.showMessageDialog(null, "The OCSP Time  is:"+ocspTran.getOCSPTime()+"\n" + "The OCSP State is:"+ocspTran.getCertStatus());	
			Security.removeProvider(provider.getName());
		}
		catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	 /**
     * Get My certificate  array
     */
    public static X509Certificate[] getCertChain(String certPath) {

        // The array always has length 2: index 0 holds the token certificate and index 1 its
        // issuer.
        X509Certificate[] certs = new X509Certificate[2];

        CertReader cr = new CertReader();
        certs[0] = cr.GetSelCertificateFromToken();
        
        CACertStore caCertStore = new CACertStore();

        FileInputStream fis;
        try {
            // The issuer file name comes from the CACertStore table, matched on the issuer DN; any
            // failure while opening or parsing is printed and leaves index 1 null.
            fis = new FileInputStream(certPath + caCertStore.getIssuerCAName(certs[0]));
            try {
                certs[1] = new X509Certificate(fis);
            } finally {
                // Closed in finally, so the stream is released even when parsing throws.
                fis.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return certs;
    }
	
	public static void main(String[] args) {
		new clientocsp().run();
	}
	
}
