/*
 * Runs one hash check from a desktop client. It reads a certificate chosen from a token and takes
 * its subject alternative name as the hash value. It signs a fixed message with a PKCS#12 key
 * file, then sends id, birthday, signature and hash to a SOAP operation through Apache Axis. The
 * JSSE system properties are set first, so the HTTPS call uses the client key store and trust
 * store under certpath. The integer reply is mapped to a message shown on the console and in a
 * dialog.
 */
package melvivik.web.client;

import com.melvivik.common.PKIUtil;

import melvivik.web.hash.RSASign;

import iaik.x509.X509Certificate;

import java.net.URL;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class clienthash {
	/**
	 * Relative folder with backslash separators, put in front of every store and key file name, so
	 * paths resolve against the working directory.
	 */
	private static String certpath = "melvivik\\certificate\\";
	
	public void run(String id,String birthday) {
		try{	
			String hashValue = null;
			String result = null;
			//WebServices URL
			String endpoint = "https://webapps.service.example/axis/services";
			
			//Client Key store
			System.setProperty("javax.net.ssl.keyStore", certpath + "sampleclient01.ks");
			System.setProperty("javax.net.ssl.keyStorePassword", "<keystore-password>");
			
			//Client Trust Store
			System.setProperty("javax.net.ssl.trustStore", certpath + "sampleclient01.ts");
			
			X509Certificate selectcert = PKIUtil.GetSelCertificateFromToken();
			// No chosen certificate, or none with a subject alternative name, ends run quietly
			// before anything is signed or sent.
			if(selectcert==null)
			    return ;
			hashValue = PKIUtil.getSubjectAlternativeName(selectcert);
			if(hashValue==null)
				return ;
			
			System.out.println("The Hash Value: "+hashValue);
			JOptionPane.showMessageDialog(null, "The User's Hash Value is : "+hashValue+"\nAnd Please waitting for the resut!");
			
			 
			//  Create an RSA signer.  
			RSASign rsa = new RSASign();
			// Sign the message with the client private key; the signature is sent to the WebServices	
			byte [] signature=rsa.RsaSignMsg(certpath + "samplews001.pfx","<pfx-password>","Macau Post melviVik Web Services");	
			
			//Create the service instance
			Service  service = new Service();
			Call     call    = (Call) service.createCall();
			call.setTargetEndpointAddress( new URL(endpoint) );			
			call.setOperationName(new QName("VerifyHashService", "E_VerifyHashValue"));
			// The four values go in this order, and the reply's toString must parse as an integer.
			Object o = call.invoke(new Object[] { id,birthday,signature,hashValue});

			//display response
			int iresult = Integer.parseInt(o.toString());
			
			// 1 means OK, 0 means fail and -1 means the inquiry limit was reached; any other value
			// leaves result null.
			switch (iresult)
			{
				case 1:
				       result = "The result is OK";
				       break;
				case 0:
					   result = "The result is Fail";
					   break;
				case -1:
					   result = "Exceed number of allowed inquiry";
					   break;
				default:
					   break;
			}
			
			System.out.println(result);
			JOptionPane.showMessageDialog(null, result);
		}
		catch(Exception e){
			// Any failure, including a reply that is not a number, is only printed, and run
			// returns normally.
			e.printStackTrace();
		}	
	}
	
	public static void main(String[] args) {
		// Needs id and birthday as the first two arguments; with fewer,
		// ArrayIndexOutOfBoundsException is thrown before run starts.
		new clienthash().run(args[0], args[1]);
	}
	
}
