package com.melvivik.common;

import melvivik.web.hash.CACertStore;

import iaik.asn1.DerCoder;
import iaik.asn1.DerInputStream;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.MechanismInfo;
import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.TokenInfo;
import iaik.pkcs.pkcs11.objects.Key;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs7.DigestInfo;
import iaik.security.provider.IAIK;
import iaik.utils.Util;
import iaik.x509.SimpleChainVerifier;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

public class PKIUtil {

	public static byte[] signData(Key signingKey, Session session,
			byte [] DataToBeSign) {
		byte [] signatureValue;
		try {
			// initialize the digesting engine
			MessageDigest digestEngine = MessageDigest.getInstance("SHA-1");

			// set the signature mechanism
			Mechanism signatureMechanism = Mechanism.RSA_PKCS;

			// initialize the signature algorithm with the
			// private signature key
			session.signInit(signatureMechanism,
					signingKey);

			// digest the data to sign
			digestEngine.update(DataToBeSign);
			byte[] digest = digestEngine.digest();

			// create the to be signed input = DER-encoded digestInfo
			DigestInfo digestInfoObject = new DigestInfo(
					AlgorithmID.sha1, digest);
			byte[] digestInfo = digestInfoObject.toByteArray();

			// sign the to be signed input
			signatureValue = session.sign(digestInfo);
		} catch (Throwable thr) {
			thr.printStackTrace();
			return null;
		}
		return signatureValue;
	}

	public static boolean verifySignedData(byte [] DataToBeSign, X509Certificate signingCert, byte [] signature) {
		try {
			Signature verifyEngine = Signature.getInstance("SHA1withRSA");
			verifyEngine.initVerify(signingCert.getPublicKey());
			verifyEngine.update(DataToBeSign);
			if(verifyEngine.verify(signature)) {
				return true;
			}
			return false;
		} catch(Throwable thr) {
			thr.printStackTrace();
			return false;
		}
	}	
	
	 public static  char[] getPassword(String title, String prompt)
	    {
	        char [] password=null; 
    	 	JPasswordField jpf = new JPasswordField(30); 
    	 	Object [] messageInput = new Object[2]; 
    	 	messageInput[0] = prompt; 
    	 	messageInput[1] = jpf; 
    	 	        
    	 	 int n = JOptionPane.showOptionDialog( 
             null,  
             messageInput,  
             title, 
             JOptionPane.OK_CANCEL_OPTION, 
             JOptionPane.QUESTION_MESSAGE, 
             null, 
             null, 
             null); 
    	 	if(n==JOptionPane.OK_OPTION){
           	 	password = jpf.getPassword();
    	 	}
    	 	
	        return password;
	     }
	 
	 public static String getSerialNoinHex(X509Certificate cert){
		 BigInteger bi  = cert.getSerialNumber();
		 StringBuffer strBuf = new StringBuffer();
		 String val = null;
		 for(int i=0; i<=bi.toByteArray().length-1;i++){
			 // strip the sign extension of negative bytes
			 val = Integer.toHexString(bi.toByteArray()[i]).replaceAll("ffffff","");
			 if(val.length()==1){ 
				val  = "0" + val;
				strBuf = strBuf.append(val).append(" ");
			 }else{
				 strBuf = strBuf.append(val).append(" ");
			 }
		 }
		 return strBuf.toString();
	 }
	 
	  public static String getSerialNoinHex(BigInteger bi){
	
		 StringBuffer strBuf = new StringBuffer();
		 String val = null;
		 for(int i=0; i<=bi.toByteArray().length-1;i++){
			 // strip the sign extension of negative bytes
			 val = Integer.toHexString(bi.toByteArray()[i]).replaceAll("ffffff","");
			 if(val.length()==1){ 
				val  = "0" + val;
				strBuf = strBuf.append(val).append(" ");
			 }else{
				 strBuf = strBuf.append(val).append(" ");
			 }
		 }
		 return strBuf.toString();
	 }
	 
	 
	 public static boolean checkCertChain(X509Certificate checkedcert, String rootcert, String immediatecert){
		 try{
			 
			    InputStream fis1 = new FileInputStream(rootcert);
			    InputStream fis2 = new FileInputStream(immediatecert);
				X509Certificate rootCAcert = new X509Certificate(fis1);
				X509Certificate immedateCAcert = new X509Certificate(fis2);
			    fis1.close();
			    fis2.close();
				SimpleChainVerifier scv  = new SimpleChainVerifier();
				X509Certificate [] trustedcertChain = new X509Certificate[2];
				trustedcertChain[0]=immedateCAcert;
				trustedcertChain[1]=rootCAcert;
				scv.setTrustedCertificates(trustedcertChain);
				X509Certificate[] certChain ={checkedcert,immedateCAcert,rootCAcert};
				if( Util.arrangeCertificateChain(certChain,true)!=null){
					X509Certificate[] arrangedtrustedCertChain = Util.arrangeCertificateChain(certChain,true);
					if(scv.verifyChain(arrangedtrustedCertChain, true)==true){
						return true;
					}else{
						System.out.println("Cert chain verification is failed!");
						return false;
					}
				}else{
					System.out.println("Arranged and build cert chain failed!");
	
				}
		 }catch(Exception e){System.out.println (e);}
		 return false;
	 }
	 
	 
	 public static boolean checkCertChain(X509Certificate checkedcert, String rootcert){
		 try{
			 
			    InputStream fis1 = new FileInputStream(rootcert);

				X509Certificate rootCAcert = new X509Certificate(fis1);
			    fis1.close();
				SimpleChainVerifier scv  = new SimpleChainVerifier();
				X509Certificate [] trustedcertChain = new X509Certificate[1];
				trustedcertChain[0]=rootCAcert;
				scv.setTrustedCertificates(trustedcertChain);
				X509Certificate[] certChain ={checkedcert,rootCAcert};
				if( Util.arrangeCertificateChain(certChain,true)!=null){
					X509Certificate[] arrangedtrustedCertChain = Util.arrangeCertificateChain(certChain,true);
					if(scv.verifyChain(arrangedtrustedCertChain, true)==true){
						return true;
					}else{
						System.out.println("Cert chain verification is failed!");
						return false;
					}
				}else{
					System.out.println("Arranged and build cert chain failed!");

				}
		 }catch(Exception e){System.out.println (e);}
		 return false;
	 }

	 public static X509Certificate convertX509pubCert2X509Cert(X509PublicKeyCertificate certificate_){
	 
		X509Certificate x509Certificate = null;
		try {
			Security.addProvider(new IAIK());
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509", "IAIK");
			byte[] derEncodedCertificate = certificate_.getValue().getByteArrayValue();
			x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(derEncodedCertificate));
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
		return x509Certificate;
	 	
	 }
	 
	 public static String getCertRevokeStatusOffLine(X509Certificate cert, String  CRLPath ){
		 String revokeStatus = "";
		 try {
		     CertificateFactory cf = CertificateFactory.getInstance("X.509");
		     InputStream CRLIn = new FileInputStream(CRLPath);
		     X509CRL crl;
		     try {
		    	 crl = (X509CRL)cf.generateCRL(CRLIn);
		     } finally {
		    	 CRLIn.close();
		     }
		  
		     if (crl.isRevoked(cert)) {
		       revokeStatus="Revoked";
		     } else {
		    	 revokeStatus = "Not Revoked";
		     } 
		  }catch(CertificateException cex) {
			  System.out.println(cex.toString());
			  System.out.print(cex.toString());
		  } catch(CRLException crlEx) {
			  crlEx.printStackTrace();
			  System.out.print("CRL Exception");
		  } catch(IOException ioe) { 
			  System.out.println(ioe.toString());
			  System.out.print(ioe.toString());
		  }
		 return revokeStatus;
		}
	 
	 public static String getCertRevokeStatus(X509Certificate cert){
		 String revokeStatus = "";
		 try {
		     CertificateFactory cf = CertificateFactory.getInstance("X.509");
		     String urlspec = "c:\\windows\\LatestCRL.crl";
		     InputStream CRLIn = new FileInputStream(urlspec);
		     X509CRL crl;
		     try {
		    	 crl = (X509CRL)cf.generateCRL(CRLIn);
		     } finally {
		    	 CRLIn.close();
		     }
		  
		     if (crl.isRevoked(cert)) {
		       revokeStatus="Revoked";
		     } else {
		    	 revokeStatus = "Not Revoked";
		     } 
		  }catch(CertificateException cex) {
			  System.out.println(cex.toString());
			  System.out.print(cex.toString());
		  } catch(CRLException crlEx) {
			  crlEx.printStackTrace();
			  System.out.print("CRL Exception");
		  } catch(IOException ioe) { 
			  System.out.println(ioe.toString());
			  System.out.print(ioe.toString());
		  }
		 return revokeStatus;
		}

	
	 public static String  getCertStatusCode(X509Certificate cert){
		 String statusCode = "";
		 try{
			   cert.checkValidity(); 
			   statusCode = "Valid";
		 }catch(CertificateExpiredException certExpired){
			 statusCode = "Expired"; 
		 }catch (CertificateNotYetValidException certNotValid){
			 statusCode = "Not Yet Validate"; 
		 }
		 
		 return statusCode;
	 }
	/** 
	 * Returns a <code>String</code> representation of the given 
	 * <code>X509PublicKeyCertificate</code> object.
	 *
	 * @param certificate The certificate to be processed.
	 *
	 * @return A <code>String</code> representation of the given 
	 * <code>X509PublicKeyCertificate</code> object.
	 */
	public static String toString(X509PublicKeyCertificate certificate) {
		String certificateString = null;
		if(certificate != null) {
			try{
				X509Certificate correspondingCertificate = new X509Certificate(certificate.getValue().getByteArrayValue());
				certificateString = correspondingCertificate.toString(true);
			}catch(Exception ex){
				certificateString = certificate.toString();
			}
			
		}
		return certificateString;
	}

	/**
	 * Asks the user to select a token and returns the selected token.
	 *
	 * @param pkcs11Module The PKCS#11 module to use.
	 * @param output The stream to print output.
	 * @param input The stream to read user input from.
	 *
	 * @return The selected token or null in case that exit was selected.
	 *
	 * @exception TokenException In case of an error.
	 * @exception IOException In case of an I/O error.
	 * @exception NullPointerException If any of the passed arguments is null.
	 */
	public static Token selectToken(Module pkcs11Module, PrintWriter output, BufferedReader input)
		throws TokenException, IOException
	{
		if(pkcs11Module == null) {
			throw new NullPointerException("Argument \"pkcs11Module\" must not be null.");
		}
		if(output == null) {
			throw new NullPointerException("Argument \"output\" must not be null.");
		}
		if(input == null) {
			throw new NullPointerException("Argument \"input\" must not be null.");
		}
		System.out.print("Reading SmartCard, Please wait .....\n");
		// get a list of the slots that hold tokens
		Slot[] slotsWithToken = pkcs11Module.getSlotList(true);

		Token[] tokens = new Token[slotsWithToken.length];
		Map tokenIDtoToken = new HashMap(tokens.length);

		for(int i=0; i<slotsWithToken.length; i++) {
			tokens[i] = slotsWithToken[i].getToken();
			long tokenID = tokens[i].getTokenID();
			
			tokenIDtoToken.put(new Long(tokenID), tokens[i]);
		}
		
		Token token = null;

		Long selectedTokenID = null;
		if(tokens.length == 0) {
			JOptionPane.showMessageDialog(null,"There is no slot with a present token.","Warning",JOptionPane.WARNING_MESSAGE);
		} else if(tokens.length == 1) {
			selectedTokenID = new Long(tokens[0].getTokenID());
			token = tokens[0];
			
		} else {
			boolean gotTokenID = false;
			while(!gotTokenID) {
				output.print("Enter the ID of the token to use or 'x' to exit: ");
				output.flush();
				String tokenIDstring = input.readLine();
				if(tokenIDstring.equalsIgnoreCase("x")) {
					return token;
				}

				try {
					selectedTokenID = new Long(tokenIDstring);
					
					token = (Token)tokenIDtoToken.get(selectedTokenID);
					if(token != null) {
						gotTokenID = true;
					} else {
						JOptionPane.showMessageDialog(null, "A token with the entered ID \""+tokenIDstring+"\" does not exist. Try again.","Warning",JOptionPane.WARNING_MESSAGE);
					}
				} catch(NumberFormatException ex) {
					JOptionPane.showMessageDialog(null,"The entered ID \""+tokenIDstring+"\" is invalid. Try again.","Warning",JOptionPane.ERROR_MESSAGE);
				}
			}
		
		}

		return token;
	}	

	/**
	 * Opens a session on the given <code>Token</code>, read/write if 
	 * <code>rwSession</code> is <code>true</code>, otherwise read-only. 
	 * If the token requires a login, the session is logged in as user. 
	 * In case that the token has a protected authentication path, the PIN 
	 * is verified at a PIN-Pad. Otherwise the user is asked to enter the PIN.
	 *
	 * @param token The token to use.
	 * @param rwSession The type of session to open.
	 * @param output The stream to print output.
	 * @param input The stream to read user input from.
	 *
	 * @return The open session.
	 *
	 * @exception TokenException In case of an error.
	 * @exception IOException In case of an I/O error.
	 * @exception NullPointerException If any of the passed arguments is null.
	 */
	public static Session openAuthorizedSession(
			Token token, boolean rwSession, PrintWriter output, BufferedReader input)
		throws TokenException, IOException
	{
		if(token == null) {
			throw new NullPointerException("Argument \"token\" must not be null.");
		}
		if(output == null) {
			throw new NullPointerException("Argument \"output\" must not be null.");
		}
		if(input == null) {
			throw new NullPointerException("Argument \"input\" must not be null.");
		}

		// open a serial session
		Session session = token.openSession(true, rwSession, null, null);

		// log in to the token as user
		// first get token info to see what we have to do
		TokenInfo tokenInfo = token.getTokenInfo();
		if (tokenInfo.isLoginRequired()) {
			if(tokenInfo.isProtectedAuthenticationPath()) {
				output.print("Please enter the user-PIN at the PIN-pad of your reader.");
				output.flush();
				session.login(true, null); // the token prompts for the password
			} else {
				// the application asks the user for the password
				char userpin[] = getPassword( "Access Smartcard", "Enter User PIN to access Smartcard");
				
				try {
					session.login(true, userpin);
				} catch (TokenException ex) {
					// a refused PIN leaves no session open
					session.closeSession();
					throw ex;
				}
				
				}
			}

		return session;
	}		
	
	
	/**
	 * Selects the <code>Key</code> and the corresponding certificate. 
	 * Returns the selected <code>Key</code> together with the certificate.
	 *
	 * @param session The session to use.
	 * @param keyTemplate The key template to use. 
	 * @param output The stream to print output.
	 * @param input The stream to read user input from.
	 * @param correspondingCertificate Unused
	 *
	 * @return The selected key together with the corresponding certificate. 
	 * <code>null</code> in case that there were no private keys or none was picked.
	 * 
	 * @exception TokenException In case of an error.
	 * @exception IOException In case of an I/O error.
	 * @exception NullPointerException If any of the passed arguments is null.
	 */
	@SuppressWarnings("all")
	public static KeyAndCertificate selectKeyAndCertificate(
			Session session,
			Key keyTemplate,
			PrintWriter output,
			BufferedReader input,
			X509PublicKeyCertificate correspondingCertificate)				
		throws TokenException, IOException
	{
		if(session == null) {
			throw new NullPointerException("Argument \"session\" must not be null.");
		}
		if(keyTemplate == null) {
			throw new NullPointerException("Argument \"keyTemplate\" must not be null.");
		}
		if(output == null) {
			throw new NullPointerException("Argument \"output\" must not be null.");
		}
		if(input == null) {
			throw new NullPointerException("Argument \"input\" must not be null.");
		}

		// look for all key objects that match the template
		// this allows to select the object
		List keyList = new Vector(4);

		session.findObjectsInit(keyTemplate);
		iaik.pkcs.pkcs11.objects.Object[] matchingKeys;
		while((matchingKeys = session.findObjects(1)).length > 0) {
			// we have found a matching key
			// so remember it
			keyList.add(matchingKeys[0]);
		}
		session.findObjectsFinal();

		// map each key to the certificate with the same ID
		Key selectedKey = null;
		Hashtable keyToCertificateTable = new Hashtable(4);
		for(Iterator keyListIterator = keyList.iterator();keyListIterator.hasNext();){
			PrivateKey signatureKey = (PrivateKey)keyListIterator.next();
			byte [] keyID = signatureKey.getId().getByteArrayValue();
			X509PublicKeyCertificate certificateTemplate = new X509PublicKeyCertificate();
			certificateTemplate.getId().setByteArrayValue(keyID);
			session.findObjectsInit(certificateTemplate);
			iaik.pkcs.pkcs11.objects.Object correspondingCertificates[] = session.findObjects(1);
			if(correspondingCertificates.length > 0) {
				keyToCertificateTable.put(signatureKey,correspondingCertificates[0]);
			}
			session.findObjectsFinal();
		}
		correspondingCertificate = null;
		if (keyList.size() == 0) {
			output.println("Found NO matching key that can be used.");
		} else {
			// store the objects mapped by their object handles to look up
			// the key again after asking the user to select it
			Map objectHandleToObjectMap = new HashMap(keyList.size());

			// ask the user to select the key
			Iterator keyListIterator = keyList.iterator();
			String subjectdnstr;
			int emailsection;
			int cnsection;
			String emailstr;
			String cnstr;
			int loopcount=0;
			List possibilities = new Vector(keyList.size());
			while (keyListIterator.hasNext()) {
				iaik.pkcs.pkcs11.objects.Object signatureKey = (iaik.pkcs.pkcs11.objects.Object)keyListIterator.next();
				long objectHandle = signatureKey.getObjectHandle();
				objectHandleToObjectMap.put(new Long(objectHandle), signatureKey);
				selectedKey = (Key)keyList.get(loopcount++);
				correspondingCertificate = (X509PublicKeyCertificate)keyToCertificateTable.get(selectedKey);

				X509Certificate listedCert = convertX509pubCert2X509Cert(correspondingCertificate);
				// a key without a readable certificate is not offered
				if (listedCert == null) continue;
				subjectdnstr = listedCert.getSubjectDN().toString();
				
				// assumes the subject DN starts with the e-mail followed by the CN; a shorter DN is
				// listed up to its end
				emailsection=subjectdnstr.indexOf(",");
				cnsection=subjectdnstr.indexOf(",",emailsection+1 );				
				if (cnsection < 0) cnsection = subjectdnstr.length();
				emailstr = subjectdnstr.substring(0,Math.max(emailsection, 0));
				cnstr =  subjectdnstr.substring(emailsection+1,cnsection);
				
				String Issuerstr = listedCert.getIssuerDN().toString();
				String [] IssuerStrs = Issuerstr.split(",");
				String Issuercnstr = IssuerStrs[0];
				
				possibilities.add("(" + objectHandle + ") Issuer" + Issuercnstr + "," + emailstr + "," + cnstr);
			}
			
			boolean gotObjectHandle = false;
			// ask the user to pick a certificate
			String s = (String)JOptionPane.showInputDialog(
		                    null,
		                    "Pick a Certificate from the following dropdown listbox:\n",
		                    "Select Certificate",
		                    JOptionPane.PLAIN_MESSAGE,
		                    null,
		                    possibilities.toArray(),
		                    "none");
				// closing the dialog picks no key
				if (s == null) return null;
				// the object handle is the text between the leading brackets
				String objectHandleString = s.substring(1, s.indexOf(")"));
				try {
					Long selectedObjectHandle = new Long(objectHandleString);
					selectedKey = (RSAPrivateKey)objectHandleToObjectMap.get(selectedObjectHandle);
					if(selectedKey != null) {
						// the key exists. Assuming the certificate does also exist.
						correspondingCertificate = (X509PublicKeyCertificate)keyToCertificateTable.get(selectedKey);			
						
						gotObjectHandle = true;
					} else {
					
						JOptionPane.showMessageDialog(null,"An object with the handle \""+objectHandleString+"\" does not exist. Try again.");
						
					}
				} catch(NumberFormatException ex) {
					JOptionPane.showMessageDialog(null,"The entered handle \""+objectHandleString+"\" is invalid. Try again.");
					
				}	

		}
		
		return (selectedKey != null) ? new KeyAndCertificate(selectedKey, correspondingCertificate) : null;
		
	}
	
	public static String getSubjectAlternativeName(X509Certificate selectedCert) {
		
		String [] result = null;
		
		String oidStr = "2.5.29.17";
		String name = "Subject Alternative Name";
		String str = null;
		
		ObjectID myOID  = new ObjectID(oidStr,name,"");
		V3Extension exn = null;
		SEQUENCE seq = null;
		SEQUENCE subseq = null;

		try{
			exn  = selectedCert.getExtension(myOID);  // Get the OID of subject alternative name
			seq = (SEQUENCE)exn.toASN1Object(); 
			
			subseq = (SEQUENCE)seq.getComponentAt(1).getValue();  // Get the value of subject alternative name
	        str = subseq.getComponentAt(1).getValue().toString();
			result = str.split("\"");

		}catch(X509ExtensionInitException e1){
			e1.printStackTrace(); 
		}catch(X509ExtensionException e2){
			e2.printStackTrace();
		}catch(Exception e){
			System.out.println(e);
			System.out.println("OID : "+oidStr+" is not found");
		}

	  return (result != null && result.length>1)?result[1]:null;

	}
  public static String 	getQcStatementValue(X509Certificate selectedCert) {
		
		String result = null;
		String oidStr = "1.3.6.1.5.5.7.1.3";
		String name = "QcStatement";
		ObjectID myOID  = new ObjectID(oidStr,name,"");
		V3Extension exn = null;
		try{
			exn  = selectedCert.getExtension(myOID); 
			
			result = exn.toString();
		}catch(X509ExtensionInitException e1){
			e1.printStackTrace(); 
		}catch(Exception e){
			System.out.println(e);
			System.out.println("OID : "+oidStr+" is not found");
		}
	  return result;

	}
  
  public static String 	getCertificatePolicesValue(X509Certificate selectedCert) {
		String result = null;
		String oidStr = "2.5.29.32";
		String name = "Certificate Policies";
		ObjectID myOID  = new ObjectID(oidStr,name,"");
		V3Extension exn = null;
		SEQUENCE seq = null;
		try{
			exn  = selectedCert.getExtension(myOID); 
			
			seq = (SEQUENCE)exn.toASN1Object(); 

			result = exn.toString();
			
		}catch(X509ExtensionInitException e1){
			e1.printStackTrace(); 
		}catch(X509ExtensionException e2){
			e2.printStackTrace();
		}catch(Exception e){
			System.out.println(e);
			System.out.println("OID : "+oidStr+" is not found");
		}
	  return result;
  	}

	public static String getOIDvalue(X509Certificate selectedCert, String oidstr){
		String  returntext = "";
		int r;

			try{	
				if(!(selectedCert.getExtensionValue(oidstr)==null)){
					OCTET_STRING o = new OCTET_STRING();
		            // Decode the octet string array
		            o =(OCTET_STRING) DerCoder.decode(selectedCert.getExtensionValue(oidstr));

		            SEQUENCE seq = new SEQUENCE();
		            seq.addComponent(o);
		            byte [] encoding = DerCoder.encode(seq);
		            
		            ByteArrayInputStream bais = new ByteArrayInputStream(encoding);		         

					DerInputStream der_is = new DerInputStream(bais);

					DerInputStream seq_is = der_is.readSequence();
					ByteArrayInputStream is = (ByteArrayInputStream)seq_is.readOctetString();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		     		while((r = is.read())!=-1){baos.write(r); }
		            returntext =Util.toASCIIString(baos.toByteArray());
		     		returntext = returntext.substring(2,returntext.length());
		     		return returntext;
			
				}
			}catch(Exception e){
				System.out.println(e);returntext = "OID : "+oidstr+"is not found";
			}	 
			return returntext;	
}
	
	
	public static String generateKeyUsageValue(boolean boolarray[]){
		String keyusagevalue=null;
	
		if(boolarray[0])keyusagevalue="digitalSignature";
		if(boolarray[1])keyusagevalue = keyusagevalue+",nonRepudiation";
		if(boolarray[2])keyusagevalue = keyusagevalue+",keyEncipherment";
		if(boolarray[3])keyusagevalue = keyusagevalue+",dataEncipherment";
		if(boolarray[4])keyusagevalue = keyusagevalue+",keyAgreement";
		if(boolarray[5])keyusagevalue = keyusagevalue+",keyCertSign";
		if(boolarray[6])keyusagevalue = keyusagevalue+",cRLSign";
		if(boolarray[7])keyusagevalue = keyusagevalue+",encipherOnly";
		if(boolarray[8])keyusagevalue = keyusagevalue+",decipherOnly";
		// without digitalSignature the list starts from a null value
		if(keyusagevalue!=null&&keyusagevalue.startsWith("null,"))
			keyusagevalue=keyusagevalue.substring(5);
		return keyusagevalue;
	}

	public static String GetDriverFromDialog(){
		String result = null;
		String[] items = new String[3];
		items[0] = "ST InCard Driver";
		items[1] = "Gemplus Driver";
		items[2] = "G&D Driver";
		String drivername = (String)JOptionPane.showInputDialog(
                null,
                "Pick a Driver from the following dropdown listbox:\n",
                "Select Driver",
                JOptionPane.PLAIN_MESSAGE,
                null,
                items,
                "none");
		
		if(items[0].equals(drivername)){
			result = "incryptoki2.dll";
		}else  if(items[1].equals(drivername)){
			result = "gclib.dll";
		}else{
			result = "aetpkss1.dll";
		}
		
		return result;
	}
	
	public static X509Certificate GetSelCertificateFromToken() {
		String pkcs11modulename = GetDriverFromDialog();	
		X509Certificate selectedCert = null;
		PrintWriter output = new PrintWriter(System.out, true);
		BufferedReader input =  new BufferedReader(new InputStreamReader(System.in));
		X509PublicKeyCertificate correspondingCertificate = null;
	  
		try {
			Module pkcs11Module = Module.getInstance(pkcs11modulename);
			pkcs11Module.initialize(null);
			Token token = selectToken(pkcs11Module, output, input);
			if(token == null) {
				JOptionPane.showMessageDialog(null,"We have no token to proceed. Finished.","Inane error",JOptionPane.ERROR_MESSAGE);
				
				System.exit(0);
			}
		
			
			// remember the mechanisms of interest
			MechanismInfo signatureMechanismInfo = null;

			// check the supported mechanisms
			HashSet supportedMechanisms = new HashSet(Arrays.asList(token.getMechanismList()));
			if(supportedMechanisms.contains(Mechanism.RSA_PKCS)) {
				signatureMechanismInfo = token.getMechanismInfo(Mechanism.RSA_PKCS);
			} else {
				signatureMechanismInfo = null;
				JOptionPane.showMessageDialog(null,"The token does not support mechanism RSA_PKCS. Going to exit.","Inane error",JOptionPane.ERROR_MESSAGE);
			
				System.exit(0);
			}
			if((signatureMechanismInfo == null) || !signatureMechanismInfo.isSign()) {
				JOptionPane.showMessageDialog(null,"The token does not support mechanism RSA_PKCS. Going to exit.","Inane error",JOptionPane.ERROR_MESSAGE);
			
				System.exit(0);
			}
	
			// open a read only session with the user password
			
			Session session = openAuthorizedSession(token, false, output, input);
	
			
		
			// select a signature key and corresponding certificate
			RSAPrivateKey templateSignatureKey = new RSAPrivateKey();
			templateSignatureKey.getSign().setBooleanValue(Boolean.TRUE);
			KeyAndCertificate selectedSignatureKeyAndCertificate = selectKeyAndCertificate(
					session, templateSignatureKey, output, input, correspondingCertificate);
			if(selectedSignatureKeyAndCertificate == null) {
				JOptionPane.showMessageDialog(null,"We have no signature key to proceed. Finished.","Inane error",JOptionPane.ERROR_MESSAGE);
				System.exit(0);
				
			}
	
		    selectedCert = selectedSignatureKeyAndCertificate.getX509Cert(); 
		    if (!isMPCert(selectedCert)) {
		    	selectedCert = null;
		    }
		    session.closeSession();
		    pkcs11Module.finalize(null);	  
	    
		} catch(Exception e) {
			System.out.println(e);
			
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return selectedCert;
	}
	
	private static boolean isMPCert(X509Certificate cert) {
		boolean bRtn = false;
		CACertStore ca = new CACertStore();
		bRtn = ca.isMPCertificate(cert);
		return bRtn;
	}
}
